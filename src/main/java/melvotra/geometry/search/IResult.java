package melvotra.geometry.search;

/**
 * Takes each result of a search.
 */
@FunctionalInterface
public interface IResult<T> {
    public void add(T result);
}
