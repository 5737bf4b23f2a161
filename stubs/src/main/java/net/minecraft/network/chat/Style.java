// Stand-in for Minecraft's text Style (host, not available here): only what this project calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, Set.of(), null, null);

    /**
     * A null format keeps the current colour; Minecraft's clears the colour instead.
     */
    public Style withColor(ChatFormatting f) { return f == null ? this : new Style(f.getColor(), formats, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, formats, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, formats, clickEvent, e); }
    public Style withUnderlined(boolean on) { return with(ChatFormatting.UNDERLINE, on); }
    /** Fonts are not drawn here, so the style stays as it is. */
    public Style withFont(net.minecraft.resources.ResourceLocation font) { return this; }

    private Style with(ChatFormatting f, boolean on) {
        EnumSet<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(formats);
        if (on) s.add(f); else s.remove(f);
        return new Style(color, Set.copyOf(s), clickEvent, hoverEvent);
    }

    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? withColor(f) : with(f, true);
    }
}
