// Stand-in for Minecraft's TranslatableContents (host, not available here): a key reads as its line in the
// language files (else its fallback, else the key itself), with the arguments put in for %s and %n$s.
package net.minecraft.network.chat.contents;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, String fallback, Object[] getArgs) implements ComponentContents {
    @Override
    public String text() {
        String format = Language.getInstance().getOrDefault(getKey, fallback);
        if (format == null) return getKey;
        Object[] args = new Object[getArgs.length];
        for (int i = 0; i < args.length; i++) args[i] = getArgs[i] instanceof Component c ? c.getString() : getArgs[i];
        try {
            // Java's formatter also fills %d and other specifiers, where Minecraft's shows such a
            // string unformatted.
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
