// Stand-in for Minecraft's ChatComponent (host, not available here): the chat lines the client shows.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Host side: the text of each line added, in order. */
    public final List<String> messages = new ArrayList<>();

    public void addMessage(Component message) { messages.add(message.getString()); }
}
