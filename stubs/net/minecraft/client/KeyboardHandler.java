package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** Stand-in for Minecraft's keyboard handler: key presses and typed characters to the screen or the key bindings, and an in-memory clipboard. */
public class KeyboardHandler {

    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    /** A press of a GLFW key code. */
    public void keyPress(int key) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, 0));
        } else {
            KeyMapping.click(key);
        }
    }

    public void charTyped(int codepoint) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.charTyped(new CharacterEvent(codepoint, 0));
        }
    }

    /** Types text as a keyboard does: each character's key press (letters and digits have one), then the character. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            keyPress(c < 128 && Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : c == ' ' ? 32 : -1);
            charTyped(c);
        }
    }
}
