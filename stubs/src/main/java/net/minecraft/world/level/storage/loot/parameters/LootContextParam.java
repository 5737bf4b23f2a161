// Stand-in for Minecraft's LootContextParam (host, not available here): a typed key of what a loot roll knows.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
