package melvotra.geometry.manip;

import java.util.Collection;

import melvotra.geometry.objs.IGeom;

/**
 * A geometry that can be manipulated through handles (handed in by the caller).
 */
public interface IManipulatable extends IGeom {
    public Collection<? extends IHandle> generateManipHandles();
}
