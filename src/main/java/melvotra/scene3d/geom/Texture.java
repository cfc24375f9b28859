package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.theUtil;

/** Class that associates a texture image with its mapping configuration */
public class Texture implements Serializable
{
	static final long serialVersionUID = 1L;

	/** should the cached form of a texture image be written when serialized to a stream that enables this property? */
	public static final IPropertySet.Prop<Boolean> PROP_CACHE_IN_STREAM = new IPropertySet.Prop<>("Texture.CACHE_IN_STREAM", false);

	/** texture mapping techniques by how they blend texels onto the src pixel */
	public enum Mode { MODULATE, REPLACE, DECAL, BLEND }
	
	/** texture sampling mode for coords outside of 0,0 to 1,1
	  * requiresBorderColor indicates that a border color must be non-null for this mode */
	public enum Wrap { 
		/**
		 * CLAMP is the only mode that needs a border color.
		 */
		CLAMP (true),
		CLAMP_TO_EDGE (false),
		REPEAT (false);
		
		public boolean requiresBorderColor;
		Wrap(boolean requiresBC) { requiresBorderColor=requiresBC; };
	}
	
	/** Default name for a texture uvset */
	public static final String DEFAULT_UVSET_NAME = "uvset";
    
	public final IImage image;
	public final Mode mode;
	public final Wrap wrap;
	/** may be null if wrap does not require */
	public final Color borderColor;
	
	/** name of the uvset to be used, i.e. "tex_coord4". "teciuv0x193fa" is reserved and replaced with DEFAULT_UVSET_NAME when read. */
	public final String uvSet;

	/**
	  * @param mode
	  * @param image
	  * @param wrap - see Wrap code
	  * @param borderColor: for CLAMP wrap mode only. NULL if unused
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public Texture(IImage image, Mode mode, Wrap wrap, Color borderColor, String uvSet) {
        // CLAMP needs a non-null border color; the other modes accept null.
        assert wrap.requiresBorderColor && borderColor!=null || !wrap.requiresBorderColor;
        // This literal is the marker readObject replaces with DEFAULT_UVSET_NAME, so a texture
        // built with it would not read back unchanged.
        assert !Objects.equals(uvSet, "teciuv0x193fa");
		this.mode = mode;
		this.image = image;
		this.wrap = wrap;
		this.borderColor = borderColor;
		
        this.uvSet = uvSet;
	}
	
	/** create a texture with texture coordinates that clamp to the edge of the 0-1 range.
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public static Texture clampedToEdge(IImage image, Mode mode, String uvSet) {
		return new Texture(image, mode, Wrap.CLAMP_TO_EDGE, null, uvSet);
	}
	
	/** create a texture with texture coordinates that clamp to the edge of the 0-1 range.
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public static Texture clampedToEdge(IImage image, String uvSet) {
		return clampedToEdge(image, Mode.MODULATE, uvSet);
	}
	
	/** create a texture with texture coordinates that clamp to a border color outside the 0-1 range.
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public static Texture clampedToBorder(IImage image, Mode mode, Color borderColor, String uvSet) {
		return new Texture(image, mode, Wrap.CLAMP, borderColor, uvSet);
	}
	
	/** create a texture with texture coordinates that clamp to a border color outside the 0-1 range.
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public static Texture clampedToBorder(IImage image, Color borderColor, String uvSet) {
		return clampedToBorder(image, Mode.MODULATE, borderColor, uvSet);
	}
	
	/** create a texture with repeating texture coordinates (tiling) 
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public static Texture repeated(IImage image, Mode mode, String uvSet) {
		return new Texture(image, mode, Wrap.REPEAT, null, uvSet);
	}
	
	/** create a texture with repeating texture coordinates (tiling) 
     * @param uvSet: name of the uvset to be used like "tex_coord4".*/
	public static Texture repeated(IImage image, String uvSet) {
		return repeated(image, Mode.MODULATE, uvSet);
	}

	/** @return a texture like this one but with a different image - this one if the image is the same */
	public Texture apply(IImage newImage) {
		// This is a reference comparison: an equal but distinct image still yields a new Texture.
		if (newImage==image) {
			return this;
		}
		return new Texture(newImage, mode, wrap, borderColor, uvSet);
	}

	/**
	 * The border color counts only when the wrap mode needs it, so CLAMP_TO_EDGE textures that
	 * differ only in border color are equal.
	 */
	public boolean equals(Object oth) {
		return oth==this ||
			oth instanceof Texture && mode==((Texture)oth).mode && wrap==((Texture)oth).wrap && borderColorsEqual(this, (Texture)oth)
				&& image.equals(((Texture)oth).image) && Objects.equals(uvSet, ((Texture)oth).uvSet);
	}
	
	public int hashCode() {
		// Uses the same fields and the same border color rule as equals, so equal textures hash
		// alike.
		return 107099379 + image.hashCode() + mode.hashCode() + wrap.hashCode() 
				+ borderColorHash(this) + Objects.hashCode(uvSet); 
	}

	/** compares border colors only when the wrap mode uses them */
	private static boolean borderColorsEqual(Texture a, Texture b) {
		return !a.wrap.requiresBorderColor || theUtil.equal(a.borderColor, b.borderColor);
	}
	
	/** hashes the border color only when the wrap mode uses it */
	private static int borderColorHash(Texture a) {
		return !a.wrap.requiresBorderColor ? 0 : theUtil.hashCode(a.borderColor);
	}
	
    /* VERSION HISTORY
     *  1 - uvSet is written to the stream
     *  0 - no uvSet in the stream
     */
    private static final int VERSION = 1;

	private void writeObject(ObjectOutputStream out) throws IOException {
        // The version goes first so readObject can tell whether a uvSet follows. The write order
        // must match the read order.
        out.writeInt(VERSION);
        
		out.writeObject(mode);
		out.writeObject(wrap);
		out.writeObject(borderColor);
		// The cached image is written only when the stream is itself an IPropertySet with this
		// property enabled.
		boolean bCache = (out instanceof IPropertySet && ((IPropertySet)out).get(PROP_CACHE_IN_STREAM)); // cache image?
		out.writeObject(bCache? image.cacheImage() : image);
		
        out.writeObject(uvSet);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int version = in.readInt();
        
        try {
            // The fields are final, so they can only be set through assignFinalField during
            // deserialization.
            theUtil.assignFinalField(this, "mode", in.readObject());
            theUtil.assignFinalField(this, "wrap", in.readObject());
            theUtil.assignFinalField(this, "borderColor", in.readObject());
            theUtil.assignFinalField(this, "image", in.readObject());
            
            // Version 0 streams carry no uvSet; the reserved marker sends them to the default
            // name.
            Object uvSet = version >= 1 ? in.readObject() : "teciuv0x193fa"; // from v1 and up, the uvset is stored
            if (Objects.equals(uvSet, "teciuv0x193fa")) {
                uvSet = DEFAULT_UVSET_NAME;
            }
            
            theUtil.assignFinalField(this, "uvSet", uvSet);            
        } catch (IllegalAccessException e) {
            // Reflection failures are rethrown as IOException to fit the readObject signature.
            throw new IOException(e.getCause());
        } catch (NoSuchFieldException e) {
            throw new IOException(e.getCause());
        }
	}
}
