/*
 * Ties damage logging to a flight per thread. Creating a scope makes it current, afterDamage logs
 * and tallies each post-damage event while one is current, and close logs totals and restores the
 * prior scope. Close scopes in reverse order, as try-with-resources does.
 */
package ru.zentedex.geran;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class GeranDamageScope implements AutoCloseable {
    private static final ThreadLocal<GeranDamageScope> CURRENT = new ThreadLocal<>();
    private final GeranDamageScope previous; private final UUID id; private int victims; private float damage;
    /**
     * Keeps the scope it replaces so nested scopes unwind correctly.
     */
    public GeranDamageScope(UUID id){ this.id=id; previous=CURRENT.get(); CURRENT.set(this); }
    public static boolean active(){ return CURRENT.get()!=null; }
    /**
     * Events with no current scope are ignored; the sum uses damage after reductions.
     */
    @SubscribeEvent public static void afterDamage(LivingDamageEvent.Post event){ GeranDamageScope s=CURRENT.get(); if(s==null)return; s.victims++; s.damage+=event.getNewDamage(); LogUtils.getLogger().info("Geran damage flight={} victim={} finalDamage={} health={} absorption={}", s.id, event.getEntity().getName().getString(), event.getNewDamage(), event.getEntity().getHealth(), event.getEntity().getAbsorptionAmount()); }
    /**
     * The outermost scope clears the thread-local instead of leaving a stale entry.
     */
    @Override public void close(){ LogUtils.getLogger().info("Geran damage summary flight={} victims={} finalDamage={}", id, victims, damage); if(previous==null) CURRENT.remove(); else CURRENT.set(previous); }
}
