/*
 * Folds two longs and an optional object into one value; nextValue mixes a further long into it.
 * Plain and deterministic, used for the static keys of the classes that call it; it never throws.
 */
package app.table;

public final class PackedKey {
    private final long state;

    private PackedKey(long state) {
        this.state = state;
    }

    public static PackedKey join(long high, long low, Object extra) {
        long hash = extra == null ? 0L : extra.hashCode();
        return new PackedKey(Long.rotateLeft(high, 17) ^ low ^ hash * 0x2545F4914F6CDD1DL);
    }

    public long nextValue(long value) {
        long mixed = (this.state + value) * 0x9E3779B97F4A7C15L;
        return mixed ^ (mixed >>> 29);
    }
}
