// Stand-in for Brigadier's LiteralCommandNode (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String rest = reader.getRemaining(), literal = getName();
        if (!rest.startsWith(literal) || rest.length() > literal.length() && rest.charAt(literal.length()) != ' ') return false;
        reader.setCursor(reader.getCursor() + literal.length());
        return true;
    }
}
