// Stand-in for Minecraft's Registry (not the game): ids to values (and back), holders and tags; MappedRegistry is the only implementation.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public interface Registry<T> {
    /** Registers value under id; registering the same value under the same id again is a no-op. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).add(key.identifier(), value);
        return value;
    }

    /** The value for id, or the registry's default value (null if it has none) for an unknown id. */
    T getValue(Identifier id);

    /** The id of a registered value, or null. */
    Identifier getKey(T value);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    boolean containsKey(Identifier id);

    /** Ids in registration order. */
    Set<Identifier> keySet();

    /** Sets the members of a tag, replacing what it held. */
    void bindTag(TagKey<T> tag, Collection<T> values);

    boolean isInTag(TagKey<T> tag, T value);

    /**
     * Forgets the tags bound since the first clearTags call. Tags bound before that first call (the
     * stand-in's built-in ones, bound in code while the classes initialise) are kept.
     */
    void clearTags();
}
