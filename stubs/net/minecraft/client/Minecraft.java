package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the Minecraft client. It ticks 20 times a second, firing Fabric's END_CLIENT_TICK, and renders a
 * frame each tick into a headless image: a top-down view of the flat world with the frame's gizmos, the HUD and
 * the current screen. Standard input is the chat: a line starting with / runs a client command.
 */
public class Minecraft {

    private static Minecraft instance;
    private static final String END_OF_INPUT = new String("end of input");

    public final Path gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public ClientLevel level;
    public LocalPlayer player;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final DebugRenderer debugRenderer = new DebugRenderer();
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private CommandDispatcher<FabricClientCommandSource> commands;
    private BufferedImage frame;
    private List<String> frameTexts = List.of();
    private volatile boolean running = true;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** Joins a world: the flat level, the player at its spawn, the client commands registered anew. */
    public void openLevel(String name) {
        level = new ClientLevel(name);
        player = new LocalPlayer(0.5, ClientLevel.GROUND_Y + 1, 0.5);
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext());
        gui.setScreen(null);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** One client tick: the screen's tick, the end-of-tick listeners, then a frame. */
    public void tick() {
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // One frame per tick; Minecraft draws its frames on their own schedule, apart from its 20
        // ticks a second.
        render();
    }

    private void render() {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(image, window.getGuiScale());
        Gizmos.beginFrame();
        if (level != null) {
            debugRenderer.emitGizmos(new Frustum(), player.getX(), player.getEyeY(), player.getZ(), 0F);
            renderLevel(g);
        }
        gui.extractRenderState(g, (int) mouseHandler.x(), (int) mouseHandler.y());
        g.flush();
        frame = image;
        frameTexts = g.texts();
    }

    /** The world seen from above, 4 GUI pixels a block, centred on the player. */
    private void renderLevel(GuiGraphicsExtractor g) {
        int w = window.getGuiScaledWidth();
        int h = window.getGuiScaledHeight();
        g.fill(0, 0, w, h, 0xFF5D8A3A);
        for (Gizmos.Cuboid c : Gizmos.frame()) {
            int x = w / 2 + (int) Math.floor((c.pos().getX() - player.getX()) * 4);
            int y = h / 2 + (int) Math.floor((c.pos().getZ() - player.getZ()) * 4);
            g.fill(x, y, x + 4, y + 4, c.style().stroke());
            g.fill(x + 1, y + 1, x + 3, y + 3, c.style().fill());
        }
        g.fill(w / 2 - 2, h / 2 - 2, w / 2 + 2, h / 2 + 2, 0xFFFFFFFF);
    }

    /** The frame rendered last. */
    public BufferedImage lastFrame() {
        if (frame == null) {
            render();
        }
        return frame;
    }

    /** The texts of the frame rendered last. */
    public List<String> lastFrameTexts() {
        return frameTexts;
    }

    /** A line typed into the chat: / runs a client command, feedback and errors come back as chat lines. */
    public void chat(String line) {
        if (!line.startsWith("/")) {
            gui.hud.getChat().addMessage(Component.literal("<Player> " + line));
        } else if (commands == null) {
            System.out.println("[CHAT] No world is open");
        } else {
            try {
                commands.execute(line.substring(1), new FabricClientCommandSource(this));
            } catch (RuntimeException e) {
                gui.hud.getChat().addMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            }
        }
    }

    /** Runs the client until stop() or the end of standard input. */
    public void run() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException ignored) {
                // treated as the end of input
            }
            input.add(END_OF_INPUT);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            long start = System.nanoTime();
            for (String line; (line = input.poll()) != null; ) {
                if (line == END_OF_INPUT) {
                    stop();
                } else {
                    chat(line);
                }
            }
            tick();
            long rest = 50 - (System.nanoTime() - start) / 1_000_000;
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    stop();
                }
            }
        }
    }
}
