/*
 * Checks en_us.json against the code. Every translation key found in the main sources, or named by
 * a shape type, must be present. Two format strings must carry as many %s placeholders as their
 * callers pass. Keys are collected by a regex over the source text, so only quoted literals and
 * shape-type keys are seen.
 */
package dev.meldario.xaeroshapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.meldario.xaeroshapes.shape.ShapeType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LangFileTest {

    /**
     * Matches a quoted literal that starts with xws. or key.xws. and does not end in a dot. For
     * example "xws.cmd.entry" matches, but a prefix like "xws.cmd." does not.
     */
    private static final Pattern KEY = Pattern.compile("\"((?:key\\.)?xws\\.[a-z0-9_.]*[a-z0-9_])\"");

    private static JsonObject lang() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        return JsonParser.parseString(Files.readString(
                Path.of("src/main/resources/assets/xaero_waypoint_shapes/lang/en_us.json"))).getAsJsonObject();
    }

    @Test
    void everyKeyInTheCodeIsTranslated() throws Exception {
        Set<String> keys = new TreeSet<>();
        List<Path> sources;
        try (Stream<Path> s = Files.walk(Path.of("src/main/java"))) {
            sources = s.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path p : sources) {
            Matcher m = KEY.matcher(Files.readString(p));
            while (m.find()) keys.add(m.group(1));
        }
        // Shape-type keys are produced by translationKey at run time rather than written as
        // literals, so they are added directly.
        for (ShapeType t : ShapeType.values()) keys.add(t.translationKey());
        // Guard against a pattern or path that silently finds nothing.
        assertTrue(keys.size() > ShapeType.values().length, "no keys found in src/main/java");

        JsonObject lang = lang();
        Set<String> missing = new TreeSet<>(keys);
        missing.removeIf(lang::has);
        assertTrue(missing.isEmpty(), "missing from en_us.json: " + missing);
    }

    @Test
    void placeholderCountsMatchCallers() throws Exception {
        JsonObject lang = lang();
        // ShapesCommands: name, point count, x, z.
        assertEquals(4, placeholders(lang.get("xws.cmd.entry").getAsString()));
        // MapOverlay: x, z, width, height, point count.
        assertEquals(5, placeholders(lang.get("xws.map.label").getAsString()));
    }

    private static long placeholders(String s) {
        // Counts both the plain %s form and the positional %1$s form, so "%1$s — %2$s points"
        // gives 2. Other conversions such as %d are not counted.
        return Pattern.compile("%(?:\\d+\\$)?s").matcher(s).results().count();
    }
}
