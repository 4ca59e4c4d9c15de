/*
 * Produces a JSONObject form of the implementing object through one method.
 */
package app.contract;

import org.json.JSONObject;

public interface JsonProvider {
    JSONObject toJson();
}
