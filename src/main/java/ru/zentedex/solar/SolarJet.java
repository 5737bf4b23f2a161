/*
 * Keeps per-player jet flight state in three UUID-keyed collections and tears it down. Every entry
 * point (input, login, apply) calls disable, so flight is never switched on. disable clears the
 * player's entries, restores gravity only when a persistent flag says the jet removed it, and
 * sends the client a state packet only if something changed. transferFromChest moves AE energy
 * into one item from the other worn powered armor.
 */
package ru.zentedex.solar;

import appeng.api.config.Actionable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side jet flight state; flight is currently always switched off. */
public final class SolarJet {

    static final Map<UUID, Object> INPUT = new HashMap<>();
    static final Set<UUID> ACTIVE = new HashSet<>();
    static final Map<UUID, Long> TOGGLES = new HashMap<>();

    private SolarJet() {}

    static boolean valid(ServerPlayer p) {
        return false;
    }

    public static void input(ServerPlayer p, JetInput packet) {
        disable(p);
    }

    public static void disable(ServerPlayer p) {
        // remove returns true only if the player was in ACTIVE, so changed starts out as "flight
        // was on".
        boolean changed = ACTIVE.remove(p.getUUID());
        INPUT.remove(p.getUUID());
        TOGGLES.remove(p.getUUID());
        // Gravity is reset only when this persistent flag is set, and the flag is then removed.
        if (SolarEvents.persistent(p).getBoolean("WsJetOwnGravity")) {
            p.setNoGravity(false);
            SolarEvents.persistent(p).remove("WsJetOwnGravity");
            changed = true;
        }
        // The packet goes out only on a real change, and only if the player has a network
        // connection.
        if (changed && p.connection != null)
            PacketDistributor.sendToPlayer(p, new JetState(false));
    }

    /** Jet flight never survives a new server session. */
    public static void login(ServerPlayer p) {
        disable(p);
    }

    public static boolean apply(ServerPlayer p) {
        disable(p);
        return false;
    }

    /**
     * Pulls up to {@code amount} energy out of the other worn suit items into {@code target}.
     * Returns the amount moved.
     */
    public static double transferFromChest(ServerPlayer p, ItemStack target, double amount) {
        // A target that is not an EnergyItem, or an amount of zero or less, moves nothing.
        if (!(target.getItem() instanceof EnergyItem t) || amount <= 0) return 0;
        double moved = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack s = p.getItemBySlot(slot);
            // The identity check stops the target from draining itself when it is also worn.
            if (s.getItem() instanceof PoweredArmor armor && s != target) {
                // The amount is capped by what is still owed, what the donor holds and the
                // target's free space; for example, with 1000 asked, 0 moved, 600 in the donor and
                // 800 free, want is 600.
                final double want = Math.min(amount - moved,
                        Math.min(armor.getAECurrentPower(s), t.capacity() - t.getAECurrentPower(target)));
                if (want <= 0) continue;
                // injectAEPower returns what it could not take, so accepted is the part actually
                // stored, and exactly that much is pulled from the donor.
                double accepted = want - t.injectAEPower(target, want, Actionable.MODULATE);
                armor.extractAEPower(s, accepted, Actionable.MODULATE);
                moved += accepted;
                // The small tolerance ends the loop despite floating-point rounding.
                if (moved >= amount - 1e-8) break;
            }
        }
        return moved;
    }
}
