package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Stand-in for Minecraft's mouse handler: presses, moves, releases and the wheel, in GUI coordinates, to the screen. */
public class MouseHandler {

    private final Minecraft minecraft;
    private double x = -1;
    private double y = -1;
    private int held = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public void press(double x, double y, int button) {
        moveTo(x, y);
        held = button;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // Always passes doubleClick false; Minecraft detects double clicks.
            screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
        }
    }

    /** Moves the cursor; with a button held the screen gets a drag. */
    public void moveTo(double nx, double ny) {
        double dx = nx - x;
        double dy = ny - y;
        x = nx;
        y = ny;
        Screen screen = minecraft.gui.screen();
        if (held != -1 && screen != null) {
            screen.mouseDragged(new MouseButtonEvent(nx, ny, held), dx, dy);
        }
    }

    public void release(double x, double y, int button) {
        moveTo(x, y);
        held = -1;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(x, y, button));
        }
    }

    /** A press and release in place. */
    public void click(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    public void scroll(double x, double y, double amount) {
        moveTo(x, y);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(x, y, 0, amount);
        }
    }
}
