// Stand-in for Minecraft's PlayerModel (host, not available here): a player's humanoid model, wide or slim armed.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * slim is ignored here, unlike the game's.
     */
    public PlayerModel(ModelPart root, boolean slim) { super(root); }
}
