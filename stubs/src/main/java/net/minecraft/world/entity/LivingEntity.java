// Stand-in for Minecraft's LivingEntity (host, not available here): health, and damage through LivingIncomingDamageEvent.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health = getMaxHealth();
    public float yBodyRot, yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }
    public void heal(float amount) { setHealth(health + amount); }
    public float getAbsorptionAmount() { return 0; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { setHealth(tag.getFloat("Health")); }

    /** Each attribute starts at its base value from the type's AttributeSupplier. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(DefaultAttributes.getSupplier(getType()).getBaseValue(a)));
    }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public boolean isSleeping() { return false; }
    public float yHeadRotO, yBodyRotO;
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dropAllDeathLoot(source);
    }

    /** The stand-in's loot tables give nothing; what LivingDropsEvent leaves in the drops falls into the level. */
    protected void dropAllDeathLoot(DamageSource source) {
        LivingDropsEvent drops = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source));
        if (!drops.isCanceled()) drops.getDrops().forEach(level()::addFreshEntity);
    }
    // Walking and pushing are not modelled here.
    public void travel(Vec3 movement) {}
    protected void pushEntities() {}
    public boolean isUsingItem() { return false; }
    public boolean isFallFlying() { return false; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // isInvulnerableTo is not consulted here, while in Minecraft an invulnerable target
        // refuses the hit.
        if (!isAlive() || level().isClientSide()) return false;
        LivingIncomingDamageEvent e = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (e.isCanceled()) return false;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, e.getAmount())).getNewDamage();
        // Armor, effects, absorption and the hurt cooldown do not lessen the damage here as they
        // do in Minecraft.
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
        if (health <= 0) die(source);
        return true;
    }
}
