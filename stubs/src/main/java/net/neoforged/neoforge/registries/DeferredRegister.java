// Stand-in for NeoForge's DeferredRegister (host, not available here): entries made and registered when the host
// posts RegisterEvent for their registry on the mod's bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> key, String namespace) {
        this.registry = BuiltInRegistries.registry(key);
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) { return new DeferredRegister<>(registry.key(), namespace); }

    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> factory) {
        entries.put(holder, factory);
        return holder;
    }

    /**
     * A name used twice is kept as two entries here, while NeoForge throws on a duplicate name and
     * on any register call after its RegisterEvent has fired.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return add(new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name)), factory);
    }

    /**
     * A second call adds a second listener here, while NeoForge throws on a second bus.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, e -> {
            if (e.getRegistry() != registry) return;
            entries.forEach((holder, factory) -> bind(holder, registry.register(holder.getId(), factory.get())));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T, I extends T> void bind(DeferredHolder<T, I> holder, T value) { holder.bind((I) value); }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(Registries.BLOCK, namespace); }

        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> factory) {
            return add(new DeferredBlock<>(ResourceLocation.fromNamespaceAndPath(namespace(), name)), factory);
        }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(Registries.ITEM, namespace); }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            return add(new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace(), name)), factory);
        }

        public DeferredItem<Item> registerSimpleItem(String name) { return registerSimpleItem(name, new Item.Properties()); }

        public DeferredItem<Item> registerSimpleItem(String name, Item.Properties props) { return register(name, () -> new Item(props)); }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) {
            return register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ? extends Block> block) {
            return registerSimpleBlockItem(block.getId().getPath(), block);
        }
    }

    protected String namespace() { return namespace; }
}
