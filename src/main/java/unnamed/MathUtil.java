package unnamed;

public class MathUtil {

    /**
     * scales the input by base * 2 * bound / 1000 and clears the bits below 2 * bound
     */
    public static long scaleAndAlign(long value, int base, int bound) {
        long scale = bound * 2;
        // Example: value 10, base 100, bound 8 gives 16000 / 1000 = 16, which masking leaves at
        // 16.
        return (value * base * scale / 1000) & ~( scale - 1);
    }
}
