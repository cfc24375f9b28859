package melvotra.scene3d;

import java.awt.Color;
import java.io.IOException;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.Texture;

/** Writes materials and textures onto an output */
public class GeomWriter
{
	/** where GeomWriter writes; objects it cannot write itself go through writeObject */
	public interface IOutput
	{
		public void writeInt(int i) throws IOException;

		public void writeDouble(double d) throws IOException;

		public void writeString(String s) throws IOException;

		public void writeObject(Object obj) throws IOException;
	}

	/** every value of IMatAttrs.ALL in order: colours as ARGB, numbers, textures as objects */
	public static void write(IOutput out, IMatAttrs mat) throws IOException
	{
		for (IMatAttrs.Prop<?> prop : IMatAttrs.ALL)
		{
			Object val = mat.get(prop);
			if (val instanceof Color)
				out.writeInt(((Color) val).getRGB());
			else if (val instanceof Integer)
				out.writeInt((Integer) val);
			else if (val instanceof Double)
				out.writeDouble((Double) val);
			else
				out.writeObject(val);
		}
	}

	/**
	 * mode's ordinal + 1, wrap, border colour (ARGB, 0 when none), uv set, then the image as an object;
	 * a reader tells an absent texture, whose null object is written as 0, by that first value
	 */
	public static void write(IOutput out, Texture tex) throws IOException
	{
		out.writeInt(tex.mode.ordinal() + 1);
		out.writeInt(tex.wrap.ordinal());
		out.writeInt(tex.borderColor == null ? 0 : tex.borderColor.getRGB());
		out.writeString(tex.uvSet);
		out.writeObject(tex.image);
	}
}
