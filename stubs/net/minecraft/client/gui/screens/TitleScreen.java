package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's title screen: shown while no world is open; worlds open from the command line. */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xFF202830);
        g.centeredText(font, getTitle().getString(), width / 2, height / 3, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
