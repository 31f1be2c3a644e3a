package dev.meldario.xaeroshapes.shape;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns a {@link ShapeParams} into concrete world block coordinates.
 *
 * <p>The important detail is that {@link ShapeType.Outline#anchors()} always become waypoints, so the shape keeps its
 * lobes, cusps and tips no matter how few points are used. If the count ends up below the anchor count the anchors win.
 */
public final class ShapeSampler {

    /** Hard cap on the number of sampled points. */
    public static final int MAX_POINTS = 5_000;

    private ShapeSampler() {
    }

    public record Point(int x, int z) {
    }

    public record Result(List<Point> points, double spacing, double perimeter) {
    }

    /**
     * Count comes from spacing or the given count, is capped at MAX_POINTS, and is raised to at
     * least the anchor count and at least 2. Duplicate blocks are then removed, so fewer points
     * than the count may come back.
     */
    public static Result sample(final ShapeParams p) {
        final ShapeType.Outline outline = p.type().outline();
        final List<double[]> world = transform(outline.points(), p);

        final double perimeter = length(world, outline.closed());
        final int anchors = outline.anchors().size();

        // Desired total point count.
        int count;
        if (p.densityMode() == ShapeParams.DensityMode.SPACING) {
            // Spacing below half a block is raised to 0.5, which also keeps zero or negative
            // spacing from dividing by zero.
            final double sp = Math.max(0.5, p.spacing());
            count = (int) Math.round(perimeter / sp);
            // An open path needs one point more than its gap count, since both ends get a point:
            // 10 blocks at spacing 2 gives 6 points.
            if (!outline.closed()) count += 1;
        } else {
            count = p.count();
        }

        // Never allow fewer than the shape has anchors.
        count = Math.max(Math.max(anchors, 2), Math.min(count, MAX_POINTS));

        final List<double[]> chosen = distribute(world, outline, count);
        final List<Point> pts = dedupe(chosen);

        // The reported spacing is measured over the points left after dedupe. A closed loop has as
        // many gaps as points, and an open path has one fewer.
        final double spacing = pts.size() <= 1 ? 0 : perimeter / (outline.closed() ? pts.size() : Math.max(1, pts.size() - 1));
        return new Result(pts, spacing, perimeter);
    }

    private static List<double[]> transform(final List<double[]> unit, final ShapeParams p) {
        final double rad = Math.toRadians(p.rotationDeg());
        final double cos = Math.cos(rad);
        final double sin = Math.sin(rad);
        final double hw = p.width() / 2.0;
        final double hh = p.height() / 2.0;

        final List<double[]> out = new ArrayList<>(unit.size());
        for (final double[] u : unit) {
            final double x = u[0] * hw;
            final double y = u[1] * hh;
            // Rotate about the local origin, then move to the centre of the centre block.
            final double rx = x * cos - y * sin;
            final double ry = x * sin + y * cos;
            // The 0.5 offset puts the centre in the middle of its block, so flooring rounds
            // symmetrically around it.
            out.add(new double[]{p.centerX() + 0.5 + rx, p.centerZ() + 0.5 + ry});
        }
        return out;
    }

    private static double length(final List<double[]> pts, final boolean closed) {
        double sum = 0;
        final int n = pts.size();
        final int segs = closed ? n : n - 1;
        for (int i = 0; i < segs; i++) {
            sum += dist(pts.get(i), pts.get((i + 1) % n));
        }
        return sum;
    }

    private static double dist(final double[] a, final double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /**
     * Splits the outline into arcs between the anchors and distributes the non-anchor points among the arcs
     * proportionally to their length (largest-remainder method, so rounding never loses or duplicates a point).
     */
    private static List<double[]> distribute(final List<double[]> pts, final ShapeType.Outline outline, final int count) {
        final List<Integer> anchors = new ArrayList<>(outline.anchors());
        anchors.sort(null);

        final boolean closed = outline.closed();
        // A closed outline has one arc per anchor, the last one wrapping back to the first; an
        // open one has one arc fewer.
        final int arcCount = closed ? anchors.size() : anchors.size() - 1;

        final double[] arcLen = new double[arcCount];
        double total = 0;
        for (int a = 0; a < arcCount; a++) {
            final int from = anchors.get(a);
            final int to = anchors.get((a + 1) % anchors.size());
            arcLen[a] = arcLength(pts, from, to, closed);
            total += arcLen[a];
        }

        // Anchors are placed before any free points, so free is zero or negative when the count
        // equals the anchor count and no arc gets extra points.
        final int free = count - anchors.size();
        final int[] alloc = new int[arcCount];
        if (free > 0 && total > 0) {
            final double[] exact = new double[arcCount];
            int given = 0;
            for (int a = 0; a < arcCount; a++) {
                exact[a] = free * arcLen[a] / total;
                alloc[a] = (int) Math.floor(exact[a]);
                given += alloc[a];
            }
            // Hand out the remainder to the arcs that lost the most in rounding.
            for (; given < free; given++) {
                int best = -1;
                double bestRem = -1;
                for (int a = 0; a < arcCount; a++) {
                    final double rem = exact[a] - alloc[a];
                    if (rem > bestRem) {
                        bestRem = rem;
                        best = a;
                    }
                }
                alloc[best]++;
                // Reducing the exact share keeps an arc from winning a second remainder point
                // ahead of the others.
                exact[best] -= 1;
            }
        }

        final List<double[]> out = new ArrayList<>(count);
        for (int a = 0; a < arcCount; a++) {
            final int from = anchors.get(a);
            final int to = anchors.get((a + 1) % anchors.size());
            out.add(pts.get(from));

            final int k = alloc[a];
            // Walk the arc along the polyline and place k evenly spaced points strictly between the two anchors.
            for (int j = 1; j <= k; j++) {
                // With k points, dividing by k + 1 leaves equal gaps to both anchors: for an arc
                // of 12 and k = 3, the points sit at 3, 6 and 9.
                final double s = arcLen[a] * j / (k + 1);
                out.add(pointAt(pts, from, to, closed, s));
            }
        }
        if (!closed) {
            // Open shapes: also keep the very last vertex which isn't an arc start.
            out.add(pts.get(anchors.get(anchors.size() - 1)));
        }
        return out;
    }

    private static int next(final int i, final int n) {
        return (i + 1) % n;
    }

    private static double arcLength(final List<double[]> pts, final int from, final int to, final boolean closed) {
        final int n = pts.size();
        double sum = 0;
        int i = from;
        // The guard stops the walk after about one lap if `to` is never reached.
        int guard = 0;
        do {
            final int j = next(i, n);
            sum += dist(pts.get(i), pts.get(j));
            i = j;
        } while (i != to && guard++ <= n);
        return sum;
    }

    /** Point at arc length {@code s} after {@code from}, walking the polyline up to {@code to}. */
    private static double[] pointAt(final List<double[]> pts, final int from, final int to, final boolean closed, double s) {
        final int n = pts.size();
        int i = from;
        int guard = 0;
        while (guard++ <= n) {
            final int j = next(i, n);
            final double[] a = pts.get(i);
            final double[] b = pts.get(j);
            final double d = dist(a, b);
            // Stopping at `to` keeps floating-point overshoot from carrying a point past the arc's
            // end anchor; t is clamped to 1 there.
            if (s <= d || j == to) {
                final double t = d == 0 ? 0 : Math.min(1, s / d);
                return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
            }
            s -= d;
            i = j;
        }
        return pts.get(to);
    }

    /**
     * Points that floor to the same block are merged, keeping the first in outline order.
     */
    private static List<Point> dedupe(final List<double[]> pts) {
        final Set<Point> seen = new LinkedHashSet<>();
        for (final double[] p : pts) {
            seen.add(new Point((int) Math.floor(p[0]), (int) Math.floor(p[1])));
        }
        return new ArrayList<>(seen);
    }
}
