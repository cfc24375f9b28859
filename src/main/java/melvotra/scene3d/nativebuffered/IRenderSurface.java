package melvotra.scene3d.nativebuffered;

/** The surface a view draws on, handed in by the caller; updateLayout gives the camera its viewport */
public interface IRenderSurface
{
	public int getWidth();

	public int getHeight();

	public void updateLayout();
}
