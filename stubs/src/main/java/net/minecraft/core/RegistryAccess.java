// Stand-in for Minecraft's RegistryAccess (host, not available here): the server's registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key) {
        // This never throws here, because an unknown key makes a new empty registry; the game
        // throws when the registry is missing.
        return net.minecraft.core.registries.BuiltInRegistries.registry((net.minecraft.resources.ResourceKey<Registry<E>>) key);
    }
}
