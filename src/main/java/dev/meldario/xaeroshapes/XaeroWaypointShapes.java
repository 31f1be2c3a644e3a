/*
 * This is the client entry point. It detects Xaero's Minimap and World Map and loads the config
 * and shape store into static fields that commands and screens share. It also registers an open
 * key and the /wpshapes commands. A single end-of-tick handler turns key clicks and requestOpen()
 * calls into one pending flag. When a level is loaded and no screen is open, it tries the world
 * map overlay and falls back to the standalone shapes screen.
 */
package dev.meldario.xaeroshapes;

import com.mojang.blaze3d.platform.InputConstants;

import dev.meldario.xaeroshapes.gui.SelfTest;
import dev.meldario.xaeroshapes.gui.ShapesScreen;
import dev.meldario.xaeroshapes.store.ShapeStore;
import dev.meldario.xaeroshapes.xaero.WorldMapBridge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XaeroWaypointShapes implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("xaero_waypoint_shapes");

    /** Точки хранятся в Xaero Minimap — без него мод бездействует. */
    public static boolean minimapLoaded;
    /**
     * In this class it only decides whether the world map overlay is tried before the standalone
     * screen.
     */
    public static boolean worldMapLoaded;

    public static ShapesConfig config;
    public static ShapeStore store;

    /**
     * The flag is cleared on every tick that sees it, even when nothing opens. A request made
     * while a screen is already shown or no level is loaded is therefore dropped rather than
     * deferred.
     */
    private static boolean openRequested;
    private static KeyMapping openKey;

    @Override
    public void onInitializeClient() {
        minimapLoaded = FabricLoader.getInstance().isModLoaded("xaerominimap");
        worldMapLoaded = FabricLoader.getInstance().isModLoaded("xaeroworldmap");
        if (!minimapLoaded) {
            LOGGER.warn("Xaero's Minimap не найден — точки хранятся в нём, Xaero Waypoint Shapes бездействует");
        }

        // The config and store are loaded here, before any tick handler or command can read them.
        config = ShapesConfig.load();
        store = ShapeStore.load();

        // The default key is InputConstants.UNKNOWN, so the key stays unbound until the player
        // assigns one.
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.xws.open", InputConstants.UNKNOWN.getValue(), KeyMapping.Category.MISC));

        // The while loop drains every queued click, so several presses within one tick open the
        // screen only once.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            while (openKey.consumeClick()) openRequested = true;
            if (openRequested) {
                openRequested = false;
                if (mc.level != null && mc.gui.screen() == null) {
                    // без карты мира (или если она не открылась) — отдельный экран
                    if (!(worldMapLoaded && WorldMapBridge.openMapWithOverlay(mc))) {
                        mc.gui.setScreen(ShapesScreen.atPlayer(null));
                    }
                }
            }
            // The self test runs every tick, but only when the JVM system property xws.selfTest is
            // set to true.
            if (Boolean.getBoolean("xws.selfTest")) SelfTest.tick(mc);
        });

        ClientCommandRegistrationCallback.EVENT.register(ShapesCommands::register);
    }

    /**
     * This may be called from command execution, because it only sets the flag that the tick
     * handler acts on.
     */
    public static void requestOpen() {
        openRequested = true;
    }

    public static Minecraft mc() {
        return Minecraft.getInstance();
    }
}
