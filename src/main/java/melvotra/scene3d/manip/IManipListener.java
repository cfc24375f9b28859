package melvotra.scene3d.manip;

/**
 * Told of every step of a {@link ManipMgr}.
 */
public interface IManipListener {
    public void manipChanged(ManipEvent e);
}
