// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (host, not available here): a creative tab collecting its items.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    /** Host side: what the tab shows, in order. */
    public final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) { this.tabKey = tabKey; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public void accept(ItemLike item) { entries.add(new ItemStack(item)); }
}
