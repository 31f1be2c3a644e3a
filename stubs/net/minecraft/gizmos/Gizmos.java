package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's gizmo collector: keeps the cuboids emitted during the current frame. */
public final class Gizmos {

    /** One block outline, grown by inflate on each side. */
    public record Cuboid(BlockPos pos, float inflate, GizmoStyle style) {}

    private static final List<Cuboid> frame = new ArrayList<>();

    private Gizmos() {}

    public static void cuboid(BlockPos pos, float inflate, GizmoStyle style) {
        frame.add(new Cuboid(pos, inflate, style));
    }

    /** Called by the client when a frame starts. */
    public static void beginFrame() {
        frame.clear();
    }

    /** The cuboids of the frame drawn last. */
    public static List<Cuboid> frame() {
        return List.copyOf(frame);
    }
}
