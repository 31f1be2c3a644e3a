package net.fabricmc.api;

/** Stand-in for Fabric's client entrypoint type, named under "client" in fabric.mod.json. */
@FunctionalInterface
public interface ClientModInitializer {

    void onInitializeClient();
}
