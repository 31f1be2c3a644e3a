package dev.meldario.xaeroshapes;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Drives the stand-in client the way a player would: through the launcher, chat, clicks and keys. */
public final class TestClient {

    private TestClient() {}

    /** Starts the client once per test class (the mod registers its listeners once) in a world of this name. */
    public static Minecraft start(Path gameDir, String world) {
        // Quick play opens the named singleplayer world as part of the launch.
        return KnotClient.launch("--gameDir", gameDir.toString(), "--quickPlaySingleplayer", world);
    }

    public static void ticks(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) {
            mc.tick();
        }
    }

    /** The widget of the current screen whose label is this text. */
    public static AbstractWidget widget(Minecraft mc, String label) {
        // Takes the first match. Failing with AssertionError names the label and the screen in the
        // test report.
        return widgets(mc.gui.screen()).stream().filter(w -> w.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + label + " on " + mc.gui.screen()));
    }

    public static List<AbstractWidget> widgets(Screen screen) {
        // Children that are not AbstractWidget are skipped.
        return screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
    }

    /** A left click on the widget's middle, then a tick. */
    public static void click(Minecraft mc, AbstractWidget w) {
        // Dividing by 2.0 can put the middle on a half pixel, for example x 10 and width 25 give
        // 22.5. Button 0 is the left button.
        mc.mouseHandler.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
        mc.tick();
    }

    /** The chat lines since the last call. */
    public static List<String> chat(Minecraft mc) {
        // Copied before clearing, since clearing would empty the live list.
        List<String> lines = List.copyOf(mc.gui.hud.getChat().lines());
        mc.gui.hud.getChat().clearMessages(false);
        return lines;
    }
}
