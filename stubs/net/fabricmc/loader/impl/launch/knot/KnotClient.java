package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Stand-in for Fabric's client launcher. It plays the host's part: reads each fabric.mod.json on the class path,
 * creates every "client" entrypoint and calls onInitializeClient(), then runs the stand-in Minecraft client.
 * Arguments as Minecraft's: --gameDir DIR, --quickPlaySingleplayer WORLD.
 */
public final class KnotClient {

    private KnotClient() {}

    public static void main(String[] args) {
        launch(args).run();
    }

    /** Starts the client without running its loop: the mods initialised, the world (if named) open. */
    public static Minecraft launch(String... args) {
        List<String> list = List.of(args);
        Path gameDir = Path.of(option(list, "--gameDir", "."));
        FabricLoader.getInstance().setGameDir(gameDir);
        Minecraft minecraft = new Minecraft(gameDir);
        for (JsonObject mod : FabricLoader.getInstance().getMods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                // Only class names with a no-argument constructor work here; Fabric also accepts
                // method and field references.
                try {
                    ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + entry, e);
                }
            }
        }
        String world = option(list, "--quickPlaySingleplayer", null);
        if (world != null) {
            minecraft.createWorldOpenFlows().openWorld(world, () -> minecraft.gui.setScreen(null));
        } else {
            minecraft.gui.setScreen(null);
        }
        return minecraft;
    }

    private static String option(List<String> args, String name, String fallback) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : fallback;
    }
}
