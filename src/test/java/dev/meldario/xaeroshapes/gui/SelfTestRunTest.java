/*
 * Launches the client with the xws.selfTest property set, capturing standard output, and ticks it
 * until it stops running or 5000 ticks have passed. It then checks for the self-test's success
 * line, for the absence of any ✗ mark, and for the number of screenshots saved in the game
 * directory.
 */
package dev.meldario.xaeroshapes.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-game self-test, started as the README says, runs through all its steps. */
class SelfTestRunTest {

    @Test
    void selfTestPassesEveryCheck(@TempDir Path gameDir) throws Exception {
        System.setProperty("xws.selfTest", "true");
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured as UTF-8 so that the non-ASCII success line and the ✗ mark compare
        // correctly.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Minecraft mc = KnotClient.launch("--gameDir", gameDir.toString());
            // The tick cap stops a self-test that never ends the client from hanging the build.
            for (int tick = 0; mc.isRunning() && tick < 5000; tick++) {
                mc.tick();
            }
        } finally {
            System.setOut(console);
        }
        String log = out.toString(StandardCharsets.UTF_8);
        // Echoes the captured log to the real console so the steps stay visible in the test
        // report.
        console.print(log);
        assertTrue(log.contains("[XWS-SELFTEST] OK — все проверки пройдены"));
        assertFalse(log.contains("✗"));
        try (var shots = Files.list(gameDir.resolve("screenshots"))) {
            assertEquals(14, shots.count());
        }
    }
}
