package net.minecraft;

/** Stand-in for Minecraft's chat formatting codes: the colours the mod uses. */
public enum ChatFormatting {
    RED(0xFF5555), GOLD(0xFFAA00), YELLOW(0xFFFF55), GREEN(0x55FF55), AQUA(0x55FFFF),
    BLUE(0x5555FF), LIGHT_PURPLE(0xFF55FF), GRAY(0xAAAAAA);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
