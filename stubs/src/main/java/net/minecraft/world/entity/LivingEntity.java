// Stand-in for Minecraft's LivingEntity (host, not available here): health, and damage through LivingIncomingDamageEvent.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return 20; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || level().isClientSide()) return false;
        LivingIncomingDamageEvent e = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (e.isCanceled()) return false;
        setHealth(health - e.getAmount());
        return true;
    }
}
