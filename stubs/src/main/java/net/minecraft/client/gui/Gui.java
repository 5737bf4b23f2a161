// Stand-in for Minecraft's Gui (host, not available here): the in-game GUI, with its chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() { return chat; }
}
