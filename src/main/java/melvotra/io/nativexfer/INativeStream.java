package melvotra.io.nativexfer;

/** The stream a natively mirrored object writes its data onto for the renderer */
public interface INativeStream
{
	public void writeBoolean(boolean b);

	public void writeBooleans(boolean... b);

	public void writeInt(int i);

	public void writeFloats(float... f);

	public void writeDouble(double d);

	public void writeString(String s);

	/** writes a mirrored object as its key (0 for null) */
	public void writeObject(ANativelyMirrored obj);
}
