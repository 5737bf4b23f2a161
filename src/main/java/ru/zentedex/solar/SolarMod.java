/*
 * Mod entry point: declares deferred registers for blocks, items, the block entity, armor
 * materials, recipe serializers and the menu, and fills them from static field initialisers. These
 * run top to bottom, so panels exist before their items and block entity, and materials before the
 * armor that uses them. The constructor attaches every register to the mod bus, sets up the panel
 * and jet network payloads, adds the game-bus event classes and exposes the panel block entity as
 * an AE grid node host. The helpers build namespaced ids and look up armor items by kind and slot.
 */
package ru.zentedex.solar;

import appeng.api.AECapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(SolarMod.ID)
public final class SolarMod {
    /**
     * The namespace used by every register and by id().
     */
    public static final String ID = "zentedex_solar";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister<BlockEntityType<?>> BES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, ID);
    public static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister.create(
            Registries.ARMOR_MATERIAL, ID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPES = DeferredRegister.create(
            Registries.RECIPE_SERIALIZER, ID);

    /**
     * Builds tiers 0, 1 and 2 and names each by its index in the name array, so list position,
     * name and tier always agree, and the tier also indexes the SolarPower arrays.
     */
    public static final List<DeferredBlock<SolarBlock>> PANELS = IntStream.range(0, 3)
            .mapToObj(tier -> BLOCKS.register(
                    new String[]{"solar_panel", "advanced_solar_panel", "night_solar_panel"}[tier],
                    () -> new SolarBlock(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion(), tier)))
            .toList();

    /**
     * Each block item reuses its block's registry path, and block.get() is read only inside the
     * supplier, once the block is registered.
     */
    public static final List<DeferredItem<BlockItem>> PANEL_ITEMS = PANELS.stream()
            .<DeferredItem<BlockItem>>map(block -> ITEMS.register(
                    block.getId().getPath(), () -> new PanelItem(block.get(), new Item.Properties())))
            .toList();

    /**
     * One block entity type serves all three panel blocks, built with no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarEntity>> BE = BES.register(
            "solar_panel", () -> BlockEntityType.Builder.of(
                    SolarEntity::new, PANELS.stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null));

    /**
     * Both materials must be declared before the armor static block, whose suppliers read NANO and
     * QUANTUM.
     */
    public static final Holder<ArmorMaterial> NANO = material("carbon", false);
    public static final Holder<ArmorMaterial> QUANTUM = material("quantum", true);

    /**
     * Filled in the static block as carbon helmet, chestplate, leggings, boots, then the same four
     * in quantum; targetArmor depends on this order.
     */
    public static final List<DeferredItem<PoweredArmor>> ARMOR = new ArrayList<>();
    public static final List<DeferredItem<PoweredArmor>> ADVANCED_ARMOR;
    static {
        // Names are built from the prefix and the vanilla type name, for example
        // "quantum_chestplate".
        for (boolean quantum : new boolean[]{false, true})
            for (ArmorItem.Type type : new ArmorItem.Type[]{
                    ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS})
                ARMOR.add(ITEMS.register((quantum ? "quantum_" : "carbon_") + type.getName(),
                        () -> new PoweredArmor(quantum ? QUANTUM : NANO, type, quantum)));
        // Same order and eight entries, with an "advanced_" prefix and the extra true flag passed
        // to PoweredArmor.
        ADVANCED_ARMOR = new ArrayList<>();
        for (boolean quantum : new boolean[]{false, true})
            for (ArmorItem.Type type : new ArmorItem.Type[]{
                    ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS})
                ADVANCED_ARMOR.add(ITEMS.register("advanced_" + (quantum ? "quantum_" : "carbon_") + type.getName(),
                        () -> new PoweredArmor(quantum ? QUANTUM : NANO, type, quantum, true)));
    }

    /**
     * Boss-material items are fire resistant and epic rarity.
     */
    public static final DeferredItem<Item> DRAGON_SCALE = ITEMS.registerSimpleItem("dragon_scale",
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));
    public static final DeferredItem<Item> WITHER_ESSENCE = ITEMS.registerSimpleItem("wither_essence",
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));
    public static final DeferredItem<Item> WARDEN_HEART = ITEMS.registerSimpleItem("warden_heart",
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredItem<Item> QUANTUM_MATRIX = ITEMS.registerSimpleItem("quantum_matrix");
    public static final DeferredItem<Item> QUANTUM_SERVO = ITEMS.registerSimpleItem("quantum_servo");
    public static final DeferredItem<Item> SERVO = ITEMS.registerSimpleItem("servo_module");
    public static final DeferredItem<Item> QUANTUM_CORE = ITEMS.registerSimpleItem("quantum_core");
    public static final DeferredItem<Item> CELL = ITEMS.registerSimpleItem("energy_cell");
    public static final DeferredItem<Item> PHOTOCELL = ITEMS.registerSimpleItem("photovoltaic_cell");
    public static final DeferredItem<Item> NIGHT_CELL = ITEMS.registerSimpleItem("night_cell");

    public static final DeferredItem<PoweredSword> SWORD = ITEMS.register("energy_sword", PoweredSword::new);
    public static final DeferredItem<PoweredTool> PICKAXE = ITEMS.register("energy_pickaxe", PoweredTool::new);
    /**
     * Only the jetpack limits its stack size, to one.
     */
    public static final DeferredItem<Item> JETPACK = ITEMS.registerSimpleItem("jetpack",
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> CARBON = ITEMS.registerSimpleItem("carbon_plate");

    /**
     * Special crafting recipes whose serializers only construct the recipe class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<ChargeRecipe>> CHARGE =
            RECIPES.register("charge", () -> new SimpleCraftingRecipeSerializer<>(ChargeRecipe::new));
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<PanelUpgradeRecipe>> PANEL_UPGRADE =
            RECIPES.register("panel_upgrade",
                    () -> new SimpleCraftingRecipeSerializer<>(PanelUpgradeRecipe::new));

    /**
     * Declared after the other fields but attached to the bus first in the constructor.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, ID);
    public static final DeferredHolder<MenuType<?>, MenuType<PanelMenu>> MENU =
            MENUS.register("panel", () -> IMenuTypeExtension.create(PanelMenu::new));

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /**
     * Defense is 3/8/6/3 for helmet, chestplate, leggings and boots in both materials; quantum
     * gets enchantability 20, toughness 3 and knockback resistance 0.1, and carbon gets 14, 2 and
     * 0. The repair ingredient is empty, and the texture layer uses the material's own id.
     */
    static Holder<ArmorMaterial> material(String name, boolean quantum) {
        return MATERIALS.register(name, () -> new ArmorMaterial(
                Map.of(ArmorItem.Type.HELMET, 3, ArmorItem.Type.CHESTPLATE, 8,
                        ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.BOOTS, 3),
                quantum ? 20 : 14, SoundEvents.ARMOR_EQUIP_NETHERITE, () -> Ingredient.EMPTY,
                List.of(new ArmorMaterial.Layer(id(quantum ? "quantum" : "carbon"))),
                quantum ? 3.0F : 2.0F, quantum ? 0.1F : 0.0F));
    }

    /**
     * Returns a new list on each call, regular armor first and then advanced, 16 entries in all.
     */
    public static List<DeferredItem<PoweredArmor>> allArmor() {
        var out = new ArrayList<>(ARMOR);
        out.addAll(ADVANCED_ARMOR);
        return out;
    }

    /**
     * Turns a suit slot into an index of 0 to 3; any other armor type throws.
     */
    public static Item targetArmor(boolean quantum, boolean advanced, ArmorItem.Type type) {
        int slot = switch (type) {
            case HELMET -> 0;
            case CHESTPLATE -> 1;
            case LEGGINGS -> 2;
            case BOOTS -> 3;
            default -> throw new IllegalArgumentException("Not suit slot");
        };
        // Adds 4 for quantum; for example, quantum advanced leggings give 4 + 2 = 6 in
        // ADVANCED_ARMOR, which is "advanced_quantum_leggings".
        return (advanced ? ADVANCED_ARMOR : ARMOR).get((quantum ? 4 : 0) + slot).get();
    }

    public SolarMod(IEventBus bus) {
        MENUS.register(bus);
        // Both payload listeners use registrar version "4". Client-bound panel status goes to
        // SolarClient on the main thread through enqueueWork.
        bus.addListener((RegisterPayloadHandlersEvent event) ->
                event.registrar("4")
                        .playToClient(PanelStatus.TYPE, PanelStatus.CODEC,
                                (packet, context) -> context.enqueueWork(
                                        () -> SolarClient.status(packet)))
                        .playToServer(PanelQuery.TYPE, PanelQuery.CODEC,
                                (packet, context) -> context.enqueueWork(() -> {
                                    // A server-bound query is handled only when the sender is a
                                    // ServerPlayer.
                                    if (context.player() instanceof ServerPlayer player)
                                        PanelQuery.handle(player, packet);
                                })));
        // Jet state packets update the client flag, and jet input goes to SolarJet.input.
        bus.addListener((RegisterPayloadHandlersEvent event) ->
                event.registrar("4")
                        .playToClient(JetState.TYPE, JetState.CODEC,
                                (packet, context) -> context.enqueueWork(
                                        () -> SolarClient.jetState(packet.active())))
                        .playToServer(JetInput.TYPE, JetInput.CODEC,
                                (packet, context) -> context.enqueueWork(() -> {
                                    if (context.player() instanceof ServerPlayer player)
                                        SolarJet.input(player, packet);
                                })));
        // The remaining registers are attached to the mod bus so their entries are created at
        // registration time.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BES.register(bus);
        MATERIALS.register(bus);
        RECIPES.register(bus);
        // Registering the classes hooks up their static event handlers on the game bus.
        NeoForge.EVENT_BUS.register(SolarEvents.class);
        // Boss loot drops.
        NeoForge.EVENT_BUS.register(BossLoot.class);
        // The panel block entity is returned as its own grid node host for every side, since the
        // context argument is ignored.
        bus.addListener((RegisterCapabilitiesEvent event) ->
                event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, BE.get(),
                        (host, ignored) -> host));
    }
}
