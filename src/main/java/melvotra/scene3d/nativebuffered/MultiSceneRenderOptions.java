/*
 * Fans writes out to several option sets but reads from only the first: set and remove reach every
 * wrapped set in array order, while get and isDefined consult element zero, falling back to the
 * Prop default or false when the array is empty.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.util.IPropertySet;

public class MultiSceneRenderOptions implements ISceneRenderOptions
{
	public MultiSceneRenderOptions(ISceneRenderOptions... options)
	{
		// Holds the caller's varargs array itself, and getOptions returns that same reference.
		d_options = options;
	}

	public ISceneRenderOptions[] getOptions()
	{
		return d_options;
	}

	@Override
	public <T> void set(Prop<T> prop, T val)
	{
		for (ISceneRenderOptions opt : d_options)
			opt.set(prop, val);
	}

	@Override
	public <T> void remove(Prop<T> prop)
	{
		for (ISceneRenderOptions opt : d_options)
			opt.remove(prop);
	}

	@Override
	public <T> T get(Prop<T> prop)
	{
		if (d_options.length == 0)
			return prop.defVal;
		else
			return d_options[0].get(prop);
	}

	@Override
	public <T> boolean isDefined(Prop<T> prop)
	{
		if (d_options.length == 0)
			return false;
		else
			return d_options[0].isDefined(prop);
	}

	private final ISceneRenderOptions[] d_options;
}
