/*
 * Builds the shape-drawing screen: every control writes into one ShapeDraft, the preview plots
 * that draft's sampled points, and Draw places them as waypoints in the minimap world chosen by
 * WaypointBridge.targetWorld(fromMap). init computes the layout, then buildWidgets clears and
 * rebuilds every control for the current mode; mode flips, pastes, removals and clears rebuild the
 * same way. List mode turns each stored ShapeRecord for the world into a ListRow, whose Remove
 * button the screen draws and scrolls by hand. The draft's config is saved in onClose, which
 * Escape, Done and a successful Draw all reach.
 */
package dev.meldario.xaeroshapes.gui;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeParams;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.shape.ShapeType;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * The draw-a-shape screen. Every control mutates a {@link ShapeDraft} and the
 * preview shows its sampled points, which {@code Draw} then places.
 *
 * <p>Two modes live behind one screen:
 * <ul>
 *   <li><b>Draft</b>: pick type, size, aspect-lock, rotation, density, color, name &amp;
 *       symbol and center (typed, taken from the player, or copied/pasted as a share
 *       code), then {@code Draw}.</li>
 *   <li><b>Manage</b>: the scrollable list of shapes already in this world, each with a
 *       {@code Remove} button that deletes its waypoints.</li>
 * </ul>
 * The {@code List (n)} button flips between them.
 */
public class ShapesScreen extends Screen {

    // Card palette (ARGB).
    private static final int COL_BG = 0xD0101318;
    private static final int COL_TITLE = 0xFFFFFFFF;
    private static final int COL_GRAY = 0xFFA0A8B0;
    private static final int COL_GREEN = 0xFF6FCF7C;
    private static final int COL_RED = 0xFFE07070;
    /**
     * Type cards per grid row; init uses it for the grid's pixel width and buildMainWidgets uses
     * it to split the card index into column and row.
     */
    private static final int GRID_COLS = 4;

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * True only when built through atMapPoint; every world lookup passes it to
     * WaypointBridge.targetWorld.
     */
    private final boolean fromMap;
    /**
     * Single source of truth for the form; rebuilt widgets read their initial values back from it.
     */
    private final ShapeDraft draft;

    private boolean listMode;
    /**
     * Stays null until the first action reports something; drawn centered just above the bottom
     * row.
     */
    private Component status;
    private int statusColor = COL_GREEN;
    /**
     * Armed to 60 by the first Clear click, counted down in tick and zeroed on every rebuild.
     */
    private int confirmClearTicks;          // ticks left to confirm "Clear all"
    /**
     * Clamped by applyListScroll and reset to 0 when the mode flips.
     */
    private double listScroll;              // list-mode vertical scroll, in pixels
    /**
     * Set while code writes into the size boxes, because EditBox.setValue fires the responder and
     * would otherwise feed the formatted text back into the draft.
     */
    private boolean syncing;               // guards width/height <-> lock mirroring

    // Widgets the logic needs to mutate directly.
    private EditBox widthBox;
    private EditBox heightBox;
    private ValueSlider densitySlider;
    private EditBox nameBox;
    private EditBox symbolBox;
    private EditBox centerXBox;
    private EditBox centerZBox;
    private Button clearAllButton;

    /**
     * Filled only in list mode and cleared on every rebuild, so it always matches the rows
     * currently built.
     */
    private final List<ListRow> rows = new ArrayList<>();

    // Layout (recomputed in init).
    private int gridX, gridY;
    private int previewX, previewY, previewSize;
    private int panelX, panelW;
    private int listTop, listBottom;

    /**
     * Private; callers pick atPlayer or atMapPoint, which differ in the center they start from and
     * in fromMap.
     */
    private ShapesScreen(Screen parent, boolean fromMap, int centerX, int centerZ) {
        super(Component.translatable("xws.screen.title"));
        this.parent = parent;
        this.fromMap = fromMap;
        this.draft = ShapeDraft.fromConfig(centerX, centerZ);
    }

    /**
     * Falls back to center 0,0 when there is no player yet.
     */
    public static ShapesScreen atPlayer(Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        int x = 0, z = 0;
        if (mc.player != null) {
            x = mc.player.blockPosition().getX();
            z = mc.player.blockPosition().getZ();
        }
        return new ShapesScreen(parent, false, x, z);
    }

    public static ShapesScreen atMapPoint(Screen mapScreen, int x, int z) {
        return new ShapesScreen(mapScreen, true, x, z);
    }

    @Override
    protected void init() {
        gridY = 34;
        // Preview square is clamped to 110..200 px; at height 240 it gets 240-34-76 = 130, at
        // height 480 the 370 left over is capped to 200.
        previewSize = Math.max(110, Math.min(200, height - gridY - 76));
        int gridW = GRID_COLS * ShapeCell.SIZE;
        // Panel width is what remains after grid, preview and margins, clamped to 150..260.
        panelW = Math.max(150, Math.min(260, width - gridW - previewSize - 20 - 16));
        int total = gridW + 10 + previewSize + 10 + panelW;
        // Centers grid, preview and panel as one row; the floor of 8 keeps the row at the left
        // margin when the window is too narrow to center it.
        gridX = Math.max(8, (width - total) / 2);
        previewX = gridX + gridW + 10;
        previewY = gridY;
        panelX = previewX + previewSize + 10;
        listTop = gridY;
        // Leaves 32 px at the bottom for the button row drawn at height-26.
        listBottom = height - 32;
        buildWidgets();
    }

    /** (Re)build every widget for the current {@link #listMode}; rerun on mode flip. */
    private void buildWidgets() {
        clearWidgets();
        rows.clear();
        confirmClearTicks = 0; // the rebuilt "Clear all" button is not armed
        if (listMode) {
            buildListWidgets();
        } else {
            buildMainWidgets();
        }
    }

    private void buildMainWidgets() {
        // Type grid.
        int i = 0;
        for (ShapeType t : ShapeType.values()) {
            // Cards fill row by row: with 4 columns, the sixth type (i = 5) lands in column 1 of
            // row 1.
            int cx = gridX + (i % GRID_COLS) * ShapeCell.SIZE;
            int cy = gridY + (i / GRID_COLS) * ShapeCell.SIZE;
            addRenderableWidget(new ShapeCell(cx, cy, t, () -> draft.type, this::selectType));
            i++;
        }

        int x = panelX;
        int w = panelW;
        int y = gridY;
        int row = 22;
        int small = 20;

        // Width / (ratio) / height.
        int sizeW = (w - small - 4 - 24) / 2;
        widthBox = new EditBox(font, x + 12, y, sizeW, 20, Component.translatable("xws.screen.width_short"));
        widthBox.setMaxLength(9);
        widthBox.setValue(ShapeDraft.fmt(draft.width));
        // Unparseable text is ignored, so the draft keeps its last valid width while the box shows
        // whatever was typed.
        widthBox.setResponder(s -> {
            if (syncing) {
                return;
            }
            Double v = ShapeDraft.parseSize(s);
            if (v != null) {
                draft.setWidth(v);
                // With the lock on, the height box is refreshed from draft.height (which setWidth
                // may have changed) under the syncing guard so its own responder does not call
                // setHeight.
                if (draft.lockAspect) {
                    syncing = true;
                    heightBox.setValue(ShapeDraft.fmt(draft.height));
                    syncing = false;
                }
            }
        });
        widthBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.width.tooltip")));
        addRenderableWidget(widthBox);

        heightBox = new EditBox(font, x + 12 + sizeW + 12, y, sizeW, 20, Component.translatable("xws.screen.height_short"));
        heightBox.setMaxLength(9);
        heightBox.setValue(ShapeDraft.fmt(draft.height));
        heightBox.setResponder(s -> {
            if (syncing) {
                return;
            }
            Double v = ShapeDraft.parseSize(s);
            if (v != null) {
                draft.setHeight(v);
            }
        });
        // While locked, only the width box is editable; syncSizeBoxes re-enables this box when the
        // lock is released.
        heightBox.active = !draft.lockAspect;
        heightBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.height.tooltip")));
        addRenderableWidget(heightBox);

        // Toggling updates the draft, relabels the button and its tooltip, then refreshes both
        // size boxes and the height box's active state.
        Button lock = Button.builder(Component.literal(draft.lockAspect ? "=" : "≠"), b -> {
            draft.setLockAspect(!draft.lockAspect);
            b.setMessage(Component.literal(draft.lockAspect ? "=" : "≠"));
            b.setTooltip(Tooltip.create(Component.translatable(draft.lockAspect ? "xws.screen.lock.on" : "xws.screen.lock.off")));
            syncSizeBoxes();
        }).bounds(x + w - small, y, small, 20).build();
        lock.setTooltip(Tooltip.create(Component.translatable(draft.lockAspect ? "xws.screen.lock.on" : "xws.screen.lock.off")));
        addRenderableWidget(lock);
        y += row;

        // Rotation.
        addRenderableWidget(new ValueSlider(x, y, w, 20, 0, 359, draft.rotation,
                v -> Component.translatable("xws.screen.rotation", v), draft::setRotation));
        y += row;

        // Density slider with a count<->spacing toggle beside it.
        densitySlider = new ValueSlider(x, y, w - small - 2, 20,
                draft.densityMin(), draft.densityMax(), draft.densityValue(),
                this::densityLabel, draft::setDensityValue);
        addRenderableWidget(densitySlider);
        Button mode = Button.builder(densityModeLabel(), b -> {
            draft.toggleDensityMode();
            b.setMessage(densityModeLabel());
            b.setTooltip(Tooltip.create(densityModeTooltip()));
            densitySlider.setRange(draft.densityMin(), draft.densityMax(), draft.densityValue());
        }).bounds(x + w - small, y, small, 20).build();
        mode.setTooltip(Tooltip.create(densityModeTooltip()));
        addRenderableWidget(mode);
        y += row;

        // Color: -1 (rainbow) followed by every waypoint color.
        List<Integer> colors = new ArrayList<>();
        colors.add(WaypointBridge.RAINBOW);
        for (int c = 0; c < WaypointColor.values().length; c++) {
            colors.add(c);
        }
        // The label of each value comes from MapOverlay.colorLabel, and the chosen value is
        // written to the draft directly.
        addRenderableWidget(CycleButton.builder(MapOverlay::colorLabel, draft.colorIndex)
                .withValues(colors)
                .create(x, y, w, 20, Component.translatable("xws.screen.color"),
                        (button, value) -> draft.colorIndex = value));
        y += row;

        // Name + symbol.
        int symW = 36;
        // The name box fills the row except for the 36-px symbol box and a 2-px gap.
        nameBox = new EditBox(font, x, y, w - symW - 2, 20, Component.translatable("xws.screen.name"));
        nameBox.setMaxLength(32);
        nameBox.setValue(draft.name);
        nameBox.setResponder(draft::setName);
        nameBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.name.tooltip")));
        addRenderableWidget(nameBox);
        symbolBox = new EditBox(font, x + w - symW, y, symW, 20, Component.translatable("xws.screen.symbol"));
        symbolBox.setMaxLength(3);
        symbolBox.setValue(draft.symbol);
        symbolBox.setResponder(s -> draft.symbol = s);
        symbolBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.symbol.tooltip")));
        addRenderableWidget(symbolBox);
        y += row;

        // Center X / Z + @ (player) + copy + paste + highlight toggle.
        int coordW = (w - small * 4 - 10) / 2;
        centerXBox = new EditBox(font, x, y, coordW, 20, Component.translatable("xws.screen.center_x"));
        centerXBox.setMaxLength(9);
        centerXBox.setValue(Integer.toString(draft.centerX));
        // Each coordinate box changes only its own axis and passes the draft's current value for
        // the other one.
        centerXBox.setResponder(s -> {
            Integer v = ShapeDraft.parseInt(s);
            if (v != null) {
                draft.setCenter(v, draft.centerZ);
            }
        });
        centerXBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.center_x.tooltip")));
        addRenderableWidget(centerXBox);

        centerZBox = new EditBox(font, x + coordW + 2, y, coordW, 20, Component.translatable("xws.screen.center_z"));
        centerZBox.setMaxLength(9);
        centerZBox.setValue(Integer.toString(draft.centerZ));
        centerZBox.setResponder(s -> {
            Integer v = ShapeDraft.parseInt(s);
            if (v != null) {
                draft.setCenter(draft.centerX, v);
            }
        });
        centerZBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.center_z.tooltip")));
        addRenderableWidget(centerZBox);

        // After moving the draft's center to the player, the boxes are rewritten; their responders
        // fire and set the same values again.
        Button toPlayer = Button.builder(Component.literal("@"), b -> {
            draft.centerAtPlayer();
            centerXBox.setValue(Integer.toString(draft.centerX));
            centerZBox.setValue(Integer.toString(draft.centerZ));
        }).bounds(x + 2 * coordW + 4, y, small, 20).build();
        toPlayer.setTooltip(Tooltip.create(Component.translatable("xws.screen.center_player")));
        addRenderableWidget(toPlayer);

        // The encoded draft goes to the system clipboard and is also echoed in the status line.
        Button copy = Button.builder(Component.literal("⧉"), b -> {
            String code = ShareCode.encode(draft);
            Minecraft.getInstance().keyboardHandler.setClipboard(code);
            setStatus(Component.translatable("xws.screen.copied", code), COL_GREEN);
        }).bounds(x + 2 * coordW + 6 + small, y, small, 20).build();
        copy.setTooltip(Tooltip.create(Component.translatable("xws.screen.copy.tooltip")));
        addRenderableWidget(copy);

        // On a successful apply every widget is rebuilt so all fields show the pasted draft; on
        // failure only the red status is shown.
        Button paste = Button.builder(Component.literal("⇩"), b -> {
            if (ShareCode.apply(Minecraft.getInstance().keyboardHandler.getClipboard(), draft)) {
                setStatus(Component.translatable("xws.screen.pasted", draft.centerX, draft.centerZ), COL_GREEN);
                buildWidgets(); // refresh fields from the pasted draft
            } else {
                setStatus(Component.translatable("xws.screen.paste_failed"), COL_RED);
            }
        }).bounds(x + 2 * coordW + 8 + 2 * small, y, small, 20).build();
        paste.setTooltip(Tooltip.create(Component.translatable("xws.screen.paste.tooltip")));
        addRenderableWidget(paste);

        // Flips a global config flag and saves it at once, unlike the draft, which is saved only
        // in onClose.
        Button highlight = Button.builder(MapOverlay.highlightLabel(), b -> {
            XaeroWaypointShapes.config.highlightBlocks = !XaeroWaypointShapes.config.highlightBlocks;
            XaeroWaypointShapes.config.save();
            b.setMessage(MapOverlay.highlightLabel());
            b.setTooltip(Tooltip.create(MapOverlay.highlightTooltip()));
        }).bounds(x + w - small, y, small, 20).build();
        highlight.setTooltip(Tooltip.create(MapOverlay.highlightTooltip()));
        addRenderableWidget(highlight);

        buildBottomRow();
    }

    private void buildBottomRow() {
        int by = height - 26;
        int gap = 4;
        int drawW = 110;
        int listW = 120;
        int clearW = 100;
        int doneW = 60;
        // Four buttons plus three gaps: 110+120+100+60+12 = 402 px, so at width 854 the row starts
        // at (854-402)/2 = 226.
        int total = drawW + listW + clearW + doneW + gap * 3;
        int bx = Math.max(8, (width - total) / 2);

        // Counted once per rebuild for the List and Clear labels; any removal rebuilds, which
        // refreshes it.
        int shapesHere = shapesHere().size();
        Button draw = Button.builder(Component.translatable("xws.screen.draw"), b -> draw())
                .bounds(bx, by, drawW, 20).build();
        // Draw stays visible in list mode but is disabled there.
        draw.active = !listMode;
        addRenderableWidget(draw);
        bx += drawW + gap;

        // One button both enters and leaves list mode; its label switches between the list and
        // back keys, both given the shape count.
        addRenderableWidget(Button.builder(
                        Component.translatable(listMode ? "xws.screen.back" : "xws.screen.list", shapesHere),
                        b -> {
                            listMode = !listMode;
                            listScroll = 0;
                            buildWidgets();
                        })
                .bounds(bx, by, listW, 20).build());
        bx += listW + gap;

        // Two-step clear: the first click arms a 60-tick window and shows a red confirmation with
        // a fresh count, a second click inside it clears; tick restores the label when the window
        // expires.
        clearAllButton = Button.builder(Component.translatable("xws.screen.clear_all", shapesHere), b -> {
                    if (confirmClearTicks > 0) {
                        confirmClearTicks = 0;
                        clearAll();
                    } else {
                        confirmClearTicks = 60; // ~3s to confirm
                        b.setMessage(Component.translatable("xws.screen.clear_all.confirm", shapesHere().size())
                                .withStyle(ChatFormatting.RED));
                    }
                })
                .bounds(bx, by, clearW, 20).build();
        // Disabled when the world has no stored shapes.
        clearAllButton.active = shapesHere > 0;
        clearAllButton.setTooltip(Tooltip.create(Component.translatable("xws.screen.clear_all.tooltip")));
        addRenderableWidget(clearAllButton);
        bx += clearW + gap;

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(bx, by, doneW, 20).build());
    }

    private void buildListWidgets() {
        // Rows sit 24 px apart with a 20-px body, leaving 4 px between rows; rows wider than 520
        // px are not used.
        int rowH = 24;
        int rowW = Math.min(520, width - 32);
        int rowX = (width - rowW) / 2;
        int y = listTop + 2;
        for (ShapeRecord r : shapesHere()) {
            ListRow row = new ListRow(rowX, y, rowW, rowH - 4, r);
            rows.add(row);
            // Registered without rendering so the screen does not draw the button at its own
            // place; ListRow.render draws it inside the scissored list.
            addWidget(row.remove); // mouse-input only — clicks route to it
            y += rowH;
        }
        // Positions rows and clamps the scroll before the first frame; scroll is already 0 after a
        // mode flip but not after a removal rebuild.
        applyListScroll();
        buildBottomRow();
    }

    /**
     * Keeps name, symbol and size boxes in step with the defaults the draft takes for the new
     * type; the null guard covers calls made before the main widgets exist.
     */
    private void selectType(ShapeType t) {
        draft.selectType(t);
        if (nameBox != null) {
            nameBox.setValue(draft.name);
            symbolBox.setValue(draft.symbol);
        }
        syncSizeBoxes();
    }

    /**
     * Rewrites both size boxes under the syncing guard so their responders do not re-apply the
     * formatted values to the draft.
     */
    private void syncSizeBoxes() {
        if (widthBox == null) {
            return;
        }
        syncing = true;
        widthBox.setValue(ShapeDraft.fmt(draft.width));
        heightBox.setValue(ShapeDraft.fmt(draft.height));
        heightBox.active = !draft.lockAspect;
        syncing = false;
    }

    private Component densityLabel(int v) {
        return Component.translatable(draft.densityMode == ShapeParams.DensityMode.COUNT
                ? "xws.screen.density.count" : "xws.screen.density.spacing", v);
    }

    private Component densityModeLabel() {
        return Component.literal(draft.densityMode == ShapeParams.DensityMode.COUNT ? "#" : "↔");
    }

    private Component densityModeTooltip() {
        return Component.translatable(draft.densityMode == ShapeParams.DensityMode.COUNT
                ? "xws.screen.density.mode.count" : "xws.screen.density.mode.spacing");
    }

    /**
     * Empty when the minimap mod is absent or no target world is available; otherwise the store's
     * records for that world's key.
     */
    private List<ShapeRecord> shapesHere() {
        MinimapWorld world = XaeroWaypointShapes.minimapLoaded ? WaypointBridge.targetWorld(fromMap) : null;
        return world == null ? List.of() : XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(world));
    }

    // ---- Actions ----------------------------------------------------------------

    void draw() {
        if (!XaeroWaypointShapes.minimapLoaded) {
            setStatus(Component.translatable("xws.cmd.no_minimap"), COL_RED);
            return;
        }
        MinimapWorld world = WaypointBridge.targetWorld(fromMap);
        if (world == null) {
            setStatus(Component.translatable("xws.cmd.not_ready"), COL_RED);
            return;
        }
        if (draft.pointCount() < 2) {
            setStatus(Component.translatable("xws.screen.too_few"), COL_RED);
            return;
        }

        // The returned record supplies the name and waypoint count for the confirmation, which
        // goes to chat or the action bar depending on config.
        ShapeRecord record = draft.drawInto(world);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            Component done = Component.translatable("xws.chat.drawn", record.displayName, record.entries.size())
                    .withStyle(ChatFormatting.GREEN);
            if (XaeroWaypointShapes.config.chatMessages) {
                mc.player.sendSystemMessage(done);
            } else {
                mc.gui.hud.setOverlayMessage(done, false);
            }
        }
        onClose();
    }

    /** Remove one shape's waypoints via {@link WaypointBridge#erase} and drop it from the store. */
    void erase(ShapeRecord record) {
        MinimapWorld world = WaypointBridge.targetWorld(fromMap);
        if (world == null) {
            setStatus(Component.translatable("xws.cmd.not_ready"), COL_RED);
            return;
        }
        // The bridge reports how many waypoints it removed; the record leaves the store whatever
        // that count is, and the count appears in the status.
        int removed = WaypointBridge.erase(world, record);
        XaeroWaypointShapes.store.remove(record);
        setStatus(Component.translatable("xws.screen.erased", record.displayName, removed), COL_GREEN);
        buildWidgets(); // refresh the list rows + Clear button count
    }

    /**
     * Erases every shape of the target world, summing removed waypoints for the status; then
     * rebuilds so the list, count labels and Clear state match the emptied store.
     */
    private void clearAll() {
        MinimapWorld world = WaypointBridge.targetWorld(fromMap);
        if (world == null) {
            setStatus(Component.translatable("xws.cmd.not_ready"), COL_RED);
            return;
        }
        int shapes = 0;
        int points = 0;
        for (ShapeRecord r : shapesHere()) {
            points += WaypointBridge.erase(world, r);
            XaeroWaypointShapes.store.remove(r);
            shapes++;
        }
        setStatus(Component.translatable("xws.screen.cleared", shapes, points), COL_GREEN);
        buildWidgets();
    }

    private void setStatus(Component c, int color) {
        this.status = c;
        this.statusColor = color;
    }

    // ---- Render -----------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Pre-decrement: a window armed at 60 expires on the 60th tick, when the label is restored
        // with the current shape count.
        if (confirmClearTicks > 0 && --confirmClearTicks == 0 && clearAllButton != null) {
            clearAllButton.setMessage(Component.translatable("xws.screen.clear_all", shapesHere().size()));
        }
    }

    @Override
    public void onClose() {
        // Draft settings are saved before the parent screen is restored.
        draft.saveConfig();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen.
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 256 (Escape) is handled here directly so Escape closes through onClose, which
        // saves the draft config before returning to the parent screen; returning true stops the
        // base screen from also handling the key.
        if (event.input() == 256) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // -- List scrolling (mouse wheel over the list, clipped in renderList) --

    private int listContentHeight() {
        // Each row takes 24 px, the same spacing buildListWidgets and applyListScroll use.
        return rows.size() * 24;
    }

    private void applyListScroll() {
        // Largest scroll is content height minus the visible band (list height less 4); at height
        // 240 the band is 208-34-4 = 170, so 10 rows (240 px) can scroll up to 70 px.
        int max = Math.max(0, listContentHeight() - (listBottom - listTop - 4));
        listScroll = Math.max(0, Math.min(listScroll, max));
        int y = listTop + 2 - (int) listScroll;
        for (ListRow row : rows) {
            row.y = y;
            row.remove.setPosition(row.x + row.w - 64, y + 2);
            // A row counts as shown if any part of its 20-px body overlaps the list band; hidden
            // rows also lose active so their off-screen buttons take no clicks.
            boolean shown = y + 20 > listTop && y < listBottom;
            row.remove.visible = shown;
            row.remove.active = shown;
            y += 24;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        if (listMode && mouseY >= listTop && mouseY <= listBottom) {
            // One wheel notch moves one row; a positive dy (wheel up) lowers the offset toward the
            // top.
            listScroll -= dy * 24;
            applyListScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Order matters: background and texts first, then mode content, then the widgets from
        // super, and the status last so it sits on top.
        g.fill(0, 0, width, height, COL_BG);
        g.centeredText(font, getTitle().getString(), width / 2, 8, COL_TITLE);

        g.centeredText(font, subtitle(), width / 2, 20, COL_GRAY);

        if (listMode) {
            renderList(g, mouseX, mouseY, partialTick);
        } else {
            renderPreview(g);
            g.text(font, Component.translatable("xws.screen.width_short").getString(), panelX + 2, gridY + 6, COL_GRAY);
            // Same width formula as the size boxes in buildMainWidgets, so the labels land in the
            // 12-px gutters before each box.
            int sizeW = (panelW - 20 - 4 - 24) / 2;
            g.text(font, Component.translatable("xws.screen.height_short").getString(), panelX + 12 + sizeW + 2, gridY + 6, COL_GRAY);
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (status != null) {
            g.centeredText(font, status.getString(), width / 2, height - 40, statusColor);
        }
    }

    /**
     * Shows an unavailable message under the same conditions in which shapesHere returns an empty
     * list.
     */
    private String subtitle() {
        MinimapWorld world = XaeroWaypointShapes.minimapLoaded ? WaypointBridge.targetWorld(fromMap) : null;
        if (world == null) {
            return Component.translatable("xws.screen.unavailable").getString();
        }
        return WaypointBridge.worldDisplay(world);
    }

    private void renderPreview(GuiGraphicsExtractor g) {
        int x = previewX;
        int y = previewY;
        int s = previewSize;
        g.fill(x, y, x + s, y + s, ShapeCell.COL_PANEL);
        ShapeCell.frame(g, x, y, s, s, ShapeCell.COL_FRAME);

        ShapeSampler.Result sampled = draft.sampled;
        if (sampled == null) {
            return;
        }

        // Scale the larger side plus a 15% margin into the square; points outside are clamped to the edge.
        double extent = Math.max(draft.width, draft.height) * 1.15;
        // Pixels per block; for a 200-px square and a 100x60 shape, extent is 115 and k = 192/115
        // ≈ 1.67. The floor of 1.0 keeps a zero-size shape from giving a huge or infinite scale.
        double k = (s - 8) / Math.max(1.0, extent);
        int ox = x + s / 2;
        int oy = y + s / 2;

        // Center crosshair + N marker.
        g.fill(ox - 3, oy, ox + 4, oy + 1, 0x60FFFFFF);
        g.fill(ox, oy - 3, ox + 1, oy + 4, 0x60FFFFFF);
        g.text(font, "N", x + 4, y + 3, 0x80FFFFFF);

        int n = sampled.points().size();
        int i = 0;
        for (ShapeSampler.Point p : sampled.points()) {
            // Offsets from the draft center are scaled by k; screen y grows with z, so negative z
            // (north) is at the top next to the N marker.
            int px = ox + (int) Math.round((p.x() - draft.centerX) * k);
            int py = oy + (int) Math.round((p.z() - draft.centerZ) * k);
            int color = draft.colorIndex == WaypointBridge.RAINBOW
                    ? rainbow(i, n)
                    : (0xFF000000 | WaypointColor.fromIndex(draft.colorIndex).getHex());
            // Clamping keeps each 2x2 dot inside the 1-px frame.
            px = Math.max(x + 1, Math.min(x + s - 3, px));
            py = Math.max(y + 1, Math.min(y + s - 3, py));
            g.fill(px, py, px + 2, py + 2, color);
            i++;
        }

        // Summary under the square.
        int ty = y + s + 4;
        // The point count turns red when the draft reports it was capped.
        g.text(font, Component.translatable("xws.screen.summary.points", n).getString(), x, ty,
                draft.capped() ? COL_RED : COL_TITLE);
        g.text(font, Component.translatable("xws.screen.summary.spacing", String.format("%.1f", sampled.spacing())).getString(),
                x, ty + 11, COL_GRAY);
        g.text(font, Component.translatable("xws.screen.summary.size",
                ShapeDraft.fmt(draft.width), ShapeDraft.fmt(draft.height)).getString(), x, ty + 22, COL_GRAY);
    }

    private static int rainbow(int i, int n) {
        // Hue runs i/n, so four points get 0, 0.25, 0.5 and 0.75 and the last never wraps back to
        // the first color; zero or one point uses hue 0. The mask drops whatever alpha hsvToRgb
        // returns so the dot is forced opaque.
        float hue = n <= 1 ? 0f : (float) i / n;
        return 0xFF000000 | (Mth.hsvToRgb(hue, 0.85f, 1.0f) & 0x00FFFFFF);
    }

    private void renderList(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (rows.isEmpty()) {
            g.centeredText(font, Component.translatable("xws.screen.list.empty").getString(),
                    width / 2, (listTop + listBottom) / 2 - 4, COL_GRAY);
            return;
        }
        // The scissor clips rows that are only partly inside the list band.
        g.enableScissor(0, listTop, width, listBottom);
        for (ListRow row : rows) {
            // A row's button visibility from applyListScroll also decides whether the whole row is
            // drawn.
            if (row.remove.visible) { // cull rows scrolled out of view
                row.render(g, mouseX, mouseY, partialTick);
            }
        }
        g.disableScissor();
    }

    /** One shape row in list mode: name, meta, and a Remove button. */
    private class ListRow {
        final int x;
        final int w;
        final int h;
        /**
         * Only y changes after construction; applyListScroll moves it when the list scrolls.
         */
        int y;
        final ShapeRecord record;
        final Button remove;

        ListRow(int x, int y, int w, int h, ShapeRecord record) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.record = record;
            // The button's offset from the row (x+w-64, y+2) must match the one applyListScroll
            // uses when it repositions it.
            this.remove = Button.builder(Component.translatable("xws.screen.remove"),
                            b -> erase(record))
                    .bounds(x + w - 64, y + 2, 60, 16).build();
        }

        void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            g.fill(x, y, x + w, y + h, ShapeCell.COL_PANEL);
            ShapeCell.frame(g, x, y, w, h, ShapeCell.COL_FRAME);

            ShapeType t = ShapeType.byId(record.shapeType);
            String typeName = ShapeDraft.typeName(t);
            // When the shape still has its type's name only that name is shown, otherwise "name ·
            // type".
            String title = record.displayName.equals(typeName)
                    ? typeName : record.displayName + " · " + typeName;
            // The title is trimmed to leave 80 px for the 60-px Remove button and its margin.
            g.text(font, trim(title, w - 80), x + 6, y + 2, COL_TITLE);

            // Creation time shown as day.month hour:minute in the system time zone, without a
            // year.
            String when = DateTimeFormatter.ofPattern("dd.MM HH:mm")
                    .format(Instant.ofEpochMilli(record.createdAt).atZone(ZoneId.systemDefault()));
            g.text(font, Component.translatable("xws.screen.list.entry",
                    record.entries.size(), record.centerX, record.centerZ, when).getString(), x + 6, y + 11, COL_GRAY);

            remove.extractRenderState(g, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Removes one character at a time until the text plus an ellipsis fits; if nothing fits, only
     * the ellipsis is returned.
     */
    private String trim(String s, int maxWidth) {
        if (font.width(s) <= maxWidth) {
            return s;
        }
        while (!s.isEmpty() && font.width(s + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }

    // ---- Test seams -------------------------------------------------------------

    /** Select a type as if its card were clicked. */
    void selectTypeForTest(ShapeType t) {
        // Goes through the same path as a card click, including the box refresh.
        selectType(t);
    }

    /** Switch list mode and rebuild. */
    void setListModeForTest(boolean list) {
        // Sets the mode without resetting listScroll, unlike the List button.
        this.listMode = list;
        buildWidgets();
    }

    List<ShapeRecord> shapesForTest() {
        // Exposes the same world lookup the list and count labels use.
        return shapesHere();
    }

    int pointCountForTest() {
        // The same count draw checks against its minimum of 2.
        return draft.pointCount();
    }
}
