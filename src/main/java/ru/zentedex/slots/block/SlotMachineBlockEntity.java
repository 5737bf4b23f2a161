/*
 * Holds one machine's persistent state: spin, wager and payout counters, owner, a house flag and a
 * bank. Every mutator calls setChanged so the change is saved, and saveAdditional and
 * loadAdditional map each field to its own NBT key. The same class draws the client-side particle
 * burst when the block forwards an EVENT_BIG_WIN event, with the event parameter as tier.
 */
package ru.zentedex.slots.block;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.WsSlots;

/**
 * Статистика автомата (спины, ставки, выплаты), владелец, флаг казённого
 * автомата и казна.
 */
public class SlotMachineBlockEntity extends BlockEntity {
    /** Событие крупного выигрыша: всплеск частиц над автоматом. */
    public static final int EVENT_BIG_WIN = 1;

    /**
     * Running totals for statistics; only record updates them.
     */
    private long spins;
    private long wagered;
    private long paid;
    /** Владелец (null у автомата без владельца). */
    private UUID owner;
    private String ownerName = "";
    /**
     * Explicit house flag; isHouse combines it with the owner and config.
     */
    private boolean house;
    /** Казна автомата. */
    private long bank;

    public SlotMachineBlockEntity(BlockPos pos, BlockState state) {
        super(WsSlots.SLOT_MACHINE_BE.get(), pos, state);
    }

    /** Для блоков со своим типом, как казино. */
    protected SlotMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Записать исход крутки (бесплатная — без ставки и без счёта спина). */
    public void record(long cost, long pay, boolean free) {
        // A free spin adds its payout but not a spin or a wager, so paid can exceed wagered.
        if (!free) {
            spins++;
            wagered += cost;
        }
        paid += pay;
        setChanged();
    }

    public boolean isHouse() {
        // House-run when there is no owner, when the flag is set, or when PLAYER_MACHINES is off,
        // even if an owner is stored.
        return owner == null || house || !SlotsConfig.PLAYER_MACHINES.get();
    }

    public UUID owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName;
    }

    public void setOwner(UUID uuid, String name) {
        this.owner = uuid;
        // A null name becomes empty, keeping ownerName non-null for saving.
        this.ownerName = name == null ? "" : name;
        setChanged();
    }

    public void setHouse(boolean house) {
        this.house = house;
        setChanged();
    }

    public long bank() {
        return bank;
    }

    /** Изменяет казну на amount, не опуская её ниже нуля. */
    public void addBank(long amount) {
        // Clamped at zero: a bank of 30 with amount -50 becomes 0, and the missing 20 is simply
        // not taken.
        bank = Math.max(0, bank + amount);
        setChanged();
    }

    public long spins() {
        return spins;
    }

    public long wagered() {
        return wagered;
    }

    public long paid() {
        return paid;
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Other event ids go to the default handling.
        if (id != EVENT_BIG_WIN) return super.triggerEvent(id, param);
        burst(level, worldPosition, param);
        return true;
    }

    /** tier задаёт число частиц и палитру всплеска (только на клиенте). */
    public static void burst(Level level, BlockPos pos, int tier) {
        // Returns early on the server and when the entity is not in a level.
        if (level == null || !level.isClientSide) return;
        RandomSource random = level.random;
        var palette = switch (tier) {
            case 4 -> new ParticleOptions[]
                {ParticleTypes.TOTEM_OF_UNDYING, ParticleTypes.FIREWORK, ParticleTypes.ELECTRIC_SPARK};
            case 3 -> new ParticleOptions[]
                {ParticleTypes.FIREWORK, ParticleTypes.ELECTRIC_SPARK, ParticleTypes.FLAME};
            case 2 -> new ParticleOptions[]
                {ParticleTypes.ELECTRIC_SPARK, ParticleTypes.FLAME};
            default -> new ParticleOptions[]
                {ParticleTypes.HAPPY_VILLAGER, ParticleTypes.ELECTRIC_SPARK};
        };
        // Tier 0 gives 12 particles, tier 4 gives 68; a tier below 0 that is not matched above
        // uses the default palette and can give none.
        int count = 12 + tier * 14;
        for (int i = 0; i < count; i++) {
            ParticleOptions particle = palette[random.nextInt(palette.length)];
            double ox = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.9;
            double oy = pos.getY() + 1.0 + random.nextDouble() * 0.6;
            double oz = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.9;
            // Each particle starts within a 0.9-block square centered over the block, 1.0 to 1.6
            // above its base, and gets a random sideways drift and an upward speed from 0.15 to
            // 0.4.
            level.addParticle(particle, ox, oy, oz,
                (random.nextDouble() - 0.5) * 0.25, 0.15 + random.nextDouble() * 0.25,
                (random.nextDouble() - 0.5) * 0.25);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("spins", spins);
        tag.putLong("wagered", wagered);
        tag.putLong("paid", paid);
        // The name is written only together with a UUID, so an ownerless machine saves neither
        // key.
        if (owner != null) {
            tag.putUUID("owner", owner);
            tag.putString("ownerName", ownerName);
        }
        tag.putBoolean("house", house);
        tag.putLong("bank", bank);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        spins = tag.getLong("spins");
        wagered = tag.getLong("wagered");
        paid = tag.getLong("paid");
        // Missing keys load as defaults: no owner, an empty name, zero counters and bank, house
        // off.
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        ownerName = tag.getString("ownerName");
        house = tag.getBoolean("house");
        bank = tag.getLong("bank");
    }
}
