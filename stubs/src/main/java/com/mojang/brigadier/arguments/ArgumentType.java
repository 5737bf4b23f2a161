// Stand-in for Brigadier's ArgumentType (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
