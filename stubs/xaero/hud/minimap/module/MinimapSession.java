package xaero.hud.minimap.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.MinimapWorld;
import xaero.hud.minimap.world.MinimapWorldContainer;
import xaero.hud.path.XaeroPath;

/**
 * Stand-in for Xaero's Minimap session of one world. It plays its world manager, the manager's IO and the
 * waypoint session too, so those getters return this. Saving writes the world's waypoint sets as JSON under the
 * game dir's xaero/minimap/; a new session reads them back, so waypoints last across restarts.
 */
public class MinimapSession {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final MinimapWorld world;
    private long setChangedTime;

    public MinimapSession(String levelName) {
        // Every session has the one world "default" in an overworld container, while Xaero's
        // Minimap switches worlds as the player changes dimension.
        world = new MinimapWorld(new MinimapWorldContainer(XaeroPath.root(levelName).resolve("overworld"), "Overworld"), "default");
        Path file = file(world);
        if (Files.exists(file)) {
            try {
                Map<String, List<Waypoint>> sets = GSON.fromJson(Files.readString(file),
                        new TypeToken<Map<String, List<Waypoint>>>() {}.getType());
                sets.forEach((name, waypoints) -> {
                    world.addWaypointSet(name);
                    world.getWaypointSet(name).addAll(waypoints);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Path file(MinimapWorld w) {
        return FabricLoader.getInstance().getGameDir().resolve("xaero/minimap").resolve(w.getFullPath().toString()).resolve("waypoints.json");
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
        Map<String, List<Waypoint>> sets = new LinkedHashMap<>();
        for (WaypointSet set : w.getIterableWaypointSets()) {
            List<Waypoint> waypoints = new ArrayList<>();
            set.getWaypoints().forEach(waypoints::add);
            sets.put(set.getName(), waypoints);
        }
        Path file = file(w);
        Files.createDirectories(file.getParent());
        // Xaero's Minimap keeps its waypoints in text files rather than JSON, so the files written
        // here do not load in the mod.
        Files.writeString(file, GSON.toJson(sets));
    }

    public MinimapSession getWaypointSession() {
        return this;
    }

    public void setSetChangedTime(long time) {
        setChangedTime = time;
    }
}
