/*
 * Forwards renderer operations to a native counterpart through Native.manager, identifying each
 * operation by a Methods ordinal. The constructors set the camera, RENDER mode and initial
 * renderables before calling nativeConstructed; writeNativeData sends nothing, so state travels
 * only through these calls.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

/**
 * A basic renderer backed by a native component, drawing its renderables with a camera
 * 
 */
public class BasicRenderer extends ARenderComponent implements IRenderComponent {

    /**
     * Sent as its ordinal by setMode (RENDER is 0, Z_FIT_ONLY is 1), so reordering the constants
     * changes what the native side receives.
     */
    public static enum Mode {
        RENDER, Z_FIT_ONLY;
    }

    /**
     * Each ordinal is the method index given to execMethod, so the constant order must match the
     * native side.
     */
    private static enum Methods {
        setVisible, add, remove, clear, setAutoZFit, setCamera, setMode;
    }

    public BasicRenderer() {
        // The cast picks the camera constructor, since a bare null would be ambiguous with the
        // Scene one.
        this((Camera) null);
    }
    
    public BasicRenderer(Scene scene) {
        // The scene supplies the camera and is added as the sole renderable.
        this(scene.getCamera(), scene);
    }

    public BasicRenderer(Camera camera, IRenderable... renderables) {
        super();
        setCamera(camera);
        setMode(Mode.RENDER);
        for (IRenderable renderable : renderables)
            add(renderable);

        nativeConstructed(BasicRenderer.class);
    }

    @Override
    public Class<?> resolveNativeClass() {
        return BasicRenderer.class;
    }

    @Override
    public void writeNativeData(INativeStream xfer) {
        // nothing to do
    }

    public void add(IRenderable renderable) {
        Native.manager.execMethod(BasicRenderer.class, this, Methods.add.ordinal(), renderable);
    }

    public void remove(IRenderable renderable) {
        Native.manager.execMethod(BasicRenderer.class, this, Methods.remove.ordinal(), renderable);
    }

    public void clear() {
        Native.manager.execMethod(BasicRenderer.class, this, Methods.clear.ordinal());
    }

    public void setAutoZFit(boolean autoZFit) {
        Native.manager.execMethod(BasicRenderer.class, this, Methods.setAutoZFit.ordinal(), autoZFit);
    }

    public void setCamera(Camera camera) {
        Native.manager.execMethod(BasicRenderer.class, this, Methods.setCamera.ordinal(), camera);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        Native.manager.execMethod(BasicRenderer.class, this, Methods.setVisible.ordinal(), visible);
    }

    public void setMode(Mode mode) {
        Native.manager.execMethod(BasicRenderer.class, this, Methods.setMode.ordinal(), mode.ordinal());
    }
}
