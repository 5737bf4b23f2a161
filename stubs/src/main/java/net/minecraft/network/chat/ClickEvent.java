// Stand-in for Minecraft's ClickEvent (host, not available here): only what this project calls.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    /**
     * Only two of Minecraft's click actions exist here.
     */
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }
}
