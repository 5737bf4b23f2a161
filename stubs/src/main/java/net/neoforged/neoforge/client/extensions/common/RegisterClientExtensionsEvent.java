// Stand-in for NeoForge's RegisterClientExtensionsEvent (host, not available here): posted on the mod bus at client start.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        for (ItemLike item : items) IClientItemExtensions.REGISTERED.put(item.asItem(), extensions);
    }
}
