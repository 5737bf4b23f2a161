// Stand-in for Minecraft's Player (host, not available here): a profile, a permission level and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** Host side: every chat line and actionbar text this player was shown, in order. */
    public final List<String> shown = new ArrayList<>();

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
    public boolean isSpectator() { return false; }
    public ItemStack getMainHandItem() { return inventory.getSelected(); }
    public ItemStack getOffhandItem() { return inventory.offhand.get(0); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public void sendSystemMessage(Component message) { shown.add(message.getString()); }

    public void displayClientMessage(Component message, boolean actionBar) {
        shown.add(actionBar ? "[actionbar] " + message.getString() : message.getString());
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
