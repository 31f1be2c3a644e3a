package net.minecraft.client.multiplayer;

import net.minecraft.world.level.levelgen.Heightmap;

/** Stand-in for Minecraft's client world: flat ground, its top block at y 64, from min y -64 up. */
public class ClientLevel {

    public static final int GROUND_Y = 64;

    private final String name;

    public ClientLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The first free y above the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type and column are ignored here, so every column is ground height; Minecraft reads
        // the chunk's heightmap.
        return GROUND_Y + 1;
    }

    public int getMinY() {
        return -64;
    }
}
