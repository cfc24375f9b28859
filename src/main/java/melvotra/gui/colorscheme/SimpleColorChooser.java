/*
 * Shows a modal dialog holding a Swing colour chooser with OK and Cancel buttons. A caller sets
 * the colour, calls doModal, which blocks until a button hides the dialog, then reads the result
 * and getColor.
 */
package melvotra.gui.colorscheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.guiDialog;

/** A modal dialog to choose a colour. */
@SuppressWarnings("serial")
public class SimpleColorChooser extends JDialog {
    private final JColorChooser d_chooser = new JColorChooser();
    private int d_result;

    /**
     * @param options  1: the user may choose the colour's transparency too
     */
    public SimpleColorChooser(Frame owner, String title, int options) {
        super(owner, title, true);

        for (AbstractColorChooserPanel p : d_chooser.getChooserPanels()) {
            // Bit 1 of options turns alpha selection on or off in every chooser panel; with
            // options 0 the transparency can't be chosen.
            p.setColorTransparencySelectionEnabled((options & 1) != 0);
        }

        JButton ok = new JButton(Intl.intl("OK"));
        JButton cancel = new JButton(Intl.intl("Cancel"));
        ok.addActionListener(e -> close(guiDialog.OK));
        cancel.addActionListener(e -> close(guiDialog.CANCEL));
        getRootPane().setDefaultButton(ok);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(d_chooser, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void setColor(Color color) {
        d_chooser.setColor(color);
    }

    public Color getColor() {
        return d_chooser.getColor();
    }

    /** Shows the dialog until the user closes it; returns guiDialog.OK or guiDialog.CANCEL. */
    public int doModal() {
        // Reset first, so that closing by the title bar, which skips close, reports CANCEL.
        d_result = guiDialog.CANCEL;
        setLocationRelativeTo(getOwner());
        // On a modal dialog this call blocks until close hides it.
        setVisible(true);
        return d_result;
    }

    private void close(int result) {
        d_result = result;
        // Hidden, not disposed, so doModal can show the same dialog again.
        setVisible(false);
    }
}
