package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Minecraft's language table: en_us only, read from each loaded mod's
 * assets/&lt;mod id&gt;/lang/en_us.json on the class path, plus the few vanilla keys the mod shows.
 */
public final class Language {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> table;

    private Language() {}

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>(Map.of("gui.done", "Done"));
            for (JsonObject mod : FabricLoader.getInstance().getMods()) {
                String path = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
                try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
                    if (in != null) {
                        table.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() {}.getType()));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Broken language file " + path, e);
                }
            }
        }
        return table;
    }

    /** The translation with %s and %1$s filled from args; an unknown key gives the key itself. */
    public static String format(String key, Object... args) {
        String pattern = table().get(key);
        if (pattern == null) {
            return key;
        }
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value = "%";
            if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // Other specifiers such as %d stay as written, and so does a placeholder whose
                // argument is missing. Minecraft's translated text treats either one as a format
                // error instead.
                value = i < args.length ? String.valueOf(args[i] instanceof net.minecraft.network.chat.Component c ? c.getString() : args[i]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
