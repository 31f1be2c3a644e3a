/*
 * Turns a shape's parameters into one semicolon-separated line of text and applies such a line
 * back onto a draft. Both public encode overloads, one reading a live draft and one a stored
 * record, pass through a private encoder that fixes the field order. The indices read in apply
 * must therefore match that order. Applying parses every number first and only then writes the
 * draft, ending with recompute so the point cloud matches the imported values.
 */
package dev.meldario.xaeroshapes.gui;

import dev.meldario.xaeroshapes.shape.ShapeParams;
import dev.meldario.xaeroshapes.shape.ShapeType;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

/**
 * Код обмена фигурой — снимок параметров, достаточный, чтобы воссоздать фигуру у другого
 * игрока (без помет карты). Поля в фиксированном порядке:
 * {@code XWS1;type;cx;cz;width;height;rot;densityMode;count;spacing;colorIndex;name;symbol}.
 */
public final class ShareCode {

    public static final String PREFIX = "XWS1";

    private ShareCode() {}

    public static String encode(ShapeDraft d) {
        return encode(d.type, d.centerX, d.centerZ, d.width, d.height, d.rotation, d.densityMode,
                d.count, d.spacing, d.colorIndex, d.effectiveName(), d.effectiveSymbol());
    }

    /** Код сохранённой или импортированной фигуры (старые записи без полей параметров — фолбэки). */
    public static String encode(ShapeRecord r) {
        // Record fields that are null get fixed fallbacks: a 40×40 size, rotation 0, spacing 5 and
        // color index 12. The count falls back to the number of stored entries, but never below
        // MIN_COUNT.
        ShapeType t = ShapeType.byId(r.shapeType);
        return encode(t, r.centerX,
                r.centerZ,
                r.width != null ? r.width : 40.0,
                r.height != null ? r.height : 40.0,
                r.rotation != null ? r.rotation : 0,
                "SPACING".equals(r.densityMode) ? ShapeParams.DensityMode.SPACING : ShapeParams.DensityMode.COUNT,
                r.count != null ? r.count : Math.max(ShapeDraft.MIN_COUNT, r.entries.size()),
                r.spacing != null ? r.spacing : 5,
                r.colorIndex != null ? r.colorIndex : 12,
                r.displayName,
                r.symbol != null ? r.symbol : t.symbol());
    }

    private static String encode(ShapeType type, int cx, int cz, double w, double h, int rot,
                                 ShapeParams.DensityMode mode, int count, int spacing, int color,
                                 String name, String symbol) {
        return String.join(";", PREFIX, type.id(),
                Integer.toString(cx), Integer.toString(cz),
                ShapeDraft.fmt(w), ShapeDraft.fmt(h), Integer.toString(rot),
                mode.name(), Integer.toString(count), Integer.toString(spacing),
                Integer.toString(color), clean(name), clean(symbol));
    }

    /** Разделитель полей — «;», поэтому в тексте он заменяется запятой. */
    private static String clean(String s) {
        // Strips after replacing, so "a;b " becomes "a,b". Null becomes an empty field, which
        // apply treats as absent.
        return s == null ? "" : s.replace(';', ',').strip();
    }

    /**
     * Применить код к черновику. Замок пропорций снимается, размеры берутся из кода как есть.
     * Возвращает false на кривом/чужом коде, не тронув черновик.
     */
    public static boolean apply(String code, ShapeDraft d) {
        if (code == null) return false;
        String s = code.strip();
        // The prefix may appear anywhere in the input; any text before it is ignored.
        int at = s.indexOf(PREFIX);
        if (at < 0) return false;
        // The -1 limit keeps trailing empty fields, so a code that ends in ";;" still yields every
        // position.
        String[] f = s.substring(at).split(";", -1);
        // Eleven fields are required, from the prefix through color; name and symbol at indices 11
        // and 12 are optional.
        if (f.length < 11) return false;
        try {
            ShapeType type = ShapeType.byId(f[1]);
            int cx = Integer.parseInt(f[2].strip());
            int cz = Integer.parseInt(f[3].strip());
            double w = Math.max(1, Double.parseDouble(f[4].strip()));
            double h = Math.max(1, Double.parseDouble(f[5].strip()));
            int rot = Integer.parseInt(f[6].strip());
            ShapeParams.DensityMode mode = "SPACING".equals(f[7].strip())
                    ? ShapeParams.DensityMode.SPACING : ShapeParams.DensityMode.COUNT;
            int count = Integer.parseInt(f[8].strip());
            int spacing = Integer.parseInt(f[9].strip());
            int color = Integer.parseInt(f[10].strip());

            // All the parsing above runs before this point and may throw NumberFormatException, so
            // a malformed number returns false with the draft untouched.
            d.type = type;
            d.centerX = cx;
            d.centerZ = cz;
            // Импорт строго следует коду: обе оси берутся из него без пересчёта по пропорции.
            d.lockAspect = false;
            d.width = w;
            d.height = h;
            d.rotation = ((rot % 360) + 360) % 360;
            d.densityMode = mode;
            d.count = Math.max(ShapeDraft.MIN_COUNT, Math.min(ShapeDraft.MAX_COUNT, count));
            d.spacing = Math.max(ShapeDraft.MIN_SPACING, Math.min(ShapeDraft.MAX_SPACING, spacing));
            d.colorIndex = Math.max(WaypointBridge.RAINBOW, Math.min(WaypointBridge.colors().length - 1, color));
            // setName marks the name as edited by the user, so a later type change keeps the
            // imported name. A blank field keeps the draft's current name.
            if (f.length > 11 && !f[11].isBlank()) d.setName(f[11].strip());
            if (f.length > 12 && !f[12].isBlank()) d.symbol = f[12].strip();
            d.recompute();
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
