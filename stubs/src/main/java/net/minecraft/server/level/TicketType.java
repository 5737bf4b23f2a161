// Stand-in for Minecraft's TicketType (host, not available here): a kind of chunk ticket, its key order and lifespan.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    /**
     * The lifespan is kept but never expires a ticket here, unlike Minecraft.
     */
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) { return new TicketType<>(name, comparator, lifespan); }

    @Override public String toString() { return name; }
}
