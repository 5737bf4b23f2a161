// Stand-in for NeoForge's DeferredHolder (host, not available here): a registry entry, bound when the registry fills.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) { this.id = id; }

    /**
     * Set only by DeferredRegister; NeoForge's holder instead looks up its registry.
     */
    void bind(T value) { this.value = value; }

    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }

    @Override public R value() { return get(); }
}
