// Stand-in for Minecraft's MenuType (host, not available here): makes a menu on the client from its id and inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int id, Inventory inventory) { return constructor.create(id, inventory); }

    /** NeoForge: the client's menu, made from the extra data the server wrote when it opened the menu. */
    public T create(int id, Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf data) {
        return constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> factory ? factory.create(id, inventory, data) : create(id, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }
}
