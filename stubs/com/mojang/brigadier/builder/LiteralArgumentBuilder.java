/*
 * The builder doubles as the node, and a repeated child word replaces the earlier child, whereas
 * Brigadier merges them.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Brigadier's literal node builder; it serves as the built node too: a word, its command, its sub-literals. */
public class LiteralArgumentBuilder<S> {

    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    public Command<S> getCommand() {
        return command;
    }

    public LiteralArgumentBuilder<S> child(String word) {
        return children.get(word);
    }
}
