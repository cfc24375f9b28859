package melvotra.scene3d.nativebuffered;

/** What a renderer draws; handed in by the caller as a natively mirrored object, known to the renderer by its key */
public interface IRenderable
{
}
