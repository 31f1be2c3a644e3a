/*
 * Holds the defaults a new shape starts from and the mod's on/off switches, and reads and writes
 * them as config.json under the Fabric config directory with Gson. load builds an instance from
 * the file, or falls back to a fresh default instance. save writes every public field back as
 * pretty-printed JSON. Both resolve the path anew on each call, so a changed game directory is
 * picked up by the next read or write.
 */
package dev.meldario.xaeroshapes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Defaults for new shapes and the mod's switches, kept as JSON beside the shape journal. */
public class ShapesConfig {

    /**
     * The class has a no-argument constructor, so Gson runs the field initializers below before
     * filling in values from the file. A key missing from the file therefore keeps its default:
     * {"shape": "star5", "count": 30} still gives width 40.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public String shape = "heart_classic";
    public int width = 40;
    public int height = 40;
    public boolean lockAspect = true;
    public int rotation = 0;
    /**
     * The tests show two modes: COUNT, whose label reads as a number of points from count, and
     * SPACING, whose label reads as blocks from spacing.
     */
    public String densityMode = "COUNT";
    public int count = 44;
    public int spacing = 5;
    /** WaypointColor index, or -1 for rainbow. */
    public int color = 12;
    public boolean highlightBlocks = false;
    public int highlightRadius = 64;
    public boolean showMapButton = true;
    public boolean chatMessages = true;

    /** Never returns null: a missing or unreadable file gives the defaults, the error only logged. */
    public static ShapesConfig load() {
        Path path = path();
        if (Files.exists(path)) {
            try {
                ShapesConfig cfg = GSON.fromJson(Files.readString(path), ShapesConfig.class);
                // Gson returns null for an empty or whitespace-only file, which falls through to
                // the defaults just as a parse error does.
                if (cfg != null) {
                    return cfg;
                }
            } catch (Exception e) {
                // Catching Exception also takes Gson's unchecked parse exceptions, so truncated
                // JSON ends here instead of propagating.
                XaeroWaypointShapes.LOGGER.error("Could not read the shapes config {}", path, e);
            }
        }
        return new ShapesConfig();
    }

    public void save() {
        try {
            // writeString does not create missing parent directories, so the folder is created
            // first. On failure the error is only logged and the values in memory stay as they
            // are.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(this));
        } catch (IOException e) {
            XaeroWaypointShapes.LOGGER.error("Could not save the shapes config", e);
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("xaero_waypoint_shapes").resolve("config.json");
    }
}
