// Stand-in for NeoForge's IContainerFactory (host, not available here): makes a client menu from the data the server wrote.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int id, Inventory inventory, RegistryFriendlyByteBuf extra);

    @Override
    default T create(int id, Inventory inventory) { return create(id, inventory, null); }
}
