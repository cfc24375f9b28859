/*
 * Manages interchangeable editing tools for one target component. Each registered tool gets a
 * selectable action that is shared by a toolbar toggle button and a radio menu item, and selecting
 * that action makes the tool current. The current tool receives the target's mouse and key input
 * through one EventDispatcher, which is attached only while a tool is active and which drops
 * releases and drags whose press it never forwarded. A stack of ToolMode entries lets a modal tool
 * run on top of a root tool; when the modal tool ends, toolEnded returns to the tool beneath
 * unless the user pinned the modal tool as sticky.
 */
package melvotra.gui.tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.DecoratedIcon;
import melvotra.gui.guiUtil;
import melvotra.util.LinkedIdentityHashSet;

public class ToolManager implements IToolListener
{
	/**
	 * Called from setCurrentTool after the stack is updated but before the old tool is deactivated
	 * and the new one activated; either argument may be null when no tool is current on that side
	 * of the switch.
	 */
	public interface ToolChangeListener {
		public void toolWillChanged(Tool oldTool, Tool newTool);
	}

	private final Component d_target;
	private Tool            d_currentTool;
	private final ButtonGroup d_toolbarGroup;
	private final ButtonGroup d_menuGroup;
	/**
	 * Keyed by identity, so two distinct tool objects that are equal() still get separate entries.
	 */
	private final Map<Tool, ToolProps> d_tools;
	private final ToolActivatedListener d_toolListener;
	private final EventDispatcher d_eventDispatcher;
	/**
	 * The first element (push/pop/peek end) is the mode of the current tool, and the last is the
	 * root tool that a modal tool returns to.
	 */
	private final Deque<ToolMode> d_toolStack;
	private final Set<ToolChangeListener> d_toolChangeListeners;

	public ToolManager (Component target)
	{
		d_target = target;
		d_tools = new IdentityHashMap<Tool, ToolProps>();
		d_propsAction = new ToolPropsAction();
		d_toolbarGroup = new ButtonGroup();
		d_menuGroup = new ButtonGroup();
		d_toolListener = new ToolActivatedListener();
		d_eventDispatcher = new EventDispatcher();
		d_toolChangeListeners = new LinkedIdentityHashSet<ToolChangeListener>();
		d_toolStack = new ArrayDeque<ToolMode>();
	}

	public void addToolChangeListener (ToolChangeListener listener)
	{
		d_toolChangeListeners.add(listener);
	}

	public void removeToolChangeListener (ToolChangeListener listener)
	{
		d_toolChangeListeners.remove(listener);
	}

	public void addTool (Tool tool, String name, String shortDescription, Icon icon)
	{
		addTool(tool, name, shortDescription, icon, false, null);
	}

	/**
	 * modal decides whether the tool stacks above the root in setCurrentTool, and meta is only
	 * stored in ToolProps. Button and menu item share one action, so selecting either one selects
	 * the other, and each ButtonGroup keeps at most one tool selected.
	 */
	public void addTool (Tool tool, String name, String shortDescription, Icon icon, boolean modal, Object meta)
	{
		ToolAction  action = new ToolAction(tool, name, shortDescription, icon);
		action.addPropertyChangeListener(d_toolListener);
		JToggleButton  btn = createToolbarBtn(tool, action);
		JRadioButtonMenuItem  mitem = createRadioItem(tool, action);
		ToolProps       props = new ToolProps(action,btn, mitem, modal, meta);
		d_tools.put(tool, props);
	}

	/**
	 * This is the live key view of the identity map, so it reflects later addTool and removeTool
	 * calls.
	 */
	public Collection<Tool> getTools ()
	{
		return d_tools.keySet();
	}

	public void removeTool (Tool tool)
	{
		// Switching to null clears the whole stack, deactivates the tool and detaches the
		// dispatcher, so the removed tool gets no further input.
		if (tool == d_currentTool)
			setCurrentTool(null);
		ToolProps props = d_tools.remove(tool);
		if (props != null) {
			if (props.menuItem != null)
				d_menuGroup.remove(props.menuItem);
			if (props.toolbarBtn != null)
				d_toolbarGroup.remove(props.toolbarBtn);
		}
	}

	private JToggleButton createToolbarBtn (Tool tool, ToolAction action)
	{
		JToggleButton  btn = new JToggleButton(action);
		// With an icon the button shows only the icon, while the name stays on the action and its
		// menu item.
		if (action.getIcon() != null)
			btn.setText("");
		d_toolbarGroup.add(btn);
		btn.addPropertyChangeListener(action);
		return btn;
	}

	private JRadioButtonMenuItem createRadioItem (Tool tool, ToolAction action)
	{
		JRadioButtonMenuItem mitem = new JRadioButtonMenuItem(action);
		d_menuGroup.add(mitem);
		mitem.addPropertyChangeListener(action);
		return mitem;
	}

	/**
	 * This and the next two lookups return null for a tool that was never added or was already
	 * removed.
	 */
	public ToolAction getToolAction (Tool tool)
	{
		ToolProps props = d_tools.get(tool);
		if (props != null)
			return props.action;
		return null;
	}

	public AbstractButton getToolbarButton (Tool tool)
	{
		ToolProps props = d_tools.get(tool);
		if (props != null)
			return props.toolbarBtn;
		return null;
	}

	public JMenuItem getMenuItem (Tool tool)
	{
		ToolProps props = d_tools.get(tool);
		if (props != null)
			return props.menuItem;
		return null;
	}

	public void setCurrentTool (Tool tool)
	{
		setCurrentTool(tool, false);
	}

	/**
	 * keepStack true leaves the existing entries and pushes the new tool on top; false discards
	 * them, keeping only the root when the new tool is modal.
	 */
	public void setCurrentTool (Tool tool, boolean keepStack)
	{
		setCurrentTool(tool, true, false, !keepStack);
	}

	public void repaintTarget ()
	{
		d_target.repaint();
	}

	public Tool getCurrentTool ()
	{
		return d_currentTool;
	}

	/**
	 * Returns the bottom-most tool in the stack or the current tool if
	 * the tool stack is empty.
	 */
	public Tool getRootTool ()
	{
		return d_toolStack.isEmpty() ? d_currentTool : d_toolStack.getLast().tool;
	}

	/**
	 * Fans each event out in array order; EventDispatcher builds one so that the intercept
	 * listener sees every event before the tool.
	 */
	private static class ChainedDeviceListener implements IDeviceListener
	{

		private final IDeviceListener[] d_listeners;

		public ChainedDeviceListener (IDeviceListener... listeners)
		{
			d_listeners = listeners;
		}

		@Override
		public void mouseDragged (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseDragged(e);
			}
		}

		@Override
		public void mouseMoved (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseMoved(e);
			}
		}

		@Override
		public void mouseClicked (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseClicked(e);
			}
		}

		@Override
		public void mousePressed (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mousePressed(e);
			}
		}

		@Override
		public void mouseReleased (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseReleased(e);
			}
		}

		@Override
		public void mouseEntered (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseEntered(e);
			}
		}

		@Override
		public void mouseExited (MouseEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseExited(e);
			}
		}

		@Override
		public void keyTyped (KeyEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.keyTyped(e);
			}
		}

		@Override
		public void keyPressed (KeyEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.keyPressed(e);
			}
		}

		@Override
		public void keyReleased (KeyEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.keyReleased(e);
			}
		}

		@Override
		public void mouseWheelMoved (MouseWheelEvent e)
		{
			for (IDeviceListener obj: d_listeners) {
				obj.mouseWheelMoved(e);
			}
		}

	}

	private final ToolPropsAction d_propsAction;

	/**
	 * This listener ensures the key/btn events are only forwarded once their
	 * corresponding pressed events have been sent.
	 *
	 */
	protected static class EventDispatcher implements IDeviceListener
	{
		/**
		 * Key codes and button numbers whose press was forwarded and not yet released. setTool
		 * clears both sets, so a new tool never gets a release or drag that began under another
		 * tool.
		 */
		private final Set<Integer> d_pressedKeys = new HashSet<Integer>();
		private final Set<Integer> d_pressedBtns = new HashSet<Integer>();
		private IDeviceListener d_intercept;
		private Tool            d_tool;
		private IDeviceListener d_eventListener;

		private EventDispatcher ()
		{
		}

		/**
		 * Checks whether the given event should be sent out. This allows
		 * the Application to block inputs.
		 */
		private static boolean isEnabled (ComponentEvent evt)
		{
			Application app = Application.getApp();
			if( app == null )
				return true;
			return !app.isInputBlocking(evt.getComponent());
		}

		public void setIntercept (IDeviceListener listener)
		{
			d_intercept = listener;
			updateListener();
		}

		public void setTool (Tool tool)
		{
			d_tool = tool;
			updateListener();
			d_pressedKeys.clear();
			d_pressedBtns.clear();
		}

		private void updateListener ()
		{
			// Both setIntercept and setTool rebuild this, so the chain always pairs the latest
			// intercept with the latest tool.
			d_eventListener = d_intercept != null ? new ChainedDeviceListener(
															d_intercept, d_tool ) : d_tool;
		}

		public void keyPressed (KeyEvent evt)
		{
			if (!isEnabled(evt))
				return;
			// add returns false for a key already recorded, so a repeated press of a key still
			// held down is not forwarded again.
			if (d_pressedKeys.add(evt.getKeyCode()))
				d_eventListener.keyPressed(evt);
		}

		public void keyReleased (KeyEvent evt)
		{
			if (!isEnabled(evt))
				return;
			// A release is forwarded only if its press was; a key pressed before this tool was set
			// and released afterwards is swallowed.
			if (d_pressedKeys.remove(evt.getKeyCode()))
				d_eventListener.keyReleased(evt);
		}

		public void keyTyped (KeyEvent evt)
		{
			if (!isEnabled(evt))
				return;
			// Typed, click, enter, exit, move and wheel events have no press/release pairing, so
			// they pass straight through unless input is blocked.
			d_eventListener.keyTyped(evt);
		}

		public void mousePressed (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;
			if (d_pressedBtns.add(Integer.valueOf(evt.getButton())))
				d_eventListener.mousePressed(evt);
		}

		private static boolean testBit (int value, int mask)
		{
			return (value & mask) == mask;
		}

		public void mouseDragged (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;

			// A drag is forwarded if any held button in the modifiers had its press forwarded. For
			// example, button 1 pressed under the previous tool and dragged after a switch meets
			// an empty set, so the drag is dropped.
			int modifiers = evt.getModifiersEx();
			boolean hasBtn1 = testBit(modifiers, MouseEvent.BUTTON1_DOWN_MASK);
			boolean hasBtn2 = testBit(modifiers, MouseEvent.BUTTON2_DOWN_MASK);
			boolean hasBtn3 = testBit(modifiers, MouseEvent.BUTTON3_DOWN_MASK);
			if (hasBtn1 && d_pressedBtns.contains(Integer.valueOf(MouseEvent.BUTTON1))
				|| hasBtn2 && d_pressedBtns.contains(Integer.valueOf(MouseEvent.BUTTON2))
				|| hasBtn3 && d_pressedBtns.contains(Integer.valueOf(MouseEvent.BUTTON3)))
			{
				d_eventListener.mouseDragged(evt);
			}
		}

		public void mouseReleased (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;
			if (d_pressedBtns.remove(Integer.valueOf(evt.getButton())))
				d_eventListener.mouseReleased(evt);
		}

		public void mouseClicked (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;
			d_eventListener.mouseClicked(evt);
		}

		public void mouseEntered (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;
			d_eventListener.mouseEntered(evt);
		}

		public void mouseExited (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;
			d_eventListener.mouseExited(evt);
		}

		public void mouseMoved (MouseEvent evt)
		{
			if (!isEnabled(evt))
				return;
			d_eventListener.mouseMoved(evt);
		}

		public void mouseWheelMoved (MouseWheelEvent evt)
		{
			if (!isEnabled(evt))
				return;
			d_eventListener.mouseWheelMoved(evt);
		}
	}

	/**
	 * Stack entry for one active tool. It records whether an uncanceled finish keeps the tool
	 * current (sticky) or returns to the tool beneath, and for modal tools it holds a listener on
	 * the toolbar button that toggles that choice.
	 */
	private class ToolMode
	{

		public final Tool tool;
		private final boolean d_stickyModifiable;
		private final MouseAdapter d_stickyListener;
		private boolean d_sticky = false;

		public ToolMode (Tool tool, boolean sticky, boolean stickyModifiable)
		{
			this.tool = tool;
			d_stickyModifiable = stickyModifiable;
			if( d_stickyModifiable ) {
				d_stickyListener = new MouseAdapter() {

					private boolean d_pressed = false;

					@Override
					public void mousePressed (MouseEvent e)
					{
						if( e.getButton() == MouseEvent.BUTTON1 ) {
							d_pressed = true;
						}
					}

					@Override
					public void mouseReleased (MouseEvent e)
					{
						// A toggle needs both the press and the release of button 1 to reach this
						// listener. The click whose release selected the tool began before begin()
						// installed the listener, so it does not flip stickiness; a later click on
						// the button of the already-current tool does.
						if( e.getButton() == MouseEvent.BUTTON1 && d_pressed ) {
							d_pressed = false;
							setSticky(!isSticky());
						}
					}

				};
			} else {
				d_stickyListener = null;
			}
			d_sticky = sticky;
		}

		public boolean isSticky()
		{
			return d_sticky;
		}

		public void setSticky( boolean v )
		{
			// Non-modifiable modes keep the stickiness passed to the constructor, which
			// setCurrentTool makes true for non-modal tools.
			if( !d_stickyModifiable )
				return;

			d_sticky = v;
			AbstractButton toolbarButton = getToolbarButton(tool);
			// Sticky lays the pin over the existing icon, or uses the pin alone when there is
			// none; unsetting undoes exactly one of those two forms.
			if( d_sticky ) {
				toolbarButton.setIcon( toolbarButton.getIcon() != null ?
				                       new DecoratedIcon(toolbarButton.getIcon(),
				                                         s_stickyIcon, 3 ) :
				                       s_stickyIcon );
			} else {
				Icon icon = toolbarButton.getIcon();
				if( icon instanceof DecoratedIcon ) {
					toolbarButton.setIcon( ((DecoratedIcon) icon).getBase() );
				} else if(  icon == s_stickyIcon ) {
					toolbarButton.setIcon( null );
				}
			}
		}

		void begin()
		{
			// Restores the pin for a mode created sticky, such as a modal tool brought back by
			// toolEnded with keepSticky true.
			setSticky(d_sticky);
			if( d_stickyListener != null )
				getToolbarButton(tool).addMouseListener(d_stickyListener);
		}

		void end()
		{
			// Stripping the pin keeps a stale pin off a button whose tool has left the stack;
			// setSticky ignores non-modifiable modes.
			if( d_stickyListener != null )
				getToolbarButton(tool).removeMouseListener(d_stickyListener);
			if( isSticky() )
				setSticky(false);
		}
	}

	/**
	 * d_currentTool is updated first so that re-entrant calls return early. One such call comes
	 * from setSelected(true) below, which fires SELECTED_KEY back through ToolActivatedListener.
	 * selectButton is false when the call itself comes from a button selection, and keepSticky
	 * carries the pin of a tool restored by toolEnded.
	 */
	protected void setCurrentTool (Tool tool, boolean selectButton,
	                               boolean keepSticky,
	                               boolean clearStack)
	{
		if (tool == d_currentTool)
			return;

		Tool oldTool = d_currentTool;
		d_currentTool = tool;
		final boolean modalTool = d_currentTool != null ? getProps(d_currentTool).modal : false;

		// Clear the stack even when tool==null!
		if( clearStack ){
			// A modal tool keeps the bottom entry as the root it will return to. With stack [B, A]
			// and A at the bottom, switching to modal M gives [M, A], while switching to non-modal
			// N gives [N].
			final int minStackSize = modalTool ? 1 : 0;
			while( d_toolStack.size() > minStackSize ){
				ToolMode cur = d_toolStack.pop();
				// The manager is detached during cancel so that any toolEnded notification raised
				// by it cannot pop the stack this loop is draining.
				cur.tool.removeToolListener(this);
				cur.tool.cancel();
				cur.tool.addToolListener(this);
				cur.end();
			}
		}

		if( d_currentTool != null ){
			// Only modal tools let the user toggle stickiness by clicking their button.
			boolean stickyModifiable = modalTool;
			// Non-modal tools are always sticky, so an uncanceled finish leaves them current; a
			// modal tool starts unpinned unless keepSticky restores its pin.
			boolean sticky = keepSticky || !modalTool;
			ToolMode mode = new ToolMode(d_currentTool, sticky, stickyModifiable);
			d_toolStack.push(mode);
			mode.begin();
		}

		for (ToolChangeListener listener: d_toolChangeListeners)
			listener.toolWillChanged(oldTool, d_currentTool);

		// The dispatcher is detached and its tool cleared before deactivate, so the old tool gets
		// no more input and the pressed sets start empty.
		if (oldTool != null) {
			oldTool.removeToolListener(this);
			if (d_target != null) {
				d_target.removeMouseMotionListener(d_eventDispatcher);
				d_target.removeMouseListener(d_eventDispatcher);
				d_target.removeKeyListener(d_eventDispatcher);
				d_target.removeMouseWheelListener(d_eventDispatcher);
				d_eventDispatcher.setTool(null);
			}
			oldTool.deactivate();
			getToolAction(oldTool).setSelected(false);
		}

		// The properties action is usable only while the current tool implements PropertyEditor;
		// with no tool it is disabled.
		d_propsAction.setEnabled( d_currentTool instanceof PropertyEditor );

		if (d_currentTool != null) {
			d_currentTool.activate();
			if (selectButton)
				getToolAction(d_currentTool).setSelected(true);
			if (d_target != null) {
				// The tool is set before the listeners are added, so the first event to reach the
				// dispatcher already goes to the new tool.
				d_eventDispatcher.setTool(d_currentTool);
				d_target.addMouseMotionListener(d_eventDispatcher);
				d_target.addMouseListener(d_eventDispatcher);
				d_target.addKeyListener(d_eventDispatcher);
				d_target.addMouseWheelListener(d_eventDispatcher);
			}
			// Listening here lets toolEnded bring back the tool beneath when this one finishes.
			d_currentTool.addToolListener(this);

			d_currentTool.repaintSurface();
		}
	}

	public ToolProps getProps (Tool tool)
	{
		return d_tools.get(tool);
	}

	public void enableTool (Tool tool, boolean enable)
	{
		getToolAction(tool).setEnabled(enable);
		if (!enable && getCurrentTool() == tool) {
			// Disabling the current tool falls back to the root at the bottom of the stack, or to
			// no tool when the current tool is the root itself; the switch clears the stack.
			assert (!d_toolStack.isEmpty());
			setCurrentTool(d_toolStack.getLast().tool != tool ? d_toolStack.getLast().tool : null);
		}
	}

	/**
	 * Holds everything addTool built for one tool; setCurrentTool reads modal through getProps.
	 */
	public static class ToolProps
	{
		public ToolProps (ToolAction action, JToggleButton toolbarBtn,
						  JMenuItem menuItem,
						  boolean modal,
						  Object meta )
		{
			this.action = action;
			this.toolbarBtn = toolbarBtn;
			this.menuItem = menuItem;
			this.modal = modal;
			this.meta = meta;
		}

		public final ToolAction     action;
		public final JToggleButton  toolbarBtn;
		public final JMenuItem      menuItem;
		public final boolean        modal;
		public final Object         meta;
	}

	/**
	 * Selection lives in the SELECTED_KEY value, which Swing keeps in step with the button and
	 * menu item built from this action; isSelected and setSelected read and write it directly.
	 */
	public class ToolAction extends BooleanAction
	{
		private Tool            d_tool;
		private Icon            d_icon;

		public ToolAction (Tool tool, String name, String shortDescription, Icon icon)

		{
			super(name, false, icon);
			d_icon = icon;
			d_tool = tool;
			putValue(SHORT_DESCRIPTION, shortDescription);
		}

		@Override
		public Icon getIcon ()
		{
			return d_icon;
		}

		@Override
		public boolean isSelected ()
		{
			return ((Boolean) getValue(SELECTED_KEY)).booleanValue();
		}

		@Override
		public void setSelected (boolean selected)
		{
			putValue(SELECTED_KEY, Boolean.valueOf(selected));
		}

		public Tool getTool ()
		{
			return d_tool;
		}
	}

	private class ToolActivatedListener implements PropertyChangeListener
	{
		public ToolActivatedListener ()
		{
		}

		public void propertyChange (PropertyChangeEvent evt)
		{
			// Only a change to selected triggers a switch, so the deselection of the old tool
			// caused by the ButtonGroups is ignored. clearStack is true, so picking a tool by hand
			// discards stacked tools except the root under a modal tool.
			if (evt.getPropertyName().equals(Action.SELECTED_KEY)
				&& evt.getNewValue().equals(Boolean.TRUE))
			{
				Tool   tool = ((ToolAction) evt.getSource()).getTool();
				setCurrentTool(tool, false, false, true);
			}
		}
	}

	// This is used as a stamp to mark a button with a pin
	// (marking it as a sticky button).
	// @see #ToolMode
	private static final ImageIcon s_stickyIcon =
		guiUtil.loadTeciIcon("pin.png");



	/**
	 * setCurrentTool enables this only while the current tool is a PropertyEditor, and
	 * actionPerformed checks that again before opening the editor.
	 */
	public class ToolPropsAction extends AbstractAction
	{
		public ToolPropsAction ()
		{
			super(Intl.intl("Tool Properties"),
				  guiUtil.loadTeciIcon("Preferences16.gif"));
			putValue(SHORT_DESCRIPTION, Intl.intl("Tool Properties"));
		}

		public void actionPerformed (ActionEvent evt)
		{
			if( d_currentTool instanceof PropertyEditor )
				((PropertyEditor)d_currentTool).editProperties();
		}
	}

	public Action getToolPropsAction ()
	{
		return d_propsAction;
	}

	/**
	 * Whether this leads to toolEnded is up to the tool. If it does, a canceled tool on a stack of
	 * two or more returns to the tool beneath even when pinned.
	 */
	public void cancelCurrentTool ()
	{
		Tool tool = getCurrentTool();
		if( tool != null )
			tool.cancel();
	}

	@Override
	public void toolEnded (Tool tool, boolean canceled)
	{
		// Treat it either as a 'pop' or as a 'tool finished' state.
		//
		// If there is already only one tool in the stack, stick to it.
		final boolean popMode =
			d_toolStack.size() > 1 && (canceled || !d_toolStack.peek().isSticky());

		// Take stack [M, A] where M finishes uncanceled and unpinned. M is popped and ended, and A
		// is popped too because setCurrentTool pushes a fresh mode for it, keeping A's old
		// stickiness. With one entry, or with M pinned and not canceled, nothing changes.
		if( popMode ){
			ToolMode cur = d_toolStack.pop();
			assert( cur.tool == tool );
			cur.end();

			ToolMode prev = d_toolStack.pop();
			boolean sticky = prev.isSticky();
			prev.end();
			setCurrentTool(prev.tool, true, sticky, false);
		}
	}

	/**
	 * The intercept gets every forwarded event before the current tool; passing null routes events
	 * to the tool alone.
	 */
	public void setDeviceIntercept (IDeviceListener listener)
	{
		d_eventDispatcher.setIntercept(listener);
	}


}
