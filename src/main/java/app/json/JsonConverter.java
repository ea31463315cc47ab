package app.json;

import org.json.JSONObject;

import app.network.NetworkConstants;

/**
 * Turns a NetworkConstants value into a JSONObject through one implementer-supplied method.
 */
public interface JsonConverter {
    JSONObject toJson(NetworkConstants networkConstants);
}
