// Stand-in for Minecraft's UseOnContext (host, not available here): who used what on which block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final Level level;
    private final ItemStack stack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this(player.level(), player, hand, player.getItemInHand(hand), hit);
    }

    protected UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
        this.level = level;
        this.stack = stack;
    }

    public BlockPos getClickedPos() { return hit.getBlockPos(); }
    public Direction getClickedFace() { return hit.getDirection(); }
    public Vec3 getClickLocation() { return hit.getLocation(); }
    public ItemStack getItemInHand() { return stack; }
    public Player getPlayer() { return player; }
    public InteractionHand getHand() { return hand; }
    public Level getLevel() { return level; }
    public Direction getHorizontalDirection() { return player == null ? Direction.NORTH : player.getDirection(); }
    protected BlockHitResult getHitResult() { return hit; }
}
