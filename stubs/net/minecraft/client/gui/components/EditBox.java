package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's text field: holds its text up to the max length, edits it at a cursor while focused
 * and active (typed characters, Backspace, Delete, arrows, Home, End) and tells the responder of every change.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changed(value.substring(0, maxLength), maxLength);
        }
    }

    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed(cut, cut.length());
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed(String text, int newCursor) {
        value = text;
        cursor = newCursor;
        if (responder != null) {
            responder.accept(text);
        }
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        if (!canConsumeInput() || c < 32 || c == 127 || c == '§') {
            return false;
        }
        String text = event.codepointAsString();
        if (value.length() + text.length() <= maxLength) {
            changed(value.substring(0, cursor) + text + value.substring(cursor), cursor + text.length());
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only single-character edits and cursor moves are handled here, with no selection, no
        // Shift or Ctrl combinations and no clipboard keys, all of which Minecraft's text field
        // supports.
        switch (event.input()) {
            case 259 -> { // Backspace
                if (cursor > 0) {
                    changed(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case 261 -> { // Delete
                if (cursor < value.length()) {
                    changed(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * A click puts the cursor at the end here, not under the mouse as in Minecraft.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        cursor = value.length();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        g.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        String shown = isFocused() ? value.substring(0, cursor) + "_" + value.substring(cursor) : value;
        // Text past the box's width is just clipped here, whereas Minecraft's field scrolls it so
        // the cursor stays in view.
        g.text(font, shown, x + 4, y + (height - 8) / 2, active ? 0xFFE0E0E0 : 0xFF707070);
        g.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.literal(value));
    }
}
