// Stand-in for Minecraft's TranslatableContents (host, not available here). No language files ship here,
// so a key reads as its fallback (formatted with the arguments) or as the key itself.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, String fallback, Object[] getArgs) implements ComponentContents {
    @Override
    public String text() {
        if (fallback == null) return getKey;
        Object[] args = new Object[getArgs.length];
        for (int i = 0; i < args.length; i++) args[i] = getArgs[i] instanceof Component c ? c.getString() : getArgs[i];
        return String.format(fallback, args);
    }
}
