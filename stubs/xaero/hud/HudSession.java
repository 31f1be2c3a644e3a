package xaero.hud;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;

/** Stand-in for Xaero's HUD session: one for each open world while Xaero's Minimap is loaded. */
public class HudSession {

    private static HudSession current;

    private final ClientLevel level;
    private final MinimapSession minimap;

    private HudSession(ClientLevel level) {
        this.level = level;
        this.minimap = new MinimapSession(level.getName());
    }

    /** Null with no world open or without the minimap. */
    public static HudSession getCurrentSession() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || !FabricLoader.getInstance().isModLoaded("xaerominimap")) {
            return null;
        }
        if (current == null || current.level != mc.level) {
            current = new HudSession(mc.level);
        }
        return current;
    }

    public MinimapSession getSession(String module) {
        return BuiltInHudModules.MINIMAP.equals(module) ? minimap : null;
    }
}
