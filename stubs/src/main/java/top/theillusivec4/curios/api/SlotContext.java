// Stand-in for Curios' SlotContext (mod, not available here): which slot of whose curios.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}
