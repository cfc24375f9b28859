package melvotra.scene3d.nativebuffered;

/** A render surface that can tell the depth drawn at a pixel */
public interface IConcreteRenderSurface extends IRenderSurface
{
	/** @return the screen z value (0..1) at the pixel */
	public double getZValue(int x, int y);
}
