/*
 * Keeps scene render options in a PropertySet and mirrors them to the native side. Every mutator
 * (set, remove, merge) marks the object dirty; forceUpdate also notifies registered observers with
 * this object. writeNativeData emits the values in a fixed sequence: lighting, smooth lighting,
 * four flags with wireframe first, depth test, selected-face outlines, auto clip, then the solid
 * and outline offset pairs, so reordering it changes what the native reader sees. clone gives the
 * copy its own property set.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Observable;
import java.util.Observer;
import java.util.stream.Stream;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

public class SceneRenderOptions extends ANativelyMirrored implements ISceneRenderOptions
{
	public SceneRenderOptions()
	{
		nativeConstructed(SceneRenderOptions.class);
	}

	@Override
	public Class resolveNativeClass()
	{
		return SceneRenderOptions.class;
	}

	public void addObserver(Observer o)
	{
		d_observableHelper.addObserver(o);
	}

	@Override
	public SceneRenderOptions clone()
	{
		SceneRenderOptions srop = (SceneRenderOptions) super.clone();
		// Replaces the property-set reference that super.clone copied, so later set or remove
		// calls on either object leave the other unchanged.
		srop.d_props = d_props.clone();
		return srop;
	}

	@Override
	public void writeNativeData(INativeStream out)
	{
		out.writeBoolean(get(LIGHTING_ENABLED));
		out.writeBoolean(get(SMOOTH_LIGHTING));
		// DRAW_WIREFRAME is written before DRAW_OUTLINES here, which is not the Prop index order.
		out.writeBooleans(get(DRAW_WIREFRAME), get(DRAW_OUTLINES),
				get(DRAW_TEXTURES), get(DRAW_MATERIALS));
		out.writeBoolean(get(DEPTHTEST_ENABLED));
		out.writeBoolean(get(DRAW_SELECTED_FACES_OUTLINE));
		out.writeBoolean(get(AUTO_CLIP));
		// Only elements 0 and 1 of each offset array are written; an array with fewer than two
		// elements throws.
		out.writeFloats(get(SOLID_POLYGON_OFFSET)[0], get(SOLID_POLYGON_OFFSET)[1]);
		out.writeFloats(get(OUTLINE_POLYGON_OFFSET)[0], get(OUTLINE_POLYGON_OFFSET)[1]);
	}

	@Override
	protected void forceUpdate()
	{
		super.forceUpdate();
		// notifyObservers sends nothing unless setChanged was called first.
		d_observableHelper.setChanged();
		d_observableHelper.notifyObservers(this);
	}

	@Override
	public <T> T get(Prop<T> prop)
	{
		return d_props.get(prop);
	}

	@Override
	public <T> void set(Prop<T> prop, T val)
	{
		d_props.set(prop, val);
		markNativeDirty();
	}

	@Override
	public <T> void remove(Prop<T> prop)
	{
		d_props.remove(prop);
		markNativeDirty();
	}

	public void merge(SceneRenderOptions srop, Stream<? extends Prop<?>> props)
	{
		// Marks dirty after the merge whatever props the stream names, including an empty stream.
		d_props.merge(srop.d_props, props);
		markNativeDirty();
	}

	public void merge(SceneRenderOptions srop)
	{
		d_props.merge(srop.d_props);
		markNativeDirty();
	}

	@Override
	public <T> boolean isDefined(Prop<T> prop)
	{
		return d_props.isDefined(prop);
	}

	/**
	 * These typed accessors go through set and get, so the dirty marking lives in one place.
	 */
	public void setDepthTestEnabled(boolean b)
	{
		set(DEPTHTEST_ENABLED, b);
	}

	public boolean isDepthTestEnabled()
	{
		return get(DEPTHTEST_ENABLED);
	}

	public void setPolygonOffset(float factor, float units)
	{
		set(SOLID_POLYGON_OFFSET, new float[] { factor, units });
	}

	public float[] getPolygonOffset()
	{
		return get(SOLID_POLYGON_OFFSET);
	}

	public void setLightingEnabled(boolean b)
	{
		set(LIGHTING_ENABLED, b);
	}

	public boolean isLightingEnabled()
	{
		return get(LIGHTING_ENABLED);
	}

	public void setSmoothLightingEnabled(boolean b)
	{
		set(SMOOTH_LIGHTING, b);
	}

	public boolean useSmoothLighting()
	{
		return get(SMOOTH_LIGHTING);
	}

	public void setDrawOutlines(boolean b)
	{
		set(DRAW_OUTLINES, b);
	}

	public boolean drawOutlines()
	{
		return get(DRAW_OUTLINES);
	}

	public void setShowTextures(boolean b)
	{
		set(DRAW_TEXTURES, b);
	}

	public boolean showTextures()
	{
		return get(DRAW_TEXTURES);
	}

	public void setShowMaterials(boolean b)
	{
		set(DRAW_MATERIALS, b);
	}

	public boolean showMaterials()
	{
		return get(DRAW_MATERIALS);
	}

	public void setDrawWireframe(boolean b)
	{
		set(DRAW_WIREFRAME, b);
	}

	public boolean drawWireframe()
	{
		return get(DRAW_WIREFRAME);
	}

	public boolean drawSelectedFaceOutlines()
	{
		return get(DRAW_SELECTED_FACES_OUTLINE);
	}

	public void setDrawSelectedFaceOutlines(boolean b)
	{
		set(DRAW_SELECTED_FACES_OUTLINE, b);
		markNativeDirty();
	}

	public boolean getAutoClip()
	{
		return get(AUTO_CLIP);
	}

	public void setAutoClip(boolean b)
	{
		set(AUTO_CLIP, b);
	}

	/**
	 * Observable.setChanged is protected; this subclass re-declares it public so forceUpdate in
	 * the enclosing class can call it.
	 */
	private static class ObservableHelper extends Observable
	{
		@Override
		public void setChanged()
		{
			super.setChanged();
		}
	}

	/**
	 * Not final because clone assigns a copy to it.
	 */
	private PropertySet d_props = new PropertySet();
	/**
	 * Observers hear only about forceUpdate, not about individual set calls.
	 */
	private ObservableHelper d_observableHelper = new ObservableHelper();
}
