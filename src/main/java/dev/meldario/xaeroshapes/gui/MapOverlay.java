/*
 * Runs the in-map shape editor as one set of static state that the map screen drives by forwarding
 * its widget rebuilds, mouse, key, character, scroll, render and tick events. open() and close()
 * flip the active flag and request a rebuild, and build() then recreates either the editor pane or
 * the saved-shape list through MapAccess. Widgets and right-button map drags write into the shared
 * ShapeDraft. render() previews the draft's sampled points and copies draft changes back into any
 * unfocused boxes. Drawing, erasing and clearing go through WaypointBridge and the shape store for
 * the current target waypoint world.
 */
package dev.meldario.xaeroshapes.gui;

import dev.meldario.xaeroshapes.XaeroWaypointShapes;
import dev.meldario.xaeroshapes.shape.ShapeParams;
import dev.meldario.xaeroshapes.shape.ShapeSampler;
import dev.meldario.xaeroshapes.shape.ShapeType;
import dev.meldario.xaeroshapes.store.ShapeRecord;
import dev.meldario.xaeroshapes.xaero.MapAccess;
import dev.meldario.xaeroshapes.xaero.WaypointBridge;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * The in-map drawing tool. Active flag, draft and widgets all live here; the map screen passes its
 * input to these statics. The editor is a small set of buttons and fields, all added to the map
 * screen so focus and hover behave natively.
 */
public final class MapOverlay {

	/**
	 * Panel geometry in GUI pixels; the panel's height is not fixed here but computed in build()
	 * into panelH.
	 */
	private static final int PANEL_X = 34;
	private static final int PANEL_Y = 34;
	private static final int PANEL_W = 188;
	private static final int ROW = 22;
	private static final int GRID_COLS = 6;
	/**
	 * Ceiling division, so a partly filled last row still counts; for example 7 types give (7 + 5)
	 * / 6 = 2 rows.
	 */
	private static final int GRID_ROWS = (ShapeType.values().length + GRID_COLS - 1) / GRID_COLS;

	/**
	 * ARGB colours; the background's 0xD8 alpha leaves the map faintly visible behind the panel.
	 */
	private static final int COL_BG = 0xD8101318;
	private static final int COL_TITLE = 0xFFFFFFFF;
	private static final int COL_GRAY = 0xFFA0A8B0;
	private static final int COL_GREEN = 0xFF6FCF7C;
	private static final int COL_RED = 0xFFE07070;
	private static final int COL_ACCENT = 0xFFFF6B8A;

	/** Which gesture a map click or drag performs. */
	public enum Tool { NONE, MOVE, RESIZE }

	/**
	 * Gates every input and render entry point; while false they all return without consuming the
	 * event.
	 */
	private static boolean active;
	/**
	 * Created on the first open() and kept afterwards, so shape settings survive closing and
	 * reopening; the close paths save its config but never drop it.
	 */
	private static ShapeDraft draft;
	/**
	 * The armed map gesture; open() rearms MOVE each time.
	 */
	private static Tool tool = Tool.MOVE;
	/**
	 * Set when a right-button press starts a tool gesture; while set, render() reapplies the tool
	 * at the cursor every frame, and release, setTool, open and the close paths clear it.
	 */
	private static boolean dragging;
	/** When set, the editor pane is replaced by the list of shapes drawn in this world. */
	private static boolean listMode;
	/**
	 * Pixel offset of the list rows, kept between zero and the overflow height by
	 * applyListScroll().
	 */
	private static double listScroll;
	/**
	 * Message shown below the panel; null hides it.
	 */
	private static Component status;
	private static int statusColor = COL_GREEN;
	/**
	 * Non-zero means clear-all is armed and waiting for a second click; tick() counts it down from
	 * 60.
	 */
	private static int confirmClearTicks;
	/**
	 * Set by build(); it stays zero until the first build, so inPanel() matches nothing before
	 * then.
	 */
	private static int panelH;

	/**
	 * Edit boxes of the editor pane, which receive forwarded key and character events and lose
	 * focus on clicks elsewhere.
	 */
	private static final List<EditBox> boxes = new ArrayList<>();
	private static EditBox widthBox;
	private static EditBox heightBox;
	private static EditBox nameBox;
	private static EditBox symbolBox;
	private static EditBox centerXBox;
	private static EditBox centerZBox;
	private static ValueSlider densitySlider;
	private static Button moveButton;
	private static Button resizeButton;
	private static Button clearAllButton;
	/**
	 * Rows of the list pane, empty while the editor pane is shown.
	 */
	private static final List<ListRow> rows = new ArrayList<>();

	/** Re-entrancy guard while syncing boxes from the draft, so syncing does not re-edit. */
	private static boolean syncing;

	private MapOverlay() {
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Opens the editor centred on the given block; when no centre is given it falls back to the
	 * player's position, or to the origin without a player.
	 */
	public static void open(MapAccess map, Integer centerX, Integer centerZ) {
		// A given centre wins, then the player's block, then 0.
		Minecraft mc = Minecraft.getInstance();
		int cx = centerX != null ? centerX : mc.player != null ? mc.player.blockPosition().getX() : 0;
		int cz = centerZ != null ? centerZ : mc.player != null ? mc.player.blockPosition().getZ() : 0;
		// Only the centre of an existing draft changes; its type, size and other settings stay as
		// they were.
		if (draft == null) {
			draft = ShapeDraft.fromConfig(cx, cz);
		} else {
			draft.setCenter(cx, cz);
		}
		active = true;
		listMode = false;
		tool = Tool.MOVE;
		dragging = false;
		status = null;
		// The widgets are recreated by the rebuild, not here.
		map.xws$requestRebuild();
	}

	/** Opens the editor when closed and closes it when open. */
	public static void toggle(MapAccess map) {
		if (active) {
			close(map);
		} else {
			open(map, null, null);
		}
	}

	/**
	 * Keeps the draft and only requests a rebuild; build() then finds the editor inactive and
	 * leaves no widgets.
	 */
	public static void close(MapAccess map) {
		if (draft != null) {
			draft.saveConfig();
		}
		active = false;
		dragging = false;
		map.xws$requestRebuild();
	}

	/**
	 * Has no map to rebuild, so the widget lists are cleared directly, which keeps key and
	 * character forwarding off the old screen's boxes.
	 */
	public static void onMapClosed() {
		if (draft != null) {
			draft.saveConfig();
		}
		active = false;
		dragging = false;
		boxes.clear();
		rows.clear();
	}

	/**
	 * Rebuilds the whole widget set for the current pane. All widgets, the boxes included, are
	 * recreated and filled from the draft.
	 */
	public static void build(MapAccess map) {
		// Every widget reference is cleared first; the later null checks in selectType,
		// syncSizeBoxes, setTool and renderPanel rely on this when the list pane or no pane is
		// built.
		boxes.clear();
		rows.clear();
		centerZBox = centerXBox = symbolBox = nameBox = null;
		heightBox = widthBox = null;
		densitySlider = null;
		clearAllButton = null;
		// The new clear-all button shows its plain label, so a pending confirmation is dropped too.
		confirmClearTicks = 0;
		resizeButton = moveButton = null;
		// A closed editor builds nothing, which is how close() removes the widgets.
		if (!active || draft == null) {
			return;
		}
		Font font = Minecraft.getInstance().font;
		int px = PANEL_X;
		int py = PANEL_Y;
		int y = py + 14;
		// Title strip, grid rows at a 26-pixel pitch, a gap, nine 22-pixel rows and a margin; with
		// 2 grid rows this is 14 + 52 + 4 + 198 + 4 = 272. Both panes use the same height.
		panelH = 14 + GRID_ROWS * (ROW + 4) + 4 + 9 * ROW + 4;

		if (listMode) {
			buildList(map, font);
			return;
		}

		// Shape grid: 6 columns reserve the right strip for the lock/density/centre column.
		int i = 0;
		for (ShapeType t : ShapeType.values()) {
			// Cell i sits in column i % 6 and row i / 6 on a 26-pixel pitch.
			int cx = px + 2 + (i % GRID_COLS) * (ROW + 4);
			int cy = y + (i / GRID_COLS) * (ROW + 4);
			// The cell gets a supplier that reads the draft's current type and selectType as its
			// callback.
			map.xws$add(new ShapeCell(cx, cy, t, () -> draft.type, MapOverlay::selectType));
			i++;
		}

		// Right-hand column: aspect lock, density mode, recenter at player, block highlight.
		int sx = px + 2 + GRID_COLS * (ROW + 4) + 4;
		int stackY = py + 14;
		// The four buttons sit at 0, 1/3, 2/3 and the full span; with 2 grid rows the span is 52 -
		// 20 = 32, giving offsets 0, 10, 21 and 32.
		int stackSpan = GRID_ROWS * (ROW + 4) - 20;
		// "=" means width and height are locked together; toggling resyncs both size boxes, which
		// also enables or disables the height box.
		Button lock = Button.builder(Component.literal(draft.lockAspect ? "=" : "≠"), b -> {
			draft.setLockAspect(!draft.lockAspect);
			b.setMessage(Component.literal(draft.lockAspect ? "=" : "≠"));
			b.setTooltip(Tooltip.create(Component.translatable(draft.lockAspect ? "xws.screen.lock.on" : "xws.screen.lock.off")));
			syncSizeBoxes();
		}).bounds(sx, stackY, 20, 20).build();
		lock.setTooltip(Tooltip.create(Component.translatable(draft.lockAspect ? "xws.screen.lock.on" : "xws.screen.lock.off")));
		map.xws$add(lock);

		// The slider's bounds depend on the mode, so switching modes re-ranges it; densitySlider
		// is assigned further down but this handler only runs on a later click.
		Button mode = Button.builder(densityModeLabel(), b -> {
			draft.toggleDensityMode();
			b.setMessage(densityModeLabel());
			b.setTooltip(Tooltip.create(densityModeTooltip()));
			densitySlider.setRange(draft.densityMin(), draft.densityMax(), draft.densityValue());
		}).bounds(sx, stackY + stackSpan / 3, 20, 20).build();
		mode.setTooltip(Tooltip.create(densityModeTooltip()));
		map.xws$add(mode);

		// The centre boxes catch up on their own in renderPanel().
		Button toPlayer = Button.builder(Component.literal("@"), b -> draft.centerAtPlayer())
				.bounds(sx, stackY + stackSpan * 2 / 3, 20, 20).build();
		toPlayer.setTooltip(Tooltip.create(Component.translatable("xws.screen.center_player")));
		map.xws$add(toPlayer);

		// A global setting, not part of the draft, so it is saved at once.
		Button highlight = Button.builder(highlightLabel(), b -> {
			XaeroWaypointShapes.config.highlightBlocks = !XaeroWaypointShapes.config.highlightBlocks;
			XaeroWaypointShapes.config.save();
			b.setMessage(highlightLabel());
			b.setTooltip(Tooltip.create(highlightTooltip()));
		}).bounds(sx, stackY + stackSpan, 20, 20).build();
		highlight.setTooltip(Tooltip.create(highlightTooltip()));
		map.xws$add(highlight);

		// Parameters.
		int ry = y + GRID_ROWS * (ROW + 4) + 4;
		int rw = PANEL_W - 4;
		widthBox = new EditBox(font, px + 12, ry, 76, 20, Component.translatable("xws.screen.width_short"));
		widthBox.setMaxLength(9);
		widthBox.setValue(ShapeDraft.fmt(draft.width));
		// Input that does not parse is ignored and leaves the draft as it was. With the lock on,
		// the draft's derived height is copied into the height box under the syncing flag so the
		// height responder does not apply it back.
		widthBox.setResponder(s -> {
			if (syncing) {
				return;
			}
			Double v = ShapeDraft.parseSize(s);
			if (v != null) {
				draft.setWidth(v);
				if (draft.lockAspect) {
					syncing = true;
					heightBox.setValue(ShapeDraft.fmt(draft.height));
					syncing = false;
				}
			}
		});
		widthBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.width.tooltip")));
		map.xws$add(widthBox);
		boxes.add(widthBox);

		heightBox = new EditBox(font, px + 106, ry, 80, 20, Component.translatable("xws.screen.height_short"));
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
		heightBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.height.tooltip")));
		// A locked height follows the width and cannot be typed.
		heightBox.active = !draft.lockAspect;
		map.xws$add(heightBox);
		boxes.add(heightBox);
		ry += ROW;

		// Rotation in whole degrees from 0 to 359.
		map.xws$add(new ValueSlider(px + 2, ry, rw, 20, 0, 359, draft.rotation,
				v -> Component.translatable("xws.screen.rotation", v), draft::setRotation));
		ry += ROW;

		densitySlider = new ValueSlider(px + 2, ry, rw, 20, draft.densityMin(), draft.densityMax(),
				draft.densityValue(), MapOverlay::densityLabel, draft::setDensityValue);
		map.xws$add(densitySlider);
		ry += ROW;

		// Color: rainbow (-1) plus every waypoint colour, picked by cycling.
		List<Integer> colors = new ArrayList<>();
		colors.add(WaypointBridge.RAINBOW);
		for (int c = 0; c < WaypointColor.values().length; c++) {
			colors.add(c);
		}
		// The cycler writes the chosen value straight into the draft.
		map.xws$add(CycleButton.builder(MapOverlay::colorLabel, draft.colorIndex)
				.withValues(colors)
				.create(px + 2, ry, rw, 20, Component.translatable("xws.screen.color"),
						(b, v) -> draft.colorIndex = v));
		ry += ROW;

		nameBox = new EditBox(font, px + 2, ry, 136, 20, Component.translatable("xws.screen.name"));
		nameBox.setMaxLength(32);
		nameBox.setValue(draft.name);
		nameBox.setResponder(v -> {
			if (!syncing) {
				draft.setName(v);
			}
		});
		nameBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.name.tooltip")));
		map.xws$add(nameBox);
		boxes.add(nameBox);

		symbolBox = new EditBox(font, px + 142, ry, 44, 20, Component.translatable("xws.screen.symbol"));
		// At most three characters for the waypoint symbol.
		symbolBox.setMaxLength(3);
		symbolBox.setValue(draft.symbol);
		symbolBox.setResponder(v -> {
			if (!syncing) {
				draft.symbol = v;
			}
		});
		symbolBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.symbol.tooltip")));
		map.xws$add(symbolBox);
		boxes.add(symbolBox);
		ry += ROW;

		// Width of each centre box; the Z box is shifted 8 extra pixels to leave room for the "Z"
		// label that renderPanel draws between the boxes.
		int cw = 54;
		centerXBox = new EditBox(font, px + 10, ry, cw, 20, Component.translatable("xws.screen.center_x"));
		centerXBox.setMaxLength(9);
		centerXBox.setValue(Integer.toString(draft.centerX));
		centerXBox.setResponder(v -> {
			// The box text is parsed before the guard, but the draft changes only when not syncing
			// and the text parses.
			Integer x = ShapeDraft.parseInt(v);
			if (!syncing && x != null) {
				draft.setCenter(x, draft.centerZ);
			}
		});
		centerXBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.center_x.tooltip")));
		map.xws$add(centerXBox);
		boxes.add(centerXBox);

		centerZBox = new EditBox(font, px + 10 + cw + 4 + 8, ry, cw, 20, Component.translatable("xws.screen.center_z"));
		centerZBox.setMaxLength(9);
		centerZBox.setValue(Integer.toString(draft.centerZ));
		centerZBox.setResponder(v -> {
			Integer z = ShapeDraft.parseInt(v);
			if (!syncing && z != null) {
				draft.setCenter(draft.centerX, z);
			}
		});
		centerZBox.setTooltip(Tooltip.create(Component.translatable("xws.screen.center_z.tooltip")));
		map.xws$add(centerZBox);
		boxes.add(centerZBox);

		// Right of both centre boxes at px + 134; the two 24-pixel buttons end at px + 186, inside
		// the 188-pixel panel.
		int bx = px + 10 + cw + 4 + 8 + cw + 4;
		Button copy = Button.builder(Component.literal("⧉"), b -> copyCode(ShareCode.encode(draft))).bounds(bx, ry, 24, 20).build();
		copy.setTooltip(Tooltip.create(Component.translatable("xws.screen.copy.tooltip")));
		map.xws$add(copy);
		Button paste = Button.builder(Component.literal("⇩"), b -> pasteCode(map)).bounds(bx + 28, ry, 24, 20).build();
		paste.setTooltip(Tooltip.create(Component.translatable("xws.screen.paste.tooltip")));
		map.xws$add(paste);
		ry += ROW;

		// Tools.
		moveButton = Button.builder(toolLabel(Tool.MOVE), b -> setTool(tool == Tool.MOVE ? Tool.NONE : Tool.MOVE))
				.bounds(px + 2, ry, (rw - 4) / 2, 20).build();
		moveButton.setTooltip(Tooltip.create(Component.translatable("xws.map.tool.move.tooltip")));
		map.xws$add(moveButton);
		resizeButton = Button.builder(toolLabel(Tool.RESIZE), b -> setTool(tool == Tool.RESIZE ? Tool.NONE : Tool.RESIZE))
				.bounds(px + 2 + (rw - 4) / 2 + 4, ry, (rw - 4) / 2, 20).build();
		resizeButton.setTooltip(Tooltip.create(Component.translatable("xws.map.tool.resize.tooltip")));
		map.xws$add(resizeButton);
		ry += ROW;

		map.xws$add(Button.builder(Component.translatable("xws.screen.draw"), b -> draw(map))
				.bounds(px + 2, ry, (rw - 4) / 2, 20).build());
		// The label carries the current shape count, which the rebuilds after draw, erase and
		// clear keep current.
		map.xws$add(Button.builder(Component.translatable("xws.map.list", shapesHere().size()), b -> {
			listMode = true;
			listScroll = 0;
			map.xws$requestRebuild();
		}).bounds(px + 2 + (rw - 4) / 2 + 4, ry, (rw - 4) / 2, 20).build());
		ry += ROW;

		int here = shapesHere().size();
		// Two clicks within 60 ticks are needed: the first arms and relabels in red, the second
		// clears.
		clearAllButton = Button.builder(Component.translatable("xws.screen.clear_all", here), b -> {
			if (confirmClearTicks > 0) {
				confirmClearTicks = 0;
				clearAll(map);
			} else {
				// tick() resets the confirm label when the countdown ends; the next rebuild
				// disarms it.
				confirmClearTicks = 60;
				b.setMessage(Component.translatable("xws.screen.clear_all.confirm", shapesHere().size())
						.withStyle(ChatFormatting.RED));
			}
		}).bounds(px + 2, ry, (rw - 4) / 2, 20).build();
		// Disabled when this world has no shapes.
		clearAllButton.active = here > 0;
		clearAllButton.setTooltip(Tooltip.create(Component.translatable("xws.screen.clear_all.tooltip")));
		map.xws$add(clearAllButton);
		map.xws$add(Button.builder(Component.translatable("xws.map.close"), b -> close(map))
				.bounds(px + 2 + (rw - 4) / 2 + 4, ry, (rw - 4) / 2, 20).build());
	}

	/**
	 * Builds one 22-pixel row per saved shape on a 24-pixel pitch, each with its own remove and
	 * copy buttons bound to that record, then lets applyListScroll place them.
	 */
	private static void buildList(MapAccess map, Font font) {
		int px = PANEL_X;
		int py = PANEL_Y;
		int y = py + 14;
		List<ShapeRecord> all = shapesHere();
		for (ShapeRecord r : all) {
			ListRow row = new ListRow(px + 2, y, PANEL_W - 4, 22, r);
			row.remove = Button.builder(Component.translatable("xws.screen.remove"), b -> erase(map, r))
					.bounds(px + PANEL_W - 60, y + 3, 56, 16).build();
			map.xws$add(row.remove);
			row.copy = Button.builder(Component.literal("⧉"), b -> copyCode(ShareCode.encode(r)))
					.bounds(px + PANEL_W - 82, y + 3, 18, 16).build();
			row.copy.setTooltip(Tooltip.create(Component.translatable("xws.screen.copy.tooltip")));
			map.xws$add(row.copy);
			rows.add(row);
			y += 24;
		}
		applyListScroll();
		// The back button sits below listBottom(), outside the scrolled area.
		map.xws$add(Button.builder(Component.translatable("xws.screen.back"), b -> {
			listMode = false;
			map.xws$requestRebuild();
		}).bounds(px + 2, py + panelH - 24, PANEL_W - 4, 20).build());
	}

	private static int listTop() {
		return PANEL_Y + 14;
	}

	private static int listBottom() {
		return PANEL_Y + panelH - 28;
	}

	/** Scrolls the list rows and hides any that fall outside the clipped visible region. */
	private static void applyListScroll() {
		// Example: 10 rows make 240 pixels of content; with panelH 272 the visible height is 272 -
		// 28 - 14 = 230, so scrolling stops at 10.
		int content = rows.size() * 24;
		int max = Math.max(0, content - (listBottom() - listTop()));
		listScroll = Math.max(0, Math.min(listScroll, max));
		int y = listTop() - (int) listScroll;
		for (ListRow row : rows) {
			row.y = y;
			row.remove.setPosition(PANEL_X + PANEL_W - 60, y + 3);
			row.copy.setPosition(PANEL_X + PANEL_W - 82, y + 3);
			// Only fully visible rows count as shown; partly clipped rows are hidden and
			// deactivated so their buttons cannot be clicked outside the scissor area.
			boolean shown = y >= listTop() && y + 22 <= listBottom();
			row.remove.visible = shown;
			row.remove.active = shown;
			row.copy.visible = shown;
			row.copy.active = shown;
			y += 24;
		}
	}

	/**
	 * Also runs from a grid cell click, so it updates the boxes directly instead of waiting for a
	 * rebuild.
	 */
	private static void selectType(ShapeType t) {
		draft.selectType(t);
		syncSizeBoxes();
		if (nameBox != null) {
			// Selecting a type may change the draft's name and symbol; show them without re-editing.
			syncing = true;
			nameBox.setValue(draft.name);
			symbolBox.setValue(draft.symbol);
			syncing = false;
		}
	}

	/** Pushes the draft's size back into the two boxes, respecting the aspect lock. */
	private static void syncSizeBoxes() {
		// A null width box means the editor pane is not built, and nothing needs syncing.
		if (widthBox == null) {
			return;
		}
		syncing = true;
		widthBox.setValue(ShapeDraft.fmt(draft.width));
		heightBox.setValue(ShapeDraft.fmt(draft.height));
		heightBox.active = !draft.lockAspect;
		syncing = false;
	}

	private static void setTool(Tool t) {
		tool = t;
		// A tool change ends any running drag so the new tool does not act on it.
		dragging = false;
		// The tool buttons exist only in the editor pane.
		if (moveButton != null) {
			moveButton.setMessage(toolLabel(Tool.MOVE));
			resizeButton.setMessage(toolLabel(Tool.RESIZE));
		}
	}

	private static void copyCode(String code) {
		Minecraft.getInstance().keyboardHandler.setClipboard(code);
		setStatus(Component.translatable("xws.screen.copied", code), COL_GREEN);
	}

	private static void pasteCode(MapAccess map) {
		String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
		// apply() reports whether the clipboard held a usable share code; on failure the draft is
		// expected to be unchanged, and only a status line appears.
		if (ShareCode.apply(clip, draft)) {
			// A share code can change any field, so every widget is rebuilt from the draft.
			map.xws$requestRebuild();
			setStatus(Component.translatable("xws.screen.pasted", draft.centerX, draft.centerZ), COL_GREEN);
		} else {
			setStatus(Component.translatable("xws.screen.paste_failed"), COL_RED);
		}
	}

	static Component highlightLabel() {
		return Component.literal("▣").withStyle(XaeroWaypointShapes.config.highlightBlocks ? ChatFormatting.GREEN : ChatFormatting.GRAY);
	}

	static Component highlightTooltip() {
		return Component.translatable(XaeroWaypointShapes.config.highlightBlocks ? "xws.screen.highlight.on" : "xws.screen.highlight.off");
	}

	private static Component toolLabel(Tool t) {
		Component base = Component.translatable(t == Tool.MOVE ? "xws.map.tool.move" : "xws.map.tool.resize");
		// The armed tool's label gets a green arrow prefix.
		return tool == t ? Component.literal("▶ ").append(base).withStyle(ChatFormatting.GREEN) : base;
	}

	private static MinimapWorld world() {
		// Null without the minimap; every world-dependent action checks for this.
		return XaeroWaypointShapes.minimapLoaded ? WaypointBridge.targetWorld(true) : null;
	}

	/** Shapes drawn in the current target waypoint world. */
	private static List<ShapeRecord> shapesHere() {
		MinimapWorld world = world();
		return world == null ? List.of() : XaeroWaypointShapes.store.forWorld(WaypointBridge.worldKey(world));
	}

	/**
	 * Needs a loaded world and at least two sampled points. The rebuild refreshes the count on the
	 * list and clear-all buttons.
	 */
	private static void draw(MapAccess map) {
		MinimapWorld world = world();
		if (world == null) {
			setStatus(Component.translatable("xws.cmd.not_ready"), COL_RED);
			return;
		}
		if (draft.pointCount() < 2) {
			setStatus(Component.translatable("xws.screen.too_few"), COL_RED);
			return;
		}
		ShapeRecord record = draft.drawInto(world);
		setStatus(Component.translatable("xws.map.drawn", record.displayName, record.entries.size()), COL_GREEN);
		map.xws$requestRebuild();
	}

	/**
	 * Removes the shape's waypoints from the world and its record from the store; the status
	 * reports how many waypoints went.
	 */
	private static void erase(MapAccess map, ShapeRecord record) {
		MinimapWorld world = world();
		if (world == null) {
			return;
		}
		int removed = WaypointBridge.erase(world, record);
		XaeroWaypointShapes.store.remove(record);
		setStatus(Component.translatable("xws.screen.erased", record.displayName, removed), COL_GREEN);
		map.xws$requestRebuild();
	}

	/**
	 * Erases every shape of this world, summing removed waypoints and counting shapes for the
	 * status line.
	 */
	private static void clearAll(MapAccess map) {
		MinimapWorld world = world();
		if (world == null) {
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
		map.xws$requestRebuild();
	}

	private static void setStatus(Component c, int color) {
		status = c;
		statusColor = color;
	}

	/** Cancels a pending "clear all" confirmation once its 60-tick countdown runs out. */
	public static void tick() {
		// Short-circuit order means the counter only decrements while positive, and the label
		// resets exactly once, when it reaches zero.
		if (confirmClearTicks > 0 && --confirmClearTicks == 0 && clearAllButton != null) {
			clearAllButton.setMessage(Component.translatable("xws.screen.clear_all", shapesHere().size()));
		}
	}

	private static double guiScale() {
		// Never below 1, so the coordinate maths below never divides by zero.
		return Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
	}

	/** GUI pixel to block coordinates under the current map view. */
	private static double[] blockAt(MapAccess map, double gx, double gy) {
		// Inverse of screenX/screenY, with the view centre at the camera. Example: width 400, gx
		// 300, GUI scale 2, map scale 4, camera x 100 gives 100 + 100 * 2 / 4 = 150, and
		// screenX(150) returns 300.
		double gs = guiScale();
		double bx = map.xws$cameraX() + (gx - map.xws$width() / 2.0) * gs / map.xws$scale();
		double bz = map.xws$cameraZ() + (gy - map.xws$height() / 2.0) * gs / map.xws$scale();
		return new double[] {bx, bz};
	}

	/** Block coordinates to GUI pixel (fractional). */
	private static double screenX(MapAccess map, double bx) {
		return map.xws$width() / 2.0 + (bx - map.xws$cameraX()) * map.xws$scale() / guiScale();
	}

	private static double screenY(MapAccess map, double bz) {
		return map.xws$height() / 2.0 + (bz - map.xws$cameraZ()) * map.xws$scale() / guiScale();
	}

	private static boolean inPanel(double x, double y) {
		// Half-open bounds; panelH is zero before the first build, so nothing is inside then.
		return x >= PANEL_X && x < PANEL_X + PANEL_W && y >= PANEL_Y && y < PANEL_Y + panelH;
	}

	/** Returns {@code true} when the event was consumed by the editor. */
	public static boolean mouseClicked(MouseButtonEvent event, MapAccess map) {
		if (!active || draft == null) {
			return false;
		}
		double x = event.x();
		double y = event.y();
		// Clicks on the panel never reach the map.
		if (inPanel(x, y)) {
			if (map.xws$overWidget(x, y)) {
				// Let the widget under the cursor process the click.
				return false;
			}
			for (EditBox b : boxes) {
				b.setFocused(false);
			}
			map.xws$setFocus(null);
			return true; // inside the panel but not over a control: swallow, do not pan the map
		}
		// Only the right button (1) starts a tool gesture, and never in list mode or over a
		// widget; other clicks fall through to the map screen.
		if (event.button() == 1 && !listMode && tool != Tool.NONE && !map.xws$overWidget(x, y)) {
			for (EditBox b : boxes) {
				b.setFocused(false);
			}
			map.xws$setFocus(null);
			dragging = true;
			// The first application happens on the press itself, so a click without movement
			// already moves the centre or corner.
			applyTool(map, x, y);
			return true;
		}
		return false;
	}

	/**
	 * Consumes the release of any button while a drag runs, so the map screen does not see its
	 * end.
	 */
	public static boolean mouseReleased(MouseButtonEvent event) {
		if (dragging) {
			dragging = false;
			return true;
		}
		return false;
	}

	/**
	 * Every scroll over the panel is consumed, even in the editor pane, so the map underneath does
	 * not react.
	 */
	public static boolean mouseScrolled(double x, double y, double dy) {
		if (!active || !inPanel(x, y)) {
			return false;
		}
		if (listMode) {
			// One scroll notch moves one 24-pixel row; a positive dy reduces the offset and
			// scrolls up.
			listScroll -= dy * 24;
			applyListScroll();
		}
		return true;
	}

	public static boolean keyPressed(KeyEvent event, MapAccess map) {
		if (!active) {
			return false;
		}
		// Only the first focused box in list order gets the key; without a focused box the key
		// goes back to the map screen.
		for (EditBox b : boxes) {
			if (b.isFocused()) {
				// Escape (256), Enter (257) and keypad Enter (335) only end the focus.
				int key = event.input();
				if (key == 256 || key == 257 || key == 335) {
					b.setFocused(false);
					map.xws$setFocus(null);
					return true;
				}
				// Forward everything else to the box.
				b.keyPressed(event);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same routing as keyPressed: typed characters go only to a focused box, otherwise back to the
	 * map screen.
	 */
	public static boolean charTyped(CharacterEvent event) {
		if (!active) {
			return false;
		}
		for (EditBox b : boxes) {
			if (b.isFocused()) {
				b.charTyped(event);
				return true;
			}
		}
		return false;
	}

	private static void applyTool(MapAccess map, double gx, double gy) {
		double[] b = blockAt(map, gx, gy);
		// Floors the fractional block position, so negative coordinates round down too.
		int bx = (int) Math.floor(b[0]);
		int bz = (int) Math.floor(b[1]);
		if (tool == Tool.MOVE) {
			draft.setCenter(bx, bz);
		} else if (tool == Tool.RESIZE) {
			draft.setCorner(bx, bz);
			// Resizing changes the draft's width and height, which the boxes show at once.
			syncSizeBoxes();
		}
	}

	public static void render(GuiGraphicsExtractor g, int mouseX, int mouseY, MapAccess map) {
		if (!active || draft == null) {
			return;
		}
		// The tool is reapplied at the cursor each frame, so a drag follows the mouse without any
		// drag events.
		if (dragging) {
			applyTool(map, mouseX, mouseY);
		}
		renderShape(g, map);
		// The panel is drawn after the preview so it stays on top.
		renderPanel(g, mouseX, mouseY, map);
	}

	private static void renderShape(GuiGraphicsExtractor g, MapAccess map) {
		ShapeSampler.Result r = draft.sampled;
		if (r == null) {
			return;
		}
		int w = map.xws$width();
		int h = map.xws$height();
		double pxPerBlock = map.xws$scale() / guiScale();
		// Marker size in GUI pixels, one block wide but kept between 2 and 10 so it stays visible
		// when zoomed out.
		int s = (int) Math.round(Mth.clamp(pxPerBlock, 2, 10));
		int n = r.points().size();
		int i = 0;
		for (ShapeSampler.Point p : r.points()) {
			int x = (int) Math.round(screenX(map, p.x() + 0.5)) - s / 2;
			int y = (int) Math.round(screenY(map, p.z() + 0.5)) - s / 2;
			// Off-screen points are skipped, but i still advances so each point keeps its rainbow
			// hue.
			if (x + s < 0 || x > w || y + s < 0 || y > h) {
				i++;
				continue;
			}
			int color = (draft.colorIndex == WaypointBridge.RAINBOW)
					? rainbow(i, n)
					: 0xFF000000 | WaypointColor.fromIndex(draft.colorIndex).getHex();
			// A 1-pixel translucent black border under each marker.
			g.fill(x - 1, y - 1, x + s + 1, y + s + 1, 0xA0000000);
			g.fill(x, y, x + s, y + s, color);
			i++;
		}
		// Centre crosshair.
		int cx = (int) Math.round(screenX(map, draft.centerX + 0.5));
		int cy = (int) Math.round(screenY(map, draft.centerZ + 0.5));
		g.fill(cx - 6, cy, cx + 7, cy + 1, 0xE0FFFFFF);
		g.fill(cx, cy - 6, cx + 1, cy + 7, 0xE0FFFFFF);
		// Corner handles of the rotated bounding box, fully opaque while resizing.
		double rad = Math.toRadians(draft.rotation);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		double hw = draft.width / 2.0;
		double hh = draft.height / 2.0;
		int corner = tool == Tool.RESIZE ? 0xFFFFFFFF : 0x80FFFFFF;
		// Standard 2D rotation of each half-extent corner about the centre; with z growing
		// downwards on screen, positive angles turn clockwise.
		for (double[] c : new double[][] {{-hw, -hh}, {hw, -hh}, {hw, hh}, {-hw, hh}}) {
			double rx = c[0] * cos - c[1] * sin;
			double rz = c[0] * sin + c[1] * cos;
			int x = (int) Math.round(screenX(map, draft.centerX + 0.5 + rx));
			int y = (int) Math.round(screenY(map, draft.centerZ + 0.5 + rz));
			g.fill(x - 2, y - 2, x + 3, y + 3, corner);
		}
		// Preview summary.
		Font font = Minecraft.getInstance().font;
		String label = Component.translatable("xws.map.label",
				draft.centerX, draft.centerZ, ShapeDraft.fmt(draft.width), ShapeDraft.fmt(draft.height), n).getString();
		int lw = font.width(label);
		// Keeps the summary label on screen even when the centre is near an edge or off the view.
		int lx = Mth.clamp(cx - lw / 2, 2, w - lw - 2);
		int ly = Mth.clamp(cy + 10, 2, h - 12);
		g.fill(lx - 3, ly - 2, lx + lw + 3, ly + 10, 0xA0101318);
		g.text(font, label, lx, ly, COL_TITLE);
	}

	private static void renderPanel(GuiGraphicsExtractor g, int mouseX, int mouseY, MapAccess map) {
		Font font = Minecraft.getInstance().font;
		// Pick up draft changes made elsewhere into the boxes while they are not focused.
		if (widthBox != null && !widthBox.isFocused() && !heightBox.isFocused()
				&& (!widthBox.getValue().equals(ShapeDraft.fmt(draft.width))
				|| !heightBox.getValue().equals(ShapeDraft.fmt(draft.height)))) {
			syncSizeBoxes();
		}
		if (centerXBox != null && !centerXBox.isFocused() && !centerZBox.isFocused()
				&& (!centerXBox.getValue().equals(Integer.toString(draft.centerX))
				|| !centerZBox.getValue().equals(Integer.toString(draft.centerZ)))) {
			syncing = true;
			centerXBox.setValue(Integer.toString(draft.centerX));
			centerZBox.setValue(Integer.toString(draft.centerZ));
			syncing = false;
		}
		if (nameBox != null && !nameBox.isFocused() && !symbolBox.isFocused()
				&& (!nameBox.getValue().equals(draft.name) || !symbolBox.getValue().equals(draft.symbol))) {
			syncing = true;
			nameBox.setValue(draft.name);
			symbolBox.setValue(draft.symbol);
			syncing = false;
		}
		int px = PANEL_X;
		int py = PANEL_Y;
		g.fill(px, py, px + PANEL_W, py + panelH, COL_BG);
		ShapeCell.frame(g, px, py, PANEL_W, panelH, ShapeCell.COL_FRAME);
		g.text(font, Component.translatable("xws.screen.title").getString(), px + 4, py + 3, COL_TITLE);
		MinimapWorld world = world();
		String sub = world == null ? Component.translatable("xws.screen.unavailable").getString()
				: WaypointBridge.worldDisplay(world);
		int subW = font.width(sub);
		// The world name is drawn only if it fits beside the title.
		if (subW < 88) {
			g.text(font, sub, px + PANEL_W - subW - 4, py + 3, COL_GRAY);
		}

		if (listMode) {
			renderList(g, mouseX, mouseY, font);
		} else {
			int ry = py + 14 + GRID_ROWS * (ROW + 4) + 4;
			g.text(font, Component.translatable("xws.screen.width_short").getString(), px + 3, ry + 6, COL_GRAY);
			g.text(font, Component.translatable("xws.screen.height_short").getString(), px + 96, ry + 6, COL_GRAY);
			// The centre boxes are on the sixth parameter row: width, rotation, density, colour,
			// name, then centre.
			int cy = ry + 5 * ROW;
			g.text(font, "X", px + 3, cy + 6, COL_GRAY);
			g.text(font, "Z", px + 10 + 54 + 4, cy + 6, COL_GRAY);
			String summary = Component.translatable("xws.screen.summary.spacing",
					String.format("%.1f", draft.sampled == null ? 0.0 : draft.sampled.spacing())).getString();
			// Drawn below the panel, in red when the draft hit the point cap.
			g.text(font, summary, px, py + panelH + 3, draft.capped() ? COL_RED : COL_GRAY);
			if (draft.capped()) {
				g.text(font, Component.translatable("xws.map.capped", ShapeSampler.MAX_POINTS).getString(),
						px, py + panelH + 14, COL_RED);
			}
		}
		if (status != null) {
			// The status moves down one line when the cap warning takes the first line.
			g.text(font, status.getString(), px, py + panelH + (draft.capped() ? 25 : 14), statusColor);
		}

		// Tool hint at the cursor while a tool is armed.
		if (!listMode && tool != Tool.NONE && !inPanel(mouseX, mouseY) && !map.xws$overWidget(mouseX, mouseY)) {
			String hint = Component.translatable(tool == Tool.MOVE ? "xws.map.hint.move" : "xws.map.hint.resize").getString();
			g.text(font, hint, mouseX + 10, mouseY + 8, 0xC0FFFFFF);
		}
	}

	private static void renderList(GuiGraphicsExtractor g, int mouseX, int mouseY, Font font) {
		if (rows.isEmpty()) {
			g.text(font, Component.translatable("xws.screen.list.empty_short").getString(),
					PANEL_X + 6, listTop() + 6, COL_GRAY);
			return;
		}
		// Clips to the list area so scrolled rows do not draw over the title or back button.
		g.enableScissor(PANEL_X, listTop(), PANEL_X + PANEL_W, listBottom());
		for (ListRow row : rows) {
			// The remove button's visibility, set by applyListScroll, marks whether the row is
			// drawn.
			if (!row.remove.visible) {
				continue;
			}
			g.fill(row.x, row.y, row.x + row.w, row.y + row.h, ShapeCell.COL_PANEL);
			ShapeType t = ShapeType.byId(row.record.shapeType);
			String typeName = ShapeDraft.typeName(t);
			// The type is shown once when the display name equals it.
			String title = row.record.displayName.equals(typeName)
					? typeName : row.record.displayName + " · " + typeName;
			g.text(font, trim(font, title, row.w - 90), row.x + 4, row.y + 2, COL_TITLE);
			// Creation time in the system's local zone.
			String when = DateTimeFormatter.ofPattern("dd.MM HH:mm")
					.format(Instant.ofEpochMilli(row.record.createdAt)
							.atZone(ZoneId.systemDefault()));
			g.text(font, Component.translatable("xws.screen.list.entry",
					row.record.entries.size(), row.record.centerX, row.record.centerZ, when)
					.getString(), row.x + 4, row.y + 12, COL_GRAY);
		}
		g.disableScissor();
	}

	private static String trim(Font font, String s, int maxWidth) {
		if (font.width(s) <= maxWidth) {
			return s;
		}
		// Drops trailing characters until the text plus an ellipsis fits; if nothing fits, only
		// "…" is returned.
		while (!s.isEmpty() && font.width(s + "…") > maxWidth) {
			s = s.substring(0, s.length() - 1);
		}
		return s + "…";
	}

	/** A saved shape with the widgets belonging to its row. */
	private static final class ListRow {
		final int x;
		final int w;
		final int h;
		/**
		 * Changes with scrolling; x, w and h are fixed.
		 */
		int y;
		final ShapeRecord record;
		/**
		 * Assigned right after construction, in buildList().
		 */
		Button remove;
		Button copy;

		ListRow(int x, int y, int w, int h, ShapeRecord record) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.record = record;
		}
	}

	private static int rainbow(int i, int n) {
		// Spreads hue over the full colour wheel by point index; a single point gets hue 0.
		float hue = n <= 1 ? 0 : (float) i / n;
		// Keeps the 24 RGB bits and forces full alpha.
		return 0xFF000000 | Mth.hsvToRgb(hue, 0.85F, 1.0F) & 0xFFFFFF;
	}

	private static Component densityLabel(int v) {
		return Component.translatable(draft.densityMode == ShapeParams.DensityMode.COUNT
				? "xws.screen.density.count" : "xws.screen.density.spacing", v);
	}

	private static Component densityModeLabel() {
		return Component.literal(draft.densityMode == ShapeParams.DensityMode.COUNT ? "#" : "↔");
	}

	private static Component densityModeTooltip() {
		return Component.translatable(draft.densityMode == ShapeParams.DensityMode.COUNT
				? "xws.screen.density.mode.count" : "xws.screen.density.mode.spacing");
	}

	/** Colour cycler label: "Rainbow" gets per-letter rainbow, named colours get a swatch. */
	static Component colorLabel(Integer idx) {
		// The Integer is unboxed for the sentinel comparison.
		if (idx == WaypointBridge.RAINBOW) {
			String s = Component.translatable("xws.screen.color.rainbow").getString();
			MutableComponent out = Component.empty();
			ChatFormatting[] f = {ChatFormatting.RED, ChatFormatting.GOLD, ChatFormatting.YELLOW,
					ChatFormatting.GREEN, ChatFormatting.AQUA, ChatFormatting.BLUE, ChatFormatting.LIGHT_PURPLE};
			for (int i = 0; i < s.length(); i++) {
				// Colours cycle per character, so the eighth character gets RED again.
				out.append(Component.literal(String.valueOf(s.charAt(i))).withStyle(f[i % f.length]));
			}
			return out;
		}
		WaypointColor c = WaypointColor.fromIndex(idx);
		// A swatch in the waypoint colour, followed by the name in white.
		return Component.literal("■ ").withStyle(Style.EMPTY.withColor(c.getHex()))
				.append(c.getName().copy().withStyle(Style.EMPTY.withColor(0xFFFFFF)));
	}

	// --- test access ----------------------------------------------------------------------

	static ShapeDraft draftForTest() {
		return draft;
	}

	static void setToolForTest(Tool t) {
		setTool(t);
	}

	static void drawForTest(MapAccess map) {
		draw(map);
	}

	static void setListModeForTest(MapAccess map, boolean list) {
		listMode = list;
		map.xws$requestRebuild();
	}

	static List<ShapeRecord> shapesForTest() {
		return shapesHere();
	}

	static void eraseForTest(MapAccess map, ShapeRecord r) {
		erase(map, r);
	}

	/** Simulates a drag with the active tool from one GUI position to another. */
	static void simulateDragForTest(MapAccess map, double fromX, double fromY, double toX, double toY) {
		dragging = true;
		applyTool(map, fromX, fromY);
		applyTool(map, toX, toY);
		dragging = false;
	}
}
