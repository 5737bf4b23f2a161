/*
 * Implements the wedding ring as a Curios item tied to one family member. create stamps the family
 * id, owner UUID, the family's token for that owner, the partner's name and the wedding date into
 * the stack's custom data. valid compares those values with the live family. canEquip uses valid
 * to block equipping on the server. curioTick uses it to refresh the name and data of a ring that
 * still passes.
 */
package ru.zentedex.weddings;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** A copied stack cannot grant bonuses: validity checks the owner UUID and the live family token. */
public final class WeddingRing extends Item implements ICurioItem {
    public WeddingRing(Properties properties) { super(properties); }
    public static ItemStack create(FamilyCore.Family family, UUID owner) {
        ItemStack stack = new ItemStack(WeddingsMod.RING.get());
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putUUID("family", family.id); tag.putUUID("owner", owner);
        tag.putUUID("token", family.ring(owner)); tag.putString("partner", family.name(family.other(owner)));
        // The epoch-millisecond marriage time is turned into a calendar date in one fixed time
        // zone and stored as an ISO string such as 2024-06-01.
        tag.putString("date", java.time.Instant.ofEpochMilli(family.marriedAt).atZone(java.time.ZoneId.of("Europe/Moscow")).toLocalDate().toString());
        stack.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Кольцо «" + family.nameA + " ♡ " + family.nameB + "»").withStyle(net.minecraft.ChatFormatting.GOLD));
        return stack;
    }
    public static boolean valid(ItemStack stack, FamilyCore.Family family, UUID user) {
        // These checks run before any tag is read, so a player with no active family gets false
        // straight away.
        if (family == null || !family.active || !family.member(user) || !stack.is(WeddingsMod.RING.get())) return false;
        // A stack without custom data yields an empty tag, which then fails the hasUUID checks
        // below.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        if (!tag.hasUUID("family") || !tag.hasUUID("owner") || !tag.hasUUID("token")) return false;
        // All three must match. A spouse's ring worn by the other spouse fails on owner. A ring
        // from an earlier marriage fails on family id. A ring whose token differs from
        // family.ring(user) fails on token.
        return tag.getUUID("family").equals(family.id) && tag.getUUID("owner").equals(user) && tag.getUUID("token").equals(family.ring(user));
    }
    @Override public boolean canEquip(SlotContext context, ItemStack stack) {
        // Only ServerPlayer entities are checked. Other entities, and players on the client, may
        // always equip.
        return !(context.entity() instanceof ServerPlayer sp) || valid(stack, WeddingData.get(sp.server).core.active(sp.getUUID()), sp.getUUID());
    }
    @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return canEquip(context, stack); }
    @Override public void curioTick(SlotContext context, ItemStack stack) {
        // Runs on every twentieth tick, about once per second at 20 ticks per second, and only on
        // the server.
        if (!(context.entity() instanceof ServerPlayer sp) || sp.tickCount % 20 != 0) return;
        var family = WeddingData.get(sp.server).core.active(sp.getUUID());
        if (valid(stack, family, sp.getUUID())) {
            // A fresh stack is built only to compare against. When its name differs, for example
            // after a family name changes, both the name and the custom data are replaced, which
            // also updates the partner and date.
            var fresh = create(family, sp.getUUID());
            if (!fresh.get(DataComponents.CUSTOM_NAME).equals(stack.get(DataComponents.CUSTOM_NAME))) {
                stack.set(DataComponents.CUSTOM_NAME, fresh.get(DataComponents.CUSTOM_NAME));
                stack.set(DataComponents.CUSTOM_DATA, fresh.get(DataComponents.CUSTOM_DATA));
            }
        }
    }
    @Override public boolean isFoil(ItemStack stack) { return true; }
    @Override public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // The tooltip shows the stored strings whether or not the ring is currently valid.
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        tooltip.add(Component.literal("Супруг: " + tag.getString("partner")).withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal("Свадьба: " + tag.getString("date")).withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.literal("Наденьте в слот кольца Curios. Бонусы задаёт сервер.").withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.literal("Только владельцу; копии не усиливают эффект.").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
