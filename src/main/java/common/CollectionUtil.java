/*
 * An emptiness check that counts a null collection as empty.
 */
package common;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
