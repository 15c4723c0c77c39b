/*
 * Declares one shared string constant, lookupKey, as an interface field.
 */
package unnamed;

public interface StringKeys {

    String lookupKey = "vVInGN";
}
