package melvotra.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/** Shares one Color instance among equal colours. */
public final class ColorPool
{
	private static final Map<Color, Color> s_pool = new HashMap<Color, Color>();

	private ColorPool()
	{
	}

	/** @return the pool's instance equal to the colour (the colour itself the first time) */
	public static synchronized Color get(Color color)
	{
		Color pooled = s_pool.putIfAbsent(color, color);
		return pooled != null ? pooled : color;
	}
}
