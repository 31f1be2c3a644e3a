package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's game window: a fixed 1920 x 1080 frame at GUI scale 2. */
public class Window {

    public int getGuiScale() {
        return 2;
    }

    public int getWidth() {
        return 1920;
    }

    public int getHeight() {
        return 1080;
    }

    public int getGuiScaledWidth() {
        return getWidth() / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return getHeight() / getGuiScale();
    }
}
