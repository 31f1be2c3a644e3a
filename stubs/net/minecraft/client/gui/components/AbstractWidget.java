package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's base widget: a box with a message that takes left clicks while active and visible. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {

    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            isHovered = isMouseOver(mouseX, mouseY);
            g.widget(() -> extractWidgetRenderState(g, mouseX, mouseY, partialTick));
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(message);
    }

    /** The plain look shared by buttons, cycle buttons and sliders: a framed box, the message centred. */
    protected void extractBox(GuiGraphicsExtractor g, Font font) {
        int border = !active ? 0xFF404040 : isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF7A7A7A;
        g.fill(x, y, x + width, y + height, border);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF3C3C3C : 0xFF2A2A2A);
        // A message wider than the box overflows it here, whereas Minecraft clips it and scrolls
        // it back and forth.
        g.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public void onRelease(MouseButtonEvent event) {
    }

    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() != 0) {
            return false;
        }
        onRelease(event);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (event.button() != 0) {
            return false;
        }
        onDrag(event, dx, dy);
        return true;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public void playDownSound(SoundManager sounds) {
        sounds.play("ui.button.click");
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /**
     * The tooltip is kept but never drawn in this stub, unlike Minecraft, which shows it while the
     * widget is hovered or focused.
     */
    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }
}
