/*
 * Immutable material backed by a private PropertySet: set and remove throw, and each change goes
 * through an apply method that builds a fresh instance, merges this one's values over ALL, then
 * writes the new value. Constructors take alternating property/value pairs and store them through
 * setIfNotDefault. Equality and hashing both cover ALL, so they agree.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

public class MatAttrs implements IMatAttrs, Serializable {
	static final long serialVersionUID = 1L;

	public MatAttrs() {
		this(Collections.emptyList());
	}
	public MatAttrs(Color diffuse, Texture diffuseTex, double specularIntensity) {
		// NORMAL.defVal is null, so this form has no normal texture.
		this(diffuse, diffuseTex, specularIntensity, NORMAL.defVal); 
	}
	public MatAttrs(Color diffuse, Texture diffuseTex, double specularIntensity, Texture normal) {
		this(diffuse, diffuseTex, specularIntensity, SPECULAR_COLOR.defVal, IMatAttrs.SPECULAR_TEXTURE.defVal, SHININESS.defVal, normal, OPTIONS.defVal);
	}
	/**
	 * Maps diffuse to DIFFUSE_COLOR, specularIntensity to SPECULAR_FADE, specularExponent to
	 * SHININESS and flags to OPTIONS.
	 */
	public MatAttrs(Color diffuse, Texture diffuseTex, 
			          double specularIntensity, Color specular, Texture specularTexture,
			          double specularExponent, Texture normal, int flags) {
		this(new Object[] {IMatAttrs.DIFFUSE_COLOR, diffuse, IMatAttrs.DIFFUSE_TEXTURE, diffuseTex, IMatAttrs.SPECULAR_FADE, specularIntensity,
		                   IMatAttrs.SPECULAR_COLOR, specular, IMatAttrs.SPECULAR_TEXTURE, specularTexture,	IMatAttrs.SHININESS, specularExponent,
		                   IMatAttrs.NORMAL, normal, IMatAttrs.OPTIONS, flags});
	}
	public MatAttrs(Object...properties) {
		this(Arrays.asList(properties));
	}
	/**
	 * Reads entries two at a time as property then value; the assert runs only with assertions
	 * enabled, and otherwise an odd-length list fails with IndexOutOfBoundsException on the last
	 * get.
	 */
	public MatAttrs(List<Object> properties) {
		// invariant: [prop, value, ...]
		assert (properties.size() % 2 == 0);

		d_props = new PropertySet();
		for (int i = 0; i < properties.size(); i += 2) {
			@SuppressWarnings("unchecked")
			IPropertySet.Prop<Object> prop = (IPropertySet.Prop<Object>)properties.get(i+0);
			Object value = properties.get(i+1);
			d_props.setIfNotDefault(prop, value);
		}
	}


	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof IMatAttrs))
			return false;
		// Accepts any IMatAttrs implementation, comparing through compare over every property in
		// ALL.
		return compare((IMatAttrs) o, ALL);
	}

	@Override
	public int hashCode() {
		return hash(ALL);
	}

	/**
	 * Instances cannot be changed in place; the apply methods return a modified copy instead.
	 */
	@Override
	public <T> void set(Prop<T> prop, T value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> void remove(Prop<T> prop) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T get(Prop<T> prop) {
		return d_props.get(prop);
	}

	@Override
	public <T> boolean isDefined(Prop<T> prop) {
		return d_props.isDefined(prop);
	}

	/**
	 * The merge must come before setIfNotDefault so the new value overrides the copied one; this
	 * instance stays unchanged.
	 */
	public <T> MatAttrs apply(Prop<T> prop, T value) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(this.d_props, ALL);
		result.d_props.setIfNotDefault(prop, value);
		return result;
	}


	/**
	 * Same pairing rule as the list constructor, and later pairs are written after earlier ones.
	 */
	public <T> MatAttrs apply(Object...properties) {
		assert properties.length % 2 == 0;

		MatAttrs result = new MatAttrs();
		result.d_props.merge(this.d_props, ALL);
		for (int i = 0; i < properties.length; i += 2) {
			@SuppressWarnings("unchecked")
			IPropertySet.Prop<Object> prop = (IPropertySet.Prop<Object>)properties[i+0];
			Object value = properties[i+1];
			result.d_props.setIfNotDefault(prop, value);
		}
		return result;
	}

	/**
	 * A channel without a case falls to default, so the result is an unchanged copy of this
	 * material.
	 */
	public <T> MatAttrs applyColor(MatChannel channel, Color color) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(this.d_props, ALL);
		switch (channel) {
			case DIFFUSE:
				result.d_props.setIfNotDefault(DIFFUSE_COLOR, color);
				break;
			case EMISSIVE:
				result.d_props.setIfNotDefault(EMISSIVE_COLOR, color);
				break;
			case OPACITY:
				result.d_props.setIfNotDefault(OPACITY_COLOR, color);
				break;
			case REFLECTION:
				result.d_props.setIfNotDefault(REFLECTION_COLOR, color);
				break;
			case SPECULAR:
				result.d_props.setIfNotDefault(SPECULAR_COLOR, color);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * As in applyColor, an unhandled channel yields an unmodified copy.
	 */
	public <T> MatAttrs applyFade(MatChannel channel, double fade) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(this.d_props, ALL);
		switch (channel) {
			case DIFFUSE:
				result.d_props.setIfNotDefault(DIFFUSE_FADE, fade);
				break;
			case EMISSIVE:
				result.d_props.setIfNotDefault(EMISSIVE_FADE, fade);
				break;
			case OPACITY:
				result.d_props.setIfNotDefault(OPACITY_FADE, fade);
				break;
			case REFLECTION:
				result.d_props.setIfNotDefault(REFLECTION_FADE, fade);
				break;
			case SPECULAR:
				result.d_props.setIfNotDefault(SPECULAR_FADE, fade);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * BUMP and NORMAL are texture-only properties, handled here but not in applyColor or
	 * applyFade.
	 */
	public <T> MatAttrs applyTexture(MatChannel channel, Texture texture) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(this.d_props, ALL);
		switch (channel) {
			case BUMP:
				result.d_props.setIfNotDefault(BUMP, texture);
				break;
			case DIFFUSE:
				result.d_props.setIfNotDefault(DIFFUSE_TEXTURE, texture);
				break;
			case EMISSIVE:
				result.d_props.setIfNotDefault(EMISSIVE_TEXTURE, texture);
				break;
			case NORMAL:
				result.d_props.setIfNotDefault(NORMAL, texture);
				break;
			case OPACITY:
				result.d_props.setIfNotDefault(OPACITY_TEXTURE, texture);
				break;
			case REFLECTION:
				result.d_props.setIfNotDefault(REFLECTION_TEXTURE, texture);
				break;
			case SPECULAR:
				result.d_props.setIfNotDefault(SPECULAR_TEXTURE, texture);
				break;
			default:
				break;
		}
		return result;
	}


	/**
	 * Never exposed outside this class; written only during construction and on the fresh result
	 * inside the apply methods.
	 */
	private final PropertySet d_props;

}
