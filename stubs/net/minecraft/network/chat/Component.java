package net.minecraft.network.chat;

/** Stand-in for Minecraft's text component: literal or translated text, see {@link MutableComponent}. */
public interface Component {

    /** The plain text, translations resolved. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
