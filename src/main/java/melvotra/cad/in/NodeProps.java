package melvotra.cad.in;

/** What the CAD SDK tells of a node when it begins: its flags, its layer's handle and its material's id (-1 when none). */
public class NodeProps {
	public final int flags;
	public final int layer;
	public final int matId;

	public NodeProps(int flags, int layer, int matId) {
		this.flags = flags;
		this.layer = layer;
		this.matId = matId;
	}
}
