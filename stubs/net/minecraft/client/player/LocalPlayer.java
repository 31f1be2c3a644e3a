package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's local player: a position, a view rotation and system messages into chat. */
public class LocalPlayer {

    private final double x;
    private final double y;
    private final double z;
    private float xRot;
    private float yRot;

    public LocalPlayer(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double getX() {
        return x;
    }

    public double getEyeY() {
        // This is always the standing eye height of 1.62, while Minecraft's player lowers it when
        // crouching or swimming.
        return y + 1.62;
    }

    public double getZ() {
        return z;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.hud.getChat().addMessage(message);
    }
}
