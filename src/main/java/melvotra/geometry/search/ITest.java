package melvotra.geometry.search;

/**
 * A test on a value, e.g. whether a search volume takes a bounding box.
 */
@FunctionalInterface
public interface ITest<T> {
    /**
     * Whether the value passes, e.g. whether a box may hold what is sought.
     */
    public boolean test(T value);
}
