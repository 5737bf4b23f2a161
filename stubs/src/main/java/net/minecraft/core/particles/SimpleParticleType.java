// Stand-in for Minecraft's SimpleParticleType (host, not available here): a particle without options.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
