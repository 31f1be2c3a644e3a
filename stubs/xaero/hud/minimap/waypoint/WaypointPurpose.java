package xaero.hud.minimap.waypoint;

/** Stand-in for Xaero's Minimap waypoint kinds: the mod makes normal ones. */
public enum WaypointPurpose {
    NORMAL
}
