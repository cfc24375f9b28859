package melvotra.scene3d.geom;

/** The channels of a material, each with a colour and/or a texture. */
public enum MatChannel
{
	AMBIENT, BUMP, DIFFUSE, EMISSIVE, NORMAL, OPACITY, REFLECTION, SPECULAR
}
