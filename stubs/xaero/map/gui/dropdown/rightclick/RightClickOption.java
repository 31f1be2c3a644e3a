package xaero.map.gui.dropdown.rightclick;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import xaero.map.gui.IRightClickableElement;

/** Stand-in for World Map's right-click menu entry: a translated label, its place in the menu, an action. */
public abstract class RightClickOption {

    protected final String name;
    protected final int index;
    protected final IRightClickableElement target;

    protected RightClickOption(String name, int index, IRightClickableElement target) {
        this.name = name;
        this.index = index;
        this.target = target;
    }

    public String getDisplayName() {
        return Component.translatable(name).getString();
    }

    public abstract void onAction(Screen screen);
}
