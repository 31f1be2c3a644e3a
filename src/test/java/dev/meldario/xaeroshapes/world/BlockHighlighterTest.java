/*
 * Starts the test client and draws a 60 by 10 rectangle of 40 points through the shapes screen
 * with highlighting on. It then checks that one frame's gizmos are exactly the shape's blocks
 * within 20 blocks of the player, each at y 64 in its colour with full alpha. Turning highlighting
 * off must empty the next frame.
 */
package dev.meldario.xaeroshapes.world;

import static dev.meldario.xaeroshapes.TestClient.click;
import static dev.meldario.xaeroshapes.TestClient.ticks;
import static dev.meldario.xaeroshapes.TestClient.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.ShapesConfig;
import dev.meldario.xaeroshapes.TestClient;
import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.gui.ShapesScreen;
import dev.meldario.xaeroshapes.store.ShapeRecord;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each frame's gizmo pass holds the highlighted shape blocks near the player. */
class BlockHighlighterTest {

    @Test
    void frameHoldsOneCuboidPerPointInRadiusOnlyWhileHighlighting(@TempDir Path gameDir) throws InterruptedException {
        Minecraft mc = TestClient.start(gameDir, "lights");
        ShapesConfig cfg = XaeroWaypointShapes.config;
        cfg.shape = "rectangle";
        cfg.lockAspect = false;
        cfg.width = 60;
        cfg.height = 10;
        cfg.count = 40;
        cfg.highlightRadius = 20;
        mc.gui.setScreen(ShapesScreen.atPlayer(null));
        // The ▣ button switches highlighting on, as the next assertion checks, before the shape is
        // drawn.
        click(mc, widget(mc, "▣"));
        assertTrue(cfg.highlightBlocks);
        click(mc, widget(mc, "Draw"));

        ShapeRecord drawn = XaeroWaypointShapes.store.forWorld("lights/overworld/default").get(0);
        // Distance is measured from block centres in the horizontal plane only. The colour gets an
        // opaque alpha byte to match the stroke, so 0x3366FF becomes ff3366ff.
        Set<String> expected = drawn.entries.stream()
                .filter(e -> Math.hypot(e.x + 0.5 - mc.player.getX(), e.z + 0.5 - mc.player.getZ()) <= 20)
                .map(e -> e.x + " 64 " + e.z + " " + Integer.toHexString(0xFF000000 | e.color))
                .collect(Collectors.toSet());
        // The radius must keep some points but not all, or the filter would go untested.
        assertTrue(expected.size() > 0 && expected.size() < drawn.entries.size());
        Thread.sleep(600); // the highlighter re-reads the journal every 500 ms
        ticks(mc, 1);
        Set<String> frame = Gizmos.frame().stream().map(c -> {
            BlockPos p = c.pos();
            return p.getX() + " " + p.getY() + " " + p.getZ() + " " + Integer.toHexString(c.style().stroke());
        }).collect(Collectors.toSet());
        assertEquals(expected, frame);
        // Set equality would hide duplicates, so the sizes must also match: one cuboid per block.
        assertEquals(expected.size(), Gizmos.frame().size());

        cfg.highlightBlocks = false;
        ticks(mc, 1);
        assertTrue(Gizmos.frame().isEmpty());
    }
}
