/*
 * Looks up a ModelResult by name and reports whether a name is present.
 */
package app.contract;

import results.ModelResult;

public interface ModelRegistry {
    ModelResult getModel(String name);

    boolean containsModel(String name);
}
