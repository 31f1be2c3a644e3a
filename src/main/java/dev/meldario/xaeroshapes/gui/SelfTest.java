/*
 * Runs a scripted in-game check of the shapes feature, one action per call to tick: it opens a
 * test world, draws and erases shapes through the shapes screen and the World Map overlay, and
 * checks that the share code round-trips. Most checks compare the size of the current Xaero
 * waypoint set with a recorded baseline, and each result is logged and collected. Static fields
 * carry the step index, a tick countdown, pending screenshot names, the baseline, the expected
 * point count and the open screen or map from one step lambda to the next. The steps must run in
 * list order because later steps read values that earlier ones set. The client stops after the
 * summary or on the first exception.
 */
package dev.meldario.xaeroshapes.gui;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeType;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.MapAccess;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;
import dev.meldario.xaeroshapes.xaero.WorldMapBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * Автопроверка. Открывает мир, рисует фигуры через экран/оверлей World Map, сверяет число
 * вех Xaero, проверяет пересчёт плотности, очистку и мировую карту — и пишет всё в лог.
 * Делает скриншоты после каждого состояния.
 */
public final class SelfTest {

    private SelfTest() {}

    /**
     * Prefixed to every line this class prints.
     */
    private static final String MARK = "[XWS-SELFTEST] ";
    private static final String LEVEL = "xws-test";

    /**
     * Index into STEPS. tick adds one after a step returns normally, so a step that decrements it
     * runs again on a later tick.
     */
    private static int step = 0;
    /**
     * Ticks to skip before the next action. With wait = 40, forty calls only count down, and the
     * forty-first takes the screenshot or runs the next step.
     */
    private static int wait = 0;
    /**
     * Once true, tick does nothing. It is set by the final step, by an exception, or when step
     * runs past the list.
     */
    private static boolean done = false;
    /**
     * Screenshot name. The shot is taken once wait reaches zero, before the next step runs, and is
     * followed by a 6-tick pause.
     */
    private static String pendingShot = null;

    /**
     * Waypoint count of the current set before any drawing. Later checks expect either baseline +
     * expectedPoints or baseline itself.
     */
    private static int baseline;
    private static int expectedPoints;
    /**
     * Descriptions of failed checks and of any exception, printed by the final step.
     */
    private static final List<String> failures = new ArrayList<>();

    private static ShapesScreen screen;
    /**
     * Stays null when World Map is not loaded, because every assignment is gated on
     * worldMapLoaded; the overlay steps then return early.
     */
    private static Screen map;

    private static final List<Consumer<Minecraft>> STEPS = new ArrayList<>();

    static {
        STEPS.add(mc -> {
            // The step-- cancels tick's increment, so this step is retried on the very next tick
            // until the title screen shows.
            if (!(mc.gui.screen() instanceof TitleScreen)) { step--; return; }
            System.out.println(MARK + "открываю мир " + LEVEL);
            mc.createWorldOpenFlows().openWorld(LEVEL, () -> mc.gui.setScreen(new TitleScreen()));
            wait = 40;
        });
        STEPS.add(mc -> {
            // Retries every 10 ticks until a player exists, no screen is open and WaypointBridge
            // reports ready.
            if (mc.player == null || mc.gui.screen() != null || !WaypointBridge.isReady(false)) { step--; wait = 10; return; }
            System.out.println(MARK + "в мире, Xaero готов; жду сессию");
            wait = 80;
        });
        STEPS.add(mc -> {
            // This is -1 if no target world exists yet, and later comparisons then use that same
            // value.
            baseline = currentSetSize();
            System.out.println(MARK + "в наборе меток: " + baseline);
            screen = ShapesScreen.atPlayer(null);
            mc.gui.setScreen(screen);
            wait = 15; pendingShot = "01-screen-heart";
        });
        STEPS.add(mc -> { screen.selectTypeForTest(ShapeType.STAR5); wait = 5; pendingShot = "02-screen-star"; });
        STEPS.add(mc -> { screen.selectTypeForTest(ShapeType.SPIRAL); wait = 5; pendingShot = "03-screen-spiral"; });
        STEPS.add(mc -> {
            screen.selectTypeForTest(ShapeType.HEART_ROUND); // рисуем всегда сердце — это проверяемая фигура
            // Read before draw, so the check after drawing uses the count the screen reported.
            expectedPoints = screen.pointCountForTest();
            System.out.println(MARK + "рисую сердце из " + expectedPoints + " меток");
            screen.draw();
            wait = 20;
        });
        STEPS.add(mc -> {
            int now = currentSetSize();
            // For example, a baseline of 10 and 30 expected points requires exactly 40 afterwards.
            check("после рисования набор вырос на " + expectedPoints + " (было " + baseline + ", стало " + now + ")",
                    now == baseline + expectedPoints);
            check("экран закрылся после рисования", mc.gui.screen() == null);
            // A fresh screen is built only to read the journal, which should hold just the heart.
            check("в журнале одна фигура для этого мира", ShapesScreen.atPlayer(null).shapesForTest().size() == 1);
            wait = 5;
        });
        STEPS.add(mc -> {
            // Returns without setting wait, so the next step runs on the next tick with map still
            // null and does nothing.
            if (!XaeroWaypointShapes.worldMapLoaded) { System.out.println(MARK + "World Map не загружена — пропускаю карту"); return; }
            map = WorldMapBridge.openMap(mc);
            check("мировая карта открылась", map != null);
            wait = 60; pendingShot = "04-worldmap";
        });
        STEPS.add(mc -> {
            if (map != null) {
                // Exactly one draw-here entry is expected, not zero and not a duplicate.
                check("в меню правого клика есть пункт «Нарисовать фигуру здесь…»",
                        WorldMapBridge.countDrawHereOptions(map) == 1);
                mc.gui.setScreen(null);
            }
            wait = 10;
        });
        // Журнал: список, удаление фигуры.
        STEPS.add(mc -> {
            screen = ShapesScreen.atPlayer(null);
            mc.gui.setScreen(screen);
            screen.setListModeForTest(true);
            wait = 10; pendingShot = "05-list";
        });
        STEPS.add(mc -> {
            List<ShapeRecord> here = screen.shapesForTest();
            check("в списке одна фигура", here.size() == 1);
            // Erases only if a record exists; an empty list is already reported by the check
            // above.
            if (!here.isEmpty()) screen.erase(here.get(0));
            wait = 10; pendingShot = "06-list-after-erase";
        });
        STEPS.add(mc -> {
            int now = currentSetSize();
            check("после удаления набор вернулся к исходному (" + baseline + ", стало " + now + ")", now == baseline);
            check("журнал пуст", screen.shapesForTest().isEmpty());
            mc.gui.setScreen(null); wait = 5;
        });
        // Пересчёт плотности и радужный круг.
        STEPS.add(mc -> {
            // Config is set before atPlayer builds the new screen. These values stay in effect for
            // the later steps, including fromConfig.
            XaeroWaypointShapes.config.densityMode = "SPACING";
            XaeroWaypointShapes.config.spacing = 4;
            XaeroWaypointShapes.config.color = WaypointBridge.RAINBOW;
            XaeroWaypointShapes.config.shape = "circle";
            screen = ShapesScreen.atPlayer(null);
            mc.gui.setScreen(screen);
            wait = 10; pendingShot = "07-circle-rainbow-spacing";
        });
        STEPS.add(mc -> {
            expectedPoints = screen.pointCountForTest();
            screen.draw();
            wait = 15;
        });
        STEPS.add(mc -> {
            int now = currentSetSize();
            check("круг нарисован: +" + expectedPoints + " (стало " + now + ")", now == baseline + expectedPoints);
            // Without World Map, no wait and no screenshot are set, so cleanup follows on the next
            // tick.
            if (XaeroWaypointShapes.worldMapLoaded) { map = WorldMapBridge.openMap(mc); wait = 60; pendingShot = "08-worldmap-circle"; }
        });
        // Очистка.
        STEPS.add(mc -> {
            // Closes whatever is open, including the map opened in the previous step.
            mc.gui.setScreen(null);
            MinimapWorld world = WaypointBridge.targetWorld(false);
            int removed = 0;
            // Erases every record stored for this world and sums the waypoints each erase reports.
            // Only the circle should remain, so removed should equal expectedPoints.
            for (ShapeRecord r : XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(world))) {
                removed += WaypointBridge.erase(world, r);
                XaeroWaypointShapes.store.remove(r);
            }
            check("очистка убрала " + expectedPoints + " меток (убрано " + removed + ")", removed == expectedPoints);
            check("набор снова исходный", currentSetSize() == baseline);
            wait = 5;
        });
        // Оверлей прямо на мировой карте: перетаскивание, изменение размера, рисование, возврат на список.
        STEPS.add(mc -> {
            if (!XaeroWaypointShapes.worldMapLoaded) return;
            map = WorldMapBridge.openMap(mc);
            // Relies on the map screen implementing MapAccess; otherwise the cast throws and tick
            // records the exception and stops.
            MapOverlay.open((MapAccess) map, null, null);
            wait = 60; pendingShot = "09-overlay-open";
        });
        STEPS.add(mc -> {
            if (map == null) return;
            MapAccess access = (MapAccess) map;
            check("панель активна", MapOverlay.isActive());
            ShapeDraft d = MapOverlay.draftForTest();
            d.selectType(ShapeType.STAR5);

            // Screen size in pixels, used to place the simulated drags relative to the centre.
            int w = access.xws$width();
            int h = access.xws$height();
            // Перетащить по центру экрана фигуру на 80px вправо и 40px вниз.
            MapOverlay.setToolForTest(MapOverlay.Tool.MOVE);
            // With w = 854 and h = 480, this drags from (427, 240) to (507, 280).
            MapOverlay.simulateDragForTest(access, w / 2.0, h / 2.0, w / 2.0 + 80, h / 2.0 + 40);
            // Captured right after the move, so the check below reflects the move alone and not
            // the resize.
            int cx = d.centerX, cz = d.centerZ;
            // Растянуть вправо-вниз — фигура должна стать шире.
            MapOverlay.setToolForTest(MapOverlay.Tool.RESIZE);
            // Starts where the move ended and extends the drag by a further 120 by 90 pixels.
            MapOverlay.simulateDragForTest(access, w / 2.0 + 80, h / 2.0 + 40, w / 2.0 + 200, h / 2.0 + 130);

            System.out.println(MARK + "центр после перетаскивания " + cx + " " + cz + ", размер " + d.width + "×" + d.height);
            check("центр сдвинулся от игрока", cx != mc.player.blockPosition().getX() || cz != mc.player.blockPosition().getZ());
            // Passes if either dimension exceeds 40.
            check("размер вырос при растягивании", d.width > 40 || d.height > 40);

            // Checks that a large width is kept as given, then sets the width to 90 before the
            // draft is drawn in the next step.
            d.setWidth(1200);
            check("ширина 1200 принята", d.width == 1200);
            d.setWidth(90);

            wait = 15; pendingShot = "10-overlay-star-moved";
        });
        STEPS.add(mc -> {
            if (map == null) return;
            // Read before drawing so it matches the draft that is actually placed.
            expectedPoints = MapOverlay.draftForTest().pointCount();
            MapOverlay.drawForTest((MapAccess) map);
            wait = 30; pendingShot = "11-overlay-drawn";
        });
        STEPS.add(mc -> {
            if (map == null) return;
            check("оверлей: набор вырос на " + expectedPoints, currentSetSize() == baseline + expectedPoints);
            // Unlike the shapes screen, which must close after drawing, the overlay panel must
            // stay active.
            check("оверлей: панель осталась открытой после рисования", MapOverlay.isActive());
            // Вернуться на список и убедиться, что фигура там.
            MapOverlay.setListModeForTest((MapAccess) map, true);
            wait = 15; pendingShot = "12-overlay-list";
        });
        STEPS.add(mc -> {
            if (map == null) return;
            List<ShapeRecord> here = MapOverlay.shapesForTest();
            check("оверлей: в списке одна фигура", here.size() == 1);
            if (!here.isEmpty()) MapOverlay.eraseForTest((MapAccess) map, here.get(0));
            wait = 15;
        });
        STEPS.add(mc -> {
            if (map == null) return;
            check("оверлей: набор вернулся к исходному", currentSetSize() == baseline);
            MapOverlay.close((MapAccess) map);
            wait = 10; pendingShot = "13-overlay-closed";
        });
        STEPS.add(mc -> { check("панель закрыта", !MapOverlay.isActive()); mc.gui.setScreen(null); wait = 5; });
        // Код фигуры: туда и обратно без потери данных.
        STEPS.add(mc -> {
            // Unlocking the aspect before setHeight lets the height of 31 stand apart from the
            // width of 77.
            ShapeDraft a = ShapeDraft.fromConfig(120, -45);
            a.selectType(ShapeType.STAR6);
            a.setWidth(77); a.setLockAspect(false); a.setHeight(31);
            a.setRotation(15); a.colorIndex = 4; a.setName("Проверка кода");
            String code = ShareCode.encode(a);
            System.out.println(MARK + "код фигуры: " + code);

            // b starts at (0, 0), so matching 120 and -45 proves the centre came from the code.
            ShapeDraft b = ShapeDraft.fromConfig(0, 0);
            check("код разобран", ShareCode.apply(code, b));
            check("код воспроизводит фигуру",
                    b.type == ShapeType.STAR6 && b.centerX == 120 && b.centerZ == -45
                    && b.width == 77 && b.height == 31 && b.rotation == 15 && b.colorIndex == 4
                    && "Проверка кода".equals(b.name) && b.pointCount() == a.pointCount());
            // An arbitrary string must make apply return false.
            check("мусор не принимается", !ShareCode.apply("hello", b));

            // Подсветка блоков.
            XaeroWaypointShapes.config.highlightBlocks = true;
            // A 24-point circle of 14 by 14, set before the screen is created.
            XaeroWaypointShapes.config.densityMode = "COUNT";
            XaeroWaypointShapes.config.count = 24;
            XaeroWaypointShapes.config.color = WaypointBridge.RAINBOW;
            XaeroWaypointShapes.config.shape = "circle";
            XaeroWaypointShapes.config.width = 14;
            XaeroWaypointShapes.config.height = 14;
            screen = ShapesScreen.atPlayer(null);
            mc.gui.setScreen(screen);
            expectedPoints = screen.pointCountForTest();
            screen.draw();
            mc.player.setXRot(75); // глядеть в землю
            mc.player.setYRot(0);
            wait = 40; pendingShot = "14-highlight-blocks";
        });
        STEPS.add(mc -> {
            // The cleanup repeats the earlier one without counting, then turns highlighting back
            // off; the other config changes remain.
            check("круг для подсветки нарисован", currentSetSize() == baseline + expectedPoints);
            MinimapWorld world = WaypointBridge.targetWorld(false);
            for (ShapeRecord r : XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(world))) {
                WaypointBridge.erase(world, r);
                XaeroWaypointShapes.store.remove(r);
            }
            XaeroWaypointShapes.config.highlightBlocks = false;
            wait = 5;
        });
        STEPS.add(mc -> {
            // Every check and exception reaches this summary before the client stops.
            if (failures.isEmpty()) System.out.println(MARK + "OK — все проверки пройдены");
            else {
                System.out.println(MARK + "FAIL — " + failures.size() + " проверок не пройдено:");
                failures.forEach(f -> System.out.println(MARK + "  ✗ " + f));
            }
            done = true;
            mc.stop();
        });
    }

    /**
     * Returns -1 when there is no target world and 0 when the world has no current set. Otherwise
     * it counts by walking the set's waypoints.
     */
    private static int currentSetSize() {
        MinimapWorld world = WaypointBridge.targetWorld(false);
        if (world == null) return -1;
        WaypointSet set = world.getCurrentWaypointSet();
        if (set == null) return 0;
        int n = 0;
        for (Waypoint w : set.getWaypoints()) n++;
        return n;
    }

    private static void check(String what, boolean ok) {
        System.out.println(MARK + (ok ? "✓ " : "✗ ") + what);
        if (!ok) failures.add(what);
    }

    /**
     * Does at most one thing per call, in this order: nothing once done, count down wait, take a
     * pending screenshot, finish past the last step, or run the current step.
     */
    public static void tick(Minecraft mc) {
        if (done) return;
        if (wait > 0) { wait--; return; }
        if (pendingShot != null) {
            // Clears chat messages before the grab so the screenshot doesn't show them.
            mc.gui.hud.getChat().clearMessages(false);
            System.out.println(MARK + "shot " + pendingShot);
            Screenshot.grab(mc, false);
            pendingShot = null;
            wait = 6;
            return;
        }
        if (step >= STEPS.size()) { done = true; return; }
        try {
            STEPS.get(step).accept(mc);
        } catch (Throwable t) {
            System.out.println(MARK + "✗ исключение на шаге " + step + ": " + t);
            t.printStackTrace();
            failures.add("исключение на шаге " + step + ": " + t);
            done = true;
            mc.stop();
            return;
        }
        step++;
    }
}
