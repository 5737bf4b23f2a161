// Stand-in for EMI's EmiRecipeCategory (host, not available here): a category's id and translated name.
package dev.emi.emi.api.recipe;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiRecipeCategory {
    private final ResourceLocation id;

    public EmiRecipeCategory(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }
    public Component getName() { return Component.translatable("emi.category." + id.getNamespace() + "." + id.getPath().replace('/', '.')); }
}
