/*
 * Keeps one props object per primitive in an array; get indexes it directly and runs are counted
 * with equals.
 */
package melvotra.scene3d.geom;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The props of each primitive, one after another.
 */
public class FlattenedProps implements IPropsSrc {
    private final IPrimProps[] d_props;

    public FlattenedProps(IPrimProps... props) {
        d_props = props;
    }

    @Override
    public IPrimProps get(int iPrim) {
        return d_props[iPrim];
    }

    @Override
    public int getUniformCount(int start, int end) {
        int i = start;
        // Stops at end, at the array's end or at the first props unequal to those at start; with
        // A, A, B from start 2 and end 6, the count is 2.
        while (i < end && i < d_props.length && d_props[i].equals(d_props[start]))
            i++;
        return i - start;
    }

    @Override
    public Iterator<IPrimProps> iterator() {
        return Arrays.asList(d_props).iterator();
    }
}
