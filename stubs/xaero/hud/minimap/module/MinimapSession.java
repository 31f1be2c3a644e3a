package xaero.hud.minimap.module;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.MinimapWorld;
import xaero.hud.minimap.world.MinimapWorldContainer;
import xaero.hud.path.XaeroPath;

/**
 * Stand-in for Xaero's Minimap session of one world. It plays its world manager, the manager's IO and the
 * waypoint session too, so those getters return this. Saving writes the world's waypoints as text under the game
 * dir's xaero/minimap/ for a reader; the stand-in keeps its worlds in memory and reads nothing back.
 */
public class MinimapSession {

    private final MinimapWorld world;
    private long setChangedTime;

    public MinimapSession(String levelName) {
        world = new MinimapWorld(new MinimapWorldContainer(XaeroPath.root(levelName).resolve("overworld"), "Overworld"), "default");
    }

    public MinimapSession getWorldManager() {
        return this;
    }

    public MinimapWorld getCurrentWorld() {
        return world;
    }

    public MinimapSession getWorldManagerIO() {
        return this;
    }

    public void saveWorld(MinimapWorld w) throws IOException {
        List<String> lines = new ArrayList<>();
        for (WaypointSet set : w.getIterableWaypointSets()) {
            for (Waypoint wp : set.getWaypoints()) {
                lines.add(set.getName() + ":" + wp);
            }
        }
        Path file = FabricLoader.getInstance().getGameDir().resolve("xaero/minimap").resolve(w.getFullPath().toString()).resolve("waypoints.txt");
        Files.createDirectories(file.getParent());
        Files.write(file, lines);
    }

    public MinimapSession getWaypointSession() {
        return this;
    }

    public void setSetChangedTime(long time) {
        setChangedTime = time;
    }
}
