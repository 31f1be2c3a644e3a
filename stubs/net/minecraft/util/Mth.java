package net.minecraft.util;

import java.awt.Color;

/** Stand-in for Minecraft's math helpers that the mod calls. */
public final class Mth {

    private Mth() {}

    /** RGB of a hue, saturation and value, each 0..1. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        return Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static int clamp(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }
}
