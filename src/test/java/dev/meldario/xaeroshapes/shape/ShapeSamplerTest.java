/*
 * Checks ShapeSampler across every shape type. Each outline's anchor points survive sampling, the
 * point count is capped at MAX_POINTS in both density modes, and spacing mode spreads points
 * evenly over the perimeter. Closed and open outlines count their gaps differently.
 */
package dev.meldario.xaeroshapes.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeroshapes.shape.ShapeParams.DensityMode;
import dev.meldario.xaeroshapes.shape.ShapeSampler.Point;
import dev.meldario.xaeroshapes.shape.ShapeSampler.Result;

import org.junit.jupiter.api.Test;

class ShapeSamplerTest {

    @Test
    void everyAnchorKeptAndCountRaisedToAnchorCount() {
        for (ShapeType t : ShapeType.values()) {
            // Asking for only 3 points tests that the sampler raises the count to the anchor count
            // when that is larger.
            ShapeParams p = new ShapeParams(t, 17, -40, 300, 240, 30, DensityMode.COUNT, 3, 5);
            ShapeType.Outline o = t.outline();
            Result r = ShapeSampler.sample(p);
            assertEquals(Math.max(3, o.anchors().size()), r.points().size(), t.name());
            double rad = Math.toRadians(30);
            for (int i : o.anchors()) {
                // Same transform as the sampler: scale, rotate, move to the centre of the block.
                double x = o.points().get(i)[0] * 150;
                double y = o.points().get(i)[1] * 120;
                Point anchor = new Point(
                        (int) Math.floor(17 + 0.5 + (x * Math.cos(rad) - y * Math.sin(rad))),
                        (int) Math.floor(-40 + 0.5 + (x * Math.sin(rad) + y * Math.cos(rad))));
                assertTrue(r.points().contains(anchor), t + " lost anchor " + i + " at " + anchor);
            }
        }
    }

    @Test
    void countIsCappedAtMaxPoints() {
        // A circle 100,000 blocks across at spacing 0.5 would need about 628,000 points, so the
        // result stops at the cap.
        ShapeParams huge = new ShapeParams(ShapeType.CIRCLE, 0, 0, 100_000, 100_000, 0, DensityMode.SPACING, 0, 0.5);
        assertEquals(ShapeSampler.MAX_POINTS, ShapeSampler.sample(huge).points().size());
        // The same cap must hold when a large count is asked for directly.
        ShapeParams many = huge.withDensity(DensityMode.COUNT, 100_000, 0.5);
        assertEquals(ShapeSampler.MAX_POINTS, ShapeSampler.sample(many).points().size());
    }

    @Test
    void spacingGivesPerimeterOverSpacingPoints() {
        // Closed: as many gaps as points.
        Result circle = ShapeSampler.sample(new ShapeParams(ShapeType.CIRCLE, 5, 5, 400, 400, 0, DensityMode.SPACING, 3, 10));
        // A diameter of 400 gives a circumference of about 1256.6, so spacing 10 yields
        // round(125.66) = 126 points.
        assertEquals(Math.PI * 400, circle.perimeter(), 1.0);
        int n = circle.points().size();
        assertEquals(Math.round(circle.perimeter() / 10), n);
        // The reported spacing is the real gap after rounding, 1256.6 / 126 ≈ 9.97, not the
        // requested 10.
        assertEquals(circle.perimeter() / n, circle.spacing(), 1e-9);

        // Open (spiral): both ends get a point, so one gap fewer than points.
        Result spiral = ShapeSampler.sample(new ShapeParams(ShapeType.SPIRAL, 5, 5, 400, 400, 0, DensityMode.SPACING, 3, 10));
        int m = spiral.points().size();
        assertEquals(Math.round(spiral.perimeter() / 10) + 1, m);
        // The divisor is m - 1 gaps, matching the extra end point.
        assertEquals(spiral.perimeter() / (m - 1), spiral.spacing(), 1e-9);
    }
}
