/*
 * Mod entry point that declares the deferred registers and holders for the launch stand blocks,
 * the component and drone items, the stand block entity, the drone entity type and the motor
 * sound. The constructor attaches them to the mod bus and wires the rest: the server config, the
 * drone attributes, a startup log of persisted flight state, an admin command and the network
 * payloads. Static holders resolve lazily through get(), so they can only be read after
 * registration has run.
 */
package ru.zentedex.geran;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import ru.zentedex.geran.fpv.FpvModule;

@Mod("zentedex_geran")
public final class GeranMod {
    public static final String ID = "zentedex_geran";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);

    /**
     * Strength 4 with requiresCorrectToolForDrops means only a suitable tool yields a drop, and
     * noOcclusion keeps neighbouring faces from being culled.
     */
    public static final DeferredBlock<LaunchStandBlock> STAND = BLOCKS.register("launch_stand",
            () -> new LaunchStandBlock(BlockBehaviour.Properties.of().strength(4).requiresCorrectToolForDrops().noOcclusion()));
    public static final DeferredBlock<StandTopBlock> STAND_TOP = BLOCKS.register("launch_stand_top",
            () -> new StandTopBlock(BlockBehaviour.Properties.of().strength(4).requiresCorrectToolForDrops().noOcclusion()));
    /**
     * noLootTable makes breaking a platform part drop nothing.
     */
    public static final DeferredBlock<PlatformPartBlock> PLATFORM = BLOCKS.register("launch_platform_part",
            () -> new PlatformPartBlock(BlockBehaviour.Properties.of().strength(4).requiresCorrectToolForDrops().noOcclusion().noLootTable()));
    /**
     * Registered under the name blast_fire. It has no collision, breaks instantly, is replaceable
     * and gives full light level 15, so it lights its spot and can be built over.
     */
    public static final DeferredBlock<CindersBlock> CINDERS = BLOCKS.register("blast_fire",
            () -> new CindersBlock(BlockBehaviour.Properties.of().noCollission().noOcclusion().instabreak().lightLevel(s -> 15).replaceable().noLootTable()));

    /**
     * Jet modules stack to 16, and the incomplete module and each drone item stack to 1. The other
     * items keep the default stack size.
     */
    public static final DeferredItem<Item> JET_MODULE = ITEMS.registerSimpleItem("jet_module", new Item.Properties().stacksTo(16));
    public static final DeferredItem<Item> INCOMPLETE_JET = ITEMS.registerSimpleItem("incomplete_jet_module", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> AIRFRAME = ITEMS.registerSimpleItem("airframe");
    public static final DeferredItem<Item> REINFORCED_AIRFRAME = ITEMS.registerSimpleItem("reinforced_airframe");
    public static final DeferredItem<Item> RAW_CONTROLLER = ITEMS.registerSimpleItem("raw_controller");
    public static final DeferredItem<Item> FLIGHT_CONTROLLER = ITEMS.registerSimpleItem("flight_controller");
    public static final DeferredItem<Item> PROP_ENGINE = ITEMS.registerSimpleItem("prop_engine");
    /**
     * The block item takes the stand block's registry name, launch_stand.
     */
    public static final DeferredItem<BlockItem> STAND_ITEM = ITEMS.registerSimpleBlockItem(STAND);
    public static final DeferredItem<Item> GERAN1 = ITEMS.registerSimpleItem("geran_1", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> GERAN2 = ITEMS.registerSimpleItem("geran_2", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> GERAN3 = ITEMS.registerSimpleItem("geran_3", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> GERAN4 = ITEMS.registerSimpleItem("geran_4", new Item.Properties().stacksTo(1));

    /**
     * build(null) passes no data fixer type for the stand block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaunchStand>> STAND_ENTITY = BLOCK_ENTITIES.register("launch_stand",
            () -> BlockEntityType.Builder.of(LaunchStand::new, STAND.get()).build(null));

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, ID);
    /**
     * The drone hitbox is 5 wide and 0.8 high. noSave keeps drones out of chunk saves, noSummon
     * blocks the summon command, and updateInterval 1 sends position updates every tick within a
     * 12-chunk tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GeranDrone>> DRONE = ENTITIES.register("drone",
            () -> EntityType.Builder.of(GeranDrone::new, MobCategory.MISC)
                    .sized(5f, .8f).noSave().noSummon().clientTrackingRange(12).updateInterval(1).build(ID + ":drone"));

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, ID);
    public static final DeferredHolder<SoundEvent, SoundEvent> MOTOR = SOUNDS.register("motor",
            () -> SoundEvent.createVariableRangeEvent(id("motor")));

    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(ID, path); }

    /**
     * Maps a stack to its drone variant 1 to 4 by item identity. Any other item, including an
     * empty stack, gives 0, which callers can test to mean the stack is not a drone.
     */
    public static int variant(ItemStack stack) {
        if (stack.is(GERAN1.get())) return 1;
        if (stack.is(GERAN2.get())) return 2;
        if (stack.is(GERAN3.get())) return 3;
        if (stack.is(GERAN4.get())) return 4;
        return 0;
    }

    /**
     * NeoForge passes in the mod event bus and container. FpvModule.init receives the same bus
     * before the deferred registers are attached.
     */
    public GeranMod(IEventBus bus, ModContainer container) {
        FpvModule.init(bus);
        container.registerConfig(ModConfig.Type.SERVER, GeranConfig.SPEC, "zentedex-geran-server.toml");
        // Supplies GeranDrone's attribute map for the drone entity type on the mod bus.
        bus.addListener((EntityAttributeCreationEvent event) -> event.put(DRONE.get(), GeranDrone.attributes().build()));

        // Attaching each register to the mod bus is what creates its entries during the registry
        // phase. None of the static holders above can be resolved until this has run.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);

        // These classes are registered by class object, so their static event handlers receive
        // game bus events.
        NeoForge.EVENT_BUS.register(FlightService.class);
        NeoForge.EVENT_BUS.register(GeranDamageScope.class);
        // After server start, logs the active flight count and the consumed receipt count from
        // FlightData.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> LogUtils.getLogger().info(
                "SVOWHITESHORES ready; active={} receipts={}", FlightData.get(event.getServer()).flights.size(),
                FlightData.get(event.getServer()).consumed.size()));
        // The geranadmin command is limited to sources with gamemaster permission level.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> event.getDispatcher().register(
                Commands.literal("geranadmin")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("status").executes(ctx -> {
                            FlightData data = FlightData.get(ctx.getSource().getServer());
                            // Only the active and receipt counts are read live here. The max,
                            // range and radii figures are fixed text and are not read from config.
                            ctx.getSource().sendSuccess(() -> Component.literal("SVOWHITESHORES1.4.2 active=" + data.flights.size()
                                    + " receipts=" + data.consumed.size() + " max=5 range=8000 radii=6/8/10/12"), false);
                            return 1;
                        }))
                        .then(Commands.literal("cancelall").executes(ctx -> {
                            MinecraftServer server = ctx.getSource().getServer();
                            FlightData data = FlightData.get(server);
                            // cancelEpoch is incremented and data.durable(server) is called before
                            // any single flight is cancelled.
                            data.cancelEpoch++;
                            data.durable(server);
                            // Iterates over a copy of the flight ids, because FlightService.cancel
                            // may remove entries from the live map during the loop.
                            for (UUID id : List.copyOf(FlightData.get(server).flights.keySet())) FlightService.cancel(server, id);
                            ctx.getSource().sendSuccess(() -> Component.literal("Все полёты отменены, чанки освобождены. Боеприпасы не возвращаются."), false);
                            return 1;
                        }))));

        // Payloads are registered under version "6", which client and server must share. Each
        // handler uses enqueueWork so that its body runs on the main thread instead of the network
        // thread.
        bus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("6")
                .playToClient(StandPacket.TYPE, StandPacket.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> StandClient.open(payload)))
                .playToServer(TargetPacket.TYPE, TargetPacket.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
                    // Target updates are applied only when the sender is a ServerPlayer. Other
                    // senders are ignored.
                    if (ctx.player() instanceof ServerPlayer player) LaunchStand.updateTarget(player, payload);
                })));
    }
}
