/*
 * Runs an in-game self-test against a live server. It puts a temporary family into the shared
 * WeddingData, then checks ring binding, the dedicated Curios slot, health modifier replacement,
 * save/load round trips, child entity protections, command registration, travel-destination safety
 * and child spawning. Each check either increments the static counter or throws AssertionError, so
 * the first failing check ends the run. The temporary family is removed in a finally block. A
 * second family with a fixed UUID is left in the data and marked dirty, so a run after a restart
 * finds it and checks its stored child identity.
 */
package ru.zentedex.weddings;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import top.theillusivec4.curios.api.CuriosApi;

final class ServerSelfTest {
    /**
     * Counts passed checks; being static, it is never reset by run, so the logged total
     * accumulates over every call in one server process.
     */
    static int checks;
    /**
     * Increments only after the condition holds; the message names the expectation that failed.
     */
    static void check(boolean ok, String msg) { if (!ok) throw new AssertionError(msg); checks++; }
    static void run(MinecraftServer server) {
        WeddingData data = WeddingData.get(server);
        UUID id = UUID.randomUUID();
        // Both fake players get name-based UUIDs from fixed strings, so every run reuses the same
        // two profiles, and the restart family below points at them too.
        var playerA = FakePlayerFactory.get(server.overworld(), new GameProfile(UUID.nameUUIDFromBytes("wsweddings-test-a".getBytes()), "WeddingTestA"));
        var playerB = FakePlayerFactory.get(server.overworld(), new GameProfile(UUID.nameUUIDFromBytes("wsweddings-test-b".getBytes()), "WeddingTestB"));
        var family = new FamilyCore.Family();
        family.id = id; family.a = playerA.getUUID(); family.b = playerB.getUUID(); family.nameA = "WeddingTestA"; family.nameB = "WeddingTestB"; family.ringA = UUID.randomUUID(); family.ringB = UUID.randomUUID(); family.marriedAt = System.currentTimeMillis();
        // Goes straight into the live map so WeddingService lookups during the test see this
        // family; the finally block takes it out again.
        data.core.families.put(id, family);
        try {
            ItemStack ring = WeddingRing.create(family, playerA.getUUID());
            check(WeddingRing.valid(ring, family, playerA.getUUID()), "Owner ring valid");
            check(!WeddingRing.valid(ring, family, playerB.getUUID()), "Other player cannot use ring");
            check(ring.get(DataComponents.CUSTOM_NAME).getString().contains("WeddingTestB"), "Partner named on item");

            var curios = CuriosApi.getCuriosInventory(playerA).orElseThrow();
            var slots = curios.getStacksHandler("wedding_ring").orElseThrow();
            check(slots.getSlots() == 1, "Dedicated wedding slot exists");
            curios.setEquippedCurio("wedding_ring", 0, ring);
            check(WeddingService.wearing(playerA, family), "Ring detected only when equipped");
            double base = playerA.getMaxHealth();
            // Applying the same modifier id twice must replace rather than add: with a base of 20,
            // two calls of +2 must give 22, not 24.
            WeddingService.modifier(playerA, Attributes.MAX_HEALTH, WeddingsMod.id("ring_health"), 2, AttributeModifier.Operation.ADD_VALUE);
            WeddingService.modifier(playerA, Attributes.MAX_HEALTH, WeddingsMod.id("ring_health"), 2, AttributeModifier.Operation.ADD_VALUE);
            check(playerA.getMaxHealth() == base + 2, "Copies do not stack health bonus");
            // An amount of 0 must remove the modifier entirely, so max health returns exactly to
            // base.
            WeddingService.modifier(playerA, Attributes.MAX_HEALTH, WeddingsMod.id("ring_health"), 0, AttributeModifier.Operation.ADD_VALUE);
            check(playerA.getMaxHealth() == base, "Unequip removes modifier");

            // A new ringA UUID stands for a reissue; the ring built above still carries the old
            // value, so it must now fail validation.
            family.ringA = UUID.randomUUID();
            check(!WeddingRing.valid(ring, family, playerA.getUUID()), "Reissued ring invalidates previous token");
            family.active = false;
            check(!WeddingRing.valid(WeddingRing.create(family, playerA.getUUID()), family, playerA.getUUID()), "Divorce disables ring");
            // Restores active so the child and travel checks below run against a married family.
            family.active = true;

            family.childId = UUID.randomUUID(); family.childName = "Солнышко"; family.follow = family.a;
            // Round-trips the whole data through a fresh CompoundTag and load, so the next checks
            // read the reloaded copy, not the live object.
            var loaded = WeddingData.load(data.save(new CompoundTag(), server.registryAccess()), server.registryAccess());
            check(loaded.core.families.get(id).childId.equals(family.childId), "Family child UUID survives serialization");
            check(loaded.core.families.get(id).childName.equals("Солнышко"), "Russian child name survives serialization");
            var child = WeddingsMod.CHILD.get().create(server.overworld());
            check(child != null, "Registered NPC instantiates");
            // hurt must return false even for 1000 lava damage, and health must stay full.
            check(!child.hurt(server.overworld().damageSources().lava(), 1000f) && child.getHealth() == child.getMaxHealth(), "Child immune to damage");
            // save must return false, so the child never writes itself into chunk data as a second
            // copy.
            check(!child.save(new CompoundTag()), "No independent chunk-saved duplicate NPC");
            check(!child.isPushable() && !child.isOnFire(), "Child does not block or burn");
            // kill is called only to confirm that it leaves the child alive.
            child.kill();
            check(child.isAlive(), "Child survives kill damage");
            var root = server.getCommands().getDispatcher().getRoot();
            check(root.getChild("wsweddings") != null && root.getChild("family") != null
                    && root.getChild("yes") != null && root.getChild("marry") != null, "Canonical and short commands registered");
            check(!child.canUsePortal(false) && !child.canBeHitByProjectile() && !child.canBeCollidedWith(), "Child cannot duplicate through portals or serve as a shield");
            // Block x and z 64 lie in chunk 4,4 (64 >> 4 = 4); loading that chunk first lets the
            // block writes below land.
            var level = server.overworld(); var pos = new BlockPos(64, 70, 64); level.getChunk(4, 4);
            level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            // Both players stand at y 71, directly on top of the stone placed at y 70.
            playerA.moveTo(64.5, 71, 64.5, 0, 0); playerB.moveTo(64.5, 71, 64.5, 0, 0);
            var place = new FamilyCore.Place("minecraft:overworld", 64.5, 71, 64.5, 0f);
            // safe returns a value for an accepted place and throws IllegalArgumentException for a
            // rejected one, which the next checks catch.
            check(WeddingService.safe(playerA, place) != null, "Safe travel destination accepted with protection hooks");
            // Lava in the feet block at y 71 must make safe reject the same place.
            level.setBlockAndUpdate(pos.above(), Blocks.LAVA.defaultBlockState());
            boolean lavaRejected = false; try { WeddingService.safe(playerA, place); } catch (IllegalArgumentException ignored) { lavaRejected = true; }
            check(lavaRejected, "Lava travel destination rejected");
            level.setBlockAndUpdate(pos.above(), Blocks.AIR.defaultBlockState());
            // The feet block is air again and only the floor is magma, so this tests the floor
            // check apart from the feet check.
            level.setBlockAndUpdate(pos, Blocks.MAGMA_BLOCK.defaultBlockState());
            boolean hotFloor = false; try { WeddingService.safe(playerA, place); } catch (IllegalArgumentException ignored) { hotFloor = true; }
            check(hotFloor, "Dangerous floor rejected");
            level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            // With HOME mode and this anchor, the checks below expect tickChildren to put a
            // FamilyChild with the family's childId into the overworld.
            family.mode = "HOME"; family.anchor = place;
            WeddingService.tickChildren(server, data);
            var first = level.getEntity(family.childId);
            check(first instanceof FamilyChild, "Logical family creates exactly one runtime child");
            WeddingService.tickChildren(server, data);
            check(level.getEntity(family.childId) == first, "Repeated family tick does not duplicate child");
            // The family still holds childId after the entity is discarded, so the next tick must
            // spawn a new entity object under the same UUID.
            first.discard();
            WeddingService.tickChildren(server, data);
            check(level.getEntity(family.childId) instanceof FamilyChild && level.getEntity(family.childId) != first, "Child is restored using its persistent identity");
            // Discards the respawned child so it does not stay in the world after the test.
            level.getEntity(family.childId).discard();
            WeddingService.markCombat(playerA);
            check(WeddingService.inCombat(playerA), "Combat lock recorded");
            // checkTravel must throw while the combat mark set just above is still active.
            boolean combatBlocked = false; try { WeddingService.checkTravel(playerA, family); } catch (IllegalArgumentException ignored) { combatBlocked = true; }
            check(combatBlocked, "Travel cannot begin during combat");
            // Fixed name-based UUID, so every run looks up the same restart family.
            UUID restart = UUID.nameUUIDFromBytes("wsweddings-restart-test".getBytes());
            var restartFamily = data.core.families.get(restart);
            // On the first run the family is created inactive and marked dirty so it gets saved; a
            // later run after a restart takes the else branch and checks the stored fields.
            if (restartFamily == null) {
                restartFamily = new FamilyCore.Family(); restartFamily.id = restart; restartFamily.a = playerA.getUUID(); restartFamily.b = playerB.getUUID(); restartFamily.nameA = "RestartA"; restartFamily.nameB = "RestartB"; restartFamily.childId = UUID.nameUUIDFromBytes("wsweddings-restart-child".getBytes()); restartFamily.childName = "Проверка сохранения"; restartFamily.active = false; data.core.families.put(restart, restartFamily); data.setDirty();
            } else {
                check(restartFamily.childName.equals("Проверка сохранения") && restartFamily.childId.equals(UUID.nameUUIDFromBytes("wsweddings-restart-child".getBytes())), "On-disk child identity survives restart");
                WeddingsMod.LOG.info("WEDDINGS RESTART PERSISTENCE PASS");
            }
            WeddingsMod.LOG.info("WEDDINGS SELFTEST PASS checks={}", checks);
        } finally { data.core.families.remove(id); data.setDirty(); }
    }
}
