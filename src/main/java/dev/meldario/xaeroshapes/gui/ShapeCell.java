/*
 * Draws one square, clickable tile per shape type for a picker grid: a filled panel, a one-pixel
 * frame and a dot silhouette of the shape. The silhouette comes from sampling the shape once at a
 * fixed large size, and the normalized points are cached per type in a map shared by all tiles.
 * The tile keeps no selection of its own. It reads the current choice from the supplied getter on
 * every render to pick highlight colors, and a mouse click or an accepted key hands its shape to
 * the supplied callback.
 */
package dev.meldario.xaeroshapes.gui;

import dev.meldario.xaeroshapes.shape.ShapeParams;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.shape.ShapeType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Квадратная карточка формы в сетке выбора: точечный силуэт формы.
 */
public class ShapeCell extends AbstractWidget {

    public static final int SIZE = 26;
    static final int COL_PANEL = 0xC01C232D;
    static final int COL_FRAME = 0xFF3A4654;
    static final int COL_ACCENT = 0xFFFF6B8A;

    /**
     * Shared by every tile and filled lazily, so each type is sampled at most once however many
     * tiles show it.
     */
    private static final Map<ShapeType, List<double[]>> DOTS = new EnumMap<>(ShapeType.class);

    private final ShapeType shape;
    private final Supplier<ShapeType> selected;
    private final Consumer<ShapeType> onSelect;

    public ShapeCell(int x, int y, ShapeType shape, Supplier<ShapeType> selected,
                     Consumer<ShapeType> onSelect) {
        super(x, y, SIZE, SIZE, Component.translatable(shape.translationKey()));
        this.shape = shape;
        this.selected = selected;
        this.onSelect = onSelect;
        setTooltip(Tooltip.create(Component.translatable(shape.translationKey())));
    }

    /** Силуэт формы как точки в единичном квадрате [-1, 1]² (Z вниз, как на карте). */
    private static List<double[]> dots(ShapeType t) {
        // The sample is a shape 1000 wide, centered at the origin with rotation 0 and 44 points in
        // COUNT mode. Dividing by 500, half that width, maps it onto the unit square, so a point
        // at x=500 becomes 1.0.
        return DOTS.computeIfAbsent(t, type -> {
            ShapeSampler.Result r = ShapeSampler.sample(new ShapeParams(type, 0, 0,
                    1000.0, 1000.0 * type.defaultAspect(), 0.0, ShapeParams.DensityMode.COUNT, 44, 0.0));
            List<double[]> out = new ArrayList<>();
            for (ShapeSampler.Point p : r.points()) {
                out.add(new double[]{p.x() / 500.0, p.z() / 500.0});
            }
            return out;
        });
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        playDownSound(Minecraft.getInstance().getSoundManager());
        onSelect.accept(shape);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.input();
        // Accepts only Enter, Space and keypad Enter, and only while the cell is active and visible;
        // any other key returns false so other handlers can process it.
        if (active && visible && (key == 257 || key == 32 || key == 335)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onSelect.accept(shape);
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Compared by identity with the getter's result each frame, so the highlight follows the
        // owner's selection without the tile being told.
        boolean sel = shape == selected.get();
        boolean hover = isHoveredOrFocused();

        g.fill(x, y, x + SIZE, y + SIZE, sel ? 0xE02A3442 : hover ? 0xD0222A34 : COL_PANEL);
        frame(g, x, y, SIZE, SIZE, sel ? COL_ACCENT : hover ? 0xFFFFFFFF : COL_FRAME);

        int dot = sel ? COL_ACCENT : (shape.isHeart() ? 0xFFE38AA0 : 0xFFD8DEE6);
        // Scale from the unit square to pixels. With the center at x+13, a point at (1, -0.5)
        // lands at ox+9 and oy+round(-4.5), which is oy-4, so the dots stay inside the 26-pixel
        // tile.
        double k = 9.0;
        int ox = x + SIZE / 2;
        int oy = y + SIZE / 2;
        for (double[] p : dots(shape)) {
            int px = ox + (int) Math.round(p[0] * k);
            int py = oy + (int) Math.round(p[1] * k);
            g.fill(px, py, px + 1, py + 1, dot);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    /**
     * Draws four 1-pixel strips inside the w×h box: top, bottom, left and right. Each corner pixel
     * is covered by two strips.
     */
    static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }
}
