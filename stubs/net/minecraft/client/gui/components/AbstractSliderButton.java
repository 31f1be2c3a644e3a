package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's slider: value 0..1 set by clicking or dragging along it, or by the arrow keys. */
public abstract class AbstractSliderButton extends AbstractWidget {

    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValue(double v) {
        double old = value;
        value = Math.max(0, Math.min(1, v));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    /**
     * No click sound is played on release here, unlike Minecraft's slider.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
        setValueFromMouse(event.x());
    }

    /**
     * The arrows move the value at once here, whereas Minecraft's slider first needs Enter or
     * Space before they change it.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.input();
        if (key == 263 || key == 262) {
            setValue(value + (key == 263 ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBox(g, Minecraft.getInstance().font);
        int handle = getX() + (int) (value * (width - 8));
        g.fill(handle, getY(), handle + 8, getY() + height, 0xC0FFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
