// Stand-in for Brigadier's LongArgumentType (host library, not available here): a small working replacement, only what this project calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A value below the minimum throws with a plain message and no input context, unlike Brigadier,
 * whose error carries the reader's text and cursor.
 */
public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must not be less than " + minimum + ", found " + result);
        }
        return result;
    }
}
