package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's screen: keeps its widgets, draws them, and hands clicks (to the widget under the
 * cursor, which takes the focus), drags and releases, the wheel, keys and typed characters on to them.
 * Escape closes it.
 */
public abstract class Screen implements Renderable {

    protected final Component title;
    protected final Font font = Minecraft.getInstance().font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and builds its widgets; the client calls it when the screen is shown. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) {
            r.extractRenderState(g, mouseX, mouseY, partialTick);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A copy: a click may rebuild the widgets.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                dragging = event.button() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            return focused != null && focused.mouseReleased(event);
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // Every child under the cursor is tried in turn until one takes the wheel, while Minecraft
        // offers it only to the first child under the cursor.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here, before the focused widget sees the key. Minecraft closes only
        // when shouldCloseOnEsc() allows it, and it also moves focus with Tab and the arrow keys,
        // which this stub never does.
        if (event.input() == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
