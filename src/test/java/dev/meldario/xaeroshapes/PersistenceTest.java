/*
 * Round-trips ShapesConfig and the shape journal through their JSON files in a temporary game
 * directory. It also checks that a broken config gives the defaults and a broken journal gives an
 * empty store. Before each test the Fabric loader is pointed at a fresh directory, because both
 * classes resolve their paths from the loader whenever they read or write. Comparison goes over
 * public fields by reflection, so a field added to either class is checked without changing the
 * tests.
 */
package dev.meldario.xaeroshapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.store.ShapeStore;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {

    @TempDir
    Path gameDir;
    Path dir;

    @BeforeEach
    void pointLoaderAtTempDir() {
        // Runs before every test, so no test sees files that another one wrote.
        FabricLoader.getInstance().setGameDir(gameDir);
        dir = gameDir.resolve("config/xaero_waypoint_shapes");
    }

    /** Compares every public field, lists element by element. */
    private static void assertSameFields(Object expected, Object actual) throws Exception {
        // getFields returns only public fields. A list field is compared by size and then element
        // by element with the same method, which covers the record's entries.
        for (Field f : expected.getClass().getFields()) {
            Object e = f.get(expected);
            Object a = f.get(actual);
            if (e instanceof List<?> le) {
                List<?> la = (List<?>) a;
                assertEquals(le.size(), la.size(), f.getName());
                for (int i = 0; i < le.size(); i++) assertSameFields(le.get(i), la.get(i));
            } else {
                assertEquals(e, a, f.getName());
            }
        }
    }

    @Test
    void configSurvivesSaveAndLoad() throws Exception {
        ShapesConfig cfg = new ShapesConfig();
        cfg.shape = "star5";
        cfg.width = 90;
        cfg.height = 30;
        cfg.lockAspect = false;
        cfg.rotation = 45;
        cfg.densityMode = "SPACING";
        cfg.count = 99;
        cfg.spacing = 8;
        cfg.color = -1;
        cfg.highlightBlocks = true;
        cfg.highlightRadius = 16;
        cfg.showMapButton = false;
        cfg.chatMessages = false;
        // Guard: every field must differ from its default, or the round trip proves nothing.
        ShapesConfig defaults = new ShapesConfig();
        // Also fails when a new field is added but not set above, which keeps the round trip
        // complete.
        for (Field f : ShapesConfig.class.getFields()) {
            assertNotEquals(f.get(defaults), f.get(cfg), f.getName());
        }
        cfg.save();
        assertSameFields(cfg, ShapesConfig.load());
    }

    @Test
    void brokenConfigGivesDefaults() throws Exception {
        Files.createDirectories(dir);
        // Truncated JSON makes Gson throw; load catches that and returns a default instance.
        Files.writeString(dir.resolve("config.json"), "{ \"width\": oops");
        assertSameFields(new ShapesConfig(), ShapesConfig.load());
    }

    @Test
    void journalSurvivesSaveAndLoad() throws Exception {
        ShapeRecord r = new ShapeRecord();
        r.id = "id-1";
        r.worldKey = "world";
        r.setName = "gui.xaero_default";
        r.shapeType = "star5";
        r.displayName = "Star";
        r.centerX = 5;
        r.centerZ = -7;
        // A value beyond the int range checks that the long survives the round trip.
        r.createdAt = 1_700_000_000_123L;
        // A fractional width checks that the journal keeps doubles, unlike the config's int sizes.
        r.width = 12.5;
        r.height = 30.0;
        r.rotation = 90;
        r.densityMode = "SPACING";
        r.count = 50;
        r.spacing = 4;
        r.colorIndex = -1;
        // The non-ASCII symbol checks that the file is written and read back in a matching
        // encoding.
        r.symbol = "★";
        r.entries.add(new ShapeRecord.Entry(1, 64, -2, "Star", "★", 0xFF0000));
        // The store loaded from the empty directory is empty. The test relies on add persisting
        // the record, since the next load is a separate instance reading the file.
        ShapeStore.load().add(r);

        ShapeStore loaded = ShapeStore.load();
        assertEquals(1, loaded.size());
        assertSameFields(r, loaded.forWorld("world").get(0));
    }

    @Test
    void brokenJournalIsEmpty() throws Exception {
        Files.createDirectories(dir);
        // A cut-off array makes the journal unreadable, and load must give an empty store rather
        // than fail.
        Files.writeString(dir.resolve("shapes.json"), "[{\"id\": ");
        assertEquals(0, ShapeStore.load().size());
    }
}
