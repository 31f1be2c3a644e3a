/*
 * Tests that a shape draft survives encoding to a share code and applying it to another draft,
 * that a code is still found after leading chat text, and that malformed codes make apply return
 * false and leave the target draft unchanged. The static config is replaced before each test so
 * that no test sees another's changes.
 */
package dev.meldario.xaeroshapes.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.ShapesConfig;
import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeParams.DensityMode;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.shape.ShapeType;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShareCodeTest {

    @BeforeEach
    void defaults() {
        XaeroWaypointShapes.config = new ShapesConfig();
    }

    /** A draft where every shared field differs from the config defaults. */
    private static ShapeDraft custom() {
        ShapeDraft d = ShapeDraft.fromConfig(123, -456);
        d.type = ShapeType.STAR6;
        d.width = 77;
        d.height = 33;
        d.rotation = 250;
        d.densityMode = DensityMode.SPACING;
        d.count = 120;
        d.spacing = 7;
        d.colorIndex = 3;
        d.setName("My star");
        d.symbol = "S";
        return d;
    }

    /**
     * Gathers every field the code carries, in a fixed order, so that two drafts compare with one
     * assertEquals.
     */
    private static List<Object> fields(ShapeDraft d) {
        return List.of(d.type, d.centerX, d.centerZ, d.width, d.height, d.rotation, d.densityMode,
                d.count, d.spacing, d.colorIndex, d.name, d.symbol);
    }

    @Test
    void codeRoundTripsEveryField() {
        ShapeDraft a = custom();
        // The target starts at 0, 0, so its centre can only match if the code carries the
        // coordinates.
        ShapeDraft b = ShapeDraft.fromConfig(0, 0);
        assertTrue(ShareCode.apply(ShareCode.encode(a), b));
        assertEquals(fields(a), fields(b));
        // The cached points follow the imported parameters.
        assertEquals(ShapeSampler.sample(b.params()), b.sampled);

        // ';' separates fields, so it comes back as ','.
        a.setName("Big; star");
        assertTrue(ShareCode.apply(ShareCode.encode(a), b));
        assertEquals("Big, star", b.name);
    }

    @Test
    void codeAfterChatTextIsRead() {
        ShapeDraft a = custom();
        ShapeDraft b = ShapeDraft.fromConfig(0, 0);
        // A code pasted after a chat prefix must still apply.
        assertTrue(ShareCode.apply("<Steve> try this: " + ShareCode.encode(a), b));
        assertEquals(fields(a), fields(b));
    }

    @Test
    void garbageIsRefusedAndDraftUntouched() {
        // A limit of -1 keeps trailing empty fields, so f keeps one entry per field even when the
        // last ones are empty.
        String[] f = ShareCode.encode(custom()).split(";", -1);
        // Only the first ten fields, too few for a full draft.
        String tooShort = String.join(";", List.of(f).subList(0, 10));
        f[10] = "red"; // colour is the last number read
        String notNumber = String.join(";", f);
        ShapeDraft d = ShapeDraft.fromConfig(0, 0);
        List<Object> before = fields(d);
        for (String code : new String[]{"hello world", tooShort, notNumber}) {
            assertFalse(ShareCode.apply(code, d), code);
            // A rejected code must not change any field, including the fields read before the bad
            // one.
            assertEquals(before, fields(d), code);
        }
    }
}
