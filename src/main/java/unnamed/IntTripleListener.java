/*
 * Single-method listener that reports an id, a position and a num together.
 */
package unnamed;

public interface IntTripleListener {
    void onValues(int id, int position, int num);
}
