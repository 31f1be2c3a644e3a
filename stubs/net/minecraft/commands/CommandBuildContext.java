package net.minecraft.commands;

/** Stand-in for Minecraft's command build context (registry access for argument types); the mod's commands use none. */
public final class CommandBuildContext {
}
