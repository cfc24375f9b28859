package melvotra.io.nativexfer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The way to the native renderer: its call manager and its thread */
public final class Native
{
	static
	{
		System.loadLibrary("melvotra");
	}

	public static final NativeXferMgr manager = new NativeXferMgr();

	private static Thread s_thread;
	private static final ExecutorService s_executor = Executors.newSingleThreadExecutor(r -> {
		s_thread = new Thread(r, "native");
		s_thread.setDaemon(true);
		return s_thread;
	});

	private Native()
	{
	}

	/** runs the task on the native thread and waits for it */
	public static void invokeAndWait(Runnable task)
	{
		if (Thread.currentThread() == s_thread)
		{
			task.run();
			return;
		}
		try
		{
			s_executor.submit(task).get();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException e)
		{
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		}
	}
}
