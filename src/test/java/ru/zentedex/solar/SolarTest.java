/*
 * Server-side gameplay tests for the solar mod covering panel generation, storage, item and grid
 * charging and drops; the carbon suit's energy-paid bonuses and shield; the energy sword and the
 * multitool; crafting upgrades, embeds and panel swaps; boss rewards; AE2 power-storage behaviour;
 * and the handlers for panel queries and jet input. Each test takes the overworld set in start(),
 * places blocks, items and charges directly, moves the game on with host.run commands such as
 * tick, use, break, attack and craft, then checks exact AE amounts. The static helpers build
 * charged stacks, dress a player in a full suit and collect dropped items so assertions can sum or
 * match them.
 */
package ru.zentedex.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.implementations.items.IAEItemPowerStorage;
import host.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class SolarTest extends HostTest {
    /**
     * Set before each test to the server's overworld, where every block is placed and every drop
     * is looked for.
     */
    ServerLevel level;

    @BeforeEach
    void start() {
        level = host.server().overworld();
    }

    /**
     * The item must be an EnergyItem, or the cast throws ClassCastException; the energy is written
     * to the new stack before it is returned.
     */
    static ItemStack charged(Item item, double ae) {
        ItemStack stack = new ItemStack(item);
        ((EnergyItem) item).energy(stack, ae);
        return stack;
    }

    /** Puts a full carbon suit on the player, each piece holding the given energy. */
    static List<ItemStack> wear(ServerPlayer p, double ae) {
        // The first four ARMOR entries are matched by index to head, chest, legs and feet, so
        // their order must follow the slots array.
        List<ItemStack> suit = SolarMod.ARMOR.subList(0, 4).stream().map(a -> charged(a.get(), ae)).toList();
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) p.setItemSlot(slots[i], suit.get(i));
        return suit;
    }

    /**
     * Sums the AE stored in the stacks, so a suit's energy can be checked as one number after a
     * tick.
     */
    static double total(List<ItemStack> stacks) { return stacks.stream().mapToDouble(EnergyItem::stored).sum(); }

    List<ItemEntity> items() {
        // Every ItemEntity in the level, in the order the level returns them; tests use it to find
        // drops.
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
    }

    @Test
    void panelRestoresItsEnergyGeneratesChargesNearbyGearFeedsTheGridAndDropsWhatItHolds() {
        ServerPlayer alice = host.player("Alice");
        host.run("Alice give zentedex_solar:solar_panel", "Alice tp 102 0 3");
        // The held panel item gets 1000 AE before it is placed, and the placed block starts with
        // that same 1000.
        ChargeRecipe.panelEnergy(alice.getMainHandItem(), 1000);
        assertTrue(host.run("Alice use 102 0 0").contains("used 102, 0, 0: SUCCESS"));
        SolarEntity panel = (SolarEntity) level.getBlockEntity(new BlockPos(102, 0, 0));
        assertEquals(1000, panel.stored);
        host.run("tick");
        // One daytime tick adds the base panel's 8192 AE.
        assertEquals(1000 + 8192, panel.stored);

        host.run("Alice give zentedex_solar:energy_sword");
        panel.inventory.setItem(0, new ItemStack(SolarMod.SWORD.get()));
        host.run("tick");
        assertEquals(0, panel.stored);
        // The 9192 stored plus this tick's 8192 go to charging, 17 384 in all, and are split
        // evenly: the held sword and the slot sword get 8692 each.
        assertEquals(9192 + 8192, panel.charging);
        assertEquals(8692, EnergyItem.stored(alice.getMainHandItem()));
        assertEquals(8692, EnergyItem.stored(panel.inventory.getItem(0)));

        // Full: capped at 500 000, 131 072 goes to the two swords, 256 of what is above a quarter to the grid.
        panel.stored = panel.capacity();
        host.run("tick");
        // 500 000 − 131 072 − 256 = 368 672 AE remain after the tick.
        assertEquals(500_000 - 131_072 - 256, panel.stored);

        // Using the placed panel a second time opens its 42-slot menu instead of placing anything.
        assertTrue(host.run("Alice use 102 0 0").contains("CONSUME"));
        assertInstanceOf(PanelMenu.class, alice.containerMenu);
        assertEquals(42, alice.containerMenu.slots.size());

        assertTrue(host.run("Alice break 102 0 0").contains("broke 102, 0, 0"));
        assertTrue(level.getBlockState(new BlockPos(102, 0, 0)).isAir());
        List<ItemStack> drops = items().stream().map(ItemEntity::getItem).toList();
        assertEquals(2, drops.size(), drops.toString());
        // The slot sword drops with its 8692 plus its half of the 131 072 share, 65 536, and the
        // panel item keeps the panel's stored energy.
        assertTrue(drops.stream().anyMatch(s -> s.is(SolarMod.SWORD.get()) && EnergyItem.stored(s) == 8692 + 65_536));
        assertTrue(drops.stream().anyMatch(s -> s.is(SolarMod.PANEL_ITEMS.get(0).get()) && ChargeRecipe.panelEnergy(s) == 500_000 - 131_072 - 256));
    }

    @Test
    void panelsGenerateByDayRoofedOrNotNothingAtNightButTheNightPanelAlwaysGenerates() {
        level.setBlockAndUpdate(new BlockPos(100, 0, 0), SolarMod.PANELS.get(0).get().defaultBlockState());
        // The stone five blocks above the panel at x 100 roofs it, and the panel at x 104 stays
        // open; both must generate the same by day.
        level.setBlockAndUpdate(new BlockPos(100, 5, 0), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(104, 0, 0), SolarMod.PANELS.get(0).get().defaultBlockState());
        // PANELS index 2 is the night panel, also roofed, to show it generates in both ticks.
        level.setBlockAndUpdate(new BlockPos(108, 0, 0), SolarMod.PANELS.get(2).get().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(108, 5, 0), Blocks.STONE.defaultBlockState());
        level.setDayTime(1_000);
        host.run("tick");
        // One tick at day time 1000 and one at 13 000: the day panels gain only once, 8192, while
        // the night panel gains 32 768 twice.
        level.setDayTime(13_000);
        host.run("tick");
        assertEquals(8192, ((SolarEntity) level.getBlockEntity(new BlockPos(100, 0, 0))).stored);
        assertEquals(8192, ((SolarEntity) level.getBlockEntity(new BlockPos(104, 0, 0))).stored);
        assertEquals(2 * 32_768, ((SolarEntity) level.getBlockEntity(new BlockPos(108, 0, 0))).stored);
    }

    @Test
    void fullSuitPaysForItsBonusesKeepsFoodFullAndFeedsTheHeldSword() {
        ServerPlayer alice = host.player("Alice");
        List<ItemStack> suit = wear(alice, 100_000);
        alice.getInventory().setItem(0, new ItemStack(SolarMod.SWORD.get()));
        alice.getFoodData().setFoodLevel(5);
        host.run("tick");
        // Four pieces at 100 000 make 400 000; one tick spends 2 AE on the bonuses and moves 8192
        // into the sword in hotbar slot 0, the main hand.
        assertEquals(400_000 - 2 - 8192, total(suit), 1e-6);
        assertEquals(8192, EnergyItem.stored(alice.getMainHandItem()));
        // The food level is raised from 5 to full in the same tick.
        assertEquals(20, alice.getFoodData().getFoodLevel());
        assertEquals(0.15, alice.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(SolarEvents.SPEED_ID).amount());
        assertEquals(0.14, alice.getAttribute(Attributes.JUMP_STRENGTH).getModifier(SolarEvents.JUMP_ID).amount());

        // At 0.4 AE each the suit holds 1.6 AE, less than the 2 AE the bonuses cost, so the speed
        // modifier is removed and the whole 1.6 goes to the sword.
        suit.forEach(s -> ((EnergyItem) s.getItem()).energy(s, 0.4));
        host.run("tick");
        assertEquals(null, alice.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(SolarEvents.SPEED_ID));
        assertEquals(8192 + 1.6, EnergyItem.stored(alice.getMainHandItem()), 1e-9);
    }

    @Test
    void shieldAbsorbsHitsForEnergyButNotVoidAndEachHitPausesSolarCharging() {
        ServerPlayer alice = host.player("Alice");
        List<ItemStack> suit = wear(alice, 100_000);
        // A tier 0 panel is embedded in the chestplate with an empty buffer.
        SolarAttachment.attach(suit.get(1), 0, 0);
        assertTrue(host.run("Alice tp 100 0 0", "Bob tp 100 0 2", "Bob attack Alice").contains("20.0 health left"));
        // Bob's hit costs the suit 40 000 AE and takes no health.
        assertEquals(360_000, total(suit), 1e-6);
        alice.hurt(new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, null, null), 4);
        // Falling out of the world is not absorbed: 4 damage takes health from 20 to 16.
        assertEquals(16, alice.getHealth());

        // Recovering for 160 ticks: neither the station next to her nor the embedded panel charges; then both do.
        level.setBlockAndUpdate(new BlockPos(101, 0, 0), SolarMod.PANELS.get(0).get().defaultBlockState());
        host.run("tick 159");
        // During the pause only the bonus drain of 2 AE per tick runs: 159 × 2 = 318.
        assertEquals(360_000 - 159 * 2, total(suit), 1e-6);
        host.run("tick");
        // At tick 160 the charge resumes: 131 072 from the station and 2048 from the embedded tier
        // 0 panel.
        assertEquals(360_000 - 160 * 2 + 131_072 + 2048, total(suit), 1e-6);
    }

    @Test
    void swordTogglesWithShiftUseAndInEnergyModeHitsHarderWithLootingForAE() {
        ServerPlayer alice = host.player("Alice");
        alice.getInventory().setItem(0, charged(SolarMod.SWORD.get(), 1000));
        var looting = BuiltInRegistries.registry(Registries.ENCHANTMENT).getHolder(Enchantments.LOOTING).orElseThrow();
        // Alice's charged energy-mode hit leaves Bob at 0.0 health.
        assertTrue(host.run("Alice tp 100 0 0", "Bob tp 100 0 1", "Carol tp 100 0 2", "Alice attack Bob").contains("attacked Bob: 0.0 health left"));
        // The hit costs 300 AE, from 1000 to 700.
        assertEquals(700, EnergyItem.stored(alice.getMainHandItem()));
        // In energy mode the sword reports Looting at level 5.
        assertEquals(5, alice.getMainHandItem().getEnchantmentLevel(looting));

        assertTrue(host.run("Alice sneak on", "Alice use").contains("[Alice] [actionbar] Меч: обычный алмазный режим, без расхода AE"));
        // The plain-mode hit leaves Carol at 13.0 health, costs no AE and drops the Looting level
        // to 0.
        assertTrue(host.run("Alice attack Carol").contains("attacked Carol: 13.0 health left"));
        assertEquals(700, EnergyItem.stored(alice.getMainHandItem()));
        assertEquals(0, alice.getMainHandItem().getEnchantmentLevel(looting));
    }

    @Test
    void unchargedEnergyModeSwordHasThePlainAttributesAndSpendsNothing() {
        ServerPlayer alice = host.player("Alice");
        alice.getInventory().setItem(0, charged(SolarMod.SWORD.get(), 299));
        // At 299 AE, one less than the 300 a hit costs, the sword deals plain damage, leaving Bob
        // at 13.0 like the plain mode does.
        assertTrue(host.run("Alice tp 100 0 0", "Bob tp 100 0 1", "Alice attack Bob").contains("attacked Bob: 13.0 health left"));
        assertEquals(299, EnergyItem.stored(alice.getMainHandItem()));
    }

    @Test
    void multitoolVeinMinesAPlaneSmeltsTheDropsAndTillsForEnergy() {
        ServerPlayer alice = host.player("Alice");
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.setBlockAndUpdate(new BlockPos(100 + x, 0, z), Blocks.COBBLESTONE.defaultBlockState());
        alice.getInventory().setItem(0, charged(SolarMod.PICKAXE.get(), 1000));
        // Standing above the centre and looking straight down (pitch 90) makes the broken plane
        // horizontal.
        host.run("Alice tp 100.5 1 0.5 0 90", "Alice break 100 0 0", "tick");
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) assertTrue(level.getBlockState(new BlockPos(100 + x, 0, z)).isAir());
        // All nine blocks drop smelted stone, and each costs 30 AE: 1000 − 270 = 730.
        assertEquals(9, items().stream().filter(i -> i.getItem().is(Items.STONE)).count());
        assertEquals(1000 - 9 * 30, EnergyItem.stored(alice.getMainHandItem()));

        level.setBlockAndUpdate(new BlockPos(100, -1, 0), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(103, -1, 0), Blocks.DIRT.defaultBlockState());
        // The top face of dirt tills to farmland and a side face makes a dirt path; the two uses
        // cost 40 AE together.
        host.run("Alice use 100 -1 0 up", "Alice use 103 -1 0 north");
        assertTrue(level.getBlockState(new BlockPos(100, -1, 0)).is(Blocks.FARMLAND));
        assertTrue(level.getBlockState(new BlockPos(103, -1, 0)).is(Blocks.DIRT_PATH));
        assertEquals(730 - 40, EnergyItem.stored(alice.getMainHandItem()));
    }

    @Test
    void multitoolVeinOnAWallFaceBreaksTheWallsPlane() {
        ServerPlayer alice = host.player("Alice");
        for (int y = 0; y <= 2; y++) for (int z = -1; z <= 1; z++) level.setBlockAndUpdate(new BlockPos(102, y, z), Blocks.COBBLESTONE.defaultBlockState());
        alice.getInventory().setItem(0, charged(SolarMod.PICKAXE.get(), 1000));
        // Yaw 270 faces +x, so breaking the wall at x 102 clears the y-z plane around the hit
        // block.
        host.run("Alice tp 100.5 0 0.5 270 0", "Alice break 102 1 0", "tick");
        for (int y = 0; y <= 2; y++) for (int z = -1; z <= 1; z++) assertTrue(level.getBlockState(new BlockPos(102, y, z)).isAir());
    }

    @Test
    void multitoolVeinLookingLevelAtNothingBreaksThePlaneAcrossTheLook() {
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) level.setBlockAndUpdate(new BlockPos(100 + x, y, 0), Blocks.COBBLESTONE.defaultBlockState());
        host.player("Alice").getInventory().setItem(0, charged(SolarMod.PICKAXE.get(), 1000));
        // Yaw 180 at pitch 0 looks along −z, so the cleared plane is the x-y plane through the
        // broken block.
        host.run("Alice tp 100.5 2 2.5 180 0", "Alice break 100 0 0", "tick");
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) assertTrue(level.getBlockState(new BlockPos(100 + x, y, 0)).isAir());
    }

    @Test
    void emptyMultitoolRefusesToBreakOrTillAndShiftUseSwitchesToSingleBlocksWithoutSmelting() {
        ServerPlayer alice = host.player("Alice");
        level.setBlockAndUpdate(new BlockPos(100, 0, 0), Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(101, 0, 0), Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(100, -1, 0), Blocks.DIRT.defaultBlockState());
        alice.getInventory().setItem(0, charged(SolarMod.PICKAXE.get(), 19));
        // 19 AE, one less than a single break costs, makes both breaking and tilling refuse.
        assertTrue(host.run("Alice tp 100 1 0", "Alice break 100 0 0").contains("break refused at 100, 0, 0"));
        assertTrue(host.run("Alice use 100 -1 0 up").contains("FAIL"));

        ((EnergyItem) SolarMod.PICKAXE.get()).energy(alice.getMainHandItem(), 1000);
        // Sneaking and using switches the tool to single-block mode; sneaking is turned off again
        // before the break so it is a normal break.
        assertTrue(host.run("Alice sneak on", "Alice use", "Alice sneak off").contains("Мультитул: обычный 1×1 без усилений"));
        host.run("Alice break 100 0 0", "tick");
        assertTrue(level.getBlockState(new BlockPos(101, 0, 0)).is(Blocks.COBBLESTONE));
        assertTrue(items().get(0).getItem().is(Items.COBBLESTONE));
        // Only the hit block is broken, its drop stays cobblestone, and it costs 20 AE.
        assertEquals(980, EnergyItem.stored(alice.getMainHandItem()));
    }

    static int slot(net.minecraft.world.entity.player.Inventory inv, Item item) {
        // Returns the first of the 36 main inventory slots holding the item, or −1 if none does;
        // crafting can move results, so tests look them up each time.
        for (int i = 0; i < 36; i++) if (inv.getItem(i).is(item)) return i;
        return -1;
    }

    @Test
    void craftingUpgradesArmorEmbedsAndSwapsPanelsChargesFromAPanelAndUpgradesPanels() {
        var inv = host.player("Alice").getInventory();
        Item helmet = SolarMod.ADVANCED_ARMOR.get(0).get(), panel = SolarMod.PANEL_ITEMS.get(0).get();
        inv.setItem(0, charged(SolarMod.ARMOR.get(0).get(), 5000));
        inv.setItem(1, new ItemStack(SolarMod.SERVO.get()));
        // The servo upgrade keeps the helmet's 5000 AE.
        assertTrue(host.run("Alice craft 0 1").contains("crafted 1 zentedex_solar:advanced_carbon_helmet"));
        assertEquals(5000, EnergyItem.stored(inv.getItem(slot(inv, helmet))));

        inv.setItem(10, new ItemStack(panel));
        ChargeRecipe.panelEnergy(inv.getItem(10), 700);
        host.run("Alice craft " + slot(inv, helmet) + " 10");
        // Crafting with a charged panel embeds it and moves its 700 AE into the helmet's buffer.
        assertEquals(700, SolarAttachment.buffer(inv.getItem(slot(inv, helmet))));
        inv.setItem(11, new ItemStack(SolarMod.PANEL_ITEMS.get(1).get()));
        host.run("Alice craft " + slot(inv, helmet) + " 11");
        // A higher-tier panel replaces the embedded one, and the old panel comes back holding its
        // 700 AE.
        assertEquals(1, SolarAttachment.tier(inv.getItem(slot(inv, helmet))));
        assertEquals(700, ChargeRecipe.panelEnergy(inv.getItem(slot(inv, panel))));

        inv.setItem(12, new ItemStack(SolarMod.SWORD.get()));
        host.run("Alice craft 12 " + slot(inv, panel));
        assertEquals(700, EnergyItem.stored(inv.getItem(slot(inv, SolarMod.SWORD.get()))));
        // Crafting the sword with the charged panel moves all 700 AE into the sword and leaves the
        // panel at 0.
        assertEquals(0, ChargeRecipe.panelEnergy(inv.getItem(slot(inv, panel))));

        inv.setItem(13, new ItemStack(SolarMod.NIGHT_CELL.get()));
        assertTrue(host.run("Alice craft " + slot(inv, panel) + " 13").contains("crafted 1 zentedex_solar:night_solar_panel"));
        inv.setItem(14, new ItemStack(SolarMod.ARMOR.get(4).get()));
        inv.setItem(15, new ItemStack(SolarMod.QUANTUM_SERVO.get()));
        assertTrue(host.run("Alice craft 14 15").contains("crafted 1 zentedex_solar:advanced_quantum_helmet"));
    }

    @Test
    void craftingRefusesALowerPanelAnEmptyPanelAndTwoUpgrades() {
        ServerPlayer alice = host.player("Alice");
        var inv = alice.getInventory();
        ItemStack helmet = new ItemStack(SolarMod.ARMOR.get(0).get());
        SolarAttachment.attach(helmet, 1, 0);
        inv.setItem(0, helmet);
        inv.setItem(1, new ItemStack(SolarMod.PANEL_ITEMS.get(0).get()));
        inv.setItem(2, new ItemStack(SolarMod.SWORD.get()));
        inv.setItem(3, new ItemStack(SolarMod.QUANTUM_CORE.get()));
        inv.setItem(4, new ItemStack(SolarMod.NIGHT_CELL.get()));
        // Refused in order: a lower-tier panel than the one embedded, an empty panel for charging,
        // two upgrade parts together, and a panel with both.
        assertTrue(host.run("Alice craft 0 1").contains("No recipe"));
        assertTrue(host.run("Alice craft 2 1").contains("No recipe"));
        assertTrue(host.run("Alice craft 3 4").contains("No recipe"));
        assertTrue(host.run("Alice craft 1 3 4").contains("No recipe"));
    }

    @Test
    void bossesKilledByAPlayerDropTheirRewardAndTheDragonDropsScalesOnceAfterItsDeathAnimation() {
        String hit = "Alice attack 2010.5 65 0.5";
        host.run("Alice give zentedex_solar:energy_sword", "Alice tp 2010 64 3");
        // Each boss is summoned and hit three times with the energy sword, so a player kills it.
        for (String boss : List.of("wither", "warden", "ender_dragon")) host.run("/summon minecraft:" + boss + " 2010 64 0", hit, hit, hit);
        host.run("tick 199");
        // After 199 ticks the wither has dropped 2 essence and the warden 1 heart, and the dragon
        // nothing yet.
        assertEquals(List.of("2 zentedex_solar:wither_essence", "1 zentedex_solar:warden_heart"), items().stream().map(i -> i.getItem().toString()).toList());
        EnderDragon dragon = level.getEntitiesOfClass(EnderDragon.class, new AABB(2000, 60, -10, 2020, 70, 10)).getFirst();
        host.run("tick");
        ItemEntity scales = items().get(2);
        // On tick 200 the dragon drops 4 scales at x 2014.5.
        assertEquals("4 zentedex_solar:dragon_scale", scales.getItem().toString());
        assertEquals(2014.5, scales.getX());
        // Posting the leave event afterwards adds no second drop, so the scales come only once.
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(dragon, level));
        assertEquals(3, items().size());

        // With doMobLoot off, a wither killed by the player drops nothing.
        level.getGameRules().getRule(GameRules.RULE_DOMOBLOOT).set(false, host.server());
        assertTrue(host.run("/summon minecraft:wither 2010 64 0", hit, hit, hit).contains("0.0 health left"));
        assertEquals(3, items().size());
    }

    @Test
    void aBrokenPanelsChargedDropIsPickedUpAndPlacedAgainWithItsCharge() {
        level.setBlockAndUpdate(new BlockPos(102, 0, 0), SolarMod.PANELS.get(0).get().defaultBlockState());
        ((SolarEntity) level.getBlockEntity(new BlockPos(102, 0, 0))).stored = 1234;
        // Breaking the panel, ten ticks to pick up the drop and placing it again bring the 1234 AE
        // back.
        host.run("Alice tp 102 0 1", "Alice break 102 0 0", "tick 10", "Alice use 102 0 0");
        assertEquals(1234, ((SolarEntity) level.getBlockEntity(new BlockPos(102, 0, 0))).stored);
    }

    @Test
    void energyItemsAreAE2PowerStorageThatChargersFill() {
        ItemStack sword = new ItemStack(SolarMod.SWORD.get());
        IAEItemPowerStorage storage = (IAEItemPowerStorage) sword.getItem();
        assertEquals(AccessRestriction.READ_WRITE, storage.getPowerFlow(sword));
        // A simulated injection of 200 000 reports nothing left over but stores nothing.
        assertEquals(0, storage.injectAEPower(sword, 200_000, Actionable.SIMULATE));
        assertEquals(0, storage.getAECurrentPower(sword));
        // Injecting the charge rate, 262 144, leaves 262 144 − 250 000 = 12 144 over, so the sword
        // holds 250 000.
        assertEquals(262_144 - 250_000, storage.injectAEPower(sword, storage.getChargeRate(sword), Actionable.MODULATE));
        assertEquals(storage.getAEMaxPower(sword), storage.getAECurrentPower(sword));
        // Extracting 300 000 gives back only the 250 000 stored.
        assertEquals(250_000, storage.extractAEPower(sword, 300_000, Actionable.MODULATE));
    }

    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void toServer(ServerPlayer player, T payload) {
        // Finds the server-bound registration for the payload's type, checks its protocol version
        // "4", then runs its handler with the given player as the sender.
        var entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.toServer(payload.type().id());
        assertEquals("4", entry.version());
        entry.handler().handle(PacketDistributor.travel(payload, entry), () -> player);
    }

    static List<CustomPacketPayload> sent(ServerPlayer player) {
        // Only PanelStatus and JetState packets are kept, so other traffic to the player does not
        // affect the comparisons.
        return player.connection.sent.stream().filter(p -> p instanceof PanelStatus || p instanceof JetState).toList();
    }

    @Test
    void panelQueriesAreAnsweredNearbyAtMostEveryTenTicksAndJetInputSwitchesTheJetOff() {
        ServerPlayer dana = host.player("Dana");
        host.run("Dana tp 100 0 0");
        BlockPos pos = new BlockPos(103, 0, 0);
        level.setBlockAndUpdate(pos, SolarMod.PANELS.get(1).get().defaultBlockState());
        toServer(dana, new PanelQuery(pos));
        // Two queries in a row get one answer, since answers come at most every ten ticks.
        toServer(dana, new PanelQuery(pos));
        host.run("Dana tp 130 0 0", "tick 10");
        // Ten ticks later a third query from 30 blocks away gets no answer because Dana is no
        // longer nearby.
        toServer(dana, new PanelQuery(pos));
        // The answer for the PANELS index 1 panel reports a capacity of 5 000 000.
        assertEquals(List.of(new PanelStatus(pos, 1, 0, 0, 5_000_000, false, false)), sent(dana));

        SolarEvents.persistent(dana).putBoolean("WsJetOwnGravity", true);
        toServer(dana, new JetInput(true, false, false, 1, 0.5f, 0, true));
        toServer(dana, new JetInput(true, false, false, 2));
        // The jet input is answered with JetState(false), and the own-gravity flag is removed from
        // Dana's persistent data.
        assertEquals(List.of(new PanelStatus(pos, 1, 0, 0, 5_000_000, false, false), new JetState(false)), sent(dana));
        assertFalse(SolarEvents.persistent(dana).contains("WsJetOwnGravity"));
    }
}
