package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;

/** Stand-in for Fabric API's client command registration event, fired when the client joins a world. */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {

    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, context) ->
            listeners.forEach(l -> l.register(dispatcher, context)));

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext context);
}
