// Stand-in for Minecraft's FormattedCharSequence (host, not available here): one wrapped line of text, as Font.split makes it.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Host side: the line's text, for the record of what was drawn. */
    String text();
}
