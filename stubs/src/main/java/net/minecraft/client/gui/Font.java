// Stand-in for Minecraft's Font (host, not available here): text width at 6 pixels a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }

    /** Text in the world, drawn into the buffers; drawing does nothing here. */
    public int drawInBatch(net.minecraft.network.chat.Component text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int background, int light) { return (int) x + width(text); }

    public enum DisplayMode { POLYGON_OFFSET }
    public int width(net.minecraft.network.chat.Component text) { return width(text.getString()); }

    /** Wraps the text into lines no wider than the width, breaking at spaces where it can. */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(net.minecraft.network.chat.Component text, int maxWidth) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        // Every character counts as 6 pixels here, where Minecraft measures each glyph, so lines
        // break at other places.
        int max = Math.max(1, maxWidth / 6);
        for (String rest = text.getString(); !rest.isEmpty(); ) {
            int cut = rest.length() <= max ? rest.length() : rest.lastIndexOf(' ', max) > 0 ? rest.lastIndexOf(' ', max) : max;
            String line = rest.substring(0, cut);
            lines.add(() -> line);
            rest = rest.substring(cut).stripLeading();
        }
        return lines;
    }
}
