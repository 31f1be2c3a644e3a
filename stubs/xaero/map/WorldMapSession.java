package xaero.map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/** Stand-in for Xaero's World Map session: one for each open world while World Map is loaded. */
public class WorldMapSession {

    private static WorldMapSession current;

    private final MapProcessor mapProcessor;

    private WorldMapSession(MapProcessor mapProcessor) {
        this.mapProcessor = mapProcessor;
    }

    /** Null with no world open or without World Map. */
    public static WorldMapSession getCurrentSession() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || !FabricLoader.getInstance().isModLoaded("xaeroworldmap")) {
            return null;
        }
        if (current == null || current.mapProcessor.getLevel() != mc.level) {
            current = new WorldMapSession(new MapProcessor(mc.level));
        }
        return current;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
