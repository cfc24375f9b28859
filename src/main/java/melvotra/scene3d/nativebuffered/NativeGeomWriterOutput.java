package melvotra.scene3d.nativebuffered;

import java.io.IOException;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.GeomWriter;

/** GeomWriter's output onto a native stream; objects go as the keys of their native mirrors */
public class NativeGeomWriterOutput implements GeomWriter.IOutput
{
	public NativeGeomWriterOutput(INativeStream out)
	{
		d_out = out;
	}

	@Override
	public void writeInt(int i)
	{
		d_out.writeInt(i);
	}

	@Override
	public void writeDouble(double d)
	{
		d_out.writeDouble(d);
	}

	@Override
	public void writeString(String s)
	{
		d_out.writeString(s);
	}

	@Override
	public void writeObject(Object obj) throws IOException
	{
		d_out.writeObject((ANativelyMirrored) obj);
	}

	private final INativeStream d_out;
}
