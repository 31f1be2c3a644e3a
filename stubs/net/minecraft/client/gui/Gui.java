package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/** Stand-in for Minecraft's in-game GUI: the HUD and the current screen. */
public class Gui {

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Shows a screen (null: none, or the title screen while no world is open); the old one is told it was removed. */
    public void setScreen(Screen next) {
        if (next == null && minecraft.level == null) {
            next = new TitleScreen();
        }
        Screen old = screen;
        screen = next;
        if (old != null && old != next) {
            old.removed();
        }
        if (next != null) {
            next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (minecraft.level != null) {
            hud.extractRenderState(g, minecraft.font, minecraft.getWindow().getGuiScaledHeight());
        }
        if (screen != null) {
            screen.extractRenderState(g, mouseX, mouseY, 0F);
        }
    }
}
