// Stand-in for Minecraft's Property (not the game): a named block-state property.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The value as written in a block state string, e.g. "south". */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return "Property[" + name + "]";
    }
}
