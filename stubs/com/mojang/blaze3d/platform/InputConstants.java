package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's input constants: the unbound key. */
public final class InputConstants {

    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {}

    /** A GLFW key code. */
    public record Key(int getValue) {
    }
}
