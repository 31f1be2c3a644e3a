/*
 * Launches a client with both Xaero mods marked absent. It checks that the mod logs a warning at
 * start, answers list and clear with a refusal, and opens its own ShapesScreen instead of a map.
 */
package dev.meldario.xaeroshapes;

import static dev.meldario.xaeroshapes.TestClient.chat;
import static dev.meldario.xaeroshapes.TestClient.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.gui.ShapesScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without Xaero's Minimap and World Map: a warning, refused commands, and the mod's own screen. */
class NoXaeroModsTest {

    @Test
    void withoutMinimapTheModWarnsAndCommandsRefuse(@TempDir Path gameDir) {
        // The property is set before launch so that the loader reports both mods as missing. It is
        // not cleared afterwards.
        System.setProperty("stubs.absentMods", "xaerominimap,xaeroworldmap");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped only around the launch, to capture the startup warning. It is
        // restored in finally even if the launch throws.
        System.setErr(new PrintStream(log, true));
        Minecraft mc;
        try {
            mc = TestClient.start(gameDir, "plain");
        } finally {
            System.setErr(err);
        }
        assertFalse(XaeroWaypointShapes.minimapLoaded);
        // Looks for the logger's WARN line for this mod, and prints the whole captured log as the
        // failure message.
        assertTrue(log.toString().contains("WARN xaero_waypoint_shapes - Xaero's Minimap не найден"), log.toString());

        mc.chat("/wpshapes list");
        mc.chat("/wpshapes clear");
        assertEquals(List.of("Xaero's Minimap is not installed", "Xaero's Minimap is not installed"), chat(mc));

        mc.chat("/wpshapes");
        // Without the World Map, a single tick is enough for the command to show the mod's screen.
        ticks(mc, 1);
        assertInstanceOf(ShapesScreen.class, mc.gui.screen());
    }
}
