/*
 * Wraps one int gender value in a public, mutable field.
 */
package unnamed;

public class GenderInfo {

    public int gender;

    public GenderInfo(int gender) {
        this.gender = gender;
    }
}
