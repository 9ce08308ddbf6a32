// Stands in for the payment SDK's TokenType type (written from its callers).
package com.belretia.sdk.login;

/**
 * Scope of a stored access token. BaseAccountManager stores tokens under name() and reads them
 * under toString(), so toString() must stay the default (equal to name()).
 */
public enum TokenType {
    LIMITED_SCOPE_TOKEN, FULL_SCOPE_TOKEN
}
