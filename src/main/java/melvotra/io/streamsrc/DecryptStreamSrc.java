package melvotra.io.streamsrc;

/** A source that decrypts the bytes of another source, its base */
public abstract class DecryptStreamSrc implements IStreamSrc
{
	static final long serialVersionUID = 1L;

	protected DecryptStreamSrc(IStreamSrc base)
	{
		d_base = base;
	}

	public IStreamSrc getBaseSource()
	{
		return d_base;
	}

	private final IStreamSrc d_base;
}
