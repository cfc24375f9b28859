/*
 * Helpers for material properties: support queries, UV-set collection and image wrapping read an
 * IMatAttrs through its channel getters, while the factories build the MatProp constants in
 * IMatAttrs, each pairing a default with XML save and load lambdas. Textures are stored as a file
 * path plus a UV-set key, colors as one packed ARGB integer, other values directly.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import melvotra.image.HashableImage;
import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.TeciProps;
import melvotra.util.theUtil;

public class MatUtil 
{
	/**
	 * BUMP and NORMAL never have a color, so they count as supported only when a texture is set.
	 */
	public static boolean isSupported(IMatAttrs attrs, MatChannel channel) {
		return attrs.getColor(channel) != null || attrs.getTexture(channel) != null;
	}

	/**
	 * Results follow MatChannel declaration order.
	 */
	public static MatChannel[] getSupportedChannels(IMatAttrs attrs) {
		List<MatChannel> supported = new ArrayList<>(MatChannel.values().length);
		for (MatChannel channel : MatChannel.values()) {
			if (isSupported(attrs, channel)) { supported.add(channel); }
		}
		return supported.toArray(new MatChannel[supported.size()]);
	}

	public static Pair<Color,Texture> getChannel(IMatAttrs attrs, MatChannel channel) {
		return new Pair<Color,Texture>(attrs.getColor(channel), attrs.getTexture(channel));
	}

	/**
	 * LinkedHashSet drops duplicates and keeps first-seen order, so two channels on one UV set add
	 * a single entry.
	 */
	public static Set<String> getUVSets(IMatAttrs attrs) {
		Set<String> uvSets = new LinkedHashSet<>();
		for (MatChannel channel : MatChannel.values()) {
			Texture texture = attrs.getTexture(channel);
			if (texture != null) { uvSets.add(texture.uvSet); }
		}
		return uvSets;
	}

	/**
	 * modified turns true for any texture value, even one already hashable, so the original is
	 * returned only when no texture is present.
	 */
	public static IMatAttrs makeImagesHashable(IMatAttrs attrs) {
		boolean modified = false;
		List<Object> modProperties = new ArrayList<>();
		for (IPropertySet.Prop<?> prop : IMatAttrs.ALL) {
			modProperties.add(prop);
			Object value = attrs.get(prop);
			if (value instanceof Texture) {
				value = makeImageHashable((Texture)value);
				modified = true;
			}
			modProperties.add(value);
		}

		if (!modified) { return attrs; }
		return new MatAttrs(theUtil.toArray(modProperties, Object.class));
	}

	public static Texture makeImageHashable(Texture tex) {
		if (tex.image instanceof HashableImage) { return tex; }
		return tex.apply(new HashableImage(tex.image));
	}


	public static IMatAttrs.MatProp<Texture> newTexProp(Object id, String name) {
		// For name "diffuse.tex" the path key is "diffuse.tex" and the UV-set key
		// "diffuse.tex.uvSet".
		TeciProps.Prop<String> path = new TeciProps.Prop<String>(name, String.class);  
		TeciProps.Prop<String> uvSet = new TeciProps.Prop<String>(name+".uvSet", Texture.DEFAULT_UVSET_NAME);  
		return new IMatAttrs.MatProp<Texture>(id, null,
				(xmlProps, imageSaver, val) -> { if (val != null && val.image != null) {
					String filePath = imageSaver.apply(val.image); 
					if (filePath != null) {
						xmlProps.set(path, filePath);
						xmlProps.set(uvSet, val.uvSet); 
					}}},
				(xmlProps, imageLoader) -> { 
					String filePath = xmlProps.get(path);
					String uvSetName = xmlProps.get(uvSet);
					if (uvSetName.equals("teciuv0x193fa")) { uvSetName = Texture.DEFAULT_UVSET_NAME; } // this stored name maps to the default uv set
					// A missing or empty path, or an image loader returning null, gives no
					// texture; otherwise the image becomes a repeated texture on the resolved UV
					// set.
					if (filePath != null && !filePath.isEmpty()) {
						IImage image = imageLoader.apply(filePath);
						if (image == null)
							return null;
						return Texture.repeated(image, uvSetName); 
					} else {
						return null;
					}});
	}

	public static IMatAttrs.MatProp<Color> newColorProp(Object id, String name, Color defaultColor) {
		TeciProps.Prop<Integer> colorProp = new TeciProps.Prop<Integer>(name, Integer.class);
		// On load, the true flag keeps the stored alpha, and a missing entry falls back to the
		// default color.
		return new IMatAttrs.MatProp<Color>(id, defaultColor, 
				(xmlProps, imageSaver, val) -> { if (val != null) { xmlProps.set(colorProp, encodeARGB(val)); }}, 
				(xmlProps, imageLoader) -> { Integer argb = xmlProps.get(colorProp); return argb != null ? new Color(argb, true) : defaultColor; });
	}

	public static <T> IMatAttrs.MatProp<T> newProp(Object id, String name, T defVal) {
		return newProp(id, new TeciProps.Prop<T>(name, defVal));
	}

	public static <T> IMatAttrs.MatProp<T> newProp(Object id, String name, Class<T> cls) {
		return newProp(id, new TeciProps.Prop<T>(name, cls));
	}

	static private <T> IMatAttrs.MatProp<T> newProp(Object id, TeciProps.Prop<T> prop) {
		return new IMatAttrs.MatProp<T>(id, prop.defVal,
				(xmlProps, imageSaver, val) -> xmlProps.set(prop, val), 
				(xmlProps, imageLoader) -> xmlProps.get(prop));
	}

	/**
	 * Example: alpha 64, red 255, green 128, blue 0 packs to 0x40FF8000; each mask keeps one
	 * channel in its own byte.
	 */
	static private int encodeARGB(Color c) {
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		int a = c.getAlpha();
		return (a<<24 & 0xFF000000) | (r<<16 & 0x00FF0000) | (g<<8 & 0x0000FF00) | (b<<0 & 0x000000FF);
	}
}
