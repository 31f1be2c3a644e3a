package xaero.hud.minimap.waypoint;

import net.minecraft.network.chat.Component;

/** Stand-in for Xaero's Minimap waypoint colours: a palette of named RGB colours, chosen by index. */
public enum WaypointColor {
    BLACK(0x000000, "Black"),
    DARK_BLUE(0x0000AA, "Dark blue"),
    DARK_GREEN(0x00AA00, "Dark green"),
    DARK_AQUA(0x00AAAA, "Dark aqua"),
    DARK_RED(0xAA0000, "Dark red"),
    PURPLE(0xAA00AA, "Purple"),
    GOLD(0xFFAA00, "Gold"),
    GRAY(0xAAAAAA, "Gray"),
    BLUE(0x5555FF, "Blue"),
    GREEN(0x2ECC40, "Green"),
    LIME(0x55FF55, "Lime"),
    AQUA(0x55FFFF, "Aqua"),
    RED(0xFF5555, "Red"),
    LIGHT_BLUE(0x7FB2FF, "Light blue"),
    MAGENTA(0xFF55FF, "Magenta"),
    PINK(0xFF9FC8, "Pink"),
    YELLOW(0xFFFF55, "Yellow"),
    WHITE(0xFFFFFF, "White");

    private final int hex;
    private final String name;

    WaypointColor(int hex, String name) {
        this.hex = hex;
        this.name = name;
    }

    /** An index outside the palette is clamped into it. */
    public static WaypointColor fromIndex(int index) {
        WaypointColor[] all = values();
        return all[Math.max(0, Math.min(all.length - 1, index))];
    }

    public int getHex() {
        return hex;
    }

    public Component getName() {
        return Component.literal(name);
    }
}
