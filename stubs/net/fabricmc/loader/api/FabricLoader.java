package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Fabric Loader's API. The mods are the fabric.mod.json files on the class path; the host's own
 * (minecraft, fabricloader, fabric-api) and Xaero's Minimap and World Map count as loaded, except those named in
 * the system property {@code stubs.absentMods} (comma-separated, e.g. {@code xaerominimap,xaeroworldmap}).
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final Set<String> HOST_MODS = Set.of("minecraft", "fabricloader", "fabric-api", "java",
            "xaerominimap", "xaeroworldmap");

    private Path gameDir = Path.of(".");
    private List<JsonObject> mods;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Set by the launcher from --gameDir. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        if (List.of(System.getProperty("stubs.absentMods", "").split(",")).contains(id)) {
            return false;
        }
        return HOST_MODS.contains(id) || getMods().stream().anyMatch(m -> id.equals(m.get("id").getAsString()));
    }

    /** Every fabric.mod.json on the class path. */
    public synchronized List<JsonObject> getMods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(in).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read fabric.mod.json", e);
            }
            mods = found;
        }
        return mods;
    }
}
