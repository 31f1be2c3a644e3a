package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client tick events. */
public final class ClientTickEvents {

    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client ->
            listeners.forEach(l -> l.onEndTick(client)));

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
