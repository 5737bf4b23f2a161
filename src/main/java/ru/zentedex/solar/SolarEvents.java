/*
 * Server-side hooks for a powered armour, sword and tool set. Every server tick walks all online
 * players: it clears a leftover flight flag, replaces jetpack items with servos, calls the
 * charging hook, and spends 2 energy from a full four-piece suit to grant movement bonuses and a
 * full food bar. It then passes energy to held energy items and runs the queued 3x3 mining jobs.
 * Other handlers cut incoming damage by what SolarShield absorbs, rewrite sword attributes and
 * looting, start mining jobs on block breaks, and smelt block drops. The static UUID-keyed sets
 * and maps hold per-player state and are emptied on logout and server stop.
 */
package ru.zentedex.solar;

import appeng.api.config.Actionable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SolarEvents {
    /**
     * endFlight resets abilities only for a player it removes from this set, so callers add the
     * UUID first when they need flight taken away.
     */
    static final Set<UUID> FLIGHT = new HashSet<>();
    /**
     * Holds a player only while a Vein is calling destroyBlock for them, so block() can tell
     * job-made breaks apart and never starts a nested job.
     */
    static final Set<UUID> VEINING = new HashSet<>();
    /**
     * Holds at most one mining job per player: a new break replaces the old job, and work()
     * removes its own entry when it finishes or aborts.
     */
    static final Map<UUID, Vein> JOBS = new HashMap<>();
    static final ResourceLocation SPEED_ID = SolarMod.id("suit_speed");
    static final ResourceLocation JUMP_ID = SolarMod.id("suit_jump");
    static final ResourceLocation STEP_ID = SolarMod.id("suit_step");

    record ShieldWindow(long tick, float amount) {
    }

    /**
     * Entries are removed on logout and the map is cleared on server stop.
     */
    static final Map<UUID, ShieldWindow> SHIELDS = new HashMap<>();

    public static boolean jet(ItemStack stack) {
        return false;
    }

    /**
     * Collects the armour-slot stacks whose item is PoweredArmor, in slot order; each suit check
     * rebuilds this list when called.
     */
    static List<ItemStack> armor(Player player) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.getItem() instanceof PoweredArmor) out.add(stack);
        }
        return out;
    }

    /**
     * True only when all four armour slots hold PoweredArmor.
     */
    static boolean full(Player player) {
        return armor(player).size() == 4;
    }

    static boolean quantum(Player player) {
        return full(player) && armor(player).stream().allMatch(s -> ((PoweredArmor) s.getItem()).quantum);
    }

    /**
     * Sums EnergyItem.stored over the worn powered pieces.
     */
    static double reserve(Player player) {
        return armor(player).stream().mapToDouble(EnergyItem::stored).sum();
    }

    /**
     * Splits the amount across the suit by each piece's share of the charge and returns whether
     * almost all of it was taken. It refuses NaN, infinite or negative amounts, and any amount
     * above the reserve plus a 1e-6 tolerance.
     */
    static boolean pay(Player player, double amount) {
        if (!Double.isFinite(amount) || amount < 0 || reserve(player) + 1.0e-6 < amount) return false;
        double pool = reserve(player);
        List<ItemStack> stacks = armor(player);
        double left = amount;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            EnergyItem item = (EnergyItem) stack.getItem();
            // Each piece but the last takes its share, capped by what is still owed; the last
            // takes the whole remainder. Example: amount 2 with charges 40, 30, 20, 10 (pool 100)
            // requests 0.8, 0.6, 0.4, then 0.2. The 1e-9 floor avoids dividing by a zero pool.
            double requested = i == stacks.size() - 1
                    ? left
                    : Math.min(left, amount * item.getAECurrentPower(stack) / Math.max(1.0e-9, pool));
            // left falls only by what was really extracted, so any shortfall from an earlier piece
            // ends up in the last piece's request.
            left -= item.extractAEPower(stack, requested, Actionable.MODULATE);
        }
        // A residue under 1e-5 still counts as paid, which absorbs floating-point error.
        return left < 1.0e-5;
    }

    static CompoundTag persistent(Player player) {
        return player.getPersistentData();
    }

    /**
     * Always removes the saved flight flag, but turns off flying and mayfly only for a player it
     * removes from FLIGHT who is neither creative nor spectator.
     */
    static void endFlight(ServerPlayer player) {
        persistent(player).remove("WsSolarFlight");
        if (FLIGHT.remove(player.getUUID()) && !player.isCreative() && !player.isSpectator()) {
            player.getAbilities().flying = false;
            player.getAbilities().mayfly = false;
            player.onUpdateAbilities();
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // A saved flight flag is cleared at once; adding the UUID first makes endFlight
            // actually revoke flight.
            if (persistent(player).getBoolean("WsSolarFlight")) {
                FLIGHT.add(player.getUUID());
                endFlight(player);
            }
            // Dead players lose flight, the jet and the suit bonuses, and skip all other work for
            // this tick.
            if (!player.isAlive()) {
                endFlight(player);
                SolarJet.disable(player);
                applySuit(player, false);
                continue;
            }

            migrate(player);
            SolarAttachment.chargePlayer(player);
            // The suit is active only while all four pieces are worn and this tick's 2-energy
            // upkeep was paid; otherwise applySuit removes the bonuses.
            boolean suit = full(player) && pay(player, 2.0);
            applySuit(player, suit);
            if (suit) {
                // While active, hunger stays full: exhaustion is zeroed and food is held at 20.
                player.getFoodData().setExhaustion(0);
                player.getFoodData().setFoodLevel(20);
            }

            SolarJet.apply(player);

            // Held energy items share a budget of 8192 this tick, or 0 when SolarCharging reports
            // the player was charged. Each transferFromChest result is subtracted before the other
            // hand is handled.
            double budget = SolarCharging.wasCharged(player) ? 0 : 8192.0;
            for (ItemStack stack : new ItemStack[]{player.getMainHandItem(), player.getOffhandItem()}) {
                if (stack.getItem() instanceof EnergyItem && !(stack.getItem() instanceof PoweredArmor)) {
                    budget -= SolarJet.transferFromChest(player, stack, budget);
                }
            }
        }

        // Jobs run over a copy because work() removes its own entry from JOBS.
        for (Vein vein : List.copyOf(JOBS.values())) vein.work();
    }

    /**
     * Keeps at most one transient modifier with this id, set to bonus. A zero-bonus or mismatched
     * modifier is removed, and a new one is added only when bonus is nonzero and none is present.
     * Repeating the same value every tick therefore changes nothing.
     */
    static void modifier(
            ServerPlayer player,
            Holder<Attribute> attributeType,
            ResourceLocation id,
            double bonus,
            AttributeModifier.Operation operation) {
        AttributeInstance attribute = player.getAttribute(attributeType);
        if (attribute == null) return;
        AttributeModifier current = attribute.getModifier(id);
        if (current != null && (bonus == 0 || current.amount() != bonus || current.operation() != operation)) {
            attribute.removeModifier(id);
        }
        if (bonus != 0 && attribute.getModifier(id) == null) {
            attribute.addTransientModifier(new AttributeModifier(id, bonus, operation));
        }
    }

    /**
     * When on, the speed multiplier gains 0.15, or 0.25 for a full quantum suit, plus 0.05 when
     * all four pieces are advanced, so a full advanced quantum suit gets speed ×1.3. Jump gains
     * 0.14 or 0.24, plus 0.04; step height gains 0.5 only for quantum. When off, all three are
     * removed.
     */
    static void applySuit(ServerPlayer player, boolean on) {
        boolean quantum = quantum(player);
        boolean advanced = armor(player).stream().filter(s -> ((PoweredArmor) s.getItem()).advanced).count() == 4;
        modifier(player, Attributes.MOVEMENT_SPEED,
                SPEED_ID,
                on ? (quantum ? 0.25 : 0.15) + (advanced ? 0.05 : 0) : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(player, Attributes.JUMP_STRENGTH,
                JUMP_ID,
                on ? (quantum ? 0.24 : 0.14) + (advanced ? 0.04 : 0) : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(
                player,
                Attributes.STEP_HEIGHT,
                STEP_ID,
                on && quantum ? 0.5 : 0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Scans the main inventory, armour and offhand. Each jetpack stack becomes a servo stack of
     * the same count, and powered armour loses any Jetpack custom-data key.
     */
    static void migrate(ServerPlayer player) {
        for (NonNullList<ItemStack> list : List.of(
                player.getInventory().items,
                player.getInventory().armor,
                player.getInventory().offhand)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (stack.is(SolarMod.JETPACK.get())) {
                    list.set(i, new ItemStack(SolarMod.SERVO.get(), stack.getCount()));
                    player.getInventory().setChanged();
                } else if (stack.getItem() instanceof PoweredArmor) stripJetpack(stack);
            }
        }
    }

    /**
     * Edits a copy of the custom data and writes it back only when the key exists, so untouched
     * stacks are not reset every tick.
     */
    static void stripJetpack(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!data.contains("Jetpack")) return;
        data.remove("Jetpack");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent.Pre event) {
        // Lowest priority, so it sees the damage after other handlers. It ignores players without
        // a full suit, and damage that is non-positive, not finite, bypasses invulnerability or
        // comes from falling out of the world.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !full(player)
                || event.getNewDamage() <= 0
                || !Float.isFinite(event.getNewDamage())
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return;
        }

        DamageContainer container = event.getContainer();
        // The shield is offered the original hit minus the invulnerability reduction and blocked
        // damage, floored at zero.
        double incoming = Math.max(
                0,
                event.getOriginalDamage() - container.getReduction(DamageContainer.Reduction.INVULNERABILITY)
                        - container.getBlockedDamage());
        if (incoming <= 0) return;

        // Every qualifying hit moves the recovery deadline to now plus RECOVERY_TICKS, even when
        // nothing is absorbed.
        persistent(player).putLong("WsSolarRecoverUntil", player.serverLevel().getGameTime() + SolarShield.RECOVERY_TICKS);
        double absorbed = SolarShield.absorb(player, incoming);
        if (absorbed <= 0) return;

        // The current damage keeps the unabsorbed fraction. For example, incoming 10 with 4
        // absorbed scales it by 0.6; absorbing all of it or more clamps the damage to zero.
        event.setNewDamage((float) Math.max(0, event.getNewDamage() * (1 - absorbed / incoming)));
        player.serverLevel().sendParticles(
                ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1,
                player.getZ(), 6, 0.35, 0.5, 0.35, 0.02);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.4F, 1.4F);
    }

    @SubscribeEvent
    public static void attributes(ItemAttributeModifierEvent event) {
        if (event.getItemStack().getItem() instanceof PoweredSword) {
            boolean charged = PoweredSword.powered(event.getItemStack());
            event.removeAllModifiersFor(Attributes.ATTACK_DAMAGE);
            event.removeAllModifiersFor(Attributes.ATTACK_SPEED);
            event.addModifier(
                    Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(
                            SolarMod.id("blade_damage"), charged ? 23 : 6, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
            event.addModifier(
                    Attributes.ATTACK_SPEED,
                    new AttributeModifier(
                            SolarMod.id("blade_speed"), charged ? 0 : -2.4, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        }
    }

    /**
     * A charged blade counts as having at least Looting V; an uncharged blade
     * gains nothing.
     */
    @SubscribeEvent
    public static void looting(GetEnchantmentLevelEvent event) {
        if (event.getStack().getItem() instanceof PoweredSword && PoweredSword.powered(event.getStack())) {
            event.getHolder(Enchantments.LOOTING)
                    .ifPresent(holder -> event.getEnchantments().upgrade(holder, 5));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void block(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(player.getMainHandItem().getItem() instanceof PoweredTool)) {
            return;
        }
        if (!player.isCreative() && EnergyItem.stored(player.getMainHandItem()) < SolarCosts.BLOCK) {
            event.setCanceled(true);
            return;
        }
        if (!player.isCreative()
                && !VEINING.contains(player.getUUID())
                && PoweredTool.mode(player.getMainHandItem()) == 0
                && !player.isShiftKeyDown()) {
            // The ring lies in the plane of the face looked at within 6 blocks; if there is no
            // block hit, the axis of the player's facing is used instead.
            Direction.Axis axis = player.pick(6, 0, false) instanceof BlockHitResult hit
                    ? hit.getDirection().getAxis()
                    : player.getDirection().getAxis();
            // The break itself is not cancelled here; Vein checks on its first run that the origin
            // block is really gone.
            JOBS.put(player.getUUID(), new Vein(player, event.getPos(), axis, player.getMainHandItem()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void smelt(BlockDropsEvent event) {
        // Only drops from a server player whose main hand holds the same powered tool item in mode
        // 0, without Silk Touch, are smelted.
        if (!(event.getBreaker() instanceof ServerPlayer player)
                || !(event.getTool().getItem() instanceof PoweredTool)
                || PoweredTool.mode(event.getTool()) != 0) return;
        ItemStack tool = player.getMainHandItem();
        if (!(tool.getItem() instanceof PoweredTool) || tool.getItem() != event.getTool().getItem()) return;
        if (event.getTool().getEnchantments().getLevel(player.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH)) > 0) return;

        // New item entities are gathered and added after the loop, so the drops list is not
        // changed while it is iterated.
        List<ItemEntity> extras = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack source = drop.getItem();
            Optional<RecipeHolder<SmeltingRecipe>> recipe = event.getLevel()
                    .getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(source), event.getLevel());
            if (recipe.isEmpty()) continue;
            ItemStack result = recipe.get().value().assemble(new SingleRecipeInput(source), event.getLevel().registryAccess());
            if (result.isEmpty()) continue;
            int total = result.getCount() * source.getCount();
            // The cost is SMELT per source item; if it cannot be spent, this drop stays unsmelted
            // and the loop goes on.
            if (!EnergyItem.spend(tool, SolarCosts.SMELT * source.getCount())) continue;
            // The drop keeps up to one full stack of the result and the rest spawn as extra stacks
            // at its position. For example, 40 sources giving 2 each make 80, split into 64 and
            // 16.
            int first = Math.min(result.getMaxStackSize(), total);
            drop.setItem(result.copyWithCount(first));
            for (int remaining = total - first; remaining > 0; ) {
                int next = Math.min(result.getMaxStackSize(), remaining);
                extras.add(new ItemEntity(event.getLevel(), drop.getX(), drop.getY(), drop.getZ(),
                        result.copyWithCount(next)));
                remaining -= next;
            }
        }
        event.getDrops().addAll(extras);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Transient suit modifiers are reset at login, and a saved flight flag is cleared in the
        // same way the tick does it.
        if (event.getEntity() instanceof ServerPlayer player) {
            applySuit(player, false);
            SolarJet.login(player);
            if (persistent(player).getBoolean("WsSolarFlight")) {
                FLIGHT.add(player.getUUID());
                endFlight(player);
            }
        }
    }
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            applySuit(player, false);
            SolarJet.login(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes this player's entries from JOBS, SHIELDS and the SolarCharging and SolarJet
        // maps, after stripping the suit bonuses, flight and jet.
        if (event.getEntity() instanceof ServerPlayer player) {
            applySuit(player, false);
            endFlight(player);
            SolarJet.disable(player);
            JOBS.remove(player.getUUID());
            SolarCharging.LINKS.remove(player.getUUID());
            SolarCharging.CHARGED.remove(player.getUUID());
            SolarJet.INPUT.remove(player.getUUID());
            SolarJet.TOGGLES.remove(player.getUUID());
            SHIELDS.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // Resets every online player, then empties all shared static collections so they hold
        // nothing from this server.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            applySuit(player, false);
            endFlight(player);
            SolarJet.disable(player);
        }
        JOBS.clear();
        VEINING.clear();
        SolarCharging.LINKS.clear();
        SolarCharging.CHARGED.clear();
        SolarJet.INPUT.clear();
        SolarJet.ACTIVE.clear();
        SolarJet.TOGGLES.clear();
        SHIELDS.clear();
    }

    private SolarEvents() {
    }

    /**
     * A vein keeps a server-side queue and breaks at most eight of its blocks per tick.
     */
    static final class Vein {
        final ServerPlayer p;
        final ServerLevel world;
        final BlockPos origin;
        /**
         * Holds the block at the origin when the job was made; the first run compares the origin
         * against it.
         */
        final Block originalBlock;
        /**
         * Holds the exact stack held at the start; work() compares by reference, so swapping or
         * replacing the held stack ends the job.
         */
        final ItemStack tool;
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        /**
         * Stays true until the first work() call, which checks that the origin break really
         * happened.
         */
        boolean first = true;

        /**
         * Queues the eight neighbours of the origin in the plane across the axis. For axis Y the
         * offsets run over X and Z, giving a horizontal ring. Nothing else is queued later.
         */
        Vein(ServerPlayer p, BlockPos pos, Direction.Axis axis, ItemStack tool) {
            this.p = p;
            world = p.serverLevel();
            origin = pos.immutable();
            originalBlock = world.getBlockState(origin).getBlock();
            this.tool = tool;
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    if (a == 0 && b == 0) continue;
                    queue.add(switch (axis) {
                        case X -> origin.offset(0, a, b);
                        case Y -> origin.offset(a, 0, b);
                        case Z -> origin.offset(a, b, 0);
                    });
                }
            }
        }

        void work() {
            // The job ends if the player changed level, died, changed the held stack or switched
            // the tool mode.
            if (p.serverLevel() != world || !p.isAlive() || p.getMainHandItem() != tool || PoweredTool.mode(tool) != 0) {
                JOBS.remove(p.getUUID());
                return;
            }
            if (first) {
                first = false;
                // If the original block is still at the origin, the triggering break did not
                // happen, so no neighbours are mined.
                if (!world.getBlockState(origin).isAir() && world.getBlockState(origin).is(originalBlock)) {
                    JOBS.remove(p.getUUID());
                    return;
                }
            }
            // Handles at most eight positions per call, which is the whole ring, so a job normally
            // ends in its first run.
            for (int i = 0; i++ < 8 && !queue.isEmpty(); ) {
                BlockPos pos = queue.removeFirst();
                if (!world.hasChunkAt(pos)) continue;
                BlockState state = world.getBlockState(pos);
                // Skips unloaded positions, blocks more than 8 blocks away (64 squared), air,
                // blocks the tool cannot mine, unbreakable blocks and anything with a block
                // entity.
                if (p.distanceToSqr(Vec3.atCenterOf(pos)) > 64
                        || state.isAir()
                        || !PoweredTool.mineable(state)
                        || state.getDestroySpeed(world, pos) < 0
                        || world.getBlockEntity(pos) != null) {
                    continue;
                }
                // When the tool has less than SolarCosts.BLOCK energy left, the rest of the ring
                // is abandoned.
                if (EnergyItem.stored(tool) < SolarCosts.BLOCK) {
                    queue.clear();
                    break;
                }
                // The VEINING mark tells block() this break is job-made, and the finally block
                // removes it even if destroyBlock throws.
                VEINING.add(p.getUUID());
                try {
                    p.gameMode.destroyBlock(pos);
                } finally {
                    VEINING.remove(p.getUUID());
                }
            }
            if (queue.isEmpty()) JOBS.remove(p.getUUID());
        }
    }
}
