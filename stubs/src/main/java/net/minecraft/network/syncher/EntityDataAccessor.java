// Stand-in for Minecraft's EntityDataAccessor (host, not available here): the key of one synced entity value.
package net.minecraft.network.syncher;

/**
 * Keeps no serializer, unlike Minecraft's accessor.
 */
public record EntityDataAccessor<T>(int id) {
}
