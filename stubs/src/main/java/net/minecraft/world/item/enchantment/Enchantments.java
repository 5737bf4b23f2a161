// Stand-in for Minecraft's Enchantments (host, not available here): the keys of the vanilla enchantments this project looks up, and
// the ones its data names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * These registry entries exist only once this class is initialised; the game fills the registry
 * from data.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("silk_touch"));
    public static final ResourceKey<Enchantment> LOOTING = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("looting"));

    static {
        // The game's own enchantments, in the registry its data fills.
        for (ResourceKey<Enchantment> key : new ResourceKey[]{SILK_TOUCH, LOOTING})
            BuiltInRegistries.registry(Registries.ENCHANTMENT).register(key.location(), new Enchantment());
        // and the others the project's data names (the casino's enchanted prizes)
        for (String id : ("mending unbreaking protection feather_falling respiration aqua_affinity depth_strider soul_speed swift_sneak "
                + "sharpness sweeping_edge efficiency fortune power punch flame infinity loyalty impaling channeling density breach wind_burst").split(" "))
            BuiltInRegistries.registry(Registries.ENCHANTMENT).register(ResourceLocation.withDefaultNamespace(id), new Enchantment());
    }

    private Enchantments() {}
}
