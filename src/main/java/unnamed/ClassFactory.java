/*
 * Builds objects of a given class through its public no-argument constructor, which lets a Class
 * be used as a Factory.
 */
package unnamed;

import android.support.annotation.NonNull;

public class ClassFactory<T> implements Factory<T> {
    private Class<? extends T> type;

    public ClassFactory(@NonNull Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        // Fails with the declared exceptions if the class is abstract or its constructor is not
        // accessible.
        return type.newInstance();
    }
}
