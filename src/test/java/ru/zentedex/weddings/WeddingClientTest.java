package ru.zentedex.weddings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestHost;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.neoforged.api.distmarker.Dist;

class WeddingClientTest {
    @TempDir Path dir;

    @Test
    void clientStartRegistersTheChildsRenderer() {
        try (TestHost host = new TestHost(dir, Dist.CLIENT)) {
            var renderer = EntityRenderers.PROVIDERS.get(WeddingsMod.CHILD.get()).create(new EntityRendererProvider.Context());
            assertEquals("minecraft:textures/entity/villager/villager.png", renderer.getTextureLocation(null).toString());
        }
    }
}
