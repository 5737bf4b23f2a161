/*
 * Sets up the mod on load. Deferred registers for the ring item and the child entity type are
 * attached to the mod bus, and the server config is registered. The child's attribute set is
 * supplied when attribute creation fires. The service and command classes are subscribed to the
 * game event bus.
 */
package ru.zentedex.weddings;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(WeddingsMod.ID)
public final class WeddingsMod {
    public static final String ID = "zentedex_weddings";
    public static final Logger LOG = LogUtils.getLogger();
    /**
     * Builds a resource location in this mod's namespace from the given path.
     */
    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(ID, path); }
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    /**
     * A stack size of one keeps each ring as its own stack, each carrying one owner's data.
     */
    public static final DeferredItem<WeddingRing> RING = ITEMS.register("wedding_ring", () -> new WeddingRing(new Item.Properties().stacksTo(1).fireResistant()));
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, ID);
    /**
     * The child is 0.4 by 0.95 blocks. Because of noSave it is not written to disk with its chunk,
     * and noSummon keeps the summon command from creating it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FamilyChild>> CHILD = ENTITIES.register("family_child",
            () -> EntityType.Builder.of(FamilyChild::new, MobCategory.CREATURE).sized(0.4F, 0.95F).clientTrackingRange(8)
                    .fireImmune().noSave().noSummon().build(ID + ":family_child"));
    public WeddingsMod(IEventBus bus, ModContainer container) {
        // Both registers must be attached during construction so they are on the mod bus before
        // registry events fire.
        ITEMS.register(bus); ENTITIES.register(bus);
        container.registerConfig(ModConfig.Type.SERVER, WeddingConfig.SPEC, "zentedex-weddings-server.toml");
        // A living entity type needs an attribute set registered through this event before one can
        // be spawned.
        bus.addListener((EntityAttributeCreationEvent event) -> event.put(CHILD.get(), FamilyChild.attributes().build()));
        // Registering a class rather than an instance subscribes only its static event handler
        // methods.
        NeoForge.EVENT_BUS.register(WeddingService.class);
        NeoForge.EVENT_BUS.register(WeddingCommands.class);
    }
}
