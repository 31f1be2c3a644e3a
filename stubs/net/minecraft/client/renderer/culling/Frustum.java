package net.minecraft.client.renderer.culling;

/** Stand-in for Minecraft's view frustum; there is no 3D view here, so nothing is culled. */
public class Frustum {
}
