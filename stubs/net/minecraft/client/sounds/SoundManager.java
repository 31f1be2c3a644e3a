package net.minecraft.client.sounds;

/** Stand-in for Minecraft's sound manager: there is no audio device here, so a sound is only counted. */
public class SoundManager {

    private int played;

    public void play(String sound) {
        played++;
    }

    public int played() {
        return played;
    }
}
