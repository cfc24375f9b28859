/*
 * Holds progress and cancellation state shared between a worker and whoever displays it. Current
 * value, maximum and message are read and written under the object's lock, while the running flag
 * is atomic so cancel, isRunning and check need no lock. A current value of INDETERMINATE means
 * the amount of progress is unknown, and getProgress then returns null. When a message generator
 * is set, it overrides the fixed message and is called with the current and maximum values.
 */
package melvotra.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task progress reporting
 */
public class TaskProgress
{
	public static final int INDETERMINATE   = -1;

	private final AtomicBoolean d_running;
	
	private int d_max, d_current;
	private String d_message;
	private BiIntFunction<String> d_messageGen; 
	
	public TaskProgress()
	{
		d_running = new AtomicBoolean(true);
		d_max = 100;
		d_current = INDETERMINATE;
		d_message = "";
	}
	
	public synchronized boolean isIndeterminate()
	{
		return d_current == INDETERMINATE;
	}
	
	public synchronized void setIndeterminate(boolean state)
	{
		// Leaving indeterminate mode starts the count at 0 and keeps the maximum.
		d_current = (state) ? INDETERMINATE : 0;
	}
	
	public synchronized int[] getProgress()
	{
	    if (d_current == INDETERMINATE)
	        return null;
	    else
	        return new int[] {d_current, d_max};
	}
	
	public synchronized void setMax(int max)
	{
		d_max = max;
	}
	
	public synchronized void setProgress(int current)
	{
		d_current = current;
	}
	
	/**
	 * Both resets set running back to true, undoing an earlier cancel.
	 */
	public synchronized void reset(int max)
	{
		d_running.set(true);
		d_max = max;
		d_current = 0;
	}
	
	public synchronized void reset()
	{
		d_running.set(true);
		d_current = INDETERMINATE;
		d_max = 100;
	}
	
	public synchronized String getMessage()
	{
		if  (d_messageGen != null)
			return d_messageGen.apply(d_current, d_max);
		else
			return d_message;
	}
	
	public synchronized void setMessage(String message)
	{
		d_message = message;
	}
	
	public synchronized void setMessageGenerator(BiIntFunction<String> messageGenerator)
	{
		d_messageGen = messageGenerator;
	}
	
	public void cancel()
	{
		d_running.set(false);
	}
	
	public boolean isRunning()
	{
		return d_running.get();
	}
	
	/**
	 * Meant to be polled by the worker: after cancel it throws until the next reset.
	 */
	public void check() throws CancellationException
	{
		if (!isRunning())
			throw new CancellationException();
	}
}
