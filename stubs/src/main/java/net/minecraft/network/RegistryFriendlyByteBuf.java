// Stand-in for Minecraft's RegistryFriendlyByteBuf (host, not available here): the buffer payloads travel in.
package net.minecraft.network;

/**
 * Holds no registry access, unlike Minecraft's, which is built with one.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
