package ru.zentedex.weddings;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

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
            assertInstanceOf(WeddingClient.Renderer.class, EntityRenderers.PROVIDERS.get(WeddingsMod.CHILD.get()).create(new EntityRendererProvider.Context()));
        }
    }
}
