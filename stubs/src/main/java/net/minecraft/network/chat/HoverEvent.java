// Stand-in for Minecraft's HoverEvent (host, not available here): only what this project calls.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Object value) {
    /**
     * Only the text action exists; Minecraft also shows items and entities.
     */
    public enum Action { SHOW_TEXT }
}
