/*
 * Registers the client-side /wpshapes command tree. The bare command only asks the mod to open its
 * screen. "list" prints each saved shape for the current minimap world. "clear" erases each
 * shape's waypoints from that world and drops its record from the store. Both subcommands first
 * pass through ready().
 */
package dev.meldario.xaeroshapes;

import com.mojang.brigadier.CommandDispatcher;

import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

import xaero.hud.minimap.world.MinimapWorld;

/** Клиентские команды /wpshapes. */
public final class ShapesCommands {
    private ShapesCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(ClientCommands.literal("wpshapes")
                .executes(c -> {
                    // This only sets a flag. The screen is opened later by the end-of-tick
                    // handler, which also checks that a level is loaded and no other screen is
                    // showing.
                    XaeroWaypointShapes.requestOpen();
                    return 1;
                })
                .then(ClientCommands.literal("list").executes(c -> {
                    // Returning 0 marks the command as failed; ready() has already sent the error
                    // message.
                    if (!ready(c.getSource())) return 0;
                    MinimapWorld world = WaypointBridge.targetWorld(false);
                    // Shapes are looked up by the key of the same minimap world that the bridge
                    // targets.
                    List<ShapeRecord> list = XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(world));
                    if (list.isEmpty()) {
                        c.getSource().sendFeedback(Component.translatable("xws.cmd.none"));
                        return 1;
                    }
                    // Each entry line shows the display name, the number of waypoint entries and
                    // the centre X and Z.
                    for (ShapeRecord r : list) {
                        c.getSource().sendFeedback(Component.translatable("xws.cmd.entry",
                                r.displayName, r.entries.size(), r.centerX, r.centerZ));
                    }
                    return 1;
                }))
                .then(ClientCommands.literal("clear").executes(c -> {
                    if (!ready(c.getSource())) return 0;
                    MinimapWorld world = WaypointBridge.targetWorld(false);
                    // These counters feed the summary message. For example, two shapes whose erase
                    // calls return 5 and 3 give 2 shapes and 8 points.
                    int shapes = 0, points = 0;
                    for (ShapeRecord r : XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(world))) {
                        // The return value of erase is what gets summed as the point count.
                        points += WaypointBridge.erase(world, r);
                        XaeroWaypointShapes.store.remove(r);
                        shapes++;
                    }
                    c.getSource().sendFeedback(Component.translatable("xws.cmd.cleared", shapes, points));
                    return 1;
                })));
    }

    /**
     * Checks are made in order and stop at the first failure, so only one error is sent. The
     * minimap presence check comes before the bridge readiness check.
     */
    private static boolean ready(FabricClientCommandSource source) {
        if (!XaeroWaypointShapes.minimapLoaded) {
            source.sendError(Component.translatable("xws.cmd.no_minimap"));
            return false;
        }
        if (!WaypointBridge.isReady(false)) {
            source.sendError(Component.translatable("xws.cmd.not_ready"));
            return false;
        }
        return true;
    }
}
