// Stand-in for DataFixerUpper's RecordCodecBuilder: a field codec plus its getter; group(...).apply(...) joins them into a record codec.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    /** What MapCodec.forGetter makes: the field's codec and how to read the field from an O. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        App<Mu<O>, O> built = builder.apply(new Instance<>());
        return ((RecordCodecBuilder<O, O>) built).codec.codec();
    }

    private <T> DataResult<Map<String, T>> encodeField(O input, DynamicOps<T> ops, Map<String, T> output) {
        return codec.encode(getter.apply(input), ops, output);
    }

    public static final class Mu<O> implements K1 {
        private Mu() {
        }
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only two-field and six-field groups exist in this stub, while DataFixerUpper's
         * Instance.group has overloads for one up to sixteen fields.
         */
        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        /** Used by Products.P2.apply. */
        public <T1, T2> RecordCodecBuilder<O, O> ap2(BiFunction<T1, T2, O> function,
                                                     RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return record(List.of(t1, t2), values -> function.apply(cast(values[0]), cast(values[1])));
        }

        /** Used by Products.P6.apply. */
        public <T1, T2, T3, T4, T5, T6> RecordCodecBuilder<O, O> ap6(
                Function6<T1, T2, T3, T4, T5, T6, O> function,
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return record(List.of(t1, t2, t3, t4, t5, t6), values -> function.apply(cast(values[0]), cast(values[1]),
                    cast(values[2]), cast(values[3]), cast(values[4]), cast(values[5])));
        }

        private RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
            MapCodec<O> recordCodec = new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> field = fields.get(i).codec.decode(ops, input);
                        if (field.error().isPresent()) {
                            errors.add(field.error().get());
                        } else {
                            values[i] = field.getOrThrow();
                        }
                    }
                    if (!errors.isEmpty()) {
                        return DataResult.error(String.join("; ", errors));
                    }
                    return DataResult.success(constructor.apply(values));
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> output) {
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        DataResult<Map<String, T>> written = field.encodeField(input, ops, output);
                        if (written.error().isPresent()) {
                            return written;
                        }
                    }
                    return DataResult.success(output);
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), recordCodec);
        }

        @SuppressWarnings("unchecked")
        private static <T> T cast(Object value) {
            return (T) value;
        }
    }
}
