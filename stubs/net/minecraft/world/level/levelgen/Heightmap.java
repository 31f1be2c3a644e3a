package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's heightmap kinds. */
public final class Heightmap {

    private Heightmap() {}

    public enum Types {
        /** Highest block that blocks motion, leaves not counted. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
