package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

public final class GridBagUtil
{
	private GridBagUtil()
	{
	}

	/**
	 * Adds a component to a container laid out by a GridBagLayout.
	 *
	 * @param x, y, w, h                  grid cell and span
	 * @param top, left, bottom, right    insets in pixels
	 * @param fill                        GridBagConstraints fill
	 * @param weightx, weighty            share of the extra space
	 */
	public static void add(Container container, Component component, int x, int y, int w, int h,
	                       int top, int left, int bottom, int right, int fill, double weightx, double weighty)
	{
		container.add(component, new GridBagConstraints(x, y, w, h, weightx, weighty,
		                                                GridBagConstraints.CENTER, fill,
		                                                new Insets(top, left, bottom, right), 0, 0));
	}
}
