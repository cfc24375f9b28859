package melvotra.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An icon with a small decoration painted over one of its corners. */
public class DecoratedIcon implements Icon
{
	private final Icon d_base;
	private final Icon d_decoration;
	private final int d_corner;

	/**
	 * @param corner  where the decoration goes: 0 top left, 1 top right, 2 bottom left, 3 bottom right
	 */
	public DecoratedIcon(Icon base, Icon decoration, int corner)
	{
		d_base = base;
		d_decoration = decoration;
		d_corner = corner;
	}

	public Icon getBase()
	{
		return d_base;
	}

	public int getIconWidth()
	{
		// The larger of the two sizes, so a decoration bigger than the base still fits.
		return Math.max(d_base.getIconWidth(), d_decoration.getIconWidth());
	}

	public int getIconHeight()
	{
		return Math.max(d_base.getIconHeight(), d_decoration.getIconHeight());
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		d_base.paintIcon(c, g, x, y);
		// Bit 0 of the corner moves the decoration to the right edge, bit 1 to the bottom; corner
		// 3 sets both. The offset is the size difference, so it sits flush.
		int dx = (d_corner & 1) != 0 ? getIconWidth() - d_decoration.getIconWidth() : 0;
		int dy = (d_corner & 2) != 0 ? getIconHeight() - d_decoration.getIconHeight() : 0;
		d_decoration.paintIcon(c, g, x + dx, y + dy);
	}
}
