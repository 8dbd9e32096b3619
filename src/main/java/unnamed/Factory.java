/*
 * Creates a new object each time it is asked, and may fail through reflection.
 */
package unnamed;

public interface Factory<T> {
    T create() throws IllegalAccessException, InstantiationException;
}
