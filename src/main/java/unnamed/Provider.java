/*
 * Single-method factory that hands out a StatComponent on demand.
 */
package unnamed;

public interface Provider {
    StatComponent provide();
}
