/*
 * Exercises the shape overlay drawn inside the World Map: toggling it, moving and resizing the
 * draft with the mouse, drawing and removing shapes, share codes, and the map's right-click menu.
 * Before each test, the first call launches the client in world w0 and later calls open w1, w2 and
 * so on, so every test starts with no shapes. Then /wpshapes and two ticks open the map with the
 * overlay. The draft is not reset between worlds, which is why the paste test restores it.
 */
package dev.meldario.xaeroshapes.gui;

import static dev.meldario.xaeroshapes.TestClient.click;
import static dev.meldario.xaeroshapes.TestClient.ticks;
import static dev.meldario.xaeroshapes.TestClient.widget;
import static dev.meldario.xaeroshapes.TestClient.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.TestClient;
import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;
import dev.meldario.xaeroshapes.xaero.WorldMapBridge;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.map.gui.GuiMap;

/** The overlay inside the World Map, through the GuiMap that /wpshapes opens. */
class MapOverlayTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;
    /**
     * Counter for the next fresh world name.
     */
    static int world;

    @BeforeEach
    void openMap() {
        if (mc == null) {
            mc = TestClient.start(gameDir, "w0");
        } else {
            mc.createWorldOpenFlows().openWorld("w" + ++world, () -> {});
        }
        mc.chat("/wpshapes");
        ticks(mc, 2);
    }

    /** The GUI position over the middle of a block, the map being 1 block a GUI pixel around the player at 0.5. */
    static double screenX(Screen map, int blockX) {
        // The map shows one block per GUI pixel, centered on the player at block 0.5, so the
        // middle of a block lies at width/2 + blockX. For example, block 100 on a screen 320 wide
        // is at 260.
        return map.width / 2.0 + blockX;
    }

    static double screenY(Screen map, int blockZ) {
        return map.height / 2.0 + blockZ;
    }

    static int pointsInSet() {
        int n = 0;
        // Counts the waypoints of the current set by iterating, because getWaypoints is only
        // iterated here.
        for (var ignored : WaypointBridge.targetWorld(true).getCurrentWaypointSet().getWaypoints()) {
            n++;
        }
        return n;
    }

    @Test
    void commandOpensTheOverlayAtThePlayerAndTheHeartButtonToggles() {
        Screen map = assertInstanceOf(GuiMap.class, mc.gui.screen());
        assertTrue(MapOverlay.isActive());
        // Nineteen type cells are shown while the overlay is active, and none once the heart
        // button hides it.
        assertEquals(19, widgets(map).stream().filter(ShapeCell.class::isInstance).count());
        // The draft starts centered on the player at block 0.
        assertEquals(0, MapOverlay.draftForTest().centerX);
        click(mc, widget(mc, "♥"));
        assertFalse(MapOverlay.isActive());
        assertEquals(0, widgets(map).stream().filter(ShapeCell.class::isInstance).count());
        click(mc, widget(mc, "♥"));
        assertTrue(MapOverlay.isActive());
    }

    @Test
    void moveAndResizeToolsFollowTheMouseAndTheAspectLock() {
        Screen map = mc.gui.screen();
        ShapeDraft d = MapOverlay.draftForTest();
        // A right click (button 1) in move mode puts the center on the block under the mouse.
        mc.mouseHandler.click(screenX(map, 100), screenY(map, 50), 1);
        assertEquals(100, d.centerX);
        assertEquals(50, d.centerZ);

        click(mc, widget(mc, "Resize"));
        // Resize drags with the right button from (110, 55) to (130, 60). With the center at (100,
        // 50), the width of 60 is twice the 30-block X offset. The aspect lock then copies the
        // width to the height instead of using twice the 10-block Z offset.
        mc.mouseHandler.press(screenX(map, 110), screenY(map, 55), 1);
        mc.mouseHandler.moveTo(screenX(map, 130), screenY(map, 60));
        ticks(mc, 1);
        mc.mouseHandler.release(screenX(map, 130), screenY(map, 60), 1);
        assertEquals(60, d.width);
        assertEquals(60, d.height, "locked to the heart's 1:1");

        // The = button turns the aspect lock off. A single right click at (140, 70) then gives
        // width 80 and height 40, twice the X and Z offsets.
        click(mc, widget(mc, "="));
        mc.mouseHandler.click(screenX(map, 140), screenY(map, 70), 1);
        ticks(mc, 1);
        assertEquals(80, d.width);
        assertEquals(40, d.height);
        // The sampled points then reach from center minus half the width, 100 - 40 = 60, to center
        // plus half the height in Z, 50 + 20 = 70, within one block of rounding.
        int minX = d.sampled.points().stream().mapToInt(ShapeSampler.Point::x).min().orElseThrow();
        int maxZ = d.sampled.points().stream().mapToInt(ShapeSampler.Point::z).max().orElseThrow();
        assertEquals(60, minX, 1);
        assertEquals(70, maxZ, 1);
    }

    @Test
    void drawListRemoveClearAllAndClose() {
        // Drawing puts the draft's points into the current waypoint set and keeps the overlay
        // open.
        click(mc, widget(mc, "Draw"));
        int drawn = MapOverlay.draftForTest().pointCount();
        assertEquals(drawn, pointsInSet());
        assertEquals(1, MapOverlay.shapesForTest().size());
        assertTrue(MapOverlay.isActive());

        ticks(mc, 1);
        click(mc, widget(mc, "List (1)"));
        click(mc, widget(mc, "⧉"));
        // The copy button writes a share code that begins with XWS1, the shape type and the
        // center.
        assertTrue(mc.keyboardHandler.getClipboard().startsWith("XWS1;heart_classic;0;0;"));
        click(mc, widget(mc, "Remove"));
        assertEquals(0, pointsInSet());
        assertTrue(MapOverlay.shapesForTest().isEmpty());

        click(mc, widget(mc, "Back"));
        click(mc, widget(mc, "Draw"));
        click(mc, widget(mc, "Draw"));
        click(mc, widget(mc, "Clear all (2)"));
        assertEquals(2, MapOverlay.shapesForTest().size());
        // By the time sixty ticks have passed, the first click's arming has lapsed, so the label
        // reads Clear all again and this click only arms it afresh.
        ticks(mc, 60);
        click(mc, widget(mc, "Clear all (2)"));
        assertEquals(2, MapOverlay.shapesForTest().size(), "the first click only arms");
        // Drawing rebuilds the widgets and drops the armed state, so the button reads Clear all
        // (3) and needs another click to arm.
        click(mc, widget(mc, "Draw"));
        click(mc, widget(mc, "Clear all (3)"));
        assertEquals(3, MapOverlay.shapesForTest().size(), "a rebuild disarms");
        // Only a click on the armed button removes every shape and its waypoints.
        click(mc, widget(mc, "Click again: clear 3?"));
        assertEquals(0, pointsInSet());
        assertTrue(MapOverlay.shapesForTest().isEmpty());

        click(mc, widget(mc, "Close"));
        assertFalse(MapOverlay.isActive());
    }

    @Test
    void pasteRefreshesEveryControlAndABadCodeChangesNothing() {
        String before = ShareCode.encode(MapOverlay.draftForTest());
        // The code sets rotation 15, count 30 and color index 3. Each control's label must show
        // the pasted value, and a status line names the new center.
        mc.keyboardHandler.setClipboard("XWS1;star6;-30;40;24;24;15;COUNT;30;5;3;Six;✦");
        click(mc, widget(mc, "⇩"));
        List<String> pasted = List.of("Rotation: 15°", "Points: 30", "Color: ■ Dark aqua");
        pasted.forEach(label -> widget(mc, label));
        assertTrue(mc.lastFrameTexts().contains("Pasted shape at -30, 40"));

        String code = ShareCode.encode(MapOverlay.draftForTest());
        // A clipboard without a code leaves the draft as it was, which the test checks by
        // comparing re-encoded share codes.
        mc.keyboardHandler.setClipboard("hello");
        click(mc, widget(mc, "⇩"));
        assertEquals(code, ShareCode.encode(MapOverlay.draftForTest()));
        pasted.forEach(label -> widget(mc, label));
        assertTrue(mc.lastFrameTexts().contains("No valid shape code in clipboard"));
        // The draft outlives the test: the other tests expect the default heart.
        mc.keyboardHandler.setClipboard(before);
        click(mc, widget(mc, "⇩"));
    }

    @Test
    void rightClickMenuDrawsHere() {
        Screen map = mc.gui.screen();
        // With the overlay closed, the map's own right-click menu must carry exactly one draw-here
        // option.
        click(mc, widget(mc, "Close"));
        assertEquals(1, WorldMapBridge.countDrawHereOptions(map));
        double x = screenX(map, -30);
        double y = screenY(map, 20);
        // A right click opens the menu at the block (-30, 20). The left click at the given offset
        // from that point picks the option.
        mc.mouseHandler.click(x, y, 1);
        mc.mouseHandler.click(x + 5, y + 12 + 6, 0);
        ticks(mc, 1);
        assertTrue(MapOverlay.isActive());
        assertEquals(-30, MapOverlay.draftForTest().centerX);
        assertEquals(20, MapOverlay.draftForTest().centerZ);
        // Choosing the option reopens the overlay centered on the clicked block without drawing
        // anything.
        assertEquals(0, XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(WaypointBridge.targetWorld(true))).size());
    }
}
