/*
 * Wraps Xaero's Minimap calls for choosing the target world, creating a shape's waypoints and
 * deleting them again. draw turns sampled points into waypoints in the world's current set and
 * returns a ShapeRecord describing each one. erase uses such a record to find and remove waypoints
 * that match it. Both end in persist, which saves the world, stamps the waypoint session's
 * set-change time and asks the world map to refresh when it is loaded.
 */
package dev.meldario.xaeroshapes.xaero;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeParams;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.store.ShapeRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.HudSession;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.WaypointPurpose;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * Тонкая прослойка до API Xaero's Minimap.
 */
public final class WaypointBridge {

    private WaypointBridge() {}

    /** Особый индекс цвета: точки фигуры окрашиваются по радуге. */
    public static final int RAINBOW = -1;

    /** Палитра в порядке радуги. */
    private static final WaypointColor[] RAINBOW_ORDER = {
            WaypointColor.RED, WaypointColor.GOLD, WaypointColor.YELLOW,
            WaypointColor.LIME, WaypointColor.GREEN, WaypointColor.AQUA,
            WaypointColor.LIGHT_BLUE, WaypointColor.BLUE, WaypointColor.PURPLE,
            WaypointColor.MAGENTA, WaypointColor.PINK
    };

    /** Текущая сессия миникарты или null. */
    public static MinimapSession session() {
        HudSession hud = HudSession.getCurrentSession();
        return hud == null ? null : hud.getSession(BuiltInHudModules.MINIMAP);
    }

    /**
     * Мир, куда упадут точки.
     *
     * <p>Если preferMapWorld и загружена мировая карта — мир waypoint-ов карты,
     * иначе текущий мир миникарты.</p>
     */
    public static MinimapWorld targetWorld(boolean preferMapWorld) {
        // Null means no minimap session; isReady and BlockHighlighter treat it as nothing to work
        // with.
        MinimapSession session = session();
        if (session == null) {
            return null;
        }
        if (preferMapWorld && XaeroWaypointShapes.worldMapLoaded) {
            // mapWaypointWorld already falls back to the minimap's waypoint world, so the
            // session's current world is used only when both are null.
            MinimapWorld mapWorld = WorldMapBridge.mapWaypointWorld();
            if (mapWorld != null) {
                return mapWorld;
            }
        }
        return session.getWorldManager().getCurrentWorld();
    }

    public static boolean isReady(boolean preferMapWorld) {
        return targetWorld(preferMapWorld) != null;
    }

    /** Ключ мира — полный путь. */
    public static String worldKey(MinimapWorld world) {
        // Stored as ShapeRecord.worldKey and compared by exact string equality in
        // ShapeStore.forWorld.
        return world.getFullPath().toString();
    }

    /** Человеческое имя мира. */
    public static String worldDisplay(MinimapWorld world) {
        // Joined with " · ": root name, then the container's sub-name if non-empty, then the node
        // name unless it is empty or starts with "gui."; for example root "Server", sub-name
        // "Overworld" and node "gui.xaero_default" give "Server · Overworld".
        String node = world.getContainer().getName(world.getNode());
        String container = world.getContainer().getSubName();
        String base = world.getFullPath().getRoot().getLastNode();
        StringBuilder sb = new StringBuilder(base);
        if (container != null && !container.isEmpty()) {
            sb.append(" · ").append(container);
        }
        if (node != null && !node.isEmpty() && !node.startsWith("gui.")) {
            sb.append(" · ").append(node);
        }
        return sb.toString();
    }

    public static WaypointColor[] colors() {
        return WaypointColor.values();
    }

    /**
     * Кидает точки фигуры в текущий набор waypoint-ов и сохраняет мир.
     *
     * <p>Возвращает {@link ShapeRecord} с именем набора и координатами каждой точки —
     * потом можно стереть фигуру точечно, попадут только что созданные, а не весь набор.</p>
     */
    public static ShapeRecord draw(MinimapWorld world, ShapeParams params, ShapeSampler.Result sampled,
                                   String name, String symbol, int colorIndex, int y) {
        // A world with no current set gets one named gui.xaero_default, which is made current
        // before being read back.
        WaypointSet set = world.getCurrentWaypointSet();
        if (set == null) {
            world.addWaypointSet("gui.xaero_default");
            world.setCurrentWaypointSetId("gui.xaero_default");
            set = world.getCurrentWaypointSet();
        }

        ShapeRecord record = new ShapeRecord();
        record.id = UUID.randomUUID().toString();
        record.worldKey = worldKey(world);
        // Recorded so erase can search this set first.
        record.setName = set.getName();
        record.shapeType = params.type().id();
        record.displayName = name;
        record.centerX = params.centerX();
        record.centerZ = params.centerZ();
        record.createdAt = System.currentTimeMillis();
        record.width = params.width();
        record.height = params.height();
        // Rotation and spacing are rounded to whole numbers for the journal only; the waypoints do
        // not use them.
        record.rotation = (int) Math.round(params.rotationDeg());
        record.densityMode = params.densityMode().name();
        record.count = params.count();
        record.spacing = (int) Math.round(params.spacing());
        record.colorIndex = colorIndex;
        record.symbol = symbol;

        List<Waypoint> created = new ArrayList<>(sampled.points().size());
        int i = 0;
        for (ShapeSampler.Point point : sampled.points()) {
            // Spreads the 11 colours evenly by position: with 22 points, point i gets index
            // i*11/22, so points 0 and 1 are red and 20 and 21 pink; with fewer than 11 points
            // some colours are skipped. The long cast keeps i*11 from overflowing, and max(1, …)
            // keeps the divisor above zero.
            WaypointColor color = colorIndex == RAINBOW
                    ? RAINBOW_ORDER[(int) ((long) i * RAINBOW_ORDER.length / Math.max(1, sampled.points().size()))]
                    : WaypointColor.fromIndex(colorIndex);
            // Numbering starts at 1. Together with coordinates and symbol, the name is what
            // collect matches on.
            String wpName = name + " " + (i + 1);
            Waypoint wp = new Waypoint(point.x(), y, point.z(), wpName, symbol, color,
                    WaypointPurpose.NORMAL, false, true);
            created.add(wp);
            // Each entry copies exactly the values given to the waypoint, with its colour as hex
            // RGB.
            record.entries.add(new ShapeRecord.Entry(point.x(), y, point.z(), wpName, symbol, color.getHex()));
            i++;
        }

        // All waypoints are added in one batch, and the world is saved only afterwards.
        set.addAll(created);
        persist(world);
        return record;
    }

    /**
     * Удаляет точки по записи фигуры.
     *
     * <p>Сначала ищет в наборе из записи, в котором точки были созданы; не нашлось
     * (набор переименовали или удалили) — перебирает все наборы. Каждая точка сверяется
     * по координатам, имени и символу, так что чужие точки не зацепит.</p>
     */
    public static int erase(MinimapWorld world, ShapeRecord record) {
        // Matches are gathered first and removed after collect finishes, so the set's list is not
        // changed while it is being scanned.
        WaypointSet set = world.getWaypointSet(record.setName);
        List<Waypoint> victims = new ArrayList<>();
        if (set != null) {
            collect(set, record, victims);
            set.removeAll(victims);
        }
        // The fallback also runs when the recorded set exists but holds none of the points, and
        // then it removes matches from every set.
        if (victims.isEmpty()) {
            // набор переименовали или удалили - идём по всем наборам мира
            for (WaypointSet other : world.getIterableWaypointSets()) {
                List<Waypoint> found = new ArrayList<>();
                collect(other, record, found);
                other.removeAll(found);
                victims.addAll(found);
            }
        }
        // persist runs even when nothing matched; the result is the number of waypoints removed.
        persist(world);
        return victims.size();
    }

    private static void collect(WaypointSet set, ShapeRecord record, List<Waypoint> out) {
        for (Waypoint wp : set.getWaypoints()) {
            for (ShapeRecord.Entry e : record.entries) {
                // Y is compared too, so a waypoint moved vertically no longer matches; break adds
                // each waypoint at most once. Name and symbol are called on the entry, so both
                // must be non-null.
                if (wp.getX() == e.x && wp.getZ() == e.z && wp.getY() == e.y
                        && e.name.equals(wp.getName()) && e.symbol.equals(wp.getSymbol())) {
                    out.add(wp);
                    break;
                }
            }
        }
    }

    private static void persist(MinimapWorld world) {
        MinimapSession session = session();
        // Without a session nothing is saved or refreshed, and the changes exist only in memory.
        if (session == null) {
            return;
        }
        try {
            // A failed save is only logged; the change stamp and map refresh still run.
            session.getWorldManagerIO().saveWorld(world);
        } catch (IOException e) {
            XaeroWaypointShapes.LOGGER.error("Не удалось сохранить точки Xaero", e);
        }
        session.getWaypointSession().setSetChangedTime(System.currentTimeMillis());
        if (XaeroWaypointShapes.worldMapLoaded) {
            WorldMapBridge.refresh();
        }
    }
}
