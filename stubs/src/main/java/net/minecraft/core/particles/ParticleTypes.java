// Stand-in for Minecraft's ParticleTypes (host, not available here): the vanilla particles this project shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType(), FLAME = new SimpleParticleType(),
            SMOKE = new SimpleParticleType(), LARGE_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
    public static final SimpleParticleType HEART = new SimpleParticleType();
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(), TOTEM_OF_UNDYING = new SimpleParticleType(),
            FIREWORK = new SimpleParticleType();

    private ParticleTypes() {}
}
