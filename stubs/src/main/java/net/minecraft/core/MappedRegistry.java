// Stand-in for Minecraft's MappedRegistry (not the game): insertion-ordered maps from id to holder and from value to holder, plus tag sets.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final T defaultValue;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private Map<TagKey<T>, Set<T>> builtInTags;

    /** defaultValue (nullable) is what getValue answers for unknown ids. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    Holder.Reference<T> add(Identifier id, T value) {
        Holder.Reference<T> existing = byId.get(id);
        if (existing != null) {
            // Adding the same value under the same id again returns its holder here; Minecraft's
            // registry throws on any duplicate key.
            if (existing.value() == value) {
                return existing;
            }
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key + ": " + id);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        // An unknown id gives defaultValue here; Minecraft's plain MappedRegistry gives null, and
        // only its defaulted registries fall back to a default value.
        return holder != null ? holder.value() : defaultValue;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.identifier()));
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = byId.get(entryKey.identifier());
        if (holder == null) {
            throw new IllegalStateException("Missing key in " + key + ": " + entryKey);
        }
        return holder;
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public void bindTag(TagKey<T> tag, Collection<T> values) {
        Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());
        members.addAll(values);
        tags.put(tag, members);
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    @Override
    public void clearTags() {
        if (builtInTags == null) {
            builtInTags = new HashMap<>(tags);
        }
        tags = new HashMap<>(builtInTags);
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
