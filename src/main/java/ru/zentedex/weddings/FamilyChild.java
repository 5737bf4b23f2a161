/*
 * Defines an undamageable mob that represents the child of a family kept in FamilyCore and held in
 * WeddingData. On each server tick it looks up its familyId and discards itself unless that family
 * still names this entity's UUID as childId, so the family record decides whether the child
 * exists. Right-clicking greets family members and shows the parents' names to anyone else. Saving
 * is refused, so the entity is never kept in chunk data.
 */
package ru.zentedex.weddings;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;

public final class FamilyChild extends PathfinderMob {
    /**
     * Null unless assigned after spawning, since save writes nothing; a null value makes tick
     * discard the entity on the server.
     */
    public UUID familyId;

    /**
     * Persistence blocks despawning; invulnerability adds to the damage overrides below.
     */
    public FamilyChild(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setInvulnerable(true);
        setNoGravity(false);
    }

    /**
     * Knockback resistance 1.0 cancels knockback completely.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * Only floating and looking goals are registered, so no goal here moves the child around.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    /**
     * Refusing every source here and in isInvulnerableTo also covers sources that the invulnerable
     * flag alone lets through.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    /**
     * This override and the ones after it remove physical interaction: no pushing, collision,
     * projectile hits, fire display, portals or leashing.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean usePortal) {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Returning null means no copy of the entity arrives in another dimension, so the child stays
     * in its current level.
     */
    @Override
    public Entity changeDimension(DimensionTransition teleportTransition) {
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // Lookups happen only on the server, which owns WeddingData. For example, if a second
        // child was recorded for the family, or the family was removed, childId no longer matches
        // this UUID and this entity is discarded.
        if (!level().isClientSide) {
            FamilyCore.Family family = familyId == null ? null
                    : WeddingData.get(((ServerLevel) level()).getServer()).core.families.get(familyId);
            if (family == null || !getUUID().equals(family.childId)) {
                discard();
            }
        }
    }

    /**
     * push and kill do nothing, so other entities and the kill command cannot move or remove the
     * child; discard in tick is how it leaves the world.
     */
    @Override
    public void push(Entity entity) {
    }

    @Override
    public void kill() {
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Returning false keeps the entity out of saved chunk data.
     */
    @Override
    public boolean save(CompoundTag tag) {
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide && familyId != null) {
            FamilyCore.Family family = WeddingData.get(((ServerLevel) level()).getServer()).core.families.get(familyId);
            if (family != null) {
                // family.member decides which text is sent: members get the child's name and a
                // help hint, others get both parents' names.
                player.sendSystemMessage(Component.literal(family.member(player.getUUID())
                        ? "♡ " + family.childName + " рад(а) тебя видеть! /family child help"
                        : "Ребёнок семьи " + family.nameA + " и " + family.nameB));
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click is
        // consumed even when no message was sent.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
