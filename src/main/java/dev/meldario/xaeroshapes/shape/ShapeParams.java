package dev.meldario.xaeroshapes.shape;

/**
 * Everything needed to rebuild a shape from scratch: which shape it is, where it sits on the world and how it's stretched
 * and turned.
 *
 * <p>{@code width}/{@code height} are the bounding box extents in blocks, measured before {@code rotationDeg} is applied.
 */
public record ShapeParams(
        ShapeType type,
        int centerX,
        int centerZ,
        double width,
        double height,
        double rotationDeg,
        DensityMode densityMode,
        int count,
        double spacing
) {

    /**
     * Selects which of count or spacing the sampler reads; the other value is kept but ignored.
     */
    public enum DensityMode {
        /** Total waypoint count, distributed along the outline by arc length. */
        COUNT,
        /** Approximate block gap between consecutive waypoints. */
        SPACING
    }

    /**
     * The with-methods each return a copy with one group of fields replaced; the record itself
     * never changes.
     */
    public ShapeParams withType(final ShapeType t) {
        return new ShapeParams(t, this.centerX, this.centerZ, this.width, this.height, this.rotationDeg, this.densityMode, this.count, this.spacing);
    }

    public ShapeParams withCenter(final int x, final int z) {
        return new ShapeParams(this.type, x, z, this.width, this.height, this.rotationDeg, this.densityMode, this.count, this.spacing);
    }

    public ShapeParams withSize(final double w, final double h) {
        return new ShapeParams(this.type, this.centerX, this.centerZ, w, h, this.rotationDeg, this.densityMode, this.count, this.spacing);
    }

    public ShapeParams withRotation(final double deg) {
        return new ShapeParams(this.type, this.centerX, this.centerZ, this.width, this.height, deg, this.densityMode, this.count, this.spacing);
    }

    /**
     * Count and spacing are replaced together with the mode, so switching modes keeps both values.
     */
    public ShapeParams withDensity(final DensityMode mode, final int count, final double spacing) {
        return new ShapeParams(this.type, this.centerX, this.centerZ, this.width, this.height, this.rotationDeg, mode, count, spacing);
    }
}
