// Stand-in for Minecraft's MutableComponent (host, not available here): only what this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents getContents() { return contents; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(UnaryOperator<Style> f) { style = f.apply(style); return this; }
    /**
     * Replaces the style outright; Minecraft's merges the given style's set fields over the
     * current one.
     */
    public MutableComponent withStyle(Style s) { style = s; return this; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    /**
     * Plain text, not Minecraft's debug form.
     */
    @Override public String toString() { return getString(); }
}
