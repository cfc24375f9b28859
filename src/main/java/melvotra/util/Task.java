package melvotra.util;

/** A piece of work that TaskManager runs, and undoes when it can. */
public interface Task
{
	void run();

	void undo();

	boolean canUndo();

	/** @return how long the task runs: 0 short, 1 medium, 2 long */
	int getEst();
}
