// Stands in for the payment SDK's AvailableLoginType type (written from its callers).
package com.belretia.sdk.login;

/**
 * The ways the sign-in service offers a found user to sign in.
 */
public enum AvailableLoginType {
    LOGIN_NONE, LOGIN_WITH_MOTP, LOGIN_WITH_MOTP_OR_PASSWORD, LOGIN_WITH_LIMITED_ACCESS, LOGIN_WITH_EOTP_OR_PASSWORD
}
