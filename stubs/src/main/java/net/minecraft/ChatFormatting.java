// Stand-in for Minecraft's ChatFormatting (host, not available here): only what this project calls.
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), GREEN(0x55FF55),
    AQUA(0x55FFFF), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF), YELLOW(0xFFFF55),
    BOLD(null), UNDERLINE(null), ITALIC(null), RESET(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }
}
