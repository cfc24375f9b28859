package melvotra.geometry;

import javax.vecmath.Matrix4d;

/**
 * Shared geometric constants: not to be modified.
 */
public class GeomConstants
{
	public static final Matrix4d IDENTITY4d = new Matrix4d(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
}
