// Stand-in for Minecraft's BuiltInRegistries (host, not available here): the registries, found by key and made on first use.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new Registry<>(key));
    }

    /** Host side: every registry, blocks and items first, in the order the game fills them. */
    public static Iterable<Registry<?>> all() { return ALL.values(); }

    private BuiltInRegistries() {}
}
