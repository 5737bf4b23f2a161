// Stand-in for NeoForge's DeferredItem (host, not available here): only what this project calls.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    DeferredItem(ResourceLocation id) { super(id); }

    @Override public Item asItem() { return get(); }
}
