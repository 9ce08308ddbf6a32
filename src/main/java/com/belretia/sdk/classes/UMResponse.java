package com.belretia.sdk.classes;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Super class for responses from the server.
 * It must be extended by all the different kinds of Responses.
 */
public abstract class UMResponse {

    /**
     * Default response code.
     */
    protected final int responseCode = -1;

    /**
     * Response message.
     */
    protected final String message;

    /**
     * Message used when the response code is not recognised.
     */
    protected final String defaultMessage = "Some Error Occurred";

    /**
     * Response Code received from server
     */
    protected final String statusCode;

    /**
     * The UMResponse class constructor
     * @param statusCode Response code
     * @param message Status message
     */
    public UMResponse(String statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /**
     * Gson serializes every non-static, non-transient field, including those of subclasses.
     * Returns null if the result cannot be parsed as a JSON object.
     */
    public JSONObject getJSON() {
        JSONObject jsonResponse;
        Gson gson = new Gson();
        String jsonInString = gson.toJson(this);
        try {
            jsonResponse = new JSONObject(jsonInString);
        } catch (JSONException e) {
            return null;
        }
        return jsonResponse;
    }

    /**
     * Returns the response code.
     */
    public abstract int getResponseCode();

    /**
     * Returns response message.
     */
    public String getResponseMessage() {
        return message;
    }

}
