package xaero.map.mods;

import xaero.hud.HudSession;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.world.MinimapWorld;

/** Stand-in for World Map's link to Xaero's Minimap: which waypoint world the map shows, and refresh requests. */
public class SupportXaeroMinimap {

    private int refreshes;

    /** The waypoint world of the map's dimension: here, the minimap's current world. */
    public MinimapWorld getMapWaypointWorld() {
        return getWaypointWorld();
    }

    public MinimapWorld getWaypointWorld() {
        HudSession hud = HudSession.getCurrentSession();
        MinimapSession session = hud == null ? null : hud.getSession(BuiltInHudModules.MINIMAP);
        return session == null ? null : session.getCurrentWorld();
    }

    public void requestWaypointsRefresh() {
        refreshes++;
    }

    /** Counts the refresh requests; the map re-reads its waypoints when it changes. */
    public int refreshes() {
        return refreshes;
    }
}
