package dev.meldario.xaeroshapes.xaero;

import dev.meldario.xaeroshapes.gui.MapOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import xaero.hud.minimap.world.MinimapWorld;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;
import xaero.map.mods.SupportMods;

/**
 * Прослойка до Xaero's World Map. Вызывать только когда {@code XaeroWaypointShapes.worldMapLoaded}.
 */
public final class WorldMapBridge {

    private WorldMapBridge() {}

    /** Мир waypoint-ов карты, иначе мир waypoint-ов миникарты. */
    public static MinimapWorld mapWaypointWorld() {
        // Null when the minimap mod is absent, which makes targetWorld use the minimap session
        // world.
        if (!SupportMods.minimap() || SupportMods.xaeroMinimap == null) {
            return null;
        }
        MinimapWorld w = SupportMods.xaeroMinimap.getMapWaypointWorld();
        return w != null ? w : SupportMods.xaeroMinimap.getWaypointWorld();
    }

    /** Просит Xaero перечитать waypoint-ы, чтобы карта показала изменения. */
    public static void refresh() {
        if (SupportMods.minimap() && SupportMods.xaeroMinimap != null) {
            SupportMods.xaeroMinimap.requestWaypointsRefresh();
        }
    }

    /** Создаёт и ставит экран мировой карты; null, если сессии карты нет. */
    public static Screen openMap(Minecraft mc) {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null) {
            return null;
        }
        // Builds the map screen and installs it at once; the return value is that same screen.
        GuiMap map = new GuiMap(null, null, session.getMapProcessor(), mc.player);
        mc.gui.setScreen(map);
        return map;
    }

    /** Открывает карту и сразу поднимает наш оверлей. true — карта открыта. */
    public static boolean openMapWithOverlay(Minecraft mc) {
        Screen map = openMap(mc);
        if (map instanceof MapAccess access) {
            MapOverlay.open(access, null, null);
            return true;
        }
        // True if the map opened but could not host the overlay; false only when there is no map
        // session.
        return map != null;
    }

    /** Сколько пунктов «Нарисовать здесь» уже висит в правом клике. */
    public static long countDrawHereOptions(Screen map) {
        return ((GuiMap) map).getRightClickOptions().stream()
                .filter(o -> o instanceof DrawHereOption)
                .count();
    }
}
