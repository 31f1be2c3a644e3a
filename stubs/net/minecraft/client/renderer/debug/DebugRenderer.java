package net.minecraft.client.renderer.debug;

import dev.meldario.xaeroshapes.mixin.DebugRendererMixin;

import net.fabricmc.loader.impl.launch.knot.KnotMixins;
import net.minecraft.client.renderer.culling.Frustum;

/**
 * Stand-in for Minecraft's debug renderer. It emits no debug gizmos of its own; it takes in DebugRendererMixin
 * the way the Mixin loader merges it: it extends the mixin and runs its handlers at the end of emitGizmos.
 */
public class DebugRenderer extends DebugRendererMixin {

    public void emitGizmos(Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        KnotMixins.inject(this, "emitGizmos", "TAIL", null, frustum, camX, camY, camZ, partialTick);
    }
}
