// Stand-in for Minecraft's Items (host, not available here): the vanilla items this project, its data and its runs use, and the
// items of the installed Create (a host too) that the guide's data names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item EMERALD = register("emerald"), EMERALD_BLOCK = register("emerald_block");
    public static final Item GOLD_INGOT = register("gold_ingot"), GOLD_NUGGET = register("gold_nugget"), MAP = register("map");
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties())),
            COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties())),
            NETHERITE_SHOVEL = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, new Item.Properties())),
            NETHERITE_HOE = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, new Item.Properties()));

    static {
        // The other vanilla items the project's own data names (the casino's default case prizes); the second list doesn't stack.
        for (String id : ("iron_ingot diamond golden_apple enchanted_golden_apple experience_bottle netherite_scrap netherite_ingot nether_star "
                + "beacon redstone lapis_lazuli ancient_debris prismarine_shard sponge nautilus_shell turtle_scute heart_of_the_sea conduit "
                + "echo_shard ominous_trial_key sniffer_egg recovery_compass wither_skeleton_skull dragon_head heavy_core "
                + "netherite_upgrade_smithing_template rib_armor_trim_smithing_template vex_armor_trim_smithing_template "
                + "spire_armor_trim_smithing_template ward_armor_trim_smithing_template eye_armor_trim_smithing_template "
                + "silence_armor_trim_smithing_template").split(" ")) register(id);
        // Plain Items stacking to one here, with none of the durability, attributes or tool and
        // armor behaviour of Minecraft's items.
        for (String id : ("enchanted_book totem_of_undying elytra bow crossbow shield trident mace diamond_sword diamond_chestplate "
                + "netherite_sword netherite_axe netherite_pickaxe netherite_helmet netherite_chestplate netherite_leggings netherite_boots "
                + "shulker_box tropical_fish_bucket music_disc_5 music_disc_creator music_disc_otherside music_disc_pigstep "
                + "music_disc_precipice music_disc_relic").split(" ")) register(id, new Item(new Item.Properties().stacksTo(1)));
        // Plain stacking Items in this stub, not Create's cogwheel block items.
        for (String id : "cogwheel large_cogwheel".split(" "))
            BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("create", id), new Item(new Item.Properties()));
    }

    private static Item register(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) { return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item); }

    private Items() {}
}
