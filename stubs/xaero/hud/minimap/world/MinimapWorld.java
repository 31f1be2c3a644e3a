package xaero.hud.minimap.world;

import java.util.LinkedHashMap;
import java.util.Map;

import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.path.XaeroPath;

/** Stand-in for Xaero's Minimap world: its waypoint sets, kept in memory, one of them current. */
public class MinimapWorld {

    public static final String DEFAULT_SET = "gui.xaero_default";

    private final MinimapWorldContainer container;
    private final String node;
    private final Map<String, WaypointSet> sets = new LinkedHashMap<>();
    private String currentSetId;

    /** A new world holds the default set, current. */
    public MinimapWorld(MinimapWorldContainer container, String node) {
        this.container = container;
        this.node = node;
        addWaypointSet(DEFAULT_SET);
        currentSetId = DEFAULT_SET;
    }

    public WaypointSet getCurrentWaypointSet() {
        return sets.get(currentSetId);
    }

    /** Adds an empty set under the name unless one is there. */
    public void addWaypointSet(String name) {
        sets.putIfAbsent(name, new WaypointSet(name));
    }

    public void setCurrentWaypointSetId(String id) {
        currentSetId = id;
    }

    public WaypointSet getWaypointSet(String name) {
        return sets.get(name);
    }

    public Iterable<WaypointSet> getIterableWaypointSets() {
        return sets.values();
    }

    public MinimapWorldContainer getContainer() {
        return container;
    }

    public String getNode() {
        return node;
    }

    public XaeroPath getFullPath() {
        return container.getPath().resolve(node);
    }
}
