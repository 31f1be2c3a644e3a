/*
 * Wires a shape overlay into the world-map screen and exposes that screen's camera, size and
 * widget state to the overlay through the MapAccess getters. At the end of init it can add a
 * toggle button and then builds the overlay. It also appends a "draw here" entry to the
 * right-click menu. Rendering, ticks and closing are forwarded to the overlay after the map's own
 * work. Mouse, key and character input go to the overlay first, and the map sees them only when
 * the overlay does not claim them.
 */
package dev.meldario.xaeroshapes.mixin.worldmap;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.gui.MapOverlay;
import dev.meldario.xaeroshapes.xaero.DrawHereOption;
import dev.meldario.xaeroshapes.xaero.MapAccess;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.map.gui.GuiMap;
import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * Mixes the shape overlay into the fullscreen world map.
 */
@Mixin(GuiMap.class)
public abstract class GuiMapMixin extends Screen implements MapAccess {

    /**
     * These shadowed fields are the map screen's own private state, so the MapAccess getters below
     * always return current values rather than copies made at init.
     */
    @Shadow private double cameraX;
    @Shadow private double cameraZ;
    @Shadow private double scale;
    @Shadow private int rightClickX;
    @Shadow private int rightClickZ;
    @Shadow public boolean shouldReinit;

    @Shadow public abstract <T extends GuiEventListener & Renderable & NarratableEntry> T addButton(final T button);

    protected GuiMapMixin(final Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void xws$onInit(final CallbackInfo ci) {
        if (XaeroWaypointShapes.config.showMapButton) {
            // The 20 by 20 button sits flush with the right edge, 200 pixels above the bottom; on
            // an 854 by 480 screen its corner is at (834, 280).
            final Button button = Button.builder(Component.literal("♥"), b -> MapOverlay.toggle(this))
                    .bounds(this.width - 20, this.height - 200, 20, 20)
                    .build();
            button.setTooltip(Tooltip.create(Component.translatable("xws.map.button.tooltip")));
            this.addButton(button);
        }
        // Runs on every init call, after the optional toggle button has been added.
        MapOverlay.build(this);
    }

    /** Adds a "draw here" entry to the map's right-click menu. */
    @Inject(method = "getRightClickOptions", at = @At("RETURN"))
    private void xws$addDrawHere(final CallbackInfoReturnable<ArrayList<RightClickOption>> cir) {
        // The null check leaves the menu untouched when the map produced no option list.
        final ArrayList<RightClickOption> options = cir.getReturnValue();
        if (options != null) {
            // The option's index is the list's size before the add, which is the slot it then
            // fills. The casts through Object let the mixin instance pass as the map screen's
            // right-click element. The supplier reads the right-click coordinates only when it is
            // called, so it gets the values current at that moment.
            options.add(new DrawHereOption(options.size(), (IRightClickableElement) (Object) this,
                    () -> new int[] {this.rightClickX, this.rightClickZ}));
        }
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void xws$render(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick,
                            final CallbackInfo ci) {
        MapOverlay.render(g, mouseX, mouseY, this);
    }

    /**
     * Every input hook runs at the head of the map's handler. Setting a return value cancels the
     * map's own handling and reports the event as consumed; otherwise the map handles it normally.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void xws$mouseClicked(final MouseButtonEvent event, final boolean doubleClick,
                                  final CallbackInfoReturnable<Boolean> cir) {
        if (MapOverlay.mouseClicked(event, this)) cir.setReturnValue(true);
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void xws$mouseReleased(final MouseButtonEvent event, final CallbackInfoReturnable<Boolean> cir) {
        if (MapOverlay.mouseReleased(event)) cir.setReturnValue(true);
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void xws$mouseScrolled(final double x, final double y, final double dx, final double dy,
                                   final CallbackInfoReturnable<Boolean> cir) {
        // Only the vertical scroll amount is passed on; the horizontal one is dropped.
        if (MapOverlay.mouseScrolled(x, y, dy)) cir.setReturnValue(true);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void xws$keyPressed(final KeyEvent event, final CallbackInfoReturnable<Boolean> cir) {
        if (MapOverlay.keyPressed(event, this)) cir.setReturnValue(true);
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void xws$charTyped(final CharacterEvent event, final CallbackInfoReturnable<Boolean> cir) {
        if (MapOverlay.charTyped(event)) cir.setReturnValue(true);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void xws$tick(final CallbackInfo ci) {
        MapOverlay.tick();
    }

    @Inject(method = "removed", at = @At("TAIL"))
    private void xws$removed(final CallbackInfo ci) {
        // Runs after the map's own removal logic, so the overlay is told of the close last.
        MapOverlay.onMapClosed();
    }

    // --- MapAccess ---------------------------------------------------------

    @Override
    public double xws$cameraX() {
        return this.cameraX;
    }

    @Override
    public double xws$cameraZ() {
        return this.cameraZ;
    }

    @Override
    public double xws$scale() {
        return this.scale;
    }

    @Override
    public int xws$width() {
        return this.width;
    }

    @Override
    public int xws$height() {
        return this.height;
    }

    @Override
    public Screen xws$screen() {
        return this;
    }

    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T xws$add(final T widget) {
        return this.addButton(widget);
    }

    @Override
    public boolean xws$overWidget(final double x, final double y) {
        // Returns true on the first child under the point. With no children it returns false.
        for (final GuiEventListener child : this.children()) {
            if (child.isMouseOver(x, y)) return true;
        }
        return false;
    }

    @Override
    public void xws$setFocus(final GuiEventListener listener) {
        this.setFocused(listener);
    }

    @Override
    public void xws$requestRebuild() {
        // Only sets the map's reinit flag and does not rebuild here.
        this.shouldReinit = true;
    }
}
