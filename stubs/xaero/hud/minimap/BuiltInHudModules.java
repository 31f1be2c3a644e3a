package xaero.hud.minimap;

/** Stand-in for Xaero's built-in HUD module ids. */
public final class BuiltInHudModules {

    public static final String MINIMAP = "minimap";

    private BuiltInHudModules() {}
}
