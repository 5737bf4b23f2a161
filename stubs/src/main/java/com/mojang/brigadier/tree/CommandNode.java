// Stand-in for Brigadier's CommandNode (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    // Reads this node's part of the input; false when a literal does not match.
    public abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    // A child of the same name is merged: it takes the new command, if any, and the new children.
    public void addChild(CommandNode<S> node) {
        CommandNode<S> child = children.get(node.getName());
        if (child == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) child.command = node.getCommand();
        for (CommandNode<S> grandchild : node.getChildren()) child.addChild(grandchild);
    }
}
