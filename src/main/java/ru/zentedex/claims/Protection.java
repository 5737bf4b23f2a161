package ru.zentedex.claims;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

/** Block the disallowed actions on the other party's soil. */
public final class Protection {

    private Protection() {}

    /**
     * Only a ServerLevel yields claim data; on any other level every check below gets null and
     * lets the action through.
     */
    private static ClaimData data(LevelAccessor level) {
        return level instanceof ServerLevel sl ? ClaimData.get(sl.getServer()) : null;
    }

    /**
     * Null both for an unclaimed position and for a level that is not a ServerLevel.
     */
    private static Claim claim(LevelAccessor level, BlockPos pos) {
        ClaimData d = data(level);
        return d == null ? null : d.at((ServerLevel) level, pos);
    }

    /** May this player do something at this block: break, place, open. */
    static boolean allowed(Player player, LevelAccessor level, BlockPos pos) {
        ClaimData data = data(level);
        if (data == null) return true; // not the server level - we do not touch it

        Claim claim = data.at((ServerLevel) level, pos);
        if (claim == null) return true; // not claimed

        // The operator bypass never applies to a FakePlayer, so a machine cannot act with operator
        // rights; a FakePlayer can still pass through the trust check below.
        if (!(player instanceof FakePlayer) && ClaimsConfig.OPS_BYPASS.get() && player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return true;
        if (data.isTrusted(claim.owner(), player.getUUID())) return true;

        // Only real server players get the denial notice; fake players are refused silently.
        if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) PlayerEvents.denied(sp, claim);
        return false;
    }

    private static boolean freeBlock(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel)) return false;
        // Matched as the full registry id string, so config entries must include the namespace.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return ClaimsConfig.FREE_BLOCKS.get().contains(id.toString());
    }

    /**
     * Everything that is neither an Enemy nor a Player counts as protected, including non-living
     * entities such as armor stands and item frames.
     */
    private static boolean protectedEntity(Entity e) {
        // hostile mobs inside claims are not considered the owner's; hitting them is allowed
        return !(e instanceof Enemy) && !(e instanceof Player);
    }

    // --- changing the world ---

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent e) {
        // Free blocks skip the claim check for everyone, trusted or not.
        if (freeBlock(e.getLevel(), e.getPos())) return;
        if (!allowed(e.getPlayer(), e.getLevel(), e.getPos())) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        // A null entity is let through. Any other non-player entity is refused everywhere inside a
        // claim, whoever owns it.
        Entity who = e.getEntity();
        if (who instanceof Player p) {
            if (!allowed(p, e.getLevel(), e.getPos())) e.setCanceled(true);
            return;
        }
        // any other entity may not place blocks inside a claim
        if (who != null && claim(e.getLevel(), e.getPos()) != null) e.setCanceled(true);
    }

    // --- reaching around claims ---

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock e) {
        // we check both the clicked block and the neighbour on the clicked face, so a click from
        // outside cannot place a block inside a claim
        Direction face = e.getHitVec().getDirection();
        // A click on the last block outside a claim is refused when the clicked face points into
        // that claim, even if nothing would be placed there.
        if (!allowed(e.getEntity(), e.getLevel(), e.getPos())
                || !allowed(e.getEntity(), e.getLevel(), e.getPos().relative(face))) {
            e.setCanceled(true);
            // an explicit FAIL so the click does not pass on to the item
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPunchBlock(PlayerInteractEvent.LeftClickBlock e) {
        // Same free-block exemption as breaking, so starting to mine a free block is never
        // cancelled here.
        if (freeBlock(e.getLevel(), e.getPos())) return;
        if (!allowed(e.getEntity(), e.getLevel(), e.getPos())) e.setCanceled(true);
    }

    /**
     * Both interact events carry the same check, and dropping either one would let that
     * interaction path through.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseEntity(PlayerInteractEvent.EntityInteract e) {
        if (!protectedEntity(e.getTarget())) return;
        // The target's position decides, not the player's, so reaching into a claim from outside
        // is still checked.
        if (!allowed(e.getEntity(), e.getLevel(), e.getTarget().blockPosition())) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseEntityAt(PlayerInteractEvent.EntityInteractSpecific e) {
        if (!protectedEntity(e.getTarget())) return;
        if (!allowed(e.getEntity(), e.getLevel(), e.getTarget().blockPosition())) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(AttackEntityEvent e) {
        if (!protectedEntity(e.getTarget())) return;
        if (!allowed(e.getEntity(), e.getEntity().level(), e.getTarget().blockPosition())) e.setCanceled(true);
    }

    // --- crop trampling ---

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTrample(BlockEvent.FarmlandTrampleEvent e) {
        if (claim(e.getLevel(), e.getPos()) == null) return;
        // Inside a claim, a trampler that is not a player is always refused.
        if (!(e.getEntity() instanceof Player p) || !allowed(p, e.getLevel(), e.getPos())) e.setCanceled(true);
    }

    // --- projectiles ---

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectile(ProjectileImpactEvent e) {
        Projectile proj = e.getProjectile();
        // Projectiles fired by mobs or without an owner are not checked here.
        if (!(proj.getOwner() instanceof Player shooter)) return;

        HitResult hit = e.getRayTraceResult();
        BlockPos pos = null;
        if (hit instanceof BlockHitResult bhr) pos = bhr.getBlockPos();
        else if (hit instanceof EntityHitResult ehr && protectedEntity(ehr.getEntity())) pos = ehr.getEntity().blockPosition();
        // Hits on Enemy or Player entities leave pos null and are never blocked here.
        if (pos == null) return;

        if (!allowed(shooter, proj.level(), pos)) {
            e.setCanceled(true);
            // Discarded as well as cancelled, so a refused projectile is removed rather than left
            // in the world.
            proj.discard();
        }
    }

    // --- mobs and the environment ---

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent e) {
        LivingEntity target = e.getEntity();
        if (!protectedEntity(target)) return;
        if (claim(target.level(), target.blockPosition()) == null) return;

        DamageSource src = e.getSource();
        // Checked before the attacker, so with explosion protection on, explosion damage inside a
        // claim is cancelled even when the owner caused it.
        if (src.is(DamageTypeTags.IS_EXPLOSION) && ClaimsConfig.PROTECT_EXPLOSIONS.get()) {
            e.setCanceled(true);
            return;
        }
        // Only player attackers are checked; damage from mobs or the environment still applies.
        if (src.getEntity() instanceof Player p && !allowed(p, target.level(), target.blockPosition())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExplosion(ExplosionEvent.Detonate e) {
        if (!ClaimsConfig.PROTECT_EXPLOSIONS.get()) return;
        Level level = e.getLevel();
        // claimed blocks and protected entities inside claims are taken out of the blast
        e.getAffectedBlocks().removeIf(pos -> claim(level, pos) != null);
        // Only protected entities are spared; Enemy mobs and players inside a claim still take the
        // blast.
        e.getAffectedEntities().removeIf(en -> protectedEntity(en) && claim(level, en.blockPosition()) != null);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMobGriefing(EntityMobGriefingEvent e) {
        Entity en = e.getEntity();
        if (en instanceof Player) return;
        // Decided by where the mob stands, not by the block it would change.
        if (claim(en.level(), en.blockPosition()) != null) e.setCanGrief(false);
    }

    // --- fluids and pistons ---

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFluid(BlockEvent.FluidPlaceBlockEvent e) {
        // Fluid reaching unclaimed ground is never touched. Restoring the original state stands in
        // for cancelling.
        Claim into = claim(e.getLevel(), e.getPos());
        if (into == null) return;
        Claim from = claim(e.getLevel(), e.getLiquidPos());
        // fluid from outside may not change a claimed block; between claims - only with one owner
        if (from == null || !sameOwner(from, into)) e.setNewState(e.getOriginalState()); // leave the block as it is
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPiston(PistonEvent.Pre e) {
        // without a structure helper there is nothing to check
        LevelAccessor level = e.getLevel();
        // Null when the piston stands outside every claim; then any claimed block it touches fails
        // crossesSafely.
        Claim home = claim(level, e.getPos());
        PistonStructureResolver helper = e.getStructureHelper();
        Direction dir = e.getDirection();
        if (helper == null) return;

        // The head's destination is checked before resolve, so extending into a claimed cell is
        // refused even when nothing is pushed.
        if (!crossesSafely(level, home, e.getFaceOffsetPos())) {
            e.setCanceled(true);
            return;
        }
        if (!helper.resolve()) return; // the piston cannot move this structure anyway

        // we check both the block's "from" and the "to": otherwise the piston pushes a block over the border
        for (BlockPos p : helper.getToPush()) {
            if (!crossesSafely(level, home, p) || !crossesSafely(level, home, p.relative(dir))) {
                e.setCanceled(true);
                return;
            }
        }
        // blocks the move would destroy
        for (BlockPos p : helper.getToDestroy()) {
            // Destroyed blocks do not move, so only their current cell is checked.
            if (!crossesSafely(level, home, p)) {
                e.setCanceled(true);
                return;
            }
        }
    }

    /** Whether a block is not pulled across the line: either unclaimed, or with the same owner. */
    private static boolean crossesSafely(LevelAccessor level, Claim home, BlockPos pos) {
        // With a null home, any claimed pos gives false.
        Claim c = claim(level, pos);
        return c == null || (home != null && sameOwner(home, c));
    }

    private static boolean sameOwner(Claim a, Claim b) {
        return Objects.equals(a.owner(), b.owner());
    }

    // --- for mixins ---

    /** May a machine standing at {@code from} act on the block at {@code to}. True when {@code to} is unclaimed. */
    public static boolean machineMay(LevelAccessor level, BlockPos from, BlockPos to) {
        ClaimData data = data(level);
        if (data == null) return true;
        Claim target = data.at((ServerLevel) level, to);
        if (target == null) return true; // target is unclaimed
        // A machine on unclaimed ground can never act on a claimed block. Trust is looked up from
        // the target's owner towards the source's owner, not the reverse.
        Claim source = data.at((ServerLevel) level, from);
        // the machine must stand in a claim of the same owner or of someone the target's owner trusts
        return source != null && (sameOwner(source, target) || data.isTrusted(target.owner(), source.owner()));
    }

    /** Whether a shell may damage a block. */
    public static boolean shellMayDamage(LevelAccessor level, BlockPos pos) {
        // True when the block is unclaimed or explosion protection is off; the owner gets no
        // exception.
        return claim(level, pos) == null || !ClaimsConfig.PROTECT_EXPLOSIONS.get();
    }

    /**
     * Null for unclaimed positions and for non-server levels.
     */
    static UUID ownerAt(LevelAccessor level, BlockPos pos) {
        Claim c = claim(level, pos);
        return c == null ? null : c.owner();
    }
}
