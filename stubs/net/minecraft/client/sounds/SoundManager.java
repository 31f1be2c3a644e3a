package net.minecraft.client.sounds;

/** Stand-in for Minecraft's sound manager: there is no audio device here, so sounds are not played. */
public class SoundManager {

    public void play(String sound) {
    }
}
