// Stand-in for Minecraft's ItemEntity (host, not available here): a stack lying in the world, for a player next to it to pick up.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private UUID target;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    /** Made by its type when a level loads, before its own data is read. */
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { this(level, 0, 0, 0, ItemStack.EMPTY); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", item.save(registryAccess()));
        tag.putInt("PickupDelay", pickupDelay);
        if (target != null) tag.putUUID("Owner", target);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
        pickupDelay = tag.getInt("PickupDelay");
        if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    /** Never despawns; the stand-in's items don't despawn anyway. */
    public void setExtendedLifetime() {}
    public int pickupDelay;
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    /** Only this player may pick the stack up. */
    public void setTarget(UUID target) { this.target = target; }

    /** Once the pickup delay has run out, a live player within a block of the stack (half a block up or down) takes what fits. */
    @Override
    public void tick() {
        // Here the stack never falls, never merges with other stacks and never despawns;
        // Minecraft's item entities do all three, and despawn after 6000 ticks.
        super.tick();
        if (level().isClientSide || pickupDelay > 0 && --pickupDelay > 0) return;
        // Here the item's own tick drives the pickup; in Minecraft the player's tick touches
        // nearby items.
        for (var e : level().getEntities(this, getBoundingBox().inflate(1, 0.5, 1), x -> x instanceof Player p && p.isAlive() && !p.isSpectator()))
            if (!isRemoved() && (target == null || target.equals(e.getUUID())) && ((Player) e).getInventory().add(item)) discard();
    }
}
