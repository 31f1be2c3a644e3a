package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** Stand-in for Minecraft's GUI font: an AWT sans-serif face, 8 GUI pixels high. */
public class Font {

    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    /**
     * Widths differ from Minecraft's font.
     */
    public int width(String text) {
        return metrics.stringWidth(text);
    }
}
