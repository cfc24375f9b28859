/*
 * Declares the render switches and the two polygon-offset pairs a scene renderer reads, each as a
 * Prop with an index and a default value, looked up and changed through the IPropertySet get, set,
 * remove and isDefined methods.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.util.IPropertySet;

public interface ISceneRenderOptions extends IPropertySet, Cloneable
{
	public final Prop<Boolean> LIGHTING_ENABLED = new Prop<>(0, true);
	public final Prop<Boolean> SMOOTH_LIGHTING = new Prop<>(1, true);
	public final Prop<Boolean> DRAW_OUTLINES = new Prop<>(2, true);
	public final Prop<Boolean> DRAW_WIREFRAME = new Prop<>(3, false);		// override all materials to wireframe
	public final Prop<Boolean> DRAW_TEXTURES = new Prop<>(4, true);
	public final Prop<Boolean> DRAW_MATERIALS = new Prop<>(5, true);
	public final Prop<Boolean> DEPTHTEST_ENABLED = new Prop<>(6, true);
	public final Prop<Boolean> DRAW_SELECTED_FACES_OUTLINE = new Prop<>(7, true);
	public final Prop<Boolean> AUTO_CLIP = new Prop<>(8, true);
	/**
	 * Two floats, written to the native side as the first then the second element by
	 * SceneRenderOptions.writeNativeData; setPolygonOffset stores them as factor then units.
	 */
	public final Prop<float[]> SOLID_POLYGON_OFFSET = new Prop<>(9, new float[] { 1, 1 });
	public final Prop<float[]> OUTLINE_POLYGON_OFFSET = new Prop<>(10, new float[] { 0, 0 });

}
