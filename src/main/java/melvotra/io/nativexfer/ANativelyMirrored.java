package melvotra.io.nativexfer;

import java.io.Serializable;

/** A java object with a mirror in the native renderer, which knows it by its key */
public abstract class ANativelyMirrored implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;

	protected ANativelyMirrored()
	{
		d_key = Native.manager.register(this);
	}

	public int getKey()
	{
		return d_key;
	}

	/** the class the renderer makes the mirror of this object as */
	public abstract Class<?> resolveNativeClass();

	public abstract void writeNativeData(INativeStream out);

	/** tells the renderer the object exists, and hands it its data */
	protected void nativeConstructed(Class<?> klass)
	{
		Native.manager.construct(this, klass);
	}

	/** the data is sent with the next flush */
	protected void markNativeDirty()
	{
		Native.manager.markDirty(this);
	}

	/** sends the data now */
	protected void forceUpdate()
	{
		Native.manager.markDirty(this);
		Native.manager.flush();
	}

	/** a copy with its own key, mirrored as this one is */
	@Override
	public ANativelyMirrored clone()
	{
		try
		{
			ANativelyMirrored copy = (ANativelyMirrored) super.clone();
			copy.d_key = Native.manager.register(copy);
			copy.nativeConstructed(resolveNativeClass());
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	private int d_key;
}
