/*
 * Keeps a visibility flag for a natively mirrored render component; it is true until setVisible
 * changes it, and setting it only stores the value.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;

/** A natively mirrored render component, visible until hidden */
public abstract class ARenderComponent extends ANativelyMirrored implements IRenderComponent
{
	static final long serialVersionUID = 1L;

	@Override
	public void setVisible(boolean visible)
	{
		d_visible = visible;
	}

	public boolean isVisible()
	{
		return d_visible;
	}

	private boolean d_visible = true;
}
