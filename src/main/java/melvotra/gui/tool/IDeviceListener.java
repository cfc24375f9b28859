package melvotra.gui.tool;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/** Listens to the mouse, its wheel and the keyboard of a component. */
public interface IDeviceListener extends MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
{
}
