// Stand-in for NeoForge's NeoForgeRegistries (host, not available here): the registries NeoForge adds.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            BuiltInRegistries.registry(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types")));

    private NeoForgeRegistries() {}
}
