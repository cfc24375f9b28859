/*
 * Wraps a camera as a natively mirrored renderable; its native data is only a reference to that
 * camera.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/** A renderable scene, seen through its camera */
public class Scene extends ANativelyMirrored implements IRenderable
{
	static final long serialVersionUID = 1L;

	public Scene(Camera camera)
	{
		d_camera = camera;
		nativeConstructed(Scene.class);
	}

	public Camera getCamera()
	{
		return d_camera;
	}

	@Override
	public Class<?> resolveNativeClass()
	{
		return Scene.class;
	}

	@Override
	public void writeNativeData(INativeStream out)
	{
		// The camera goes as an object; its matrices are written by Camera's own writeNativeData.
		out.writeObject(d_camera);
	}

	private final Camera d_camera;
}
