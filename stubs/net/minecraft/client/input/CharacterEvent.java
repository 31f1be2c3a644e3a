package net.minecraft.client.input;

/** Stand-in for Minecraft's typed-character event. */
public record CharacterEvent(int codepoint, int modifiers) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
