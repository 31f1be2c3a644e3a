package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft's mutable component: its own text or translation key, a style and appended siblings. */
public class MutableComponent implements Component {

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Only the format's colour is kept; Minecraft's withStyle also applies bold, italic and
        // the other formats to the style.
        return withStyle(style.withColor(format.getColor()));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : Language.format(key, args));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
