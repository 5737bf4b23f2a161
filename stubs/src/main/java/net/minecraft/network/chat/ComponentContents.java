// Stand-in for Minecraft's ComponentContents (host, not available here): the text a component holds.
package net.minecraft.network.chat;

/**
 * Minecraft's contents expose visit methods, not this text() accessor.
 */
public interface ComponentContents {
    String text();
}
