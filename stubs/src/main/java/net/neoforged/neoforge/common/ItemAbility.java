// Stand-in for NeoForge's ItemAbility (host, not available here): an action a tool can perform, by name.
package net.neoforged.neoforge.common;

public record ItemAbility(String name) {
}
