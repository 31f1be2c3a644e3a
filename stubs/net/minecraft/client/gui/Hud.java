package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's HUD: the chat and the action-bar message, which is also printed. */
public class Hud {

    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;

    public ChatComponent getChat() {
        return chat;
    }

    /**
     * Ignores animate and never expires the message, unlike Minecraft, which fades it out.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        System.out.println("[ACTION BAR] " + message.getString());
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    void extractRenderState(GuiGraphicsExtractor g, Font font, int height) {
        int y = height - 40;
        for (int i = chat.lines().size() - 1; i >= 0 && y > height / 2; i--, y -= 10) {
            g.text(font, chat.lines().get(i), 4, y, 0xFFFFFFFF);
        }
        if (overlayMessage != null) {
            g.text(font, overlayMessage.getString(), 160, height - 60, 0xFFFFFFFF);
        }
    }
}
