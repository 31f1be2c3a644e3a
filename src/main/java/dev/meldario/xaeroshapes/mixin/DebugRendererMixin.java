/*
 * Hooks DebugRenderer so that the shape-block highlight is emitted at the end of every emitGizmos
 * call, after the renderer's own gizmos.
 */
package dev.meldario.xaeroshapes.mixin;

import dev.meldario.xaeroshapes.world.BlockHighlighter;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.debug.DebugRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Emits the shape-block highlight in each frame's gizmo pass. */
@Mixin(DebugRenderer.class)
public abstract class DebugRendererMixin {

    @Inject(method = "emitGizmos", at = @At("TAIL"))
    private void xws$emitGizmos(final Frustum frustum, final double camX, final double camY, final double camZ,
                                final float partialTick, final CallbackInfo ci) {
        // Only the camera position is handed on; the frustum and the partial tick are ignored.
        BlockHighlighter.emit(camX, camY, camZ);
    }
}
