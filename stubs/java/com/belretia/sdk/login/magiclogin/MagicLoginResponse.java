// Stands in for the payment SDK's MagicLoginResponse type (written from its callers).
package com.belretia.sdk.login.magiclogin;

import com.belretia.sdk.login.CitrusAccount;

/**
 * The account a sign-in produced.
 */
public class MagicLoginResponse {

    private final CitrusAccount citrusAccount;

    /**
     * @param citrusAccount the signed-in account
     */
    public MagicLoginResponse(CitrusAccount citrusAccount) {
        this.citrusAccount = citrusAccount;
    }

    /** Returns the signed-in account. */
    public CitrusAccount getCitrusAccount() {
        return citrusAccount;
    }
}
