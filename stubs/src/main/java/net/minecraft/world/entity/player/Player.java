// Stand-in for Minecraft's Player (host, not available here): a profile, a permission level and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    /** Host side: every chat line and actionbar text this player was shown, in order. */
    public final List<String> shown = new ArrayList<>();
    /** The open menu; null while none is (the player's own inventory menu is not stood in). */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }
    public String getScoreboardName() { return profile.getName(); }
    public Component getName() { return Component.literal(profile.getName()); }

    public abstract boolean hasPermissions(int level);

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }

    /** Throws the stack from the player's eyes into the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // No pickup delay or throw is set, and includeThrowerName is ignored, so the dropper can
        // take the stack back on the item's first tick if it fits; Minecraft sets a 40-tick delay.
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** Closes the open menu, as the client's close does. */
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /**
     * Always false here; in Minecraft the answer follows the game mode.
     */
    public boolean isSpectator() { return false; }
    public ItemStack getMainHandItem() { return inventory.getSelected(); }
    public ItemStack getOffhandItem() { return inventory.offhand.get(0); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.armor.get(slot.getIndex()); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.armor.set(slot.getIndex(), stack); }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }
    public FoodData getFoodData() { return foodData; }
    /** Would send the abilities to the client. */
    public void onUpdateAbilities() {}

    /** A melee hit, unless AttackEntityEvent refuses it: base attack damage plus the held stack's attack damage modifiers; the stack is told of the hit. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        ItemStack held = getMainHandItem();
        // Here there is no cooldown scaling, critical hit, sweep or enchantment bonus, and each
        // held ATTACK_DAMAGE modifier is added flat whatever its operation.
        double damage = getAttribute(Attributes.ATTACK_DAMAGE).getValue();
        if (!held.isEmpty())
            for (var entry : held.getAttributeModifiers().modifiers()) if (entry.attribute() == Attributes.ATTACK_DAMAGE) damage += entry.modifier().amount();
        if (target.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, this, this), (float) damage) && target instanceof LivingEntity living && !held.isEmpty()
                && held.getItem().hurtEnemy(held, living, this)) held.getItem().postHurtEnemy(held, living, this);
    }
    /**
     * Ignores pos, face and stack; Minecraft also lets a player who may not build use a stack
     * whose adventure-mode rules allow that block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }

    public void sendSystemMessage(Component message) { shown.add(message.getString()); }

    public void displayClientMessage(Component message, boolean actionBar) {
        shown.add(actionBar ? "[actionbar] " + message.getString() : message.getString());
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
