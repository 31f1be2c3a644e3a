package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's narratable GUI element (screen-reader support); a marker here. */
public interface NarratableEntry {
}
