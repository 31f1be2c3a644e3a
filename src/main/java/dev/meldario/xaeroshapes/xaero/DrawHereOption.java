/*
 * Right-click menu entry for the Xaero World Map that opens the shape overlay at the clicked map
 * position. The position is read through clickPos only when the action fires, and nothing opens
 * unless the screen implements MapAccess.
 */
package dev.meldario.xaeroshapes.xaero;

import dev.meldario.xaeroshapes.gui.MapOverlay;

import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/** Пункт правого клика по карте Xaero World Map: «Нарисовать здесь». */
public class DrawHereOption extends RightClickOption {

    private final Supplier<int[]> clickPos;

    public DrawHereOption(int index, IRightClickableElement target, Supplier<int[]> clickPos) {
        super("xws.map.draw_here", index, target);
        this.clickPos = clickPos;
    }

    @Override
    public void onAction(Screen screen) {
        int[] pos = clickPos.get();
        if (screen instanceof MapAccess map) {
            MapOverlay.open(map, pos[0], pos[1]);
        }
    }
}
