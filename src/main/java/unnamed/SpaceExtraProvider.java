/*
 * Supplies one extra spacing amount as an int.
 */
package unnamed;

public interface SpaceExtraProvider {
    int getSpaceExtra();
}
