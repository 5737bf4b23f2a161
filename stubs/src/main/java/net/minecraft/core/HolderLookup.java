// Stand-in for Minecraft's HolderLookup (host, not available here): only what this project calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        /**
         * Uses the built-in registries, creating an unknown one, where Minecraft throws.
         */
        default <T> RegistryLookup<T> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<T>> key) {
            return net.minecraft.core.registries.BuiltInRegistries.registry(key)::getHolder;
        }
    }

    interface RegistryLookup<T> {
        java.util.Optional<Holder.Reference<T>> get(net.minecraft.resources.ResourceKey<T> key);

        default Holder.Reference<T> getOrThrow(net.minecraft.resources.ResourceKey<T> key) {
            return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }
    }
}
