// Stand-in for EMI's EmiPlugin (host, not available here).
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
