// Stand-in for Brigadier's RootCommandNode (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true, null);
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        return false;
    }
}
