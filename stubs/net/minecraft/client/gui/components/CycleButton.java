package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's cycle button: each click moves to the next value and reports it; shows "name: value". */
public class CycleButton<T> extends AbstractWidget {

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T initial,
                        Function<T, Component> stringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.stringifier = stringifier;
        this.onValueChange = onValueChange;
        this.index = Math.max(0, values.indexOf(initial));
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initial) {
        return new Builder<>(stringifier, initial);
    }

    public T getValue() {
        return values.get(index);
    }

    private void updateMessage() {
        setMessage(Component.empty().append(name).append(Component.literal(": ")).append(stringifier.apply(getValue())));
    }

    /**
     * This always steps forward, whereas Minecraft's cycle button steps back on a Shift-click and
     * also cycles on mouse scroll.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        playDownSound(Minecraft.getInstance().getSoundManager());
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBox(g, Minecraft.getInstance().font);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    public static final class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initial;
        private final List<T> values = new ArrayList<>();

        private Builder(Function<T, Component> stringifier, T initial) {
            this.stringifier = stringifier;
            this.initial = initial;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values.addAll(values);
            return this;
        }

        /**
         * With no values this stub fails with an index error from the constructor, where
         * Minecraft's create throws an IllegalStateException first.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, values, initial, stringifier, onValueChange);
        }
    }
}
