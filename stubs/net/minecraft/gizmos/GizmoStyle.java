package net.minecraft.gizmos;

/** Stand-in for Minecraft's gizmo style: outline colour and width, fill colour (ARGB). */
public record GizmoStyle(int stroke, float strokeWidth, int fill) {

    public static GizmoStyle strokeAndFill(int stroke, float strokeWidth, int fill) {
        return new GizmoStyle(stroke, strokeWidth, fill);
    }
}
