/*
 * Called with the camera position, emit turns journal entries into gizmo cubes. Its static fields
 * hold the last fetched shape list and when it was fetched, shared by every call. Nothing is drawn
 * when highlighting is off, the minimap is absent or no level is loaded.
 */
package dev.meldario.xaeroshapes.world;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.levelgen.Heightmap;

import xaero.hud.minimap.world.MinimapWorld;

/**
 * Подсветка блоков-якорей фигур в мире. Каждые ~500 мс перечитывает список фигур текущего
 * мира из ShapeStore, на кадре рисует куб на верхнем блоке под каждой точкой в радиусе.
 * Точки Xaero не трогает.
 */
public final class BlockHighlighter {

    private BlockHighlighter() {}

    private static List<ShapeRecord> cached = List.of();
    private static long cachedAt;
    private static String cachedWorldKey;

    public static void emit(double camX, double camY, double camZ) {
        if (!XaeroWaypointShapes.config.highlightBlocks) {
            return;
        }
        if (!XaeroWaypointShapes.minimapLoaded) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // cachedAt starts at 0, so the first call fetches; a world change or a newly drawn shape
        // shows up at the next fetch.
        if (now - cachedAt > 500L) {
            cachedAt = now;
            // false: highlights follow the minimap's current world, not the world map's waypoint
            // world.
            MinimapWorld world = WaypointBridge.targetWorld(false);
            if (world == null) {
                cached = List.of();
                cachedWorldKey = null;
            } else {
                cachedWorldKey = WaypointBridge.worldKey(world);
                cached = XaeroWaypointShapes.store.forWorld(cachedWorldKey);
            }
        }
        if (cached.isEmpty()) {
            return;
        }

        double r = XaeroWaypointShapes.config.highlightRadius;
        double r2 = r * r;
        // Caps cubes per call; entries outside the radius do not use it up, and after 4000
        // in-range entries the rest are skipped until the next call.
        int budget = 4000;

        for (ShapeRecord record : cached) {
            for (ShapeRecord.Entry e : record.entries) {
                double dx = e.x + 0.5 - camX;
                double dz = e.z + 0.5 - camZ;
                // Horizontal distance from block centres only: a radius of 64 gives r2 4096, so an
                // entry 50 blocks east and 40 south of the camera (2500 + 1600 = 4100) is skipped.
                if (dx * dx + dz * dz > r2) {
                    continue;
                }
                if (--budget < 0) {
                    return;
                }
                // The heightmap gives the Y just above the topmost motion-blocking non-leaf block,
                // so minus 1 is that block; an empty column falls below the world floor, and the
                // waypoint's stored Y is used instead.
                int top = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, e.x, e.z) - 1;
                if (top < mc.level.getMinY()) {
                    top = e.y;
                }
                int rgb = e.color != null ? e.color : 0xFF5555;
                // Alpha is forced opaque for the outline and to 0x60 for the fill: colour 0x55FF55
                // gives stroke 0xFF55FF55 and fill 0x6055FF55.
                int stroke = 0xFF000000 | rgb;
                int fill = 0x60000000 | rgb;
                Gizmos.cuboid(new BlockPos(e.x, top, e.z), 0.002F, GizmoStyle.strokeAndFill(stroke, 2.0F, fill));
            }
        }
    }
}
