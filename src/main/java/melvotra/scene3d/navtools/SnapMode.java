package melvotra.scene3d.navtools;

/**
 * The ways a picked point snaps, as named by a handle's pick filter.
 */
public enum SnapMode {
}
