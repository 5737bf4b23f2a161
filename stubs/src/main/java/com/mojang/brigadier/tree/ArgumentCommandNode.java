// Stand-in for Brigadier's ArgumentCommandNode (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(name, command, requirement, redirect);
        this.type = type;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        arguments.put(getName(), type.parse(reader));
        return true;
    }
}
