/*
 * Moves energy from a SolarEntity into the energy items in its own slots and into those carried by
 * nearby players. tick gathers these targets and caps the amount at the entity's stored energy and
 * its tier's transfer limit. It then calls distribute and deducts what was accepted. Players whose
 * equipment total rose are marked. LINKS, filled by begin when a panel opens, maps each player's
 * UUID to a level and position. CHARGED holds the game time of each player's last charge, which
 * wasCharged reads.
 */
package ru.zentedex.solar;

import appeng.api.config.Actionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class SolarCharging {

    /**
     * Keyed by player UUID, so each player has at most one link and a new begin overwrites the old
     * one.
     */
    static final Map<UUID, Link> LINKS = new HashMap<>();
    /**
     * Player UUID mapped to the level game time recorded by mark.
     */
    static final Map<UUID, Long> CHARGED = new HashMap<>();

    public static void begin(ServerPlayer player, SolarEntity entity) {
        // immutable() keeps the stored key from following a mutable position the caller might
        // change later.
        LINKS.put(player.getUUID(), new Link(player.serverLevel(), entity.getBlockPos().immutable()));
    }

    /**
     * Returns the live stacks, armor first, then the main inventory including the hotbar, then the
     * offhand. Charging these stacks changes the player's items directly.
     */
    static List<ItemStack> equipment(Player player) {
        List<ItemStack> result = new ArrayList<>();

        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.getItem() instanceof EnergyItem) result.add(stack);
        }

        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof EnergyItem) result.add(stack);
        }

        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof EnergyItem) result.add(stack);
        }

        return result;
    }

    // Splits the energy evenly among the stacks in rounds, redistributing what full stacks could not take.
    public static double distribute(List<ItemStack> stacks, double energy) {
        // NaN, infinite, zero or negative energy returns 0 and touches no stack.
        if (!Double.isFinite(energy) || energy <= 0.0D) return 0.0D;

        List<ItemStack> queue = new ArrayList<>();

        // Deduplicates by reference, so a stack listed twice gets one share and one limit.
        Set<ItemStack> unique = Collections.newSetFromMap(
                new IdentityHashMap<>()
        );

        Map<ItemStack, Double> limits = new IdentityHashMap<>();

        for (ItemStack stack : stacks) {
            if (unique.add(stack) && stack.getItem() instanceof EnergyItem item) {

                // The most a stack can take is its charge rate or its free room, whichever is
                // smaller. For example, with rate 100, capacity 1000 and 950 stored, the limit is
                // 50.
                double limit = Math.min(
                        item.getChargeRate(stack),
                        item.capacity() - item.getAECurrentPower(stack)
                );

                if (limit > 0.00000001D) {
                    queue.add(stack);
                    limits.put(stack, limit);
                }
            }
        }

        double used = 0.0D;

        while (!queue.isEmpty() && energy - used > 0.00000001D) {

            // Worked example: 300 energy, limits 50, 200 and 200. Round 1 uses slices of 100; the
            // first stack takes 50 and the others 100 each, so used is 250 and the first stack
            // leaves the queue. Round 2 uses slices of 25, which brings used to 300.
            double slice = (energy - used) / queue.size();
            double round = 0.0D;

            for (ItemStack stack : queue) {

                EnergyItem item = (EnergyItem) stack.getItem();

                double request = Math.min(
                        slice,
                        limits.get(stack)
                );

                // injectAEPower with MODULATE returns the part it could not take, so accepted is
                // the request minus that leftover.
                double accepted = request - item.injectAEPower(
                        stack,
                        request,
                        Actionable.MODULATE
                );

                used += accepted;
                round += accepted;

                limits.put(
                        stack,
                        Math.max(
                                0.0D,
                                limits.get(stack) - accepted
                        )
                );
            }

            // Drops stacks whose remaining per-call limit is used up, so later rounds split only
            // among stacks that can still take energy.
            queue.removeIf(stack -> limits.get(stack) < 0.00000001D);

            // Stops when a whole round placed nothing, because items that refuse input despite a
            // positive limit would otherwise loop forever.
            if (round < 0.00000001D) break;
        }

        // The total actually accepted, never more than energy.
        return used;
    }

    public static void mark(ServerPlayer player) {
        CHARGED.put(player.getUUID(), player.serverLevel().getGameTime());
    }

    // True if the player was charged during the current or the previous game tick.
    public static boolean wasCharged(ServerPlayer player) {
        Long tick = CHARGED.get(player.getUUID());
        // A difference outside 0 to 1 counts as not charged. This includes a negative one, when
        // the recorded time is ahead of this level's clock.
        return tick != null
                && player.serverLevel().getGameTime() - tick >= 0L
                && player.serverLevel().getGameTime() - tick <= 1L;
    }

    /**
     * Returns the energy moved this tick; the entity's stored energy is reduced by the same
     * amount.
     */
    public static double tick(SolarEntity entity) {
        List<ItemStack> targets = new ArrayList<>();

        Map<Player, Double> before = new HashMap<>();

        for (int i = 0; i < entity.inventory.getContainerSize(); i++)
            targets.add(entity.inventory.getItem(i));

        for (ServerPlayer player : entity.getLevel().getServer().getPlayerList().getPlayers()) {

            if (SolarShield.recovering(player)) continue;
            if (!player.isAlive() || player.isSpectator()) continue;

            if (player.serverLevel() != entity.getLevel()) continue;
            // 36 is 6 squared, so only players within 6 blocks of the block's centre are charged.
            if (player.distanceToSqr(Vec3.atCenterOf(entity.getBlockPos())) > 36.0D) continue;

            List<ItemStack> equipment = equipment(player);

            // Per-player totals before charging, compared afterwards to decide whom to mark.
            before.put(
                    player,
                    equipment.stream().mapToDouble(EnergyItem::stored).sum()
            );

            targets.addAll(equipment);
        }

        // The budget is the smaller of the stored energy and the tier's transfer cap. For example,
        // 30 stored against a cap of 100 gives 30.
        double movement = Math.min(
                entity.stored,
                SolarPower.TRANSFER[((SolarBlock) entity.getBlockState().getBlock()).tier]
        );

        double moved = distribute(targets, movement);

        if (moved > 0.0D) {

            for (Map.Entry<Player, Double> e : before.entrySet()) {

                double current = equipment(e.getKey())
                        .stream()
                        .mapToDouble(EnergyItem::stored)
                        .sum();

                // Only players whose equipment total rose by more than the epsilon are marked, so
                // a player in range whose items took nothing is left unmarked.
                if (current > e.getValue() + 0.00000001D)
                    mark((ServerPlayer) e.getKey());
            }

            // Clamped at zero so rounding in the float sums cannot leave a negative store.
            entity.stored = Math.max(0.0D, entity.stored - moved);

            entity.inventory.setChanged();
            entity.setChanged();
        }

        return moved;
    }

    private SolarCharging() {
    }

    record Link(ServerLevel world, BlockPos pos) {
    }
}
