/*
 * Gives every primitive one shared props object, so any range is a single run and iteration yields
 * that object once.
 */
package melvotra.scene3d.geom;

import java.util.Collections;
import java.util.Iterator;

/**
 * The same props for every primitive.
 */
public class UniformProps implements IPropsSrc {
    private final IPrimProps d_props;

    public UniformProps(IPrimProps props) {
        d_props = props;
    }

    @Override
    public IPrimProps get(int iPrim) {
        return d_props;
    }

    @Override
    public int getUniformCount(int start, int end) {
        // Counts the whole range; start 3 and end 8 give 5.
        return end - start;
    }

    /** Gives the one props. */
    @Override
    public Iterator<IPrimProps> iterator() {
        return Collections.singleton(d_props).iterator();
    }
}
