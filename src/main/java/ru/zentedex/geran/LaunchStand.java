/*
 * Block entity of a drone launch stand: it holds the owner, up to five loaded drone items, a
 * target and the state of a running salvo. interact loads drones and opens a one-minute window in
 * which updateTarget accepts a single target packet. A rising redstone edge in power starts a
 * salvo and fires the first drone at once. tick then fires the rest after each 60-tick cooldown
 * toward the target fixed at the start, keeping the chunk loaded with a timed ticket. promote
 * drops drones that the shared FlightData marks as consumed and refills from the reserve, and
 * setChanged syncs every change to clients.
 */
package ru.zentedex.geran;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zentedex.claims.Claim;
import ru.zentedex.claims.ClaimData;

public final class LaunchStand extends BlockEntity {
    /**
     * Tickets of this type expire after 80 ticks unless added again; tick re-adds it on every tick
     * of a salvo, so the chunk stays loaded only while a salvo runs.
     */
    private static final TicketType<BlockPos> SALVO_TICKET =
            TicketType.create("svo_salvo", (left, right) -> left.compareTo(right), 80);

    /**
     * Only this player may use the stand; when null, allowed rejects everyone.
     */
    UUID owner;
    /**
     * The next drone to launch; reserve holds the rest in load order, five at most together.
     */
    ItemStack drone = ItemStack.EMPTY;
    BlockPos target = BlockPos.ZERO;
    boolean configured;
    /**
     * Last redstone state, kept so that power reacts only to a rising edge.
     */
    boolean powered;
    final List<ItemStack> reserve = new ArrayList<>();
    /**
     * Shots left in the current salvo; above zero, loading and retargeting are refused.
     */
    int burstRemaining;
    int cooldown;
    /**
     * cancelEpoch captured at salvo start; tick ends the salvo once the shared value differs.
     */
    long burstEpoch;
    BlockPos burstTarget = BlockPos.ZERO;
    /**
     * Reason shown to the owner when a salvo stops; it is not saved.
     */
    String lastFailure = "";

    /**
     * Player UUID mapped to the game time until which that player's next target packet is
     * accepted.
     */
    private final Map<UUID, Long> editors = new HashMap<>();

    public LaunchStand(BlockPos pos, BlockState state) {
        super(GeranMod.STAND_ENTITY.get(), pos, state);
    }

    private boolean allowed(ServerPlayer player) {
        if (player.isSpectator() || owner == null || !owner.equals(player.getUUID())) {
            return false;
        }
        // Owning the stand is not enough inside a claim: the owner must also be trusted by the
        // claim's owner.
        Claim claim = ClaimData.get(player.server).at(player.serverLevel(), worldPosition);
        return claim == null || ClaimData.get(player.server).isTrusted(claim.owner(), player.getUUID());
    }

    UUID itemId() {
        return itemId(drone);
    }

    static UUID itemId(ItemStack stack) {
        // The id lives in the stack's custom data. A stack without one gets a fresh random UUID
        // written back, so the first call stamps the stack and later calls return the same id,
        // which promote matches against the consumed set.
        CompoundTag tag = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.hasUUID("wsGeranItem")) {
            tag.putUUID("wsGeranItem", UUID.randomUUID());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return tag.getUUID("wsGeranItem");
    }

    public void interact(ServerPlayer player) {
        // Runs before the permission check, so launched drones are dropped even when another
        // player clicks.
        promote();
        if (!allowed(player)) {
            player.displayClientMessage(Component.literal(
                    "Управлять стойкой может только её владелец."), true);
            return;
        }
        // Restores the top block and the ramp if they are missing; build repeats the permission
        // and claim checks for every cell, and its result is ignored here.
        if (level.getBlockState(worldPosition.above()).isAir()) {
            level.setBlock(worldPosition.above(), GeranMod.STAND_TOP.get().defaultBlockState(),
                    Block.UPDATE_ALL);
        }
        if (!LaunchPlatform.intact(level, worldPosition)) {
            LaunchPlatform.build(level, worldPosition, player);
        }
        ItemStack held = player.getMainHandItem();
        // Shift-click with an empty hand returns only the current drone. The salvo is stopped
        // first, and if the inventory has no room the drone stays loaded.
        if (player.isShiftKeyDown() && held.isEmpty() && !drone.isEmpty()) {
            clearBurst();
            if (player.getInventory().add(drone.copy())) {
                drone = ItemStack.EMPTY;
                promote();
                setChanged();
            }
            return;
        }
        if (GeranMod.variant(held) > 0) {
            // At most five: one in drone plus four in reserve, the same limit loadAdditional
            // enforces.
            if (burstRemaining > 0 || loaded() >= 5) {
                player.displayClientMessage(Component.literal("Магазин заполнен или идёт залп."), true);
                return;
            }
            // Exactly one item is taken and stamped with its id before storing, so each loaded
            // drone can be tracked once launched.
            ItemStack copy = held.copyWithCount(1);
            itemId(copy);
            if (drone.isEmpty()) {
                drone = copy;
            } else {
                reserve.add(copy);
            }
            held.shrink(1);
            setChanged();
        }
        // Only the last player to interact holds a window, lasting 1200 game ticks (one minute at
        // 20 ticks per second).
        editors.clear();
        editors.put(player.getUUID(), player.serverLevel().getGameTime() + 20L * 60L);
        // Sends the stand's state to the client; this is not reached when loading was refused.
        PacketDistributor.sendToPlayer(player, new StandPacket(worldPosition, target.getX(), target.getY(),
                target.getZ(), GeranMod.variant(drone), configured, loaded(), burstRemaining > 0));
    }

    public static void updateTarget(ServerPlayer player, TargetPacket packet) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = packet.pos();
        // 64 is a squared distance, so the player must be within 8 blocks of the stand's centre.
        if (!level.hasChunkAt(pos) || player.distanceToSqr(pos.getX() + 0.5,
                pos.getY() + 0.5, pos.getZ() + 0.5) > 64D
                || !(level.getBlockEntity(pos) instanceof LaunchStand stand)
                || !stand.allowed(player) || stand.burstRemaining > 0) {
            return;
        }
        // A player without an entry gets -1 and is rejected, as is one whose window has expired.
        if (stand.editors.getOrDefault(player.getUUID(), -1L) < level.getGameTime()) {
            return;
        }
        // The window is used up even if the target below is refused, so another attempt needs a
        // new interaction.
        stand.editors.remove(player.getUUID());
        BlockPos target = new BlockPos(packet.x(), packet.y(), packet.z());
        var launch = LaunchPlatform.launchPosition(stand);
        // Range and height are checked from the real launch point, which depends on whether the
        // ramp is built, to the target block's centre.
        if (!FlightRules.validTarget(new FlightRules.Point(launch.x, launch.y, launch.z),
                new FlightRules.Point(target.getX() + .5, target.getY() + .5, target.getZ() + .5),
                level.getMinBuildHeight(), level.getMaxBuildHeight())
                || !level.getWorldBorder().isWithinBounds(target)) {
            player.displayClientMessage(Component.literal(
                    "Недопустимая цель: проверьте высоту, границу мира и дальность до 8000 блоков."), false);
            return;
        }
        stand.target = target;
        stand.configured = true;
        stand.setChanged();
        player.displayClientMessage(Component.literal("Цель сохранена: " +
                target.toShortString() + ". Запуск — новым сигналом редстоуна."), false);
    }

    int loaded() {
        return (drone.isEmpty() ? 0 : 1) + reserve.size();
    }

    void promote() {
        if (!(level instanceof ServerLevel level)) {
            return;
        }
        boolean changed = false;
        var consumed = FlightData.get(level.getServer()).consumed;
        // Drop already launched drones and pull the next one from the reserve.
        while (true) {
            // Example: with a consumed drone and reserve [A consumed, B], the drone is cleared, A
            // is taken and cleared on the next pass, then B becomes the drone.
            if (!drone.isEmpty() && consumed.contains(itemId())) {
                drone = ItemStack.EMPTY;
                changed = true;
            }
            if (!drone.isEmpty() || reserve.isEmpty()) {
                break;
            }
            drone = reserve.removeFirst();
            changed = true;
        }
        if (changed) {
            setChanged();
        }
    }

    private void anchor(ServerLevel level, boolean add) {
        ChunkPos chunk = new ChunkPos(worldPosition);
        if (add) {
            // Radius 2 around the stand's chunk; removal must pass the same chunk, level and
            // position to match this ticket.
            level.getChunkSource().addRegionTicket(SALVO_TICKET, chunk, 2, worldPosition);
        } else {
            level.getChunkSource().removeRegionTicket(SALVO_TICKET, chunk, 2, worldPosition);
        }
    }

    /**
     * Ends a salvo without touching the loaded drones and releases the chunk ticket.
     */
    void clearBurst() {
        burstRemaining = 0;
        if (level instanceof ServerLevel serverLevel) {
            anchor(serverLevel, false);
        }
        setChanged();
    }

    void power(boolean nowPowered) {
        // Only a low-to-high change starts a salvo, and only when none is running; powered is
        // stored on every call.
        boolean rising = nowPowered && !powered;
        powered = nowPowered;
        setChanged();
        if (rising && burstRemaining <= 0 && level instanceof ServerLevel level) {
            promote();
            if (loaded() == 0) {
                return;
            }
            // The salvo covers everything loaded now; target and cancel epoch are captured so
            // later changes cannot redirect it, and the first shot goes out at once.
            burstRemaining = loaded();
            burstTarget = target;
            burstEpoch = FlightData.get(level.getServer()).cancelEpoch;
            cooldown = 0;
            anchor(level, true);
            fireNext(level);
        }
    }

    void fireNext(ServerLevel level) {
        if (burstRemaining <= 0) {
            return;
        }
        try {
            // A successful launch uses one shot and sets a 60-tick cooldown; the ticket is
            // released after the last shot.
            if (FlightService.launch(this)) {
                burstRemaining--;
                if (burstRemaining == 0) {
                    anchor(level, false);
                }
                cooldown = 60;
                setChanged();
                return;
            }
        } catch (RuntimeException ex) {
            LogUtils.getLogger().error("SVO launch safely rejected", ex);
        }
        clearBurst();
        // The owner is told only when online; drones not yet launched stay loaded.
        ServerPlayer player = owner == null ? null :
                level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            player.displayClientMessage(Component.literal("Залп остановлен: " +
                    lastFailure + " Оставшиеся дроны сохранены."), false);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, LaunchStand stand) {
        if (!(level instanceof ServerLevel serverLevel) || stand.burstRemaining <= 0) {
            return;
        }
        // Turning launches off in the config, or a change of the shared cancelEpoch, stops a
        // running salvo on its next tick.
        if (!GeranConfig.LAUNCH_ENABLED.get()
                || stand.burstEpoch != FlightData.get(serverLevel.getServer()).cancelEpoch) {
            stand.clearBurst();
            return;
        }
        // Re-adding on each tick renews the 80-tick ticket for as long as the salvo lasts.
        stand.anchor(serverLevel, true);
        // After a shot sets 60, the next 60 calls only count down, so the next launch comes on the
        // 61st.
        if (stand.cooldown > 0) {
            stand.cooldown--;
            return;
        }
        // Before each later shot the magazine skips launched drones and the target is reset to the
        // salvo's captured one.
        stand.promote();
        stand.target = stand.burstTarget;
        stand.fireNext(serverLevel);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // On the server each change also triggers a block update, which sends getUpdatePacket with
        // the full saved data to clients.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        return saveWithoutMetadata(provider);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // lastFailure and editors are not stored, so no target window survives a reload.
        if (owner != null) tag.putUUID("owner", owner);
        if (!drone.isEmpty()) tag.put("drone", drone.save(provider));
        tag.putLong("target", target.asLong());
        tag.putBoolean("configured", configured);
        tag.putBoolean("powered", powered);
        ListTag list = new ListTag();
        for (ItemStack stack : reserve) list.add(stack.save(provider));
        tag.put("reserve", list);
        tag.putInt("burstRemaining", burstRemaining);
        tag.putInt("cooldown", cooldown);
        tag.putLong("burstEpoch", burstEpoch);
        tag.putLong("burstTarget", burstTarget.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        drone = tag.contains("drone") ? ItemStack.parseOptional(provider, tag.getCompound("drone")) : ItemStack.EMPTY;
        target = BlockPos.of(tag.getLong("target"));
        configured = tag.getBoolean("configured");
        powered = tag.getBoolean("powered");
        // Loaded data is clamped: non-drone items are dropped, the reserve keeps at most four
        // single items, burstRemaining stays in 0..5 and cooldown in 0..60.
        if (GeranMod.variant(drone) == 0) drone = ItemStack.EMPTY;
        reserve.clear();
        for (var element : tag.getList("reserve", Tag.TAG_COMPOUND)) {
            ItemStack stack = ItemStack.parseOptional(provider, (CompoundTag) element);
            if (GeranMod.variant(stack) > 0 && reserve.size() < 4) reserve.add(stack.copyWithCount(1));
        }
        burstRemaining = Math.min(5, Math.max(0, tag.getInt("burstRemaining")));
        cooldown = Math.min(60, Math.max(0, tag.getInt("cooldown")));
        burstEpoch = tag.getLong("burstEpoch");
        burstTarget = BlockPos.of(tag.getLong("burstTarget"));
    }
}
