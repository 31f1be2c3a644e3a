/*
 * Contract a world map screen fulfils so the shape overlay can read its camera, zoom and size, add
 * widgets, set focus and ask for a rebuild; DrawHereOption and WorldMapBridge check the screen
 * against it before opening the overlay.
 */
package dev.meldario.xaeroshapes.xaero;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

/** Доступ оверлея к экрану мировой карты. */
public interface MapAccess {

    double xws$cameraX();

    double xws$cameraZ();

    double xws$scale();

    int xws$width();

    int xws$height();

    Screen xws$screen();

    <T extends GuiEventListener & Renderable & NarratableEntry> T xws$add(T widget);

    boolean xws$overWidget(double mouseX, double mouseY);

    void xws$setFocus(GuiEventListener focus);

    /** Перестроить дерево виджетов карты. */
    void xws$requestRebuild();
}
