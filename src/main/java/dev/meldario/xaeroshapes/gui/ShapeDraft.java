/*
 * Holds every parameter of a shape being created and keeps the sampled point cloud in step with
 * them. A draft starts from the stored defaults and is changed through setters that clamp their
 * input and each end by resampling. drawInto then turns it into map waypoints and a stored record,
 * and writes the parameters back as the new defaults. Name and symbol follow the chosen type until
 * the user edits them, and static helpers parse and format the text fields that feed the setters.
 */
package dev.meldario.xaeroshapes.gui;

import dev.meldario.xaeroshapes.ShapesConfig;
import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeParams;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.shape.ShapeType;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * Черновик создаваемой фигуры: все параметры (тип, размеры, угол, плотность, цвет, имя),
 * кэш облака точек и итоговое рисование.
 */
public class ShapeDraft {

    /**
     * Ranges enforced by setDensityValue, fromConfig and share-code import; which pair applies
     * depends on densityMode.
     */
    public static final int MIN_COUNT = 3;
    public static final int MAX_COUNT = 500;
    public static final int MIN_SPACING = 1;
    public static final int MAX_SPACING = 100;

    public ShapeType type;
    /** Размер вдоль локальной оси X (полная ширина, блоки). */
    public double width;
    /** Размер вдоль локальной оси Z (полная высота, блоки). */
    public double height;
    /** Высота следует за шириной по пропорции пресета формы ({@link ShapeType#defaultAspect()}). */
    public boolean lockAspect;
    public int rotation; // градусы, 0..359
    public ShapeParams.DensityMode densityMode;
    public int count;
    public int spacing;
    public int colorIndex;
    public String name;
    public String symbol;
    /**
     * Set by setName; while it is false, selectType may replace the name with the new type's
     * translated name.
     */
    private boolean nameTouched;

    public int centerX;
    public int centerZ;

    /**
     * Last sampling result. Every mutator below calls recompute, so code that writes the public
     * fields directly must call recompute afterwards or this goes stale.
     */
    public ShapeSampler.Result sampled;

    /** Черновик, заполненный из дефолтов конфига. */
    public static ShapeDraft fromConfig(int centerX, int centerZ) {
        ShapesConfig cfg = XaeroWaypointShapes.config;
        ShapeDraft d = new ShapeDraft();
        d.type = ShapeType.byId(cfg.shape);
        d.width = Math.max(1, cfg.width);
        d.height = Math.max(1, cfg.height);
        d.lockAspect = cfg.lockAspect;
        // Normalizes any integer, negatives included, into 0..359: for -30, (-30 % 360) is -30,
        // adding 360 gives 330, and 330 % 360 stays 330.
        d.rotation = ((cfg.rotation % 360) + 360) % 360;
        d.densityMode = "SPACING".equals(cfg.densityMode)
                ? ShapeParams.DensityMode.SPACING : ShapeParams.DensityMode.COUNT;
        d.count = Math.max(MIN_COUNT, Math.min(MAX_COUNT, cfg.count));
        d.spacing = Math.max(MIN_SPACING, Math.min(MAX_SPACING, cfg.spacing));
        // RAINBOW (-1) is the lowest allowed color index and the highest is the last WaypointColor.
        d.colorIndex = Math.max(WaypointBridge.RAINBOW, Math.min(WaypointColor.values().length - 1, cfg.color));
        d.name = typeName(d.type);
        d.symbol = d.type.symbol();
        d.centerX = centerX;
        d.centerZ = centerZ;
        // Fills sampled so the draft can be used straight away.
        d.recompute();
        return d;
    }

    public static String typeName(ShapeType t) {
        return Component.translatable(t.translationKey()).getString();
    }

    // ---- изменение параметров ----

    public void selectType(ShapeType t) {
        // Runs before type is reassigned, so it compares against the old type's name. A name the
        // user never touched, left empty, or still equal to the old default is replaced by the new
        // type's name.
        if (!nameTouched || name.isEmpty() || name.equals(typeName(type))) {
            name = typeName(t);
            nameTouched = false;
        }
        // The same rule applies to the symbol: only an empty symbol or the old type's default is
        // swapped.
        if (symbol.isEmpty() || symbol.equals(type.symbol())) {
            symbol = t.symbol();
        }
        type = t;
        // Фигура сменилась — пропорция берётся из пресета новой формы.
        if (lockAspect) {
            // type already holds the new shape here, so its aspect is the one used; width 40 with
            // aspect 0.5 gives height 20.
            height = Math.max(1, Math.round(width * type.defaultAspect()));
        }
        recompute();
    }

    public void setName(String s) {
        this.name = s;
        this.nameTouched = true;
    }

    /** Ширина; при замке высота пересчитывается по пропорции пресета. */
    public void setWidth(double w) {
        width = Math.max(1, w);
        if (lockAspect) {
            height = Math.max(1, Math.round(width * type.defaultAspect()));
        }
        recompute();
    }

    public void setHeight(double h) {
        // Writes height directly even when lockAspect is set. The lock is only reapplied by the
        // next width change, type change or corner drag.
        height = Math.max(1, h);
        recompute();
    }

    /** Включение замка пропорций сразу подгоняет высоту под ширину. */
    public void setLockAspect(boolean lock) {
        lockAspect = lock;
        if (lock) {
            // Reuses setWidth so the height is derived again from the current width and the cloud
            // is resampled.
            setWidth(width);
        }
    }

    /**
     * Передвижка угла: новый размер выходит из расстояния между центром и точкой под курсором
     * в системе координат повёрнутой фигуры. При замке высота берётся из пропорции пресета.
     */
    public void setCorner(int bx, int bz) {
        double dx = bx - centerX;
        double dz = bz - centerZ;
        double rad = Math.toRadians(rotation);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Rotates the cursor offset by the draft's angle into the shape's local axes, then doubles
        // its absolute value, because width and height are full extents. At rotation 0 an offset
        // of (10, -4) gives width 20 and height 8. At rotation 90 the same offset gives lx=-4 and
        // lz=-10, so width 8 and height 20.
        double lx = dx * cos + dz * sin;
        double lz = -dx * sin + dz * cos;
        width = Math.max(1, Math.round(2 * Math.abs(lx)));
        if (lockAspect) {
            height = Math.max(1, Math.round(width * type.defaultAspect()));
        } else {
            height = Math.max(1, Math.round(2 * Math.abs(lz)));
        }
        recompute();
    }

    public void setCenter(int x, int z) {
        this.centerX = x;
        this.centerZ = z;
        recompute();
    }

    public void centerAtPlayer() {
        Minecraft mc = Minecraft.getInstance();
        // With no player the center is left unchanged.
        if (mc.player != null) {
            setCenter(mc.player.blockPosition().getX(), mc.player.blockPosition().getZ());
        }
    }

    public void setRotation(int deg) {
        rotation = ((deg % 360) + 360) % 360;
        recompute();
    }

    public void toggleDensityMode() {
        densityMode = densityMode == ShapeParams.DensityMode.COUNT
                ? ShapeParams.DensityMode.SPACING : ShapeParams.DensityMode.COUNT;
        recompute();
    }

    /**
     * densityValue, densityMin and densityMax expose whichever of count or spacing is active, so
     * one slider can drive both modes.
     */
    public int densityValue() {
        return densityMode == ShapeParams.DensityMode.COUNT ? count : spacing;
    }

    public void setDensityValue(int v) {
        if (densityMode == ShapeParams.DensityMode.COUNT) {
            // Only the field for the active mode changes; the other keeps its last value for when
            // the mode is toggled back.
            count = Math.max(MIN_COUNT, Math.min(MAX_COUNT, v));
        } else {
            spacing = Math.max(MIN_SPACING, Math.min(MAX_SPACING, v));
        }
        recompute();
    }

    public int densityMin() {
        return densityMode == ShapeParams.DensityMode.COUNT ? MIN_COUNT : MIN_SPACING;
    }

    public int densityMax() {
        return densityMode == ShapeParams.DensityMode.COUNT ? MAX_COUNT : MAX_SPACING;
    }

    // ---- производные ----

    public ShapeParams params() {
        return new ShapeParams(type, centerX, centerZ, width, height, rotation,
                densityMode, count, spacing);
    }

    public void recompute() {
        sampled = ShapeSampler.sample(params());
    }

    public int pointCount() {
        // Zero before the first sample.
        return sampled == null ? 0 : sampled.points().size();
    }

    public boolean capped() {
        // Reports the sampled cloud as capped when it has MAX_POINTS (5000) points or more.
        return sampled != null && sampled.points().size() >= ShapeSampler.MAX_POINTS;
    }

    public String effectiveName() {
        // A blank name falls back to the translated type name; any other name has its surrounding
        // whitespace removed.
        return name.isBlank() ? typeName(type) : name.strip();
    }

    public String effectiveSymbol() {
        return symbol.isBlank() ? type.symbol() : symbol.strip();
    }

    /** Сохранить текущие параметры дефолтом для следующих созданий фигур. */
    public void saveConfig() {
        ShapesConfig cfg = XaeroWaypointShapes.config;
        cfg.shape = type.id();
        // Math.round returns a long, so the value is capped at Integer.MAX_VALUE before narrowing
        // to int.
        cfg.width = (int) Math.min(Integer.MAX_VALUE, Math.round(width));
        cfg.height = (int) Math.min(Integer.MAX_VALUE, Math.round(height));
        cfg.lockAspect = lockAspect;
        cfg.rotation = rotation;
        cfg.densityMode = densityMode.name();
        cfg.count = count;
        cfg.spacing = spacing;
        cfg.color = colorIndex;
        cfg.save();
    }

    /** Нарисовать фигуру на карте в переданный мир и записать в хранилище. */
    public ShapeRecord drawInto(MinimapWorld world) {
        Minecraft mc = Minecraft.getInstance();
        // Waypoints are placed at the player's block Y, or at 64 when there is no player.
        int y = mc.player != null ? mc.player.blockPosition().getY() : 64;
        ShapeRecord record = WaypointBridge.draw(world, params(), sampled,
                effectiveName(), effectiveSymbol(), colorIndex, y);
        // The record is stored and the defaults saved only after WaypointBridge.draw returns; if
        // it throws, neither happens.
        XaeroWaypointShapes.store.add(record);
        saveConfig();
        XaeroWaypointShapes.LOGGER.info("Нарисована фигура {} «{}»: {} меток, центр {} {}",
                type.id(), effectiveName(), record.entries.size(), centerX, centerZ);
        return record;
    }

    // ---- парсеры полей ----

    /** Размер: число ≥ 1 или null при мусоре. */
    public static Double parseSize(String s) {
        try {
            // Accepts a comma as the decimal separator, so "2,5" parses as 2.5. Values below 1 are
            // rejected as null rather than clamped.
            double v = Double.parseDouble(s.strip().replace(',', '.'));
            return v >= 1 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer parseInt(String s) {
        try {
            // Returns null instead of throwing when the stripped text is not an integer.
            return Integer.parseInt(s.strip());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Размер как целое — без «45.0». */
    public static String fmt(double v) {
        // Rounds half up, so 45.0 becomes "45" and 2.5 becomes "3".
        return Long.toString(Math.round(v));
    }
}
