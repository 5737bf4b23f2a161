// Stand-in for Minecraft's ClickEvent (host, not available here): only what this project calls.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public Action getAction() { return action; }
    public String getValue() { return value; }

    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }
}
