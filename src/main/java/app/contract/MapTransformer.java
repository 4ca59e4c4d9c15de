/*
 * Takes a string-keyed map and returns a transformed string-keyed map.
 */
package app.contract;

import java.util.Map;

public interface MapTransformer {
    Map<String, Object> transform(Map<String, Object> input);
}
