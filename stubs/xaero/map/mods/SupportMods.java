package xaero.map.mods;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for World Map's registry of supported mods: Xaero's Minimap. */
public final class SupportMods {

    /** Null without the minimap. */
    public static SupportXaeroMinimap xaeroMinimap = minimap() ? new SupportXaeroMinimap() : null;

    private SupportMods() {}

    public static boolean minimap() {
        return FabricLoader.getInstance().isModLoaded("xaerominimap");
    }
}
