/*
 * A record with no events: each set it returns is empty, each test returns false, and the
 * per-object change lookup leaves the caller's collection untouched.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

public class EmptyEventRec<ObjT> extends AEventRec<ObjT>
{
	/**
	 * Raw-typed shared instance that callers cast to the element type they need; it holds no
	 * state, so one copy serves all types.
	 */
	public final static EmptyEventRec INSTANCE = new EmptyEventRec();
	
	@Override
   public IEventRecord<ObjT> filter( Predicate<? super ObjT> filter )
   {
		// Filtering an empty record yields nothing new, so it returns itself.
		return this;
   }

	public boolean hasChanged()
	{
		return false;
	}

	@Override
	public Set<ObjT> getAddedObjs()
	{
		return Collections.emptySet();
	}

	@Override
	public Set<ObjT> getRemovedObjs()
	{
		return Collections.emptySet();
	}

	@Override
	public Set<Object> getChanges()
	{
		return Collections.emptySet();
	}

	@Override
	public Set<ObjT> getChangedObjs( Object... change )
	{
		return Collections.emptySet();
	}

   @Override
   public Set<ObjT> getChangedObjs( Predicate<Object> filter )
   {
      return Collections.emptySet();
   }

	@Override
	public void getChanges( Object obj, Collection<Object> changeSet )
	{
		// no-op
	}

	@Override
	public boolean isChanged( Object obj )
	{
		return false;
	}

	@Override
	public boolean containsChange( Object change )
	{
		return false;
	}
}
