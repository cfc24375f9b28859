/*
 * Accumulates the pending adds, removes and per-change-id object sets for one object type until
 * eventDispatched() clears them. The add, remove and change methods fold sequences together: a
 * remove after an add cancels both, an add after a remove becomes a change, a remove deletes the
 * object's earlier changes, and changes are ignored for objects already added or removed. Queries
 * read these sets through the channel's predicate. filter() returns a new channel sharing the same
 * sets under another predicate. Object sets hash by identity or by equals, as chosen at
 * construction.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class EventChannel<ObjT> extends AEventRec<ObjT>
{
	public static final Object EVT_GENERAL = Events.EVT_GENERAL;

	private final Set<ObjT> d_adds;
	private final Set<ObjT> d_removes;
	/**
	 * Maps each change id to the objects changed under it, in insertion order; an id is deleted
	 * once removeChangesTo empties its set.
	 */
	private final Map<Object, Set<ObjT>> d_changeMap;

	private final Class<ObjT> d_type;
	private final boolean d_identityObjHash;
	private final Predicate<? super ObjT> d_filter;
	
	/**
	 * Constructs a new event channel for the specified type.
	 */
	public EventChannel( Class<ObjT> type, boolean identityObjHash )
	{
		d_type = type;
		d_identityObjHash = identityObjHash;
		d_adds = newObjSet();
		d_removes = newObjSet();
		d_changeMap = new LinkedHashMap<Object, Set<ObjT>>();
		d_filter = Predicates.alwaysTrue();
	}
	
	protected EventChannel( Class<ObjT> type, Set<ObjT> adds, Set<ObjT> removes,
			Map<Object, Set<ObjT>> changeMap, boolean identityObjHash, Predicate<? super ObjT> filter )
	{
		d_type = type;
		d_adds = adds;	// caution! We assume the sets are immutable at this point!
		d_removes = removes;
		d_changeMap = changeMap;
		d_identityObjHash = identityObjHash;
		d_filter = filter;
	}

	@Override
   public IEventRecord<ObjT> filter( Predicate<? super ObjT> filter )
   {
		if( Predicates.alwaysTrue( filter ) )
			return this;
		if( Predicates.alwaysFalse( filter ) )
			return (IEventRecord)EmptyEventRec.INSTANCE;
		
		return new EventChannel<ObjT>( d_type, d_adds, d_removes, d_changeMap, d_identityObjHash, filter );
   }

	public Class<ObjT> getObjectType()
	{
		return d_type;
	}
	
	public Predicate<? super ObjT> getFilter()
	{
	   return d_filter;
	}
	
	public boolean handlesSubType( Class type )
	{
		// True when the given type is this channel's type or one of its supertypes or interfaces;
		// for example a channel for Integer handles Number.
		return type.isAssignableFrom( d_type );
	}
		
	protected Set<ObjT> newObjSet()
	{
		// With identity hashing, two equal but distinct objects are tracked separately; otherwise
		// equals and hashCode decide.
		return d_identityObjHash ? new LinkedIdentityHashSet<ObjT>() : new LinkedHashSet<ObjT>();
	}
		
	public boolean added( ObjT obj )
	{
		// Example: removed(x) then added(x) takes x out of the removes and records it as a change
		// under EVT_GENERAL, returning true.
		if( !d_removes.remove( obj ) )
		{
			d_adds.add( obj );
			return true;
		}
		
		// XXX may want to consider putting change-notificiations back in the list if an add-remove occurs
		return changed( obj );
	}
	
	public boolean added( ObjT... objs )
	{
		boolean added = false;
		for( ObjT obj : objs )
         if( added( obj ) )
            added = true;
		return added;
	}
	
	public boolean added( Collection<? extends ObjT> objs )
	{
		boolean added = false;
		for( ObjT obj : objs )
			if( added( obj ) )
				added = true;
		return added;
	}
	
	private void removeChangesTo( ObjT obj )
	{
		Iterator<Map.Entry<Object,Set<ObjT>>> iter = d_changeMap.entrySet().iterator();
		while( iter.hasNext() )
		{
			Set<ObjT> objs = iter.next().getValue();
			if( objs.remove( obj ) && objs.isEmpty() )
				iter.remove();
		}
	}

	private void addChangeTo( ObjT obj, Object changeId )
	{
		Set<ObjT> set = d_changeMap.get( changeId );
		if( set == null )
		{
			set = newObjSet();
			d_changeMap.put( changeId, set );
		}
		set.add( obj );
	}
	
	public boolean removed( ObjT obj )
	{
		// Example: added(x) then removed(x) just drops x from the adds and returns false;
		// otherwise any changes recorded for x are discarded before it is recorded as removed.
		if( !d_adds.remove( obj ) )
		{
			removeChangesTo( obj );
			d_removes.add( obj );
			return true;
		}
		return false;
	}

	public boolean removed( ObjT... objs )
	{
		boolean removed = false;
		for( ObjT obj : objs )
			removed |= removed( obj );
		return removed;
	}

	public boolean removed( Collection<? extends ObjT> objs )
	{
		boolean removed = false;
		for( ObjT obj : objs )
			removed |= removed( obj );
		return removed;
	}

	public boolean changed( ObjT obj, Object... changeIds )
	{
		// With no ids given, the change is filed under EVT_GENERAL.
		if( !d_adds.contains( obj ) && !d_removes.contains( obj ) )
		{
			if( changeIds.length == 0 )
				addChangeTo( obj, EVT_GENERAL );
			else
				for( Object changeId : changeIds )
					addChangeTo( obj, changeId );
			
			return true;
		}
		return false;
	}

	public boolean changed( Collection<? extends ObjT> objs, Object... changeIds )
	{
		boolean changed = false;
		for( ObjT obj : objs )
			changed |= changed( obj, changeIds );
		
		return changed;
	}

   private Set<ObjT> filter( Set<ObjT> objs )
   {
      return theUtil.filter( objs, d_filter );
   }


	@Override
	public Set<ObjT> getAddedObjs()
	{
		return filter( Collections.unmodifiableSet( d_adds ) );
	}

	@Override
	public Set<ObjT> getRemovedObjs()
	{
		return filter( Collections.unmodifiableSet( d_removes ) );
	}

	@Override
	public Set<Object> getChanges()
	{
		// With no filter in effect the live key view is returned; otherwise only ids with at least
		// one object passing the predicate are kept.
		if( d_changeMap.isEmpty() || Predicates.alwaysTrue( d_filter ) )
		   return Collections.unmodifiableSet( d_changeMap.keySet() );

		return theUtil.map( theUtil.filter( d_changeMap.entrySet(), entry -> !filter( entry.getValue() ).isEmpty() ),
		      entry -> entry.getKey() );
	}

	@Override
	public void getChanges( Object obj, Collection<Object> changeSet )
	{
      // Objects of this channel's type that the predicate rejects report no changes; objects of
      // other types are still looked up.
      if( d_type.isInstance( obj ) && !d_filter.test( (ObjT)obj ) )
         return;

      for( Map.Entry<Object,Set<ObjT>> entry : d_changeMap.entrySet() )
		   if( entry.getValue().contains( obj ) )
		      changeSet.add( entry.getKey() );
	}

	@Override
   public Set<ObjT> getChangedObjs( Predicate<Object> filter )
   {
      if( d_changeMap.isEmpty() || filter == Filters.rejectAll() )
         return Collections.emptySet();
      
      Set<ObjT> result = Collections.emptySet();

      // XXX could add caching.
      int cnt = 0;
      for( Map.Entry<Object,Set<ObjT>> entry : d_changeMap.entrySet() )
      {
         // Skip inapplicable changes
         if( !filter.test( entry.getKey() ) )
            continue;

         // The first matching id's filtered set is used directly; on the second match it is copied
         // into a fresh set before merging, so the channel's own sets are never written to.
         if( cnt == 0 )
            result = filter( entry.getValue() );
         else
         {
            if( cnt == 1 )
            {
            	Set<ObjT> set = newObjSet();
            	set.addAll( filter( result ) );
            	result = set;
            }
            result.addAll( filter( entry.getValue() ) );
         }
         cnt++;
      }

      return result;
   }

	@Override
	public Set<ObjT> getChangedObjs( Object... changeFilters )
	{
		if( d_changeMap.isEmpty() )
		   return Collections.emptySet();
		
		if( changeFilters.length == 0 )
		{
			// Trivial case?
			if( d_changeMap.size() == 1 )
				return filter( d_changeMap.values().iterator().next() );

			// Nope.
			Set<ObjT> result = newObjSet();
			for( Set<ObjT> change : d_changeMap.values() )
				result.addAll( filter( change ) );
         return result;
		}
		else if( changeFilters.length == 1 )
		{
			Set<ObjT> change = d_changeMap.get( changeFilters[ 0 ] );
			if( change == null )
				return Collections.emptySet();
			return filter( change );
		}
		
		Set<ObjT> result = newObjSet();
		for( Object changeFilter : changeFilters )
		{
			Set<ObjT> change = d_changeMap.get( changeFilter );
			if( change != null )
				result.addAll( filter( change ) );
		}
      return result;
	}

	@Override
	public boolean isChanged( Object obj )
	{
	   if( d_type.isInstance( obj ) && !d_filter.test( (ObjT)obj ) )
	      return false;

	   for( Set<ObjT> change : d_changeMap.values() )
			if( change.contains( obj ) )
				return true;
		
		return false;
	}
	
	@Override
   public boolean containsChange( Object change )
   {
		Set<ObjT> objs = d_changeMap.get( change );
		if( objs == null )
			return false;
		
		// An id counts only if at least one of its objects passes the predicate.
		return !filter( objs ).isEmpty();
   }

	protected void eventDispatched()
	{
		// Clears the shared sets, so filtered channels made from this one become empty as well.
		d_adds.clear();
		d_removes.clear();
		d_changeMap.clear();
	}

	public String toString()
	{
		return "EventChannel of " + d_type;
	}
}
