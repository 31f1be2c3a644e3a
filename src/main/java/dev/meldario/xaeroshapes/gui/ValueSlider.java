/*
 * Presents the base slider's 0..1 position as an integer between min and max. It relabels itself
 * through the supplied function after each value change and passes the integer to the callback
 * when the user moves it.
 */
package dev.meldario.xaeroshapes.gui;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** Слайдер целого значения с подписью внутри. */
public class ValueSlider extends AbstractSliderButton {

    private int min;
    private int max;
    private final IntFunction<Component> label;
    private final IntConsumer onChange;

    public ValueSlider(int x, int y, int w, int h,
                       int min, int max, int value,
                       IntFunction<Component> label, IntConsumer onChange) {
        super(x, y, w, h, Component.empty(), 0);
        this.min = min;
        this.max = max;
        this.label = label;
        this.onChange = onChange;
        setIntValue(value);
    }

    public int intValue() {
        // Maps the position back with rounding: min 3, max 500 and position 0.5 give 3 + 248.5 =
        // 251.5, which rounds to 252.
        return (int) Math.round(min + value * (max - min));
    }

    public void setIntValue(int v) {
        v = Math.max(min, Math.min(max, v));
        // Guards against equal bounds, which would divide by zero. Setting the value here does not
        // call onChange.
        this.value = max == min ? 0 : (double) (v - min) / (max - min);
        updateMessage();
    }

    /** Меняет диапазон и выставляет переданное значение. */
    public void setRange(int min, int max, int value) {
        this.min = min;
        this.max = max;
        // The bounds are set first because setIntValue clamps against them.
        setIntValue(value);
    }

    @Override
    protected void updateMessage() {
        setMessage(label.apply(intValue()));
    }

    @Override
    protected void applyValue() {
        onChange.accept(intValue());
    }
}
