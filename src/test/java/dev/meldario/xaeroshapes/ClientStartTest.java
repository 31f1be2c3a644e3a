/*
 * Starts one client for the whole class in a game directory seeded with a config and a two-shape
 * journal. It then checks the startup state and the /wpshapes commands through chat, ticks and key
 * presses. The static client and the seeded world named demo are shared by every test, so a test
 * that opens another world either reopens demo or leaves the client where it went. chat(mc) is
 * called before reading to drain lines left by earlier tests.
 */
package dev.meldario.xaeroshapes;

import static dev.meldario.xaeroshapes.TestClient.chat;
import static dev.meldario.xaeroshapes.TestClient.click;
import static dev.meldario.xaeroshapes.TestClient.ticks;
import static dev.meldario.xaeroshapes.TestClient.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.gui.MapOverlay;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.map.gui.GuiMap;

/** The mod started by the launcher from fabric.mod.json, and its /wpshapes commands and key. */
class ClientStartTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Files must exist before launch so that the start itself reads them.
        Path dir = Files.createDirectories(gameDir.resolve("config/xaero_waypoint_shapes"));
        // Only two keys are set, so the loaded values are easy to tell from the defaults: star5
        // instead of heart_classic, and 30 instead of 44.
        Files.writeString(dir.resolve("config.json"), "{\"shape\": \"star5\", \"count\": 30}");
        // Both records share the demo world key and are stored in the order Old then New, which
        // lets the list test prove newest-first ordering.
        Files.writeString(dir.resolve("shapes.json"), "[{\"worldKey\": \"demo/overworld/default\", \"displayName\": \"Old\","
                + " \"centerX\": 1, \"centerZ\": 2, \"entries\": []},"
                + " {\"worldKey\": \"demo/overworld/default\", \"displayName\": \"New\", \"centerX\": 3, \"centerZ\": 4, \"entries\": []}]");
        mc = TestClient.start(gameDir, "demo");
    }

    @Test
    void startLoadsConfigAndJournalAndRegistersTheKey() {
        assertEquals("star5", XaeroWaypointShapes.config.shape);
        assertEquals(30, XaeroWaypointShapes.config.count);
        assertEquals(2, XaeroWaypointShapes.store.size());
        assertTrue(KeyMapping.ALL.containsKey("key.xws.open"));
    }

    @Test
    void listShowsThisWorldsShapesNewestFirst() {
        chat(mc);
        mc.chat("/wpshapes list");
        // New was stored after Old yet is listed first. Each line gives the name, the point count
        // and the center X and Z.
        assertEquals(List.of("New — 0 points at 3, 4", "Old — 0 points at 1, 2"), chat(mc));
        // A world without records gives the empty message. Demo is reopened afterwards so later
        // tests start there again.
        mc.createWorldOpenFlows().openWorld("empty", () -> {});
        mc.chat("/wpshapes list");
        assertEquals(List.of("No shapes in this world"), chat(mc));
        mc.createWorldOpenFlows().openWorld("demo", () -> {});
    }

    @Test
    void commandAndKeyOpenTheMapOnTheNextTickUnlessAScreenIsOpen() {
        // An open screen blocks the request, so after a tick the title screen is still shown.
        // Closing it then does not open the map, which shows the request was not kept for later.
        mc.gui.setScreen(new TitleScreen());
        mc.chat("/wpshapes");
        ticks(mc, 1);
        assertInstanceOf(TitleScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        ticks(mc, 1);
        assertNull(mc.gui.screen(), "the request was dropped");

        // With no screen open, the command still opens nothing at once; the map is up after two
        // ticks, with the overlay active.
        mc.chat("/wpshapes");
        assertNull(mc.gui.screen());
        ticks(mc, 2);
        assertInstanceOf(GuiMap.class, mc.gui.screen());
        assertTrue(MapOverlay.isActive());
        mc.gui.setScreen(null);

        // Binds the open key to GLFW code 79, the letter O, and presses it; the map is open after
        // one tick.
        KeyMapping.ALL.get("key.xws.open").setKey(79);
        mc.keyboardHandler.keyPress(79);
        ticks(mc, 1);
        assertInstanceOf(GuiMap.class, mc.gui.screen());
        mc.gui.setScreen(null);
    }

    @Test
    void clearErasesEveryShapeOfThisWorld() {
        // A fresh world named clear keeps the count exact: two default draws give exactly two
        // records.
        mc.createWorldOpenFlows().openWorld("clear", () -> {});
        mc.chat("/wpshapes");
        ticks(mc, 2);
        click(mc, widget(mc, "Draw"));
        click(mc, widget(mc, "Draw"));
        mc.gui.setScreen(null);
        // Opening the world again starts a new minimap session, which reads the saved waypoints back.
        mc.createWorldOpenFlows().openWorld("clear", () -> {});
        int points = 0;
        for (var r : XaeroWaypointShapes.store.forWorld("clear/overworld/default")) {
            points += r.entries.size();
        }
        chat(mc);
        mc.chat("/wpshapes clear");
        assertEquals(List.of("Cleared 2 shapes (" + points + " points)"), chat(mc));
        assertTrue(XaeroWaypointShapes.store.forWorld("clear/overworld/default").isEmpty());
        // Clear also empties the minimap's current waypoint set, not just the journal.
        assertTrue(!WaypointBridge.targetWorld(false).getCurrentWaypointSet().getWaypoints().iterator().hasNext());
    }
}
