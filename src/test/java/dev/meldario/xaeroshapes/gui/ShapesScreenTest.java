/*
 * Drives ShapesScreen, which /wpshapes shows after one tick when the World Map is marked absent
 * but the minimap is present. Before each test the config is reset to defaults and a new world
 * (w1, w2 and so on) is opened, so the journal and waypoints start empty; the screen is then
 * opened and leftover chat drained. Helpers read and retype edit boxes by label, and list the
 * minimap's current waypoints.
 */
package dev.meldario.xaeroshapes.gui;

import static dev.meldario.xaeroshapes.TestClient.chat;
import static dev.meldario.xaeroshapes.TestClient.click;
import static dev.meldario.xaeroshapes.TestClient.ticks;
import static dev.meldario.xaeroshapes.TestClient.widget;
import static dev.meldario.xaeroshapes.TestClient.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.ShapesConfig;
import dev.meldario.xaeroshapes.TestClient;
import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.world.MinimapWorld;

/** ShapesScreen, opened by /wpshapes without World Map, driven through its widgets. */
class ShapesScreenTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static int world;

    @BeforeAll
    static void start() {
        // Set before launch so that only the World Map counts as missing, which routes /wpshapes
        // to this screen.
        System.setProperty("stubs.absentMods", "xaeroworldmap");
        mc = TestClient.start(gameDir, "start");
    }

    @BeforeEach
    void openScreen() {
        // A fresh config undoes switches changed by earlier tests, such as chatMessages or
        // highlightBlocks, so each test starts from the default heart.
        XaeroWaypointShapes.config = new ShapesConfig();
        mc.createWorldOpenFlows().openWorld("w" + ++world, () -> {});
        open();
        chat(mc);
    }

    static void open() {
        mc.chat("/wpshapes");
        ticks(mc, 1);
        assertInstanceOf(ShapesScreen.class, mc.gui.screen());
    }

    static String text(String label) {
        return ((EditBox) widget(mc, label)).getValue();
    }

    /** Clicks the box, clears it and types the text. */
    static void retype(String label, String text) {
        EditBox box = (EditBox) widget(mc, label);
        click(mc, box);
        // Presses Backspace (GLFW 259) once per character, which empties the box when the click
        // leaves the cursor at its end.
        for (int i = box.getValue().length(); i > 0; i--) {
            mc.keyboardHandler.keyPress(259);
        }
        mc.keyboardHandler.type(text);
    }

    static List<Waypoint> waypoints() {
        List<Waypoint> all = new ArrayList<>();
        // The waypoints are copied into a list so that tests can index it and take its size.
        WaypointBridge.targetWorld(false).getCurrentWaypointSet().getWaypoints().forEach(all::add);
        return all;
    }

    static String configFile() throws Exception {
        return Files.readString(gameDir.resolve("config/xaero_waypoint_shapes/config.json"));
    }

    @Test
    void draftWidgetsFollowEachOtherAndThePreview() {
        // Picking a type fills Name and Symbol from that type.
        click(mc, widget(mc, "Five-pointed star"));
        assertEquals("Five-pointed star", text("Name"));
        assertEquals("★", text("Symbol"));
        click(mc, widget(mc, "Name"));
        mc.keyboardHandler.type("s");
        // Once the name has been edited, picking another type changes only the symbol.
        click(mc, widget(mc, "Circle"));
        assertEquals("Five-pointed stars", text("Name"), "a typed name stays");
        assertEquals("●", text("Symbol"));

        // With the aspect lock on, H follows W and is disabled; the = button unlocks it.
        retype("W", "60");
        assertEquals("60", text("H"));
        assertFalse(widget(mc, "H").active);
        click(mc, widget(mc, "="));
        retype("H", "20");
        AbstractWidget rotation = widget(mc, "Rotation: 0°");
        // Clicks a quarter of the way along the slider's track, inset 4 pixels on each side, which
        // reads as 90 degrees; so the slider spans 0 to 360.
        mc.mouseHandler.click(rotation.getX() + 4 + (rotation.getWidth() - 8) * 0.25, rotation.getY() + 5, 0);
        assertEquals("Rotation: 90°", rotation.getMessage().getString());
        AbstractWidget density = widget(mc, "Points: 44");
        // The # button switches density to spacing, and the same widget relabels itself to the
        // default 5 blocks.
        click(mc, widget(mc, "#"));
        assertEquals("Spacing: 5 blocks", density.getMessage().getString());
        // One click steps the color from Red to Light blue. In the copied code this shows as index
        // 13, one past the default 12.
        click(mc, widget(mc, "Color: ■ Red"));
        widget(mc, "Color: ■ Light blue");
        retype("Center X", "-7");
        retype("Center Z", "9");
        click(mc, widget(mc, "⧉"));
        // Field order in the code: tag, type, center X, center Z, width, height, rotation, density
        // mode, count, spacing, color index, name, symbol.
        assertEquals("XWS1;circle;-7;9;60;20;90;SPACING;44;5;13;Five-pointed stars;●", mc.keyboardHandler.getClipboard());
        int points = ((ShapesScreen) mc.gui.screen()).pointCountForTest();
        // The preview text shows the draft's point count and its size.
        assertTrue(mc.lastFrameTexts().containsAll(List.of(points + " points", "Size: 60 × 20")), mc.lastFrameTexts().toString());
        // The @ button moves the center back to the player at 0.
        click(mc, widget(mc, "@"));
        assertEquals("0", text("Center X"));
    }

    @Test
    void drawPlacesNamedWaypointsRecordsThemAndCloses() throws Exception {
        MinimapWorld w = WaypointBridge.targetWorld(false);
        // Selects a set id that does not exist; drawing must still end with the default set
        // current.
        w.setCurrentWaypointSetId("gone");
        click(mc, widget(mc, "Draw"));
        assertNull(mc.gui.screen());
        assertEquals("gui.xaero_default", w.getCurrentWaypointSet().getName());
        List<Waypoint> placed = waypoints();
        // The default heart gives 44 waypoints, each named after the shape with a 1-based index,
        // and all at the same height.
        assertEquals(44, placed.size());
        assertEquals("Classic heart 1", placed.get(0).getName());
        assertEquals("Classic heart 44", placed.get(43).getName());
        assertTrue(placed.stream().allMatch(p -> p.getY() == 65));
        assertEquals(List.of("Drew Classic heart: 44 points"), chat(mc));
        assertTrue(Files.readString(gameDir.resolve("config/xaero_waypoint_shapes/shapes.json")).contains("\"Classic heart 44\""));
        assertTrue(configFile().contains("\"shape\": \"heart_classic\""));

        // With chat messages off, the same report goes to the HUD overlay message and nothing is
        // added to chat.
        XaeroWaypointShapes.config.chatMessages = false;
        open();
        click(mc, widget(mc, "Draw"));
        assertEquals("Drew Classic heart: 44 points", mc.gui.hud.getOverlayMessage().getString());
        assertTrue(chat(mc).isEmpty());

        open();
        click(mc, widget(mc, "Spiral"));
        // A spiral with width 1 samples fewer than two points. Drawing is refused, the screen
        // stays open with a message, and the waypoint count stays at the 88 from the two hearts.
        retype("W", "1");
        click(mc, widget(mc, "Draw"));
        assertInstanceOf(ShapesScreen.class, mc.gui.screen());
        assertTrue(mc.lastFrameTexts().contains("Too few points (need at least 2)"));
        assertEquals(88, waypoints().size());
    }

    @Test
    void shareCodeCopiesAndPastes() {
        click(mc, widget(mc, "⧉"));
        String code = "XWS1;heart_classic;0;0;40;40;0;COUNT;44;5;12;Classic heart;♥";
        assertEquals(code, mc.keyboardHandler.getClipboard());
        assertTrue(mc.lastFrameTexts().contains("Copied: " + code));

        // Text around the code is accepted; the code is found inside the clipboard text.
        mc.keyboardHandler.setClipboard("look: XWS1;star6;10;-20;30;15;45;SPACING;50;7;3;Star;✦");
        click(mc, widget(mc, "⇩"));
        assertEquals(List.of("30", "15", "Star", "✦", "10", "-20"),
                List.of(text("W"), text("H"), text("Name"), text("Symbol"), text("Center X"), text("Center Z")));
        widget(mc, "Rotation: 45°");
        widget(mc, "Spacing: 7 blocks");
        widget(mc, "Color: ■ Dark aqua");

        mc.keyboardHandler.setClipboard("hello");
        // A clipboard without a code shows a message and leaves every box with its pasted value.
        click(mc, widget(mc, "⇩"));
        assertTrue(mc.lastFrameTexts().contains("No valid shape code in clipboard"));
        assertEquals("30", text("W"));
    }

    @Test
    void listRemovesScrollsClearsAllAndHighlightToggles() throws Exception {
        // Draw closes the screen, so it is reopened after every draw. Twenty-two draws give more
        // rows than the list shows at once.
        for (int i = 0; i < 22; i++) {
            retype("Center X", Integer.toString(i * 100)); // shapes in one place would share their waypoints
            click(mc, widget(mc, "Draw"));
            open();
        }
        String key = WaypointBridge.worldKey(WaypointBridge.targetWorld(false));
        ShapeRecord newest = XaeroWaypointShapes.store.forWorld(key).get(0);
        click(mc, widget(mc, "List (22)"));
        List<AbstractWidget> removes = widgets(mc.gui.screen()).stream()
                .filter(b -> b.getMessage().getString().equals("Remove")).toList();
        assertEquals(22, removes.size());
        // The first Remove row belongs to the newest record. It disappears from the journal, and
        // its 44 waypoints leave the set.
        click(mc, removes.get(0));
        assertFalse(XaeroWaypointShapes.store.forWorld(key).contains(newest));
        assertEquals(21 * 44, waypoints().size());

        removes = widgets(mc.gui.screen()).stream().filter(b -> b.getMessage().getString().equals("Remove")).toList();
        // The last of the 21 rows starts hidden. One scroll step down at (200, 200) shows it and
        // hides the first row.
        assertTrue(removes.get(0).visible && !removes.get(20).visible);
        mc.mouseHandler.scroll(200, 200, -1);
        assertTrue(!removes.get(0).visible && removes.get(20).visible);

        click(mc, widget(mc, "Clear all (21)"));
        // As in the overlay, the arming lapses within 60 ticks, so the second click only arms
        // again.
        ticks(mc, 60);
        click(mc, widget(mc, "Clear all (21)"));
        assertEquals(21, XaeroWaypointShapes.store.forWorld(key).size(), "the first click only arms");
        // Going Back rebuilds the widgets, which also disarms, so the main screen's Clear all
        // needs one click to arm and one more to clear.
        click(mc, widget(mc, "Back"));
        click(mc, widget(mc, "Clear all (21)"));
        assertEquals(21, XaeroWaypointShapes.store.forWorld(key).size(), "a rebuild disarms");
        click(mc, widget(mc, "Click again: clear 21?"));
        assertTrue(XaeroWaypointShapes.store.forWorld(key).isEmpty());
        assertTrue(waypoints().isEmpty());

        // The ▣ button turns block highlighting on and saves the config right away.
        click(mc, widget(mc, "▣"));
        assertTrue(XaeroWaypointShapes.config.highlightBlocks);
        assertTrue(configFile().contains("\"highlightBlocks\": true"));
    }
}
