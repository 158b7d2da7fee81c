// Stand-in for Minecraft's ObjectiveCriteria (not the game): only the "dummy" criterion, whose scores are set by hand.
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {

    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    private ObjectiveCriteria() {
    }

    /** How a client draws the score numbers. */
    public enum RenderType {
        INTEGER
    }
}
