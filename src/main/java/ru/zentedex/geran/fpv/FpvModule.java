/*
 * Registers the FPV items: parts, goggles and one drone item per FpvType, plus the drone and mine
 * entity types. init connects the drone attributes, the FpvService event handlers and the control
 * and view packets, whose handlers forward to FpvService.control on the server and FpvClient.view
 * on the client. droneItem maps a type to its item through its ordinal.
 */
package ru.zentedex.geran.fpv;

import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import ru.zentedex.geran.GeranMod;

public final class FpvModule {
    public static final DeferredItem<Item> FRAME = GeranMod.ITEMS.registerSimpleItem("fpv_frame");
    public static final DeferredItem<Item> MOTOR = GeranMod.ITEMS.registerSimpleItem("fpv_motor");
    public static final DeferredItem<Item> CONTROLLER = GeranMod.ITEMS.registerSimpleItem("fpv_controller");
    public static final DeferredItem<Item> BATTERY = GeranMod.ITEMS.registerSimpleItem("fpv_battery");
    public static final DeferredItem<Item> HEAVY_FRAME = GeranMod.ITEMS.registerSimpleItem("fpv_heavy_frame");
    public static final DeferredItem<Item> HEAVY_BATTERY = GeranMod.ITEMS.registerSimpleItem("fpv_heavy_battery");
    public static final DeferredItem<Item> CHARGE = GeranMod.ITEMS.registerSimpleItem("fpv_charge");
    public static final DeferredItem<Item> MINE = GeranMod.ITEMS.registerSimpleItem("fpv_mine");
    public static final DeferredItem<Item> OCTO = GeranMod.ITEMS.registerSimpleItem("fpv_octo_drive");
    public static final DeferredItem<Item> HEXA = GeranMod.ITEMS.registerSimpleItem("fpv_hexa_drive");
    public static final DeferredItem<Item> ROTOR_LARGE = GeranMod.ITEMS.registerSimpleItem("fpv_large_rotor");
    public static final DeferredItem<Item> ROTOR = GeranMod.ITEMS.registerSimpleItem("fpv_rotor");
    public static final DeferredItem<Item> CAMERA = GeranMod.ITEMS.registerSimpleItem("fpv_camera");
    public static final DeferredItem<GogglesItem> GOGGLES = GeranMod.ITEMS.register("fpv_goggles",
            () -> new GogglesItem(new Item.Properties().stacksTo(1)));
    /**
     * Built from FpvType.values(), so list index equals ordinal, which droneItem depends on.
     */
    public static final List<DeferredItem<DroneItem>> DRONES = Arrays.stream(FpvType.values())
            .map(type -> GeranMod.ITEMS.register("fpv_" + type.id,
                    () -> new DroneItem(new Item.Properties().stacksTo(1), type))).toList();

    /**
     * The 0.5 by 0.3 size is only a base, since FpvDrone sizes itself per type; an update interval
     * of 1 sends position every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FpvDrone>> ENTITY =
            GeranMod.ENTITIES.register("fpv_drone", () -> EntityType.Builder.of(FpvDrone::new, MobCategory.MISC)
                    .sized(0.5f, 0.3f).clientTrackingRange(12).updateInterval(1)
                    .build("zentedex_geran:fpv_drone"));
    public static final DeferredHolder<EntityType<?>, EntityType<FpvMine>> MINE_ENTITY =
            GeranMod.ENTITIES.register("fpv_mine", () -> EntityType.Builder.of(FpvMine::new, MobCategory.MISC)
                    .sized(0.35f, 0.6f).clientTrackingRange(10).updateInterval(1)
                    .build("zentedex_geran:fpv_mine"));

    /**
     * Must be given the mod event bus, because the attribute and payload events are registered
     * there, while FpvService goes on the game bus.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(ENTITY.get(), FpvDrone.attributes().build()));
        NeoForge.EVENT_BUS.register(FpvService.class);
        // Both packet handlers use enqueueWork so the work runs on the main thread; control
        // packets whose sender is not a ServerPlayer are ignored.
        modBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("1")
                .playToServer(ControlPacket.TYPE, ControlPacket.CODEC,
                        (packet, context) -> context.enqueueWork(() -> {
                            if (context.player() instanceof ServerPlayer player) FpvService.control(player, packet);
                        }))
                .playToClient(ViewPacket.TYPE, ViewPacket.CODEC,
                        (packet, context) -> context.enqueueWork(() -> FpvClient.view(packet))));
    }

    public static ItemStack droneItem(FpvType type) {
        return new ItemStack(DRONES.get(type.ordinal()).get());
    }

    private FpvModule() {}
}
