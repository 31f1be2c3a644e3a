package xaero.map;

import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for Xaero's World Map processor: the world the map shows. */
public class MapProcessor {

    private final ClientLevel level;

    public MapProcessor(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }
}
