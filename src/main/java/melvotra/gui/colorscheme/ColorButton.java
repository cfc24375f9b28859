/*
 * Shows a button whose face is a swatch of its current color and lets the user pick a new color in
 * a modal chooser dialog. A click runs editColor. It seeds the chooser with the current color and,
 * on OK, stores the result through setColor, tells each registered Observer, then calls the
 * editingFinished hook. setColor marks the button modified on every call, programmatic ones
 * included. Only setModified clears the flag.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;
import melvotra.util.ColorPool;

public class ColorButton extends JButton implements Modifiable {
    private SimpleColorChooser  d_chooser;
    private Color               d_color;
    private boolean             d_modified = false;

    /**
     * Passed unchanged to the chooser when it is first built.
     */
    private final int           d_options;

    private final List          d_observers;

    public ColorButton() {
        this(0);
    }

    public ColorButton(int options) {
        super("MMM");

        d_options = options;
        // Starts as the component background, so the swatch blends with the button until a color
        // is set.
        d_color = getBackground();
        d_observers = new LinkedList();

        // size the button as if it held "MMM", then clear the label
        setPreferredSize(getPreferredSize());
        setText("");

        setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editColor();
            }
        });
    }

    public void editColor() {
        // The chooser is built once, on the first edit, and reused afterwards, so its owner stays
        // the frame that was active at that first call.
        if (d_chooser == null) {
            d_chooser = new SimpleColorChooser(
                    Application.getApp().getActiveFrame(),
                    Intl.intl("Color"), d_options);
        }

        Color color = d_color == null ? Color.WHITE : d_color;
        d_chooser.setColor(color);

        if (d_chooser.doModal() == guiDialog.OK) {
            setColor(d_chooser.getColor());
            // Observers run after the new color is stored, so getColor already returns it inside
            // their update calls.
            notifyObservers();

            editingFinished(true);
        } else {
            editingFinished(false);
        }
    }

    /**
     * Empty hook for subclasses; okPushed is true only when the dialog ended with OK.
     */
    protected void editingFinished(boolean okPushed) {
    }

    public void setColor(Color color) {
        d_color = color;
        d_modified = true;

        repaint();
    }
    public Color getColor() { return d_color; }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Rectangle clip = g.getClipBounds();

        // When the look and feel leaves the content area unfilled, the clip is painted with the
        // background here so old pixels do not show through.
        if (!isContentAreaFilled()) {
            g.setColor(getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }

        if (d_color == null) return;

        Insets insets = getInsets();
        int xOff = insets.left;
        int yOff = insets.top;

        // The clip rectangle is reused to hold the swatch size, minus one because drawRect covers
        // width plus one pixels: a 40-pixel-wide button with the 6-pixel side insets gives 27, and
        // the outline then spans x = 6 to 33.
        clip.width = getWidth() - insets.right - insets.left - 1;
        clip.height = getHeight() - insets.top - insets.bottom - 1;

        // draw color
        Color c;
        // Alpha is dropped for display, so a translucent color is painted at full strength using
        // an opaque copy from ColorPool.
        if (d_color.getAlpha() == 255) c = d_color;
        else                           c = ColorPool.get(new Color(
                d_color.getRed(), d_color.getGreen(), d_color.getBlue(), 255));
        g.setColor(c);
        g.fillRect(xOff, yOff, clip.width, clip.height);

        // draw border
        g.setColor(Color.black);
        g.drawRect(xOff, yOff, clip.width, clip.height);
    }


    ////
    //// Modifiable interface
    ////
    public boolean isModified() {
        return d_modified;
    }

    public void setModified(boolean modified) {
        d_modified = modified;
    }

    ////
    //// Observer notification
    ////
    public void notifyObservers() {
        // update receives null for both arguments, so observers learn only that a change happened
        // and must read the color through getColor.
        for (Iterator it = d_observers.iterator(); it.hasNext(); ) {
            ((Observer)it.next()).update(null, null);
        }
    }
    public void addObserver(Observer observer) {
        d_observers.add(observer);
    }
    public void deleteObserver(Observer observer) {
        d_observers.remove(observer);
    }
}
