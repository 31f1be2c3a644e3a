package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for Minecraft's GUI render-state collector: draws fills and text straight into a headless AWT image,
 * in GUI coordinates scaled by the GUI scale. What widgets draw goes to a layer above the rest, flushed at the
 * end of the frame, so panels drawn after the widgets do not hide them.
 */
public class GuiGraphicsExtractor {

    private final Graphics2D g;
    private final Deque<Shape> scissors = new ArrayDeque<>();
    private final List<Consumer<Graphics2D>> widgetLayer = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private int widgetDepth;

    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        g = image.createGraphics();
        g.scale(guiScale, guiScale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    private void draw(Consumer<Graphics2D> op) {
        Shape clip = scissors.peek();
        Consumer<Graphics2D> clipped = gr -> {
            gr.setClip(clip);
            op.accept(gr);
        };
        if (widgetDepth > 0) {
            widgetLayer.add(clipped);
        } else {
            clipped.accept(g);
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        draw(gr -> {
            gr.setColor(new Color(argb, true));
            gr.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    public void text(Font font, String text, int x, int y, int argb) {
        texts.add(text);
        draw(gr -> {
            gr.setFont(font.awt);
            gr.setColor(new Color(argb, true));
            gr.drawString(text, x, y + 7);
        });
    }

    public void centeredText(Font font, String text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Unlike Minecraft's, a nested scissor replaces the enclosing one instead of being
        // intersected with it.
        scissors.push(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void disableScissor() {
        scissors.pop();
    }

    /** Runs a widget's drawing into the widget layer. */
    public void widget(Runnable drawing) {
        widgetDepth++;
        try {
            drawing.run();
        } finally {
            widgetDepth--;
        }
    }

    /** Every text drawn, in order, so a test can read the screen. */
    public List<String> texts() {
        return texts;
    }

    /** Ends the frame: the widget layer goes on top. */
    public void flush() {
        widgetLayer.forEach(op -> op.accept(g));
        widgetLayer.clear();
        g.dispose();
    }
}
