// Stands in for the payment SDK's MagicAccountManager type (written from its callers).
package com.belretia.sdk.login.magiclogin;

import android.content.Context;

import com.belretia.sdk.login.BaseAccountManager;
import com.belretia.sdk.login.CitrusAccount;

/**
 * The account store used when magic login is on (setting magicLogin=true). It keeps one account,
 * like the base store.
 */
public class MagicAccountManager extends BaseAccountManager {

    protected MagicAccountManager(Context context) {
        super(context);
    }

    /**
     * Returns the stored account if it has this UUID, else null.
     */
    public CitrusAccount getAccountWithUUID(String uuid) {
        CitrusAccount account = getAccount();
        return account != null && uuid != null && uuid.equals(account.getUuid()) ? account : null;
    }
}
