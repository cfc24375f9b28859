package melvotra.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects logically related changes to application objects and issues them
 * to registered observers as a single notification.
 * <p>
 * Objects (referred to as application objects) that make use of this class
 * should call the corresponding <em>added</em>/<em>removed</em>/<em>changed</em>
 * methods as these objects are modified.  When an event is made visible to registered
 * observers the accumulated changes are discarded.  
 * </p><p>
 * Notifications may be deferred with {@link #pause()}; the matching {@link #resume()}
 * triggers the notification if appropriate.
 * </p>
 * 
 * <h2>Threading Issues</h2>
 *
 * This class is not synchronized and is not designed to handle multi-threading.
 * 
 * @see IEventObserver
 * @see IEventRecord
 */
public class Events
{
	public static final Object EVT_GENERAL = "Events.EVT_GENERAL";

	private final Set<IEventObserver> d_observers;
	/**
	 * One channel per exact runtime class. The superclass map lists, for every superclass and
	 * interface, all channels whose class inherits from it.
	 */
	private final Map<Class, EventChannel> d_typeChannelMap;
	private final Map<Class, Set<EventChannel>> d_superclassChannelMap;
	
	private int d_pauseCounter = 0;
	private boolean d_listening = true;
	private int d_lastListeningPos = 0;
	private boolean d_changed = false;
	
	private boolean d_identityObjHashes;
	
	private final static IEventRecord EMPTY_EVENT_REC = EmptyEventRec.INSTANCE;
	
	public Events()
	{
		this( true );
	}
	
	/**
	 * Constructs a new Events object with listening enabled.
	 * 
	 * @param identityObjHashes Specifies whether system objects should
	 * be hashed using identity.
	 */
	public Events( boolean identityObjHashes )
	{
		this.d_observers = new WeakHashSet<IEventObserver>();
		d_typeChannelMap = new LinkedHashMap<Class, EventChannel>();
		d_superclassChannelMap = new HashMap<Class, Set<EventChannel>>();
		d_identityObjHashes = identityObjHashes;
	}
	
	public boolean isListening()
	{
		return d_listening;
	}
	
	public void addObserver( IEventObserver observer )
	{
		d_observers.add( observer );
	}

	public void removeObserver( IEventObserver observer )
	{
		d_observers.remove( observer );
	}

	public void clearObservers()
	{
		d_observers.clear();
	}

	public Set<IEventObserver> getObservers()
	{
		return d_observers;
	}
	
	public void resetEvents()
	{
		d_typeChannelMap.clear();
		d_superclassChannelMap.clear();
	}
	
	/**
	 * Tests whether the 'channel' for the given type is unaffected.
	 */
	public boolean isChannelAffected( Class cls )
	{
		return !isAffected( cls );
	}

	/**
	 * Tests whether any of the channels which can provide the given subclass
	 * are affected.
	 */
	public boolean isAffected( Class cls )
	{
		return !getAffectedChannels( cls ).isEmpty();
	}
	
	/**
	 * Returns the modified channels whose objects are of the given type.
	 * 
	 * @param ignoredSubclasses Specify changes that should <em>not</em> be included
	 * in the result.
	 */
	public <T> Set<EventChannel<? extends T>> getAffectedChannels( Class<T> cls, Class... ignoredSubclasses )
	{
		Set<EventChannel<? extends T>> channels = new LinkedIdentityHashSet<EventChannel<? extends T>>();
		// The lookup is by exact class. A class never seen as an object's class or ancestor yields
		// no channels.
		Set<EventChannel> available = d_superclassChannelMap.get( cls );
		if( available != null )
			for( EventChannel channel : available )
				if( channel.isModified() )
					channels.add( channel );
		
		// Ignoring a class drops every channel registered under it, including those of its
		// subclasses.
		for( Class cls2 : ignoredSubclasses )
		{
			available = d_superclassChannelMap.get( cls2 );
			if( available != null )
				channels.removeAll( available );
		}
		
		return channels;
	}

	/**
	 * Requests the events for the given subclass.
	 * 
	 * @param ignoredSubclasses Specify changes that should <em>not</em> be included
	 * in the event record.
	 */
	public <T> IEventRecord<T> getEvents( Class<T> cls, Class... ignoredSubclasses )
	{
		Set<EventChannel<? extends T>> affected = getAffectedChannels( cls, ignoredSubclasses );
		if( affected.isEmpty() )
		   return EMPTY_EVENT_REC;
		
		if( affected.size() == 1 )
		   return (IEventRecord)affected.iterator().next();
		
		return new CompositeEvtRec<T>( affected );
	}
	
	/**
	 * Pauses the notifications until the resume call is made.
	 * 
	 * @see #resume()
	 */
	public void pause()
	{
		pause( true );
	}
	
	/**
	 * pause(false) also stops recording, and changes reported while not listening are dropped.
	 * d_lastListeningPos is the deepest pause level at which listening was still on.
	 */
	public void pause( boolean listening )
	{
		d_pauseCounter++;
		
		// Once listening is off, deeper pauses only count levels. They cannot turn listening back
		// on.
		if( !d_listening )
			return;
		
		d_listening = listening;
		
		if( d_listening )
		   d_lastListeningPos = d_pauseCounter;
	}
	
	/**
	 * Releases a level of 'pause', possibly triggering a notification event.
	 * The notification will only be issued once all outstanding pauses
	 * have been released.
	 * 
	 * @see #pause()
	 */
	public boolean resume()
	{
		assert d_pauseCounter > 0;

		// Levels above d_lastListeningPos were entered while not listening. Unwinding them never
		// fires, and reaching that level turns listening back on. For example, pause(),
		// pause(false), pause() gives counter 3 and position 1, and only the third resume fires.
		if( d_pauseCounter > d_lastListeningPos )
		{
			d_pauseCounter--;
			if( d_pauseCounter == d_lastListeningPos )
				d_listening = true;
			
			return false;
		}

		d_pauseCounter--;
		d_lastListeningPos--;
		return tryFireNotification();
	}
	
	/**
	 * Indicates whether a {@link #resume()} call will result in a notification.
	 */
	public boolean willFireOnResume()
	{
		// Only the outermost resume can fire, and only when something changed.
		return d_pauseCounter == 1 && d_changed;
	}
	
	private boolean d_tryFireLock = false; 
	private Events d_nested;	// keeps the changes that observers make while they are notified
	private boolean tryFireNotification()
	{
		if( d_pauseCounter != 0 || !d_changed )
			return false;

		// Ensure nested fireNotification calls ignored; the nested changes are notified next
		if( d_tryFireLock )
		   return false;

      d_tryFireLock = true;
		// Changes that observers report while being notified are routed into this instance by
		// getSpecificChannel.
		d_nested = new Events( d_identityObjHashes );

		try
		{
			fireNotification();
		}
		finally
		{
			// This runs in finally so that pending records are cleared and the lock is released
			// even if an observer throws. In that case the nested replay below does not run.
			for( EventChannel channel : d_typeChannelMap.values() )
				channel.eventDispatched();
			d_changed = false;	// Reset in case of reuse
			d_tryFireLock = false;
		}

		// The nested changes are replayed under one pause, so they arrive as a single follow-up
		// notification. That notification may collect and replay changes again in the same way.
		pause();
		for( EventChannel channel : d_nested.getChannels() )
		{
			// Adds, removes and then changes are replayed through the public methods, so the
			// cancel rules of EventChannel apply as for direct calls.
			added( channel.getAddedObjs() );
			removed( channel.getRemovedObjs() );
			for( Object change : channel.getChanges() )
				changed( channel.getChangedObjs( change ), change );
		}
		d_nested = null;	// holds the nested changes no longer than their replay
		resume();
		return true;
	}


	/**
	 * Issues the collected events to all interested observers.
	 */
	protected void fireNotification()
	{
		for( IEventObserver observer : d_observers )
			observer.update( this );
	}

	public Collection<EventChannel> getChannels()
	{
		return d_typeChannelMap.values();
	}
	
	public boolean added( Object added )
	{
		if( !d_listening )
			return false;

		return tryChange( getSpecificChannel( added ).added( added ) );
	}

	public boolean added( Object... added )
	{
		if( !d_listening )
			return false;

		// Every object is recorded even after one has returned true. A single notification attempt
		// follows.
		boolean notify = false;
		for( Object obj : added )
			if( getSpecificChannel( obj ).added( obj ) )
				notify = true;

		return tryChange( notify );
	}

	public boolean added( Collection<?> set )
	{
		if( !d_listening )
			return false;

		boolean notify = false;
		for( Object obj : set )
			notify |= getSpecificChannel( obj ).added( obj );

		return tryChange( notify );
	}

	public boolean removed( Object removed )
	{
		if( !d_listening )
			return false;

		return tryChange( getSpecificChannel( removed ).removed( removed ) );
	}

	public boolean removed( Object... removed )
	{
		if( !d_listening )
			return false;

		boolean notify = false;
		for( Object obj : removed )
			if( getSpecificChannel( obj ).removed( obj ) )
				notify = true;

		return tryChange( notify );
	}

	public boolean removed( Collection<?> set )
	{
		if( !d_listening )
			return false;

		boolean notify = false;
		for( Object obj : set )
			if( getSpecificChannel( obj ).removed( obj ) )
				notify = true;

		return tryChange( notify );
	}

	public boolean changed( Object changed, Object... changeIds )
	{
		if( !d_listening )
			return false;

		return tryChange( getSpecificChannel( changed ).changed( changed, changeIds ) );
	}

	public boolean changed( Collection<?> set, Object... changeIds )
	{
		if( !d_listening )
			return false;
		
		boolean notify = false;
		for( Object obj : set )
			notify |= getSpecificChannel( obj ).changed( obj, changeIds );

		return tryChange( notify );
	}
	
	private EventChannel getSpecificChannel( Object obj )
	{
		if( d_tryFireLock )
			return d_nested.getSpecificChannel( obj );

		// The channel is chosen by exact runtime class, so each subclass gets its own channel. A
		// null object throws NullPointerException here.
		Class cls = obj.getClass();
		EventChannel channel = d_typeChannelMap.get( cls );
		if( channel == null )
		{
			channel = new EventChannel( cls, d_identityObjHashes );
			d_typeChannelMap.put( cls, channel );
			associateSuperclassesWithChannel( cls, channel );
		}
		return channel;
	}

	private void associateSuperclassesWithChannel( Class cls, EventChannel channel )
	{
		if( cls == null )
			return;
		
		Set<EventChannel> channels = d_superclassChannelMap.get( cls );
		if( channels == null )
		{
			channels = new LinkedIdentityHashSet<EventChannel>();
			d_superclassChannelMap.put( cls, channels );
		}
		channels.add( channel );
		// The recursion walks the whole superclass chain up to Object and every implemented
		// interface, including superinterfaces. Interfaces end the walk because getSuperclass
		// returns null for them.
		associateSuperclassesWithChannel( cls.getSuperclass(), channel );
		Class[] interfaces = cls.getInterfaces();
		for( Class intface : interfaces )
			associateSuperclassesWithChannel( intface, channel );
	}
	
	/**
	 * Every real modification attempts a notification, and the attempt fires at once when nothing
	 * is paused.
	 */
	private boolean tryChange( boolean modified )
	{
		if( modified )
		{
			d_changed = true;
			return tryFireNotification();
		}
		
		return false;
	}
}
