package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * Shared geometric constants: not to be modified.
 */
public class GeomConstants
{
	public static final Matrix4d IDENTITY4d = new Matrix4d(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);

	/** The unit vector along +z. */
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
}
