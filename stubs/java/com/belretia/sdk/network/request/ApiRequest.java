// Stands in for the payment SDK's ApiRequest type (written from its callers).
package com.belretia.sdk.network.request;

import com.belretia.sdk.network.Api;

import java.util.Collections;
import java.util.Map;

/**
 * One call of a gateway endpoint: the endpoint, path parameters, form or query parameters, an
 * Authorization value and a body. Made by {@link Builder}.
 */
public class ApiRequest {

    final Api api;
    final String[] pathParams;
    final Map<String, String> params;
    final String authorizationToken;
    final RequestBody requestBody;

    private ApiRequest(Builder builder) {
        api = builder.api;
        pathParams = builder.pathParams;
        params = builder.params;
        authorizationToken = builder.authorizationToken;
        requestBody = builder.requestBody;
    }

    /**
     * Builds an {@link ApiRequest}.
     */
    public static class Builder {
        private final Api api;
        private String[] pathParams = new String[0];
        private Map<String, String> params = Collections.emptyMap();
        private String authorizationToken;
        private RequestBody requestBody;

        /**
         * @param api the endpoint to call
         */
        public Builder(Api api) {
            this.api = api;
        }

        /** Sets the form (POST) or query (GET, DELETE) parameters; null values are left out. */
        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** Sets the Authorization header value. */
        public Builder authorizationToken(String authorizationToken) {
            this.authorizationToken = authorizationToken;
            return this;
        }

        /** Sets the request body. */
        public Builder requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /** Sets the path segments appended to the endpoint's path. */
        public Builder pathParams(String... pathParams) {
            this.pathParams = pathParams;
            return this;
        }

        /** Returns the request. */
        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
