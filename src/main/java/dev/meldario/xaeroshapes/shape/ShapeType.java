package dev.meldario.xaeroshapes.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline a shape is drawn from.
 *
 * <p>Every shape contributes an {@link Outline}: a list of local-coordinate points spanning
 * {@code [-1, 1] x [-1, 1]} plus a set of <em>anchor</em> indices. The {@link ShapeSampler} always places a waypoint
 * on every anchor first, then fills the remaining budget along the curve. That is what keeps a heart looking like a
 * heart (cleft top, pointed bottom) instead of degrading to a circle when only a few points are used.
 *
 * <p>Classic and Wide hearts come from the parametric <em>heart curve</em>:
 * <pre>
 *   x(t) =  16 sin t |sin t|^(n-1)      n = 3 classic, n = 1 wide
 *   y(t) =  13 cos t - 5 cos 2t - 2 cos 3t - cos 4t
 * </pre>
 * The Round and Sharp hearts are built from two mirrored circular arcs meeting at a bottom tip.
 */
public enum ShapeType {

    /**
     * The third value is the default width-to-height ratio, not a size.
     */
    HEART_CLASSIC("heart_classic", "♥", 1.00),
    HEART_WIDE("heart_wide", "♥", 0.75),
    HEART_ROUND("heart_round", "♥", 1.00),
    HEART_SHARP("heart_sharp", "♥", 1.00),

    CIRCLE("circle", "●", 1.00),
    ELLIPSE("ellipse", "●", 0.60),

    SQUARE("square", "■", 1.00),
    RECTANGLE("rectangle", "■", 0.50),

    TRIANGLE("triangle", "▲", 1.00),
    DIAMOND("diamond", "◆", 1.00),

    PENTAGON("pentagon", "⬠", 1.00),
    HEXAGON("hexagon", "⬡", 1.00),
    OCTAGON("octagon", "●", 1.00),

    STAR5("star5", "★", 1.00),
    STAR6("star6", "★", 1.00),
    STAR4("star4", "✦", 1.00),

    CROSS("cross", "✚", 1.00),
    ARROW("arrow", "➤", 1.00),

    SPIRAL("spiral", "\u0e51", 1.00);

    private final String id;
    private final String symbol;
    private final double defaultAspect;

    ShapeType(final String id, final String symbol, final double defaultAspect) {
        this.id = id;
        this.symbol = symbol;
        this.defaultAspect = defaultAspect;
    }

    public String id() {
        return this.id;
    }

    public String translationKey() {
        return "xws.shape." + this.id;
    }

    public String symbol() {
        return this.symbol;
    }

    /** Sensible default width:height ratio for this shape (1.0 = square). */
    public double defaultAspect() {
        return this.defaultAspect;
    }

    public boolean isHeart() {
        return this == HEART_CLASSIC || this == HEART_WIDE || this == HEART_ROUND || this == HEART_SHARP;
    }

    /**
     * Unknown ids fall back to HEART_CLASSIC instead of failing.
     */
    public static ShapeType byId(final String id) {
        for (final ShapeType t : values()) {
            if (t.id.equals(id)) return t;
        }
        return HEART_CLASSIC;
    }

    /** Builds the local-coordinate outline of this shape, normalised to {@code [-1, 1] x [-1, 1]}. */
    public Outline outline() {
        return switch (this) {
            case HEART_CLASSIC -> classicHeart(3);
            case HEART_WIDE -> classicHeart(1);
            // The arguments are the lobe radius, the lobe centre height, and the start and end
            // angles of the arc in degrees.
            case HEART_ROUND -> builtHeart(0.50, -0.42, 140, 20);
            case HEART_SHARP -> builtHeart(0.46, -0.50, 155, -30);
            case CIRCLE, ELLIPSE -> circle();
            case SQUARE, RECTANGLE -> polygon(new double[][]{{-1, -1}, {1, -1}, {1, 1}, {-1, 1}});
            case TRIANGLE -> polygon(new double[][]{{0, -1}, {1, 0.85}, {-1, 0.85}});
            case DIAMOND -> polygon(new double[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}});
            case PENTAGON -> regular(5);
            case HEXAGON -> regular(6);
            case OCTAGON -> regular(8);
            case STAR5 -> star(5, 0.42);
            case STAR6 -> star(6, 0.55);
            case STAR4 -> cuspStar(0.7);
            case CROSS ->
                    polygon(new double[][]{{-0.33, -1}, {0.33, -1}, {0.33, -0.33}, {1, -0.33}, {1, 0.33}, {0.33, 0.33}, {0.33, 1}, {-0.33, 1}, {-0.33, 0.33}, {-1, 0.33}, {-1, -0.33}, {-0.33, -0.33}});
            case ARROW -> polygon(new double[][]{{0, -1}, {1, 0.05}, {0.4, 0.05}, {0.4, 1}, {-0.4, 1}, {-0.4, 0.05}, {-1, 0.05}});
            case SPIRAL -> spiral();
        };
    }

    // ---------------------------------------------------------------------
    // Outline builders
    // ---------------------------------------------------------------------

    private static final int CURVE_RES = 720;

    private static Outline classicHeart(final int xPow) {
        final List<double[]> pts = new ArrayList<>(CURVE_RES);
        for (int i = 0; i < CURVE_RES; i++) {
            final double t = 2.0 * Math.PI * i / CURVE_RES;
            final double s = Math.sin(t);
            final double x = 16.0 * s * Math.pow(Math.abs(s), xPow - 1);
            final double y = 13.0 * Math.cos(t) - 5.0 * Math.cos(2 * t) - 2.0 * Math.cos(3 * t) - Math.cos(4 * t);
            // y is negated because the curve uses y up, while the outline uses +y as down,
            // matching world Z on the map.
            pts.add(new double[]{x, -y});
        }
        normalize(pts);
        // After the flip, the tip is the point with the largest y, at the bottom of the shape.
        int tipIndex = 0;
        for (int i = 1; i < pts.size(); i++) {
            if (pts.get(i)[1] > pts.get(tipIndex)[1]) tipIndex = i;
        }
        // t = 0 is the top "cleft"; that is where the two lobes come together.
        return new Outline(pts, true, List.of(0, tipIndex));
    }

    private static Outline builtHeart(final double r, final double cy, final double startDeg, final double endDeg) {
        final List<double[]> pts = new ArrayList<>();
        final List<Integer> anchors = new ArrayList<>();

        // Math convention: 0 = +x, measured counter-clockwise, with +y pointing up.
        final double cx = 1.0 - r;
        final double endRad = Math.toRadians(endDeg);
        final double startRad = Math.toRadians(startDeg);

        final int steps = 120;
        anchors.add(0);
        for (int i = 0; i <= steps; i++) {
            final double a = startRad + (endRad - startRad) * i / steps;
            // Subtracting the sine turns the math-convention angle into the outline's y-down
            // coordinates.
            pts.add(new double[]{cx + r * Math.cos(a), cy - r * Math.sin(a)});
        }
        anchors.add(pts.size() - 1);
        // The shared bottom tip is a single point between the right arc's end and the mirrored
        // left arc.
        pts.add(new double[]{0, 1.0});
        anchors.add(pts.size() - 1);

        // Mirror the arc for the left lobe, walking back to the cleft.
        final int leftStart = pts.size();
        // The left arc is walked in reverse, so the outline stays one continuous loop from the tip
        // back to the cleft.
        for (int i = steps; i >= 0; i--) {
            final double a = startRad + (endRad - startRad) * i / steps;
            pts.add(new double[]{-(cx + r * Math.cos(a)), cy - r * Math.sin(a)});
        }
        anchors.add(leftStart);

        normalize(pts);
        return new Outline(pts, true, anchors);
    }

    private static Outline circle() {
        final List<double[]> pts = new ArrayList<>(CURVE_RES);
        for (int i = 0; i < CURVE_RES; i++) {
            final double a = 2.0 * Math.PI * i / CURVE_RES;
            // Starts at the top (0, -1) and runs clockwise on screen, like the other builders.
            pts.add(new double[]{Math.sin(a), -Math.cos(a)});
        }
        return new Outline(pts, true, List.of(0));
    }

    /** Closed polygon whose corners are anchors; edges get approximately even waypoint spacing. */
    private static Outline polygon(final double[][] verts) {
        final List<double[]> pts = new ArrayList<>();
        final List<Integer> anchors = new ArrayList<>();
        for (final double[] v : verts) {
            anchors.add(pts.size());
            pts.add(new double[]{v[0], v[1]});
        }
        return new Outline(pts, true, anchors);
    }

    private static Outline regular(final int n) {
        final double[][] verts = new double[n][];
        for (int i = 0; i < n; i++) {
            final double a = 2.0 * Math.PI * i / n;
            // The first corner is always at the top. For odd n the raw corners do not reach every
            // side of the box, so normalize stretches them.
            verts[i] = new double[]{Math.sin(a), -Math.cos(a)};
        }
        // Normalise so the points touch the unit box for every n.
        final List<double[]> pts = new ArrayList<>();
        for (final double[] v : verts) pts.add(v);
        normalize(pts);
        return polygon(pts.toArray(new double[0][]));
    }

    private static Outline star(final int n, final double inner) {
        final double[][] verts = new double[2 * n][];
        for (int i = 0; i < 2 * n; i++) {
            // Even indices are outer tips at radius 1 and odd ones are inner corners, half a step
            // apart in angle.
            final double a = Math.PI * i / n;
            final double r = (i % 2 == 0) ? 1.0 : inner;
            verts[i] = new double[]{r * Math.sin(a), -r * Math.cos(a)};
        }
        final List<double[]> pts = new ArrayList<>();
        for (final double[] v : verts) pts.add(v);
        normalize(pts);
        return polygon(pts.toArray(new double[0][]));
    }

    /** Four-pointed star with sharp outward cusps, as a parametric curve. */
    private static Outline cuspStar(final double p) {
        final List<double[]> pts = new ArrayList<>(CURVE_RES);
        // For p below 2 the exponent is above 1, which pinches the sides inward into cusps. With p
        // = 0.7 the exponent is about 2.86.
        final double e = 2.0 / p;
        for (int i = 0; i < CURVE_RES; i++) {
            final double t = 2.0 * Math.PI * i / CURVE_RES;
            final double s = Math.sin(t);
            final double c = Math.cos(t);
            final double x = Math.signum(s) * Math.pow(Math.abs(s), e);
            final double y = -Math.signum(c) * Math.pow(Math.abs(c), e);
            pts.add(new double[]{x, y});
        }
        // Indices 0, 180, 360 and 540 are the quarter turns of the 720-point curve, the four cusp
        // tips; they depend on CURVE_RES being 720.
        return new Outline(pts, true, List.of(0, 180, 360, 540));
    }

    private static Outline spiral() {
        final List<double[]> pts = new ArrayList<>(CURVE_RES);
        final double turns = 2.0;
        // The loop runs to CURVE_RES inclusive, so the path ends exactly on the last full turn,
        // 721 points in all.
        for (int i = 0; i <= CURVE_RES; i++) {
            final double t = (double) i / CURVE_RES;
            final double a = 2.0 * Math.PI * turns * t;
            final double r = t;
            pts.add(new double[]{r * Math.sin(a), -r * Math.cos(a)});
        }
        // The spiral is open, and its only anchors are the centre and the outer end. Its raw turns
        // are lopsided, so it is normalised like the closed shapes.
        normalize(pts);
        return new Outline(pts, false, List.of(0, pts.size() - 1));
    }

    /** Scales the shape so its bounding box exactly fills {@code [-1, 1] x [-1, 1]}. */
    private static void normalize(final List<double[]> pts) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (final double[] p : pts) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        final double sx = maxX - minX;
        final double sy = maxY - minY;
        for (final double[] p : pts) {
            // Normalising each axis on its own can change the proportions; a flat axis collapses
            // to 0 instead of dividing by zero.
            p[0] = sx == 0 ? 0 : ((p[0] - minX) / sx) * 2.0 - 1.0;
            p[1] = sy == 0 ? 0 : ((p[1] - minY) / sy) * 2.0 - 1.0;
        }
    }

    /**
     * A shape outline in local coordinates.
     *
     * @param points  normalised boundary points
     * @param closed  whether the last point connects back to the first
     * @param anchors indices into {@code points} that must each get their own waypoint
     */
    public record Outline(List<double[]> points, boolean closed, List<Integer> anchors) {
    }
}
