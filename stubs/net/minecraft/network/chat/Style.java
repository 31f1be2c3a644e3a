package net.minecraft.network.chat;

/** Stand-in for Minecraft's text style: only the colour. */
public final class Style {

    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb);
    }
}
