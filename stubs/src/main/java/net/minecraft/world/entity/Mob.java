// Stand-in for Minecraft's Mob (host, not available here): a living entity that registers its goals, with a no-AI flag.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean noAi;
    protected final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Here goals are registered on every level; Minecraft registers them only when the level
        // is not client-side.
        registerGoals();
    }

    protected void registerGoals() {}
    /** Host side: how the mob came into the world. */
    public MobSpawnType spawnType;
    public MobSpawnType getSpawnType() { return spawnType; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public PathNavigation getNavigation() { return navigation; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distance) { return !persistenceRequired; }
    public boolean canBeLeashed() { return true; }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    @Override
    public void tick() {
        super.tick();
        // Goals are never run here; Minecraft's server AI step ticks them along with navigation.
        if (!noAi && !level().isClientSide) navigation.tick();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return AttributeSupplier.builder(); }
}
