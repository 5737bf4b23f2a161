// Stand-in for Minecraft's Item (host, not available here): properties and the hooks this project overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.extensions.IItemExtension;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike, IItemExtension {
    protected final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    @Override public Item asItem() { return this; }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public boolean isFoil(ItemStack stack) { return false; }

    /**
     * Always false in this stub; Minecraft's Item allows enchanting a stack that stacks to one and
     * has a max damage.
     */
    public boolean isEnchantable(ItemStack stack) { return false; }
    public int getEnchantmentValue() { return 0; }
    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}
    /**
     * Fixed values here; Minecraft's Item shows the bar when the stack is damaged and scales its
     * width and colour by remaining durability.
     */
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int getBarWidth(ItemStack stack) { return 13; }
    public int getBarColor(ItemStack stack) { return 0; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public int getDefaultMaxStackSize() { return (Integer) properties.components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64));
        public boolean fireResistant;

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

        public Properties durability(int max) {
            component(DataComponents.MAX_STACK_SIZE, 1);
            component(DataComponents.DAMAGE, 0);
            return component(DataComponents.MAX_DAMAGE, max);
        }

        public Properties fireResistant() { fireResistant = true; return this; }
        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
        /**
         * The rarity is dropped in this stub; Minecraft stores it as a component on the item.
         */
        public Properties rarity(Rarity rarity) { return this; }
    }
}
