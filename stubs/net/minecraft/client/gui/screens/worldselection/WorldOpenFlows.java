package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

/** Stand-in for Minecraft's world opening: any non-blank name opens a flat stand-in world of that name. */
public class WorldOpenFlows {

    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onCancel) {
        if (levelId == null || levelId.isBlank()) {
            onCancel.run();
            return;
        }
        minecraft.openLevel(levelId);
    }
}
