package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import melvotra.Intl;

/**
 * A modal dialog with a content pane and the OK and Cancel buttons its flags ask for.
 */
@SuppressWarnings("serial")
public class guiDialog extends JDialog {
	public final static int OK = 1;
	public final static int CANCEL = 8;
	private final JPanel d_dialogPane;
	private int d_status;

	/**
	 * @param parent   owner window, or null
	 * @param title    title bar text
	 * @param buttons  the buttons to show: OK, CANCEL or both (OK | CANCEL)
	 */
	public guiDialog(Window parent, String title, int buttons) {
		super(parent, title, DEFAULT_MODALITY_TYPE);
		d_status = CANCEL;
		d_dialogPane = new JPanel();
		d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if ((buttons & OK) != 0) {
			JButton ok = new JButton(Intl.intl("OK"));
			ok.addActionListener(e -> close(OK));
			buttonBar.add(ok);
			getRootPane().setDefaultButton(ok);
		}
		if ((buttons & CANCEL) != 0) {
			JButton cancel = new JButton(Intl.intl("Cancel"));
			cancel.addActionListener(e -> close(CANCEL));
			buttonBar.add(cancel);
		}

		getContentPane().add(d_dialogPane, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** the panel that holds the dialog's content */
	public JPanel getDialogPane() {
		return d_dialogPane;
	}

	/** shows the dialog until it closes; returns OK when closed with OK, else CANCEL */
	public int doModal() {
		d_status = CANCEL;
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
		return d_status;
	}

	private void close(int status) {
		d_status = status;
		dispose();
	}
}
