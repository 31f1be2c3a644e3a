package net.minecraft.client.input;

/** Stand-in for Minecraft's key event; {@link #input()} is the GLFW key code. */
public record KeyEvent(int key, int scancode, int modifiers) {

    public int input() {
        return key;
    }
}
