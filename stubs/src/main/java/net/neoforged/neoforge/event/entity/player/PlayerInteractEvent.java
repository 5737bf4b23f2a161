// Stand-in for NeoForge's PlayerInteractEvent (host, not available here): only what this project calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand() { return hand; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().level(); }
    public InteractionResult getCancellationResult() { return cancellationResult; }
    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final BlockHitResult hitVec;
        /**
         * Always DEFAULT here because there is no setUseBlock as NeoForge has, so listeners cannot
         * allow or deny the block's own use.
         */
        private final TriState useBlock = TriState.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos, hitVec.getDirection());
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() { return hitVec; }
        public TriState getUseBlock() { return useBlock; }
    }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand) { super(player, hand, player.blockPosition(), null); }

        public ItemStack getItemStack() { return getEntity().getItemInHand(getHand()); }
    }

    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public LeftClickBlock(Player player, BlockPos pos, Direction face) { super(player, InteractionHand.MAIN_HAND, pos, face); }
    }

    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.blockPosition(), null);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;
        /**
         * Kept but never exposed here, whereas NeoForge's event returns it from getLocalPos.
         */
        private final Vec3 localPos;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, Vec3 localPos) {
            super(player, hand, target.blockPosition(), null);
            this.target = target;
            this.localPos = localPos;
        }

        public Entity getTarget() { return target; }
    }
}
