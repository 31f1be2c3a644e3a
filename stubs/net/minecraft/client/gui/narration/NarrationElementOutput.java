package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's narration sink: receives what a widget would say to a screen reader. */
public interface NarrationElementOutput {

    void add(Component text);
}
