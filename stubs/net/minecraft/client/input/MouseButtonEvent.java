package net.minecraft.client.input;

/** Stand-in for Minecraft's mouse button event: GUI position and GLFW button (0 left, 1 right). */
public record MouseButtonEvent(double x, double y, int button) {
}
