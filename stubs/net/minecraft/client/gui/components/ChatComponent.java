package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's chat box: keeps the lines shown and prints each as a [CHAT] line. */
public class ChatComponent {

    private final List<String> lines = new ArrayList<>();

    /**
     * Keeps every line; Minecraft's keeps 100.
     */
    public void addMessage(Component message) {
        lines.add(message.getString());
        System.out.println("[CHAT] " + message.getString());
    }

    public void clearMessages(boolean clearSentMessages) {
        lines.clear();
    }

    public List<String> lines() {
        return lines;
    }
}
