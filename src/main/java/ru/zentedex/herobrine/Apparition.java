/*
 * A mob that is inert and intangible: it has no AI, gravity, physics or damage, and every push,
 * pick, collision and projectile check returns false. Its save reports false and it cannot use
 * portals. On the server it discards itself on its first tick, so it is only present for a moment.
 */
package ru.zentedex.herobrine;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class Apparition extends Mob {
	public Apparition(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		setNoAi(true);
		setNoGravity(true);
		setInvulnerable(true);
		noPhysics = true;
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isPickable() {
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
	public boolean canBeHitByProjectile() {
		return false;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean save(CompoundTag tag) {
		return false;
	}

	@Override
	public boolean canUsePortal(boolean allowPortal) {
		return false;
	}

	/**
	 * Only the server discards it; the client copy is left alone and goes away when the server's
	 * removal reaches it.
	 */
	@Override
	public void tick() {
		if (!level().isClientSide) {
			discard();
		}
	}
}
