/*
 * Modal dialog that steps the user through a chain of cards that all read and write one shared
 * data object. Next and Skip validate the shown card, save it into the data and switch to the card
 * it names as next; only Next records the card so Back can return to it. Finish saves and hides
 * the dialog, and Cancel asks for confirmation and then hides it; hiding ends doModal, which
 * returns FINISH or CANCEL. Call init before doModal so the first card is filled from the data.
 * The dialog observes the shown card and refreshes the banner and buttons when the card notifies
 * it.
 */
package melvotra.gui.wizard;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.gui.guiSeparator;

public class WizardDlg<T> extends JDialog implements Observer {
	public final static int FINISH = 1;
	public final static int CANCEL = 8;
	/**
	 * Cards that Back can return to, newest on top; the Back button is enabled only while this is
	 * non-empty.
	 */
	private Stack<AWizardCard> d_prevCards;
	private AWizardCard<T> d_card;
	private TopBanner d_banner;
	private ButtonBar d_buttonBar;
	private T d_data;
	private int d_status;

	public WizardDlg(Window parent, String titlebarText, String bannerTitle, AWizardCard<T> initialCard) {
		super(parent, titlebarText, DEFAULT_MODALITY_TYPE);
		d_prevCards = new Stack<>();
		d_card = initialCard;
		d_data = null;
		// Stays -1 until doModal presets it to CANCEL, so any way of closing other than Finish
		// reports CANCEL.
		d_status = -1;
		d_banner = new TopBanner();
		d_buttonBar = new ButtonBar();

		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		guiSeparator s1 = new guiSeparator();
		guiSeparator s2 = new guiSeparator();

		GridBagUtil.add(c, d_banner, 0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0);
		GridBagUtil.add(c, s1, 0, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0);
		GridBagUtil.add(c, d_card, 0, 2, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1, 1);
		GridBagUtil.add(c, s2, 0, 3, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0);
		GridBagUtil.add(c, d_buttonBar, 0, 4, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0);
		d_banner.setTitle(bannerTitle);
		d_banner.setSubTitle(d_card.getSubTitle());

		// Only the shown card is observed; switchTo moves the observer when the card changes.
		d_card.addObserver(this);

		// Closing the window goes through cancel(), so the user is asked to confirm and a "no"
		// keeps the dialog open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}});
	}

	public T getData() {
		return d_data;
	}

	public int doModal() {
		d_status = CANCEL;
		pack();
		setLocationRelativeTo(getParent());
		// Being modal, this blocks until finish or cancel hides the dialog, and d_status then
		// holds their result.
		setVisible(true);
		return d_status;
	}

	public void init(T data) {
		d_data = data;
		d_card.initFrom(d_data);
		updateButtons();
	}

	private void switchTo(AWizardCard card) {
		Container c = getContentPane();
		// The new card takes the same grid cell and constraints as the old one; validate and
		// repaint are needed because the content changes while the dialog is showing.
		c.remove(d_card);
		GridBagUtil.add(c, card, 0, 2, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1, 1);
		c.validate();
		c.repaint();

		d_card.removeObserver(this);
		d_card = card;
		// Each card is filled from the shared data every time it is shown, so a card reached by
		// Back shows what was saved from it before.
		d_card.initFrom(d_data);
		d_card.addObserver(this);

		updateBanner();
		updateButtons();
	}

	public void back() {
		// The card being left is cancelled and not saved, so its edits since it was shown are
		// dropped.
		d_card.cancel();
		switchTo(d_prevCards.pop());
	}

	public void next() {
		next(true);
	}

	public void skip() {
		next(false);
	}

	private void next(boolean saveState) {
		// When validation fails nothing is saved or pushed, and the same card stays in view.
		if (d_card.validateData(true, true)) {
			d_card.saveTo(d_data);
			if (saveState) {
				d_prevCards.push(d_card);
			}
			switchTo(d_card.getNext());
		}
	}

	public void finish() {
		if (d_card.validateData(true, true)) {
			d_card.saveTo(d_data);
			d_status = FINISH;
			setVisible(false);
		}
	}

	public boolean cancel() {
		// Any answer other than Yes, including closing the prompt, returns false and leaves the
		// wizard open.
		if (JOptionPane.showConfirmDialog(this, Intl.intl("Are you sure you want to cancel?"), Intl.intl("Confirm Cancel"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return false;
		}
		d_card.cancel();
		d_status = CANCEL;
		setVisible(false);
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		updateBanner();
		updateButtons();
		repaint();
	}

	private void updateBanner() {
		d_banner.setSubTitle(d_card.getSubTitle());
	}

	private void updateButtons() {
		d_buttonBar.back.setEnabled(!d_prevCards.isEmpty());
		// The card decides, from the data and an action code per button, whether each button other
		// than Back is enabled.
		d_buttonBar.next.setEnabled(d_card.isActionEnabled(d_data, 1));
		d_buttonBar.finish.setEnabled(d_card.isActionEnabled(d_data, 4));
		d_buttonBar.cancel.setEnabled(d_card.isActionEnabled(d_data, 0));
	}

	public void setBannerIcon(Icon icon) {
		d_banner.setIcon(icon);
	}

	@SuppressWarnings("serial")
	private static class TopBanner extends guiPanel {
		private String d_title;
		private String d_subTitle;
		private Icon d_icon;

		public TopBanner() {
			// Height is fixed at 59 pixels; the small preferred width is widened by the horizontal
			// fill of its grid cell.
			setPreferredSize(new Dimension(10, 59));
			d_title = null;
			d_subTitle = null;
			d_icon = null;
		}

		public void setTitle(String title) {
			d_title = title;
		}

		public void setSubTitle(String subTitle) {
			d_subTitle = subTitle;
		}

		public void setIcon(Icon icon) {
			d_icon = icon;
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			// Fills the banner with a horizontal gradient from white at the left edge to light
			// blue at the right edge.
			GradientPaint bannerFill = new GradientPaint(0, 0, Color.WHITE, getWidth(), 0, new Color(0.61f, 0.76f, 0.93f));
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(bannerFill);
			g2.fillRect(0, 0, getWidth(), getHeight());

			if (d_icon != null) {
				int iw = d_icon.getIconWidth();
				int ih = d_icon.getIconHeight();
				int y = (getHeight()-ih)/2;
				// The icon is centred vertically and its right margin equals its top margin. For
				// example, height 59 and a 48-pixel icon give y=5 and x=width-53. An icon at least
				// as tall as the banner gives y<=0, so a fixed 8-pixel right margin is used.
				int x = y > 0 ? getWidth() - y - iw : getWidth() - 8 - iw;
				d_icon.paintIcon(this, g2, x, y);
			}

			g2.setFont(getFont());
			// Text positions scale with the font through the size of "M". For an M of 10x15, the
			// title goes at (20,22) and the subtitle at (40,40), since 15*3/2=22 and 22+15*5/4=40.
			Rectangle2D r = g2.getFontMetrics().getStringBounds("M", g2);
			g2.setColor(Color.BLACK);
			int tx = (int) r.getWidth()*2;
			int ty = (int) r.getHeight()*3/2;
			g2.setFont(getFont().deriveFont(Font.BOLD));
			g2.drawString(d_title, tx, ty);
			int stx = tx + (int) r.getWidth()*2;
			int sty = ty + (int) r.getHeight()*5/4;
			g2.setFont(getFont());
			g2.drawString(d_subTitle, stx, sty);
		}
	}

	@SuppressWarnings("serial")
	private class ButtonBar extends guiPanel implements ActionListener {
		private final JButton back   = new JButton("< Back");
		private final JButton next   = new JButton("Next >");
		private final JButton finish = new JButton("Finish");
		private final JButton cancel = new JButton("Cancel");

		public ButtonBar() {
			back.addActionListener(this);
			next.addActionListener(this);
			finish.addActionListener(this);
			cancel.addActionListener(this);

			setLayout(new GridBagLayout());

			// The glue and the 100-pixel strut come before the buttons in the row and take up the
			// space on their left.
			GridBagUtil.add(this, Box.createGlue(), 0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0);
			GridBagUtil.add(this, Box.createHorizontalStrut(100), 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE, 1, 0);
			GridBagUtil.add(this, back  , 2, 0, 1, 1, 12,  0, 12,  2, GridBagConstraints.NONE      , 0, 0);
			GridBagUtil.add(this, next  , 3, 0, 1, 1, 12,  0, 12, 12, GridBagConstraints.NONE      , 0, 0);
			GridBagUtil.add(this, finish, 4, 0, 1, 1, 12,  0, 12, 12, GridBagConstraints.NONE      , 0, 0);
			GridBagUtil.add(this, cancel, 5, 0, 1, 1, 12,  0, 12, 12, GridBagConstraints.NONE      , 0, 0);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The button is told apart by comparing the event source with each field.
			if (e.getSource() == back) {
				WizardDlg.this.back();
			} else if (e.getSource() == next) {
				WizardDlg.this.next();
			} else if (e.getSource() == finish) {
				WizardDlg.this.finish();
			} else if (e.getSource() == cancel) {
				WizardDlg.this.cancel();
			}
		}
	}
}
