package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Stand-in for Fabric API's client command source: feedback and errors (in red) go to the chat. */
public class FabricClientCommandSource {

    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public void sendFeedback(Component message) {
        client.gui.hud.getChat().addMessage(message);
    }

    public void sendError(Component message) {
        client.gui.hud.getChat().addMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
