// Stand-in for Minecraft's StatType (host, not available here): a kind of statistic, one stat per value.
package net.minecraft.stats;

public class StatType<T> {
    public Stat<T> get(T value) { return new Stat<>(this, value); }
}
