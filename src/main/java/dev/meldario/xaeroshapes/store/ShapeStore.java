/*
 * Keeps every drawn shape in one in-memory list and mirrors it to a pretty-printed JSON file under
 * the Fabric config directory. load builds the store from disk. add and remove change the list and
 * then rewrite the whole file through save; a failed write is only logged, leaving memory and disk
 * apart until the next successful save. forWorld filters the list by world key for readers such as
 * BlockHighlighter.
 */
package dev.meldario.xaeroshapes.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** Журнал всех нарисованных фигур. */
public final class ShapeStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final List<ShapeRecord> records = new ArrayList<>();

    /**
     * Never returns null: a missing or unreadable file yields an empty journal; the error is
     * logged and an unreadable file is copied to {@code .bak}.
     */
    public static ShapeStore load() {
        ShapeStore store = new ShapeStore();
        Path path = path();
        if (Files.exists(path)) {
            try {
                // The TypeToken carries the generic element type, so Gson builds ShapeRecord
                // objects rather than maps; a file whose content is JSON null gives null, which
                // the check below skips.
                List<ShapeRecord> list = GSON.fromJson(Files.readString(path), new TypeToken<List<ShapeRecord>>() {}.getType());
                if (list != null) {
                    store.records.addAll(list);
                }
            } catch (Exception e) {
                XaeroWaypointShapes.LOGGER.error("Не удалось прочитать журнал фигур {}", path, e);
                // The next save rewrites the file, so the unreadable one is kept beside it.
                try {
                    Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException copyError) {
                    XaeroWaypointShapes.LOGGER.error("Не удалось сохранить копию журнала {}", path, copyError);
                }
            }
        }
        return store;
    }

    public void save() {
        try {
            // Creates the xaero_waypoint_shapes folder on the first save; nothing happens if it
            // already exists.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(records));
        } catch (IOException e) {
            XaeroWaypointShapes.LOGGER.error("Не удалось сохранить журнал фигур", e);
        }
    }

    public void add(ShapeRecord record) {
        records.add(record);
        save();
    }

    public void remove(ShapeRecord record) {
        // ShapeRecord does not override equals, so only this exact instance is removed; an unknown
        // record leaves the list unchanged, but the file is still rewritten.
        records.remove(record);
        save();
    }

    public List<ShapeRecord> forWorld(String worldKey) {
        List<ShapeRecord> out = new ArrayList<>();
        // Walking backwards returns the newest additions first; the result is a new list, and
        // worldKey must not be null.
        for (int i = records.size() - 1; i >= 0; i--) {
            ShapeRecord r = records.get(i);
            if (worldKey.equals(r.worldKey)) {
                out.add(r);
            }
        }
        return out;
    }

    public int size() {
        return records.size();
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("xaero_waypoint_shapes").resolve("shapes.json");
    }
}
