package xaero.map.gui;

import dev.meldario.xaeroshapes.mixin.worldmap.GuiMapMixin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.KnotMixins;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.MinimapWorld;
import xaero.map.MapProcessor;
import xaero.map.gui.dropdown.rightclick.RightClickOption;
import xaero.map.mods.SupportMods;

/**
 * Stand-in for World Map's fullscreen map: a plain top-down map of the flat stand-in world with the minimap's
 * waypoints. It takes in GuiMapMixin the way the Mixin loader merges it: it extends the mixin, keeps its view in
 * the mixin's @Shadow fields and runs the mixin's @Inject handlers around its own methods. A left drag pans, the
 * wheel zooms, a right click opens the menu of options for the block under the cursor.
 */
public class GuiMap extends GuiMapMixin implements IRightClickableElement {

    private final Screen parent;
    private ArrayList<RightClickOption> menu;
    private int menuX;
    private int menuY;
    private boolean panning;
    private List<Waypoint> waypoints = List.of();
    private int seenRefreshes = -1;

    /**
     * The escape and mapProcessor arguments are ignored in this stub, unlike World Map's own
     * screen, which keeps the map processor to read the map data it draws.
     */
    public GuiMap(Screen parent, Screen escape, MapProcessor mapProcessor, LocalPlayer player) {
        super(Component.literal("World Map"));
        this.parent = parent;
        shadow("scale", 2.0);
        if (player != null) {
            shadow("cameraX", player.getX());
            shadow("cameraZ", player.getZ());
        }
    }

    /** Writes one of the mixin's @Shadow fields, which stand for this screen's own. */
    private void shadow(String name, Object value) {
        try {
            Field field = GuiMapMixin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private double blockX(double mouseX) {
        return xws$cameraX() + (mouseX - width / 2.0) * Minecraft.getInstance().getWindow().getGuiScale() / xws$scale();
    }

    private double blockZ(double mouseY) {
        return xws$cameraZ() + (mouseY - height / 2.0) * Minecraft.getInstance().getWindow().getGuiScale() / xws$scale();
    }

    @Override
    protected void init() {
        menu = null;
        KnotMixins.inject(this, "init", "TAIL", null);
    }

    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addButton(T button) {
        return addRenderableWidget(button);
    }

    @Override
    public ArrayList<RightClickOption> getRightClickOptions() {
        ArrayList<RightClickOption> options = new ArrayList<>();
        options.add(new RightClickOption("Centre the map here", 0, this) {
            @Override
            public void onAction(Screen screen) {
                shadow("cameraX", blockX(menuX));
                shadow("cameraZ", blockZ(menuY));
            }
        });
        return KnotMixins.inject(this, "getRightClickOptions", "RETURN", options).getReturnValue();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The whole screen gets one flat colour in place of terrain, unlike World Map, which draws
        // the explored world from its saved map regions.
        g.fill(0, 0, width, height, 0xFF4F7A32);
        double pixels = xws$scale() / Minecraft.getInstance().getWindow().getGuiScale();
        MinimapWorld world = SupportMods.xaeroMinimap == null ? null : SupportMods.xaeroMinimap.getMapWaypointWorld();
        if (world != null && SupportMods.xaeroMinimap.refreshes() != seenRefreshes) {
            seenRefreshes = SupportMods.xaeroMinimap.refreshes();
            List<Waypoint> all = new ArrayList<>();
            for (WaypointSet set : world.getIterableWaypointSets()) {
                set.getWaypoints().forEach(all::add);
            }
            waypoints = all;
        }
        for (Waypoint wp : waypoints) {
            int x = (int) (width / 2.0 + (wp.getX() + 0.5 - xws$cameraX()) * pixels);
            int y = (int) (height / 2.0 + (wp.getZ() + 0.5 - xws$cameraZ()) * pixels);
            g.fill(x - 2, y - 2, x + 2, y + 2, 0xFF000000 | wp.getWaypointColor().getHex());
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            int x = (int) (width / 2.0 + (player.getX() - xws$cameraX()) * pixels);
            int y = (int) (height / 2.0 + (player.getZ() - xws$cameraZ()) * pixels);
            g.fill(x - 2, y - 2, x + 3, y + 3, 0xFFFFFFFF);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                g.fill(menuX, menuY + i * 12, menuX + 150, menuY + i * 12 + 12, 0xF0202020);
                g.text(font, menu.get(i).getDisplayName(), menuX + 3, menuY + i * 12 + 2, 0xFFFFFFFF);
            }
        }
        KnotMixins.inject(this, "extractRenderState", "TAIL", null, g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        CallbackInfoReturnable<Boolean> cir = KnotMixins.inject(this, "mouseClicked", "HEAD", null, event, doubleClick);
        if (cir.isCancelled()) {
            return cir.getReturnValue();
        }
        if (menu != null) {
            List<RightClickOption> open = menu;
            menu = null;
            int row = (int) Math.floor((event.y() - menuY) / 12);
            if (event.button() == 0 && event.x() >= menuX && event.x() < menuX + 150 && row >= 0 && row < open.size()) {
                open.get(row).onAction(this);
            }
            return true;
        }
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (event.button() == 1) {
            shadow("rightClickX", (int) Math.floor(blockX(event.x())));
            shadow("rightClickZ", (int) Math.floor(blockZ(event.y())));
            menuX = (int) event.x();
            menuY = (int) event.y();
            menu = getRightClickOptions();
        } else {
            panning = event.button() == 0;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        CallbackInfoReturnable<Boolean> cir = KnotMixins.inject(this, "mouseReleased", "HEAD", null, event);
        if (cir.isCancelled()) {
            return cir.getReturnValue();
        }
        panning = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!panning) {
            return super.mouseDragged(event, dx, dy);
        }
        double blocksPerPixel = Minecraft.getInstance().getWindow().getGuiScale() / xws$scale();
        shadow("cameraX", xws$cameraX() - dx * blocksPerPixel);
        shadow("cameraZ", xws$cameraZ() - dy * blocksPerPixel);
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        CallbackInfoReturnable<Boolean> cir = KnotMixins.inject(this, "mouseScrolled", "HEAD", null, x, y, dx, dy);
        if (cir.isCancelled()) {
            return cir.getReturnValue();
        }
        shadow("scale", Math.max(0.125, Math.min(16, xws$scale() * (dy > 0 ? 1.25 : 0.8))));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        CallbackInfoReturnable<Boolean> cir = KnotMixins.inject(this, "keyPressed", "HEAD", null, event);
        return cir.isCancelled() ? cir.getReturnValue() : super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        CallbackInfoReturnable<Boolean> cir = KnotMixins.inject(this, "charTyped", "HEAD", null, event);
        return cir.isCancelled() ? cir.getReturnValue() : super.charTyped(event);
    }

    @Override
    public void tick() {
        if (shouldReinit) {
            shouldReinit = false;
            rebuildWidgets();
        }
        KnotMixins.inject(this, "tick", "TAIL", null);
    }

    @Override
    public void removed() {
        KnotMixins.inject(this, "removed", "TAIL", null);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
