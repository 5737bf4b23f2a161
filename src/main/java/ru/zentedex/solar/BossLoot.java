package ru.zentedex.solar;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Guaranteed boss drops: four dragon scales, two wither essences and one warden heart. The wither and the warden
 * add their reward to the regular drops; the dragon's scales are spawned once the dragon leaves the level after
 * its death animation, offset from its position.
 */
public final class BossLoot {

    private BossLoot() {}

    /** The guaranteed reward for a boss, or empty for non-bosses. */
    public static ItemStack reward(Entity e) {
        if (e instanceof EnderDragon) return new ItemStack(SolarMod.DRAGON_SCALE.get(), 4);
        if (e instanceof WitherBoss) return new ItemStack(SolarMod.WITHER_ESSENCE.get(), 2);
        if (e instanceof Warden) return new ItemStack(SolarMod.WARDEN_HEART.get());
        return ItemStack.EMPTY;
    }

    /**
     * Lowest priority runs after other listeners, so the reward is added to the drop list as those
     * listeners left it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent event) {
        if (event.getEntity() instanceof EnderDragon) return; // the dragon's reward is spawned in dragonGone
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // With the doMobLoot game rule off, no reward is added, the same as for regular drops.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) return;
        var reward = reward(event.getEntity());
        if (reward.isEmpty()) return;
        // The reward is spawned half a block above the boss's feet.
        ItemEntity drop = new ItemEntity(level, event.getEntity().getX(), event.getEntity().getY() + 0.5,
                event.getEntity().getZ(), reward);
        drop.setDefaultPickUpDelay();
        // The extended lifetime keeps the reward from despawning on the normal item timer.
        drop.setExtendedLifetime();
        event.getDrops().add(drop);
    }

    /** The dragon finishes its death animation (200 ticks) before the entity is removed; the scales are spawned
     *  then, once per dragon, four blocks off its position. */
    @SubscribeEvent
    public static void dragonGone(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(event.getLevel() instanceof ServerLevel level)) return;
        // Only a dragon that ran its full 200-tick death animation and left the level as killed
        // drops scales. A dragon that leaves for any other removal reason drops nothing.
        if (dragon.dragonDeathTime < 200 || dragon.getRemovalReason() != Entity.RemovalReason.KILLED) return;
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) return;
        // The persistent flag stops a second spawn if the leave event fires again for the same
        // dragon.
        if (dragon.getPersistentData().getBoolean("WsSolarScaleDropped")) return;
        dragon.getPersistentData().putBoolean("WsSolarScaleDropped", true);
        // Four scales are placed four blocks along +X from where the dragon was removed.
        ItemEntity gift = new ItemEntity(level, dragon.getX() + 4, dragon.getY(), dragon.getZ(), reward(dragon));
        gift.setDefaultPickUpDelay();
        gift.setExtendedLifetime();
        level.addFreshEntity(gift);
    }
}
