package xaero.hud.minimap.waypoint.set;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import xaero.common.minimap.waypoints.Waypoint;

/** Stand-in for Xaero's Minimap waypoint set: a named list of waypoints. */
public class WaypointSet {

    private final String name;
    private final List<Waypoint> waypoints = new ArrayList<>();

    public WaypointSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAll(Collection<Waypoint> added) {
        waypoints.addAll(added);
    }

    /** Removes these very waypoints (by identity). */
    public void removeAll(Collection<Waypoint> removed) {
        waypoints.removeIf(w -> removed.stream().anyMatch(r -> r == w));
    }

    public Iterable<Waypoint> getWaypoints() {
        return Collections.unmodifiableList(waypoints);
    }
}
