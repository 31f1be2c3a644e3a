package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's screenshot: the last frame as a PNG in the game dir's screenshots/. */
public final class Screenshot {

    private Screenshot() {}

    /** Saves the last frame; with announce set, says where in chat. */
    public static Path grab(Minecraft minecraft, boolean announce) {
        try {
            Path dir = Files.createDirectories(minecraft.gameDirectory.resolve("screenshots"));
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
            Path file = dir.resolve(stamp + ".png");
            for (int i = 1; Files.exists(file); i++) {
                file = dir.resolve(stamp + "_" + i + ".png");
            }
            // Writes on this thread; Minecraft saves screenshots on a background thread.
            ImageIO.write(minecraft.lastFrame(), "png", file.toFile());
            if (announce) {
                minecraft.gui.hud.getChat().addMessage(Component.literal("Saved screenshot as " + file.getFileName()));
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
