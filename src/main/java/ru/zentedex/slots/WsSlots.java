/*
 * Sets up the mod. Static deferred registers collect its blocks, items, block entities, menu,
 * sound events and a per-player session attachment. The constructor binds those registers to the
 * mod bus and wires config, networking and game-event listeners. The slot, arcade and casino
 * services are recalibrated when the server starts and whenever the server config reloads.
 * Operators get a "casino" command tree that reads and rewrites the player session compound tag
 * through SlotService and audits credit changes.
 */
package ru.zentedex.slots;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.block.CasinoBlock;
import ru.zentedex.slots.block.CasinoBlockEntity;
import ru.zentedex.slots.block.SlotMachineBlock;
import ru.zentedex.slots.block.SlotMachineBlockEntity;
import ru.zentedex.slots.casino.Audit;
import ru.zentedex.slots.casino.CaseCatalog;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.Account;
import ru.zentedex.slots.game.RubleDrops;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.item.RubleItem;
import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.SlotPayloads;

/**
 * The loader constructs this class with the mod bus and container; all static registry fields are
 * initialised before the constructor body runs.
 */
@Mod(WsSlots.MODID)
public class WsSlots {
    /**
     * Namespace for every registry name below and for id(), so assets and data must use it too.
     */
    public static final String MODID = "wsslots";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred registers only queue entries: the suppliers run after the constructor attaches each
     * register to the mod bus, so static code here must not call get() on any holder.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /**
     * Light level follows the LIT state property, 12 when lit and 6 otherwise; noOcclusion stops
     * neighbouring faces being culled behind the non-full model.
     */
    public static final DeferredBlock<SlotMachineBlock> SLOT_MACHINE = BLOCKS.register("slot_machine",
            () -> new SlotMachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> state.getValue(SlotMachineBlock.LIT) ? 12 : 6)
                    .noOcclusion()));
    public static final DeferredItem<BlockItem> SLOT_MACHINE_ITEM =
            ITEMS.registerSimpleBlockItem("slot_machine", SLOT_MACHINE);
    /**
     * SLOT_MACHINE.get() is called inside the supplier, so it only resolves during block entity
     * registration, after blocks are registered; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SlotMachineBlockEntity>> SLOT_MACHINE_BE =
            BLOCK_ENTITIES.register("slot_machine",
                    () -> BlockEntityType.Builder.of(SlotMachineBlockEntity::new, SLOT_MACHINE.get()).build(null));

    /**
     * Same light scheme as the slot machine but brighter, 14 lit and 9 unlit, and reads
     * SlotMachineBlock.LIT from the casino's state; blast resistance is set far above the slot
     * machine's 6.
     */
    public static final DeferredBlock<CasinoBlock> CASINO = BLOCKS.register("casino",
            () -> new CasinoBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(3.5F, 3_600_000.0F)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> state.getValue(SlotMachineBlock.LIT) ? 14 : 9)
                    .noOcclusion()));
    /**
     * Block item for the casino; it is the only item addCreative places in a creative tab.
     */
    public static final DeferredItem<BlockItem> CASINO_ITEM =
            ITEMS.registerSimpleBlockItem("casino", CASINO);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CasinoBlockEntity>> CASINO_BE =
            BLOCK_ENTITIES.register("casino",
                    () -> BlockEntityType.Builder.of(CasinoBlockEntity::new, CASINO.get()).build(null));

    /**
     * Four denominations share one item class and differ only in the value given to RubleItem and
     * its rarity: 1 and 10 are common, 100 uncommon and 1000 rare.
     */
    public static final DeferredItem<RubleItem> RUBLE = ruble("ruble", 1);
    public static final DeferredItem<RubleItem> RUBLE_10 = ruble("ruble_10", 10);
    public static final DeferredItem<RubleItem> RUBLE_100 = ruble("ruble_100", 100);
    public static final DeferredItem<RubleItem> RUBLE_1000 = ruble("ruble_1000", 1000);

    /**
     * IMenuTypeExtension.create gives SlotMenu::new the extra data buffer the server sends when it
     * opens the menu, so client-side construction can read it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SlotMenu>> SLOT_MENU =
            MENUS.register("slot_machine", () -> IMenuTypeExtension.create(SlotMenu::new));

    /** Per-player session state, saved with the player and kept on death. */
    public static final Supplier<AttachmentType<CompoundTag>> SESSION = ATTACHMENTS.register("session",
            () -> AttachmentType.builder(() -> new CompoundTag())
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Each sound is registered under this mod's namespace; the resource path must match an entry
     * in the mod's sounds definition.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_TICK = sound("reel_tick");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_STOP = sound("reel_stop");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_TONE = sound("tone");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_SPARK = sound("spark");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_BURST = sound("burst");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_THUNDER = sound("thunder");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_ABYSS = sound("abyss");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_COIN = sound("coin");
    /** Music loops. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_HARP = sound("music_harp");
    /**
     * The remaining music loops use the same helper; their paths are prefixed "music_" directly,
     * unlike the "sfx." cues.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_BASS = sound("music_bass");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_FLUTE = sound("music_flute");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_PLING = sound("music_pling");

    /** Sound effects registered as "sfx.<cue>", looked up by cue name. */
    public static final java.util.Map<String, DeferredHolder<SoundEvent, SoundEvent>> SFX = new java.util.LinkedHashMap<>();
    static {
        // This block must stay below the SOUNDS field, because static initialisers run in text
        // order and sound() needs SOUNDS already set. LinkedHashMap keeps the cues in array order.
        for (String cue : new String[] {"aaa", "airhorn", "anticipation", "artillery", "boom", "bulk", "coin", "coins",
                "collect_1", "collect_2", "collect_3", "collect_4", "collect_m1", "collect_m2", "collect_m3",
                "collect_m4", "count_end", "count_tick", "engine", "feature", "goose", "landing", "machinegun",
                "missile", "mult_1", "mult_2", "mult_3", "mult_4", "music_bigwin", "music_bobr", "music_flight",
                "music_bonus", "music_front", "music_pearl", "music_sky", "oof", "pop", "radio", "reel_scatter",
                "reel_stop", "siren", "snare_roll", "splash", "squeak", "takeoff", "tank", "thunder", "ui_bet",
                "ui_click", "victory", "whoosh", "wild_expand", "win_big", "win_medium", "win_small", "wow", "zhmyh"}) {
            // A cue such as "coin" becomes wsslots:sfx.coin, separate from SOUND_COIN at
            // wsslots:coin.
            SFX.put(cue, sound("sfx." + cue));
        }
    }

    /** Sound effect by cue name; falls back to the tone sound for unknown names. */
    public static SoundEvent sfx(String cue) {
        // An unknown cue yields null here; get() on either holder only works once the sound
        // registry has been filled.
        var h = SFX.get(cue);
        return h != null ? h.get() : SOUND_TONE.get();
    }

    /**
     * Rarity is picked by thresholds: value 1000 or more gives RARE, 100 to 999 UNCOMMON, anything
     * lower COMMON.
     */
    private static DeferredItem<RubleItem> ruble(String path, int value) {
        return ITEMS.register(path, () -> new RubleItem(value, new Item.Properties()
                .stacksTo(64)
                .rarity(value >= 1000 ? net.minecraft.world.item.Rarity.RARE
                        : value >= 100 ? net.minecraft.world.item.Rarity.UNCOMMON : net.minecraft.world.item.Rarity.COMMON)));
    }

    /**
     * A variable-range event has no fixed audible radius; its range scales with the volume it is
     * played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String path) {
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(id(path)));
    }

    /**
     * Builds a location in this mod's namespace, e.g. "session" becomes wsslots:session.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Registers must be attached to the mod bus here, before registration events fire, or their
     * entries never reach the game.
     */
    public WsSlots(IEventBus modBus, ModContainer container) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        SOUNDS.register(modBus);
        ATTACHMENTS.register(modBus);

        // Registers the SERVER config type, so SlotsConfig values come from the server's config
        // and can reload at runtime.
        container.registerConfig(ModConfig.Type.SERVER, SlotsConfig.SPEC);
        modBus.addListener(SlotPayloads::register);
        modBus.addListener(WsSlots::addCreative);
        modBus.addListener(WsSlots::onConfigReload);

        // Server and player events go on the game bus, while registration, config and payload
        // events above go on the mod bus.
        NeoForge.EVENT_BUS.addListener(WsSlots::onServerStarted);
        NeoForge.EVENT_BUS.addListener(WsSlots::onCommands);
        // Ruble drops.
        NeoForge.EVENT_BUS.addListener(RubleDrops::onDrops);
        // LOWEST priority makes the break handler run after listeners registered at higher
        // priorities; the death handler below does the same.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST, RubleDrops::onBreak);
        // Account session lifecycle.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST, Account::onDeath);
        NeoForge.EVENT_BUS.addListener(Account::onTick);
        NeoForge.EVENT_BUS.addListener(Account::onLogin);
        NeoForge.EVENT_BUS.addListener(Account::onLogout);
    }

    /**
     * Adds only the casino item, and only to the vanilla functional_blocks tab; no other item of
     * this mod is placed in a tab here.
     */
    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().location().equals(ResourceLocation.withDefaultNamespace("functional_blocks"))) {
            event.accept(CASINO_ITEM);
        }
    }

    /**
     * Recalibration runs after the server is fully started, so config values are loaded; only
     * CasinoService receives the server instance.
     */
    private static void onServerStarted(ServerStartedEvent event) {
        SlotService.recalibrate();
        ArcadeService.recalibrate();
        CasinoService.recalibrate(event.getServer());
    }

    /**
     * The reload event fires for every mod config, so the spec is compared by identity to react
     * only to this mod's server config.
     */
    private static void onConfigReload(net.neoforged.fml.event.config.ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SlotsConfig.SPEC) {
            SlotService.recalibrate();
            ArcadeService.recalibrate();
            CasinoService.recalibrate(net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer());
        }
    }

    /**
     * Reads the session, changes the balance, writes it back and audits it. The balance is clamped
     * at zero: with 50 credits, "take 80" gives max(0, -30) = 0. The audit line records the
     * requested amount and the resulting balance, and returning 1 reports success.
     */
    private static int adjust(net.minecraft.commands.CommandSourceStack source,
            ServerPlayer target, long delta) {
        CompoundTag session = SlotService.session(target);
        long credits = Math.max(0, session.getLong("credits") + delta);
        session.putLong("credits", credits);
        // Without this save the change to the read session tag is not stored on the player.
        SlotService.save(target, session);
        Audit.log(target, "admin", (delta > 0 ? "add " : "take ") + Math.abs(delta)
                + " by " + source.getTextName(), credits);
        source.sendSuccess(() -> Component.literal(
                target.getGameProfile().getName() + ": credits " + credits), true);
        return 1;
    }

    /**
     * The two other command sets register first; the tree below is added to the same dispatcher.
     */
    private static void onCommands(RegisterCommandsEvent event) {
        SlotsCommand.register(event.getDispatcher());
        Account.register(event.getDispatcher());

        // The permission check on the root literal covers every subcommand: reload, inspect,
        // credits and stats.
        event.getDispatcher().register(Commands.literal("casino")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("reload").executes(c -> {
                    // Reloads the case catalog with the server's registry access and echoes the
                    // loader's result text to the caller and to other operators.
                    String result = CaseCatalog.load(c.getSource().getServer().registryAccess());
                    c.getSource().sendSuccess(() -> Component.literal("Casino cases: " + result), true);
                    return 1;
                }))
                .then(Commands.literal("inspect")
                        .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                            CompoundTag session = SlotService.session(target);
                            // Entries of other types yield an empty list, which keeps the cast
                            // below valid.
                            net.minecraft.nbt.ListTag pile = session.getList("items", net.minecraft.nbt.Tag.TAG_COMPOUND);
                            // The prize value is the sum of each pile entry's "v" long; entries
                            // without it count as 0.
                            long pileValue = 0;
                            for (var tag : pile) pileValue += ((CompoundTag) tag).getLong("v");
                            String text = String.format(
                                    "%s: credits %d, level %d (xp %d), prizes %d worth %d, today bet %d won %d, state %d",
                                    target.getGameProfile().getName(), session.getLong("credits"),
                                    SlotService.level(session.getLong("xp")), session.getLong("xp"),
                                    pile.size(), pileValue, session.getLong("dayBet"), session.getLong("dayWon"),
                                    session.getInt("state"));
                            // Passing false keeps inspection output private to the caller instead
                            // of broadcasting it to operators.
                            c.getSource().sendSuccess(() -> Component.literal(text), false);
                            return 1;
                        })))
                .then(Commands.literal("credits")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.literal("add").then(Commands.argument("amount",
                                                LongArgumentType.longArg(1)).executes(c -> adjust(
                                                c.getSource(), EntityArgument.getPlayer(c, "player"),
                                                LongArgumentType.getLong(c, "amount")))))
                                .then(Commands.literal("take").then(Commands.argument("amount",
                                                LongArgumentType.longArg(1)).executes(c -> adjust(
                                                c.getSource(), EntityArgument.getPlayer(c, "player"),
                                                -LongArgumentType.getLong(c, "amount")))))))
                .then(Commands.literal("stats").executes(c -> {
                    // For each case the average prize is the weight-averaged value: with prizes
                    // (100, weight 1) and (10, weight 9), (100 + 90) / 10 = 19, and at price 20
                    // the return is 95.0%.
                    for (CaseCatalog.Case crate : CaseCatalog.cases()) {
                        double ev = crate.prizes().stream()
                                .mapToDouble(p -> p.value() * p.weight())
                                .sum() / crate.totalWeight();
                        String line = String.format("%s: price %d, average prize %.1f, return %.1f%%",
                                crate.id(), crate.price(), ev, 100.0 * ev / crate.price());
                        c.getSource().sendSuccess(() -> Component.literal(line), false);
                    }
                    // The config values are fractions and are multiplied by 100 to print as
                    // percentages; the board scale is printed as CasinoService reports it.
                    String upgrader = String.format(
                            "board: return %.1f%%, scale %.4f; upgrader return %.1f%%",
                            100 * SlotsConfig.BOARD_RTP.get(), CasinoService.boardScale(),
                            100 * SlotsConfig.UPGRADE_RTP.get());
                    c.getSource().sendSuccess(() -> Component.literal(upgrader), false);
                    return 1;
                })));
    }
}
