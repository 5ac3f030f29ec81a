/*
 * Single-method contract that gives the text a list shows for an entry.
 */
package unnamed;

/**
 * An entry a list shows by its name, such as a province or a city of the location picker.
 */
public interface NamedItem {
    String getName();
}
