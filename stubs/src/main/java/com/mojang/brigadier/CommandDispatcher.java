// Stand-in for Brigadier's CommandDispatcher (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // A root of the same name is merged: its children are added to the one already there.
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // This returns the node kept in the tree, which after a merge is the older one, whereas
        // Brigadier returns the node just built.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    // Tries the usable children, literals first, and backtracks to the next one when a branch fails.
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)));
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, parsed)) continue;
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data" + at(reader));
                CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
                Command<S> command;
                if (reader.canRead()) {
                    reader.skip();
                    command = parse(next, reader, source, parsed);
                } else {
                    // At the end of input, a redirecting node with no command of its own runs its
                    // target's command here, where Brigadier reports an unknown command.
                    command = child.getCommand() != null ? child.getCommand() : next.getCommand();
                    if (command == null) throw new CommandSyntaxException("Incomplete command" + at(reader));
                }
                arguments.putAll(parsed);
                return command;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command" + at(reader));
    }

    private static String at(StringReader reader) {
        return " at position " + reader.getCursor() + ": " + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]";
    }
}
