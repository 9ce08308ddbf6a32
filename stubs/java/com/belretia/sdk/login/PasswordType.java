// Stands in for the payment SDK's PasswordType type (written from its callers).
package com.belretia.sdk.login;

/**
 * What the user signs in with: an OTP sent to the mobile, the account password, or an OTP sent
 * by e-mail.
 */
public enum PasswordType {
    MOTP, PASSWORD, EOTP
}
