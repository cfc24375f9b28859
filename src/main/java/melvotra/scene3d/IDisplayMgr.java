package melvotra.scene3d;

import java.util.Collection;

/**
 * Shows objects in the scene (handed in by the caller).
 */
public interface IDisplayMgr<T> {
    public void addDisplays(Collection<? extends T> objs);

    public void removeDisplays(Collection<? extends T> objs);

    public void updateDisplays(Collection<? extends T> objs);

    public void addToScene(Collection<? extends T> objs);

    public void removeFromScene(Collection<? extends T> objs);
}
