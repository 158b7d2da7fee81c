// Stand-in for DataFixerUpper's Codec: turns an A into a DynamicOps tree (encodeStart) and back (parse).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }

        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A map whose keys must encode to strings (a JSON object in JsonOps). */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> entries = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key.error().isPresent()) {
                        return DataResult.error("Map key " + entry.getKey() + ": " + key.error().get());
                    }
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (value.error().isPresent()) {
                        return DataResult.error("Map value of " + entry.getKey() + ": " + value.error().get());
                    }
                    entries.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(entries));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMapEntries(input).flatMap(entries -> {
                    Map<K, V> result = new LinkedHashMap<>();
                    // Decoding stops at the first bad key or value; DataFixerUpper's map codec
                    // goes on and returns the good entries as a partial result with the errors.
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        if (key.error().isPresent()) {
                            return DataResult.error("Map key " + entry.getKey() + ": " + key.error().get());
                        }
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        if (value.error().isPresent()) {
                            return DataResult.error("Map value of " + entry.getKey() + ": " + value.error().get());
                        }
                        result.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(result);
                });
            }
        };
    }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    // DataFixerUpper words this error as no such key in the map, not "Missing
                    // field".
                    return DataResult.error("Missing field " + name);
                }
                return inField(name, self.parse(ops, value));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                if (input == null) {
                    return DataResult.error("Field " + name + ": no value to encode");
                }
                return inField(name, self.encodeStart(ops, input)).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    /** A field that decodes to defaultValue when missing; encoding always writes it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(defaultValue);
                }
                return inField(name, self.parse(ops, value));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                // The default is written like any value; DataFixerUpper's optionalFieldOf leaves
                // the field out when the value equals the default.
                A toWrite = input == null ? defaultValue : input;
                return inField(name, self.encodeStart(ops, toWrite)).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> elements = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> encoded = self.encodeStart(ops, element);
                    if (encoded.error().isPresent()) {
                        return DataResult.error("List element " + elements.size() + ": " + encoded.error().get());
                    }
                    elements.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(elements));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    List<A> result = new ArrayList<>();
                    // The first bad element ends decoding here, whereas DataFixerUpper's list
                    // codec keeps the decoded elements as a partial result.
                    for (T element : elements) {
                        DataResult<A> decoded = self.parse(ops, element);
                        if (decoded.error().isPresent()) {
                            return DataResult.error("List element " + result.size() + ": " + decoded.error().get());
                        }
                        result.add(decoded.getOrThrow());
                    }
                    return DataResult.success(result);
                });
            }
        };
    }

    private static <R> DataResult<R> inField(String name, DataResult<R> result) {
        return result.error().isPresent() ? DataResult.error("Field " + name + ": " + result.error().get()) : result;
    }
}
