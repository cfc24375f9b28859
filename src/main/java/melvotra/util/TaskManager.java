/*
 * Runs Tasks and keeps undo and redo stacks of them, notifying observers after each exec, undo and
 * redo. Executing a new task clears the redo history, an undoable task is pushed for undo, and a
 * task that can't be undone wipes the undo history. Undo moves the top task to the redo stack, and
 * redo sends it back through exec without clearing the remaining redos. A task's estimate of 0, 1
 * or 2 chooses the run or undo path, and the medium path shows a wait cursor.
 */
package melvotra.util;

import java.util.Observable;
import java.util.Stack;

import melvotra.Intl;
import melvotra.gui.Application;

public class TaskManager extends Observable
{
    private final Stack<DescribedTask> d_undo = new Stack<DescribedTask>();
    private final Stack<DescribedTask> d_redo = new Stack<DescribedTask>();
    
    public String describeUndo()
    {
    	// With a description such as "Paste" this formats the translated "Undo %s". A null
    	// description, or an empty stack, gives the plain "Undo".
    	return (!d_undo.isEmpty() && d_undo.peek().desc != null) ? String.format(Intl.intl("Undo %s"), d_undo.peek().desc) : Intl.intl("Undo");
    }
    
    public String describeRedo()
    {
    	return (!d_redo.isEmpty() && d_redo.peek().desc != null) ? String.format(Intl.intl("Redo %s"), d_redo.peek().desc) : Intl.intl("Redo");
    }
    
    public void clearHistory()
    {
        d_undo.clear();
        d_redo.clear();
    }
    
    public void clearRedoHistory()
    {
        d_redo.clear();
    }
    
    public void clearUndoHistory()
    {
    	d_undo.clear();
    }
    
    public void exec(Task task, String description)
    {
    	DescribedTask dt = new DescribedTask(task, description);
    	exec(dt, false);
    }
    
    /**
     * Executes a task.
     * 
     * @param dt       task to execute
     * @param redo     true if should not clear redo history
     */
    private void exec(DescribedTask dt, boolean redo)
    {
        if (!redo)
            d_redo.clear();

        // Clearing here stops undo from stepping back past a task that can't be reversed.
        if (dt.task.canUndo())
            d_undo.push(dt);
        else
            d_undo.clear();
        
        // The stacks are updated before the task runs, so if run throws, the task stays on the
        // undo stack and observers are not notified.
        run(dt.task);

        setChanged();
        notifyObservers();
    }

    protected void run(Task task)
    {
        // estimate: 0 = short, 1 = medium, 2 = long
        switch (task.getEst())
        {
            case 0: runShort(task); break;
            case 1: runMed(task); break;
            case 2: runLong(task); break;
            // Any other estimate runs nothing; the assert only fires when assertions are enabled.
            default: assert(false);
        };
    }
    
    private void runShort(Task task)
    {
        // TODO: lock control?
        task.run();
    }
    
    private void runMed(Task task)
    {
        // The finally block restores the cursor even if the task throws.
        Application.getApp().beginWaitCursor();
        try
        {
            task.run();
        }
        finally
        {
            Application.getApp().endWaitCursor();
        }
    }
    
    private void runLong(Task task)
    {
        task.run();
    }

    private void undoShort(Task task)
    {
        // TODO: lock control?
        task.undo();
    }
    
    private void undoMed(Task task)
    {
        Application.getApp().beginWaitCursor();
        try
        {
            task.undo();
        }
        finally
        {
            Application.getApp().endWaitCursor();
        }
    }
    
    private void undoLong(Task task)
    {
        task.undo();
    }
    
    
    public boolean canUndo()
    {
        return !d_undo.empty();
    }
    
    public void undo()
    {
        // With assertions disabled, an empty stack makes pop throw EmptyStackException.
        assert(canUndo());

        DescribedTask dt = d_undo.pop();
        assert(dt.task.canUndo());
        
        // The task moves to the redo stack before its undo runs, so it stays there even if undo
        // throws.
        d_redo.push(dt);
       
        // estimate: 0 = short, 1 = medium, 2 = long
        switch (dt.task.getEst())
        {
            case 0: undoShort(dt.task); break;
            case 1: undoMed(dt.task); break;
            case 2: undoLong(dt.task); break;
            default: assert(false);
        };
        
        setChanged();
        notifyObservers();
    }
    
    public boolean canRedo()
    {
        return !d_redo.empty(); 
    }

    public void redo()
    {
        assert(canRedo());
        
        DescribedTask dt = d_redo.pop();
        // Passing true keeps the other redo entries, and exec pushes the task back onto the undo
        // stack.
        exec(dt, true);
    }

	 /**
	  * Pairs a task with its menu label, which may be null.
	  */
	 private static class DescribedTask
	 {
		 public final Task task;
		 public final String desc;
		 
		 public DescribedTask(Task task, String desc)
		 {
			 this.task = task;
			 this.desc = desc;
		 }
	 }
}
