package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's key binding: counts presses of its key until they are consumed. */
public class KeyMapping {

    public enum Category { MISC }

    /** The bindings in the options, by name. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        // Unlike Minecraft's constructor, this one does not add the binding to ALL.
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** A press of a key with no screen open. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL.values()) {
            if (key != -1 && mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }
}
