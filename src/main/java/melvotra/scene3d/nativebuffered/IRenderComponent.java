package melvotra.scene3d.nativebuffered;

/** A component of the native renderer that can be shown or hidden */
public interface IRenderComponent
{
	public void setVisible(boolean visible);
}
