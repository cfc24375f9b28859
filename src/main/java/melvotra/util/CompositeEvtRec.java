/*
 * Presents several event records as one: each query fans out over the held channels in list order,
 * and a yes/no answer is true as soon as one channel says so. Object sets come back as views whose
 * subclasses differ only in which per-channel set they fetch. Each view fetches a channel's set
 * once and keeps it for its own lifetime. Filtering builds a new composite of each channel's
 * filtered record.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * An event record that consists of a collection of other event records.
 * This channel combines events from each internal channel achieving the
 * effect of combined events.
 */
public class CompositeEvtRec<ObjT> extends AEventRec<ObjT>
{
	/**
	 * A List argument is kept as given, so later changes to the caller's list show through here;
	 * any other collection is copied into an ArrayList in its iteration order.
	 */
	private final List<? extends IEventRecord<? extends ObjT>> d_channels;
   /**
    * Filled by the first getChanges() call as an insertion-ordered union of each channel's change
    * ids, then returned as is on every later call.
    */
   private Set<Object> d_cachedChanges;
   
	/**
	 * Construct a new composite from the specified channels.
	 */
	public CompositeEvtRec(Collection<? extends IEventRecord<? extends ObjT>> channels )
	{
		d_channels = ( channels instanceof List ) ? (List<? extends IEventRecord<? extends ObjT>>)channels
				: new ArrayList<IEventRecord<? extends ObjT>>( channels );
	}

	@Override
	public IEventRecord<ObjT> filter( Predicate<? super ObjT> filter )
	{
		// An accept-all filter returns this composite itself, and a reject-all filter returns the
		// shared empty record; otherwise each channel is filtered on its own.
		if( Predicates.alwaysTrue( filter ) )
			return this;
		
		if( Predicates.alwaysFalse( filter ) )
			return (IEventRecord)EmptyEventRec.INSTANCE;
		
		List<IEventRecord<? extends ObjT>> alst = new ArrayList<IEventRecord<? extends ObjT>>( d_channels.size() );
		for( IEventRecord<? extends ObjT> rec : d_channels )
			alst.add( rec.filter( filter ) );

		return new CompositeEvtRec<ObjT>( alst );
	}

	@Override
	public boolean isModified()
	{
		for( IEventRecord<?> channel : d_channels )
			if( channel.isModified() )
				return true;
		
		return false;
	}

	@Override
	public Set<ObjT> getAddedObjs()
	{
		// Each call builds a new view; no channel set is fetched until the view is queried.
		return new CompAddSet();
	}

	@Override
	public Set<ObjT> getRemovedObjs()
	{
		return new CompRemoveSet();
	}

	@Override
	public Set<Object> getChanges()
	{
		if( d_cachedChanges == null )
		{
			d_cachedChanges = new LinkedHashSet<Object>();
			for( IEventRecord<?> channel : d_channels )
				d_cachedChanges.addAll( channel.getChanges() );
		}
		return d_cachedChanges;
	}

	@Override
	public Set<ObjT> getChangedObjs( Object... change )
	{
		return new CompChangedObjsSet( change );
	}

	@Override
   public Set<ObjT> getChangedObjs( Predicate<Object> filter )
   {
      return new CompFilteredChangedObjsSet( filter );
   }


	@Override
	public boolean isChanged( Object obj )
	{
		for( IEventRecord<?> channel : d_channels )
			if( channel.isChanged( obj ) )
				return true;
		
		return false;
	}
	
	@Override
   public boolean containsChange( Object change )
   {
		for( IEventRecord<?> channel : d_channels )
			if( channel.containsChange( change ) )
				return true;
		return false;
   }   
	
	@Override
	public void getChanges( Object obj, Collection<Object> changeSet )
	{
		for( IEventRecord<?> channel : d_channels )
		{
			// Only channels that report the object as changed are asked for its change ids, which
			// are appended to the caller's collection in channel order.
			if( channel.isChanged( obj ) )
			{
				channel.getChanges( obj, changeSet );
			}
		}
	}
	
	private abstract class CompositeSet<E> extends AbstractSet<E>
	{
      /**
       * Keyed by identity so each channel object gets its own slot even if records compare equal;
       * the first set fetched for a channel is reused by every later query on this view.
       */
      private final Map<IEventRecord<? extends ObjT>, Set<? extends E>> d_cachedSets = new IdentityHashMap<IEventRecord<? extends ObjT>, Set<? extends E>>();

		protected abstract Set<? extends E> getSet( IEventRecord<? extends ObjT> channel );
		
      protected Set<? extends E> getCachedSet( IEventRecord<? extends ObjT> channel )
      {
      	Set<? extends E> set = d_cachedSets.get( channel );
      	if( set == null )
      	{
      		set = getSet( channel );
      		d_cachedSets.put( channel, set );
      	}
      	
      	return set;
      }

		@Override
		public Iterator<E> iterator()
		{
			// Collects each channel's cached set in channel order and hands the list to
			// CompositeIterator.
			List<Set<? extends E>> alst = new ArrayList<Set<? extends E>>( d_channels.size() );
			for( IEventRecord<? extends ObjT> channel : d_channels )
				alst.add( getCachedSet( channel ) );
			
			return new CompositeIterator<E>( alst );
		}

		@Override
		public int size()
		{
			int cnt = 0;
			for( IEventRecord<? extends ObjT> channel : d_channels )
				cnt += getCachedSet( channel ).size();
			return cnt;
		}
		
		@Override
		public boolean contains( Object obj )
		{
			for( IEventRecord<? extends ObjT> channel : d_channels )
				if( getCachedSet( channel ).contains( obj ) )
					return true;
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			// Empty only when every channel's set is empty; stops at the first non-empty one.
			for( IEventRecord<? extends ObjT> channel : d_channels )
				if( !getCachedSet( channel ).isEmpty() )
					return false;
			
			return true;
		}
	}
	
	private class CompAddSet extends CompositeSet<ObjT>
	{
		@Override
		protected Set<? extends ObjT> getSet( IEventRecord<? extends ObjT> channel )
		{
			return channel.getAddedObjs();
		}
	}
	
	private class CompRemoveSet extends CompositeSet<ObjT>
	{
		@Override
		protected Set<? extends ObjT> getSet( IEventRecord<? extends ObjT> channel )
		{
			return channel.getRemovedObjs();
		}
	}

	private class CompChangedObjsSet extends CompositeSet<ObjT>
	{
	   /**
	    * Passed unchanged to each channel's getChangedObjs, so an empty array gets whatever each
	    * channel does when no ids are given.
	    */
	   private final Object[] d_changes;

      public CompChangedObjsSet( Object[] changes )
      {
         d_changes = changes;
      }

      @Override
      protected Set<? extends ObjT> getSet( IEventRecord<? extends ObjT> channel )
      {
         return channel.getChangedObjs( d_changes );
      }
	}
   private class CompFilteredChangedObjsSet extends CompositeSet<ObjT>
   {
      private final Predicate<Object> d_filter;

      public CompFilteredChangedObjsSet( Predicate<Object> filter )
      {
         d_filter = filter;
      }

      @Override
      protected Set<? extends ObjT> getSet( IEventRecord<? extends ObjT> channel )
      {
         return channel.getChangedObjs( d_filter );
      }
   }
}
