/*
 * Answers the yes-or-no queries of an event record from the getters a subclass supplies: added
 * objects, removed objects, changes, and objects changed by given changes.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Base of the event records: implements the queries that follow from the others.
 */
public abstract class AEventRec<ObjT> implements IEventRecord<ObjT>
{
	@Override
	public boolean isModified()
	{
		return hasAddedObjs() || hasRemovedObjs() || hasChangedObjs();
	}

	@Override
	public boolean hasAddedObjs()
	{
		return !getAddedObjs().isEmpty();
	}

	@Override
	public boolean hasRemovedObjs()
	{
		return !getRemovedObjs().isEmpty();
	}

	@Override
	public boolean hasChangedObjs()
	{
		return !getChanges().isEmpty();
	}

	@Override
	public boolean hasChangedObjs(Object... change)
	{
		return !getChangedObjs(change).isEmpty();
	}

	@Override
	public boolean hasChangedObjs(Predicate<Object> change)
	{
		return !getChangedObjs(change).isEmpty();
	}

	@Override
	public boolean areChangesExclusiveTo(Object... change)
	{
		// Works by containment, so a record with no changes counts as exclusive to any changes.
		return Arrays.asList(change).containsAll(getChanges());
	}

	@Override
	public boolean areChangesExclusiveTo(Predicate<Object> change)
	{
		return getChanges().stream().allMatch(change);
	}

	@Override
	public Set<ObjT> getChangedNotOfType(Object... changes)
	{
		List<Object> omit = Arrays.asList(changes);
		// Passes each change that is not among the given ones to getChangedObjs.
		return getChangedObjs((Predicate<Object>)(c) -> !omit.contains(c));
	}

	@Override
	public boolean areAddsOnly()
	{
		// Each only-query needs its own kind present and the other two absent, so an empty record
		// makes all three false.
		return hasAddedObjs() && !hasRemovedObjs() && !hasChangedObjs();
	}

	@Override
	public boolean areRemovesOnly()
	{
		return hasRemovedObjs() && !hasAddedObjs() && !hasChangedObjs();
	}

	@Override
	public boolean areChangesOnly()
	{
		return hasChangedObjs() && !hasAddedObjs() && !hasRemovedObjs();
	}
}
