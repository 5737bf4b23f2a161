// Stand-in for Minecraft's StreamCodec (host, not available here): only what this project calls.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only two- and three-field composites exist; Minecraft's StreamCodec has more arities and many
 * more operations.
 */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B buffer) { return decoder.decode(buffer); }
            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> make) {
        return of((buf, v) -> { c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); },
                buf -> make.apply(c1.decode(buf), c2.decode(buf)));
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> make) {
        return of((buf, v) -> { c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); c3.encode(buf, g3.apply(v)); },
                buf -> make.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf)));
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buf, o) -> encode(buf, from.apply(o)), buf -> to.apply(decode(buf)));
    }

    /**
     * Stands in for DataFixerUpper's Function3, which Minecraft's composite takes.
     */
    interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }
}
