// Stand-in for Minecraft's TicketType (not the game): why chunks are kept loaded, and for how many ticks.
package net.minecraft.server.level;

public final class TicketType {
    public static final TicketType PORTAL = new TicketType("portal", 300);

    private final String name;
    private final long timeout;

    private TicketType(String name, long timeout) {
        this.name = name;
        this.timeout = timeout;
    }

    /** Ticks a ticket of this type keeps its chunks loaded. */
    long timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return name;
    }
}
