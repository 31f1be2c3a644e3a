/*
 * Checks that key presses reach the mod's widgets by their GLFW codes. This is tested both in the
 * map overlay opened by /wpshapes and in a ShapesScreen set directly. The client is started once
 * for the class in a world named keys. Each test closes its screen at the end, so the next one
 * starts with none.
 */
package dev.meldario.xaeroshapes.gui;

import static dev.meldario.xaeroshapes.TestClient.click;
import static dev.meldario.xaeroshapes.TestClient.ticks;
import static dev.meldario.xaeroshapes.TestClient.widget;
import static dev.meldario.xaeroshapes.TestClient.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.TestClient;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The handlers read GLFW key codes: Enter 257, Escape 256, Space 32, and 88 is the letter X. */
class KeyCodesTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = TestClient.start(gameDir, "keys");
    }

    @Test
    void overlayBoxKeepsTypedXAndEnterEndsTheFocus() {
        mc.chat("/wpshapes");
        ticks(mc, 2);
        // The name box starts with the default heart's name, so a typed x is appended to it.
        EditBox name = (EditBox) widget(mc, "Name");
        click(mc, name);
        assertTrue(name.isFocused());
        // The typed x must reach the box as text, and the box keeps focus. Enter (257) then ends
        // the focus.
        mc.keyboardHandler.type("x");
        assertEquals("Classic heartx", name.getValue());
        assertTrue(name.isFocused());
        mc.keyboardHandler.keyPress(257);
        assertFalse(name.isFocused());
        mc.gui.setScreen(null);
    }

    @Test
    void enterSelectsAFocusedTypeCellAndEscapeClosesTheScreen() {
        ShapesScreen screen = ShapesScreen.atPlayer(null);
        mc.gui.setScreen(screen);
        ShapeCell star = (ShapeCell) widgets(screen).stream()
                .filter(w -> w.getMessage().getString().equals("Five-pointed star")).findFirst().orElseThrow();
        screen.setFocused(star);
        // X (88) on a focused type cell leaves the draft unchanged. Enter selects the cell's type,
        // which renames the draft, and Escape (256) closes the screen.
        mc.keyboardHandler.keyPress(88);
        assertEquals("Classic heart", ((EditBox) widget(mc, "Name")).getValue());
        mc.keyboardHandler.keyPress(257);
        assertEquals("Five-pointed star", ((EditBox) widget(mc, "Name")).getValue());
        mc.keyboardHandler.keyPress(256);
        assertNull(mc.gui.screen());
    }
}
