// Stand-in for EMI's EmiRegistry (host, not available here): the project registers nothing through it.
package dev.emi.emi.api;

public interface EmiRegistry {}
