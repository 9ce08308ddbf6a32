// Stands in for the payment SDK's AccessType type (written from its callers).
package com.belretia.sdk.login;

/**
 * How far a sign-in goes: a limited-scope token only, or a full sign-in.
 */
public enum AccessType {
    LIMITED, FULL
}
