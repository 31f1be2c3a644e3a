package xaero.map.gui;

import java.util.ArrayList;

import xaero.map.gui.dropdown.rightclick.RightClickOption;

/** Stand-in for World Map's right-clickable element: what offers options in a right-click menu. */
public interface IRightClickableElement {

    ArrayList<RightClickOption> getRightClickOptions();
}
