// Stand-in for Curios' ICuriosItemHandler (mod, not available here): an entity's curio slots by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class ICuriosItemHandler {
    private final LivingEntity entity;
    /** Host side: the slot types, by id. */
    public final Map<String, ICurioStacksHandler> curios;

    public ICuriosItemHandler(LivingEntity entity, Map<String, ICurioStacksHandler> curios) {
        this.entity = entity;
        this.curios = curios;
    }

    public Optional<ICurioStacksHandler> getStacksHandler(String id) { return Optional.ofNullable(curios.get(id)); }

    public void setEquippedCurio(String id, int index, ItemStack stack) {
        if (curios.containsKey(id)) curios.get(id).stacks.set(index, stack);
    }

    /** Host side: the worn stacks by slot type and index, as the entity is saved. */
    public CompoundTag writeTag() {
        CompoundTag out = new CompoundTag();
        curios.forEach((id, slot) -> {
            ListTag list = new ListTag();
            for (int i = 0; i < slot.getSlots(); i++) {
                if (slot.stacks.get(i).isEmpty()) continue;
                CompoundTag tag = (CompoundTag) slot.stacks.get(i).save(entity.registryAccess());
                tag.putInt("Slot", i);
                list.add(tag);
            }
            out.put(id, list);
        });
        return out;
    }

    /** Host side: puts back what writeTag wrote, in the slot types the entity still has. */
    public void readTag(CompoundTag in) {
        curios.forEach((id, slot) -> {
            for (Tag t : in.getList(id, Tag.TAG_COMPOUND)) {
                int i = ((CompoundTag) t).getInt("Slot");
                if (i < slot.getSlots()) slot.stacks.set(i, ItemStack.parseOptional(entity.registryAccess(), (CompoundTag) t));
            }
        });
    }

    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        for (Map.Entry<String, ICurioStacksHandler> slot : curios.entrySet())
            for (int i = 0; i < slot.getValue().getSlots(); i++) {
                ItemStack stack = slot.getValue().stacks.get(i);
                if (!stack.isEmpty() && filter.test(stack)) return Optional.of(new SlotResult(new SlotContext(slot.getKey(), entity, i), stack));
            }
        return Optional.empty();
    }
}
