// Stand-in for Curios' CuriosApi (mod, not available here): each living entity's curio slots, kept per entity.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Always present here; Curios gives empty for entities without curio slots.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new ICuriosItemHandler(e, Curios.slots(e))));
    }

    private CuriosApi() {}
}
