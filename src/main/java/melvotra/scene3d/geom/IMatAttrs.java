/*
 * Describes a material as a property set with a typed property for each channel's color, texture
 * and fade, plus bump scale, shininess and options. Each property carries its own XML saver and
 * loader, and the ALL list ties them together: load walks it to build a MatAttrs, save walks it to
 * write each value, and MatAttrs uses it for equality and hashing. Channel lookups map a
 * MatChannel to the matching property, with fixed answers for channels that have no color or fade.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.TeciProps;
import melvotra.util.TriConsumer;

public interface IMatAttrs extends IPropertySet{

	public static final int OPT_ONESIDED  = 0x2;



	/**
	 * Ids run 0 to 22 in declaration order, the same order as ALL; texture properties default to
	 * null.
	 */
	MatProp<Texture> BUMP = MatUtil.newTexProp(0, "bump.tex");
	MatProp<Double> BUMP_SCALE = MatUtil.newProp(1, "bump.scale", 1.0);
	MatProp<Color> AMBIENT_COLOR = MatUtil.newColorProp(2, "ambient.color", new Color(0.2f, 0.2f, 0.2f));
	MatProp<Texture> AMBIENT_TEXTURE = MatUtil.newTexProp(3, "ambient.tex");
	MatProp<Double> AMBIENT_FADE = MatUtil.newProp(4, "ambient.fade", 1.0);
	MatProp<Color> DIFFUSE_COLOR = MatUtil.newColorProp(5, "diffuse.color", Color.WHITE);
	MatProp<Texture> DIFFUSE_TEXTURE = MatUtil.newTexProp(6, "diffuse.tex");
	MatProp<Double> DIFFUSE_FADE = MatUtil.newProp(7, "diffuse.fade", 1.0);
	MatProp<Color> EMISSIVE_COLOR = MatUtil.newColorProp(8, "emissive.color", Color.BLACK);
	MatProp<Texture> EMISSIVE_TEXTURE = MatUtil.newTexProp(9, "emissive.tex");
	MatProp<Double> EMISSIVE_FADE = MatUtil.newProp(10, "emissive.fade", 1.0);
	MatProp<Texture> NORMAL = MatUtil.newTexProp(11, "normal.tex");
	MatProp<Color> OPACITY_COLOR = MatUtil.newColorProp(12, "opacity.color", Color.WHITE);
	MatProp<Texture> OPACITY_TEXTURE = MatUtil.newTexProp(13, "opacity.tex");
	MatProp<Double> OPACITY_FADE = MatUtil.newProp(14, "opacity.fade", 1.0);
	MatProp<Color> REFLECTION_COLOR = MatUtil.newColorProp(15, "reflection.color", Color.BLACK);
	MatProp<Texture> REFLECTION_TEXTURE = MatUtil.newTexProp(16, "reflection.tex");
	MatProp<Double> REFLECTION_FADE = MatUtil.newProp(17, "reflection.fade", 1.0);
	MatProp<Color> SPECULAR_COLOR = MatUtil.newColorProp(18, "specular.color", Color.BLACK);
	MatProp<Texture> SPECULAR_TEXTURE = MatUtil.newTexProp(19, "specular.tex");
	MatProp<Double> SPECULAR_FADE = MatUtil.newProp(20, "specular.fade", 1.0);
	MatProp<Double> SHININESS = MatUtil.newProp(21, "shininess", 0.0);
	MatProp<Integer> OPTIONS = MatUtil.newProp(22, "options", 0);

	/**
	 * Every loop over material properties here goes through this list, so a property left out is
	 * skipped by load, save, equals and hashCode.
	 */
	List<MatProp<?>> ALL = Arrays.asList(BUMP, BUMP_SCALE, AMBIENT_COLOR, AMBIENT_TEXTURE, AMBIENT_FADE,
	                                     DIFFUSE_COLOR, DIFFUSE_TEXTURE, DIFFUSE_FADE,
	                                     EMISSIVE_COLOR, EMISSIVE_TEXTURE, EMISSIVE_FADE, NORMAL,
	                                     OPACITY_COLOR, OPACITY_TEXTURE, OPACITY_FADE, REFLECTION_COLOR, REFLECTION_TEXTURE, REFLECTION_FADE,
	                                     SPECULAR_COLOR, SPECULAR_TEXTURE, SPECULAR_FADE, SHININESS, OPTIONS);


	/**
	 * Any channel value without a case falls through to null; a null channel makes the switch
	 * throw NullPointerException.
	 */
	public default Texture getTexture(MatChannel channel) {
		switch (channel) {
			case AMBIENT:
				return get(AMBIENT_TEXTURE);
			case BUMP:
				return get(BUMP);
			case DIFFUSE:
				return get(DIFFUSE_TEXTURE);
			case EMISSIVE:
				return get(EMISSIVE_TEXTURE);
			case NORMAL:
				return get(NORMAL);
			case OPACITY:
				return get(OPACITY_TEXTURE);
			case REFLECTION:
				return get(REFLECTION_TEXTURE);
			case SPECULAR:
				return get(SPECULAR_TEXTURE);
		}
		return null;
	}

	/**
	 * BUMP and NORMAL are texture-only, so they yield null here, which MatUtil.isSupported relies
	 * on.
	 */
	public default Color getColor(MatChannel channel) {
		switch (channel) {
			case AMBIENT:
				return get(AMBIENT_COLOR);
			case BUMP:
				return null;
			case DIFFUSE:
				return get(DIFFUSE_COLOR);
			case EMISSIVE:
				return get(EMISSIVE_COLOR);
			case NORMAL:
				return null;
			case OPACITY:
				return get(OPACITY_COLOR);
			case REFLECTION:
				return get(REFLECTION_COLOR);
			case SPECULAR:
				return get(SPECULAR_COLOR);
		}
		return null;
	}

	/**
	 * BUMP and NORMAL have no fade property and report 1 instead of a stored value.
	 */
	public default double getFade(MatChannel channel) {
		switch (channel) {
			case AMBIENT:
				return get(AMBIENT_FADE);
			case BUMP:
				return 1;
			case DIFFUSE:
				return get(DIFFUSE_FADE);
			case EMISSIVE:
				return get(EMISSIVE_FADE);
			case NORMAL:
				return 1;
			case OPACITY:
				return get(OPACITY_FADE);
			case REFLECTION:
				return get(REFLECTION_FADE);
			case SPECULAR:
				return get(SPECULAR_FADE);
		}
		return 1;
	}

	/**
	 * Unboxes the stored Integer; the OPTIONS default is 0.
	 */
	public default int getOptions() {
		return get(OPTIONS);
	}

	/**
	 * Builds an alternating list such as [BUMP, tex, BUMP_SCALE, 1.0, ...], the pair layout the
	 * MatAttrs list constructor reads; a missing color loads as its default.
	 */
	public static IMatAttrs load(TeciProps xmlProps, Function<String,IImage> imageLoader) {
		List<Object> entries = new ArrayList<>();
		for (MatProp<?> prop : ALL) {
			entries.add(prop);
			entries.add(prop.load(xmlProps, imageLoader));
		}
		return new MatAttrs(entries);
	}

	/**
	 * The cast lets a MatProp<?> accept the Object from get, and holds because get(prop) returns
	 * the value for that same property.
	 */
	@SuppressWarnings("unchecked")
	public default void save(TeciProps xmlProps, Function<IImage,String> imageSaver) {
		for (MatProp<?> prop : ALL) {
			((MatProp<Object>)prop).save(xmlProps, imageSaver, get(prop));
		}
	}

	public default Set<String> getUVSets() {
		return MatUtil.getUVSets(this);
	}

	/**
	 * Couples a property id and default with lambdas that write it to and read it from TeciProps;
	 * the constants above are all built by MatUtil's factories.
	 */
	static class MatProp<T> extends Prop<T> {
		public final TriConsumer<TeciProps,Function<IImage,String>,T> xmlSaver;
		public final BiFunction<TeciProps,Function<String,IImage>,T> xmlLoader;
		public MatProp(Object id, T defVal, TriConsumer<TeciProps, Function<IImage, String>, T> xmlSaver, BiFunction<TeciProps,Function<String, IImage>, T> xmlLoader) {
			super(id, defVal);
			this.xmlSaver = xmlSaver;
			this.xmlLoader = xmlLoader;
		}
		public T load(TeciProps xmlProps, Function<String,IImage> imageLoader) {
			return xmlLoader.apply(xmlProps, imageLoader);
		}
		public void save(TeciProps xmlProps, Function<IImage,String> imageSaver, T val) {
			xmlSaver.accept(xmlProps, imageSaver, val);
		}
	}

}
