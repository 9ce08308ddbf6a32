// Stands in for the payment SDK's Api type (written from its callers).
package com.belretia.sdk.network;

/**
 * The gateway's endpoints: HTTP method and path under the client's base URL.
 */
public enum Api {
    PG_MERCHANT_PAYMENT("GET", "pg/payment-options"),
    PG_SET_DEFAULT_PAYMENT_OPTION("POST", "pg/payment-options/default"),
    PG_GET_BIN_INFO_USING_TOKEN("GET", "pg/bin-info"),
    PG_SAVE_PAYMENT_OPTION("POST", "pg/payment-options/saved"),
    PG_DELETE_PAYMENT_OPTION("DELETE", "pg/payment-options/saved"),
    PG_MOTO_REQUEST("POST", "pg/moto"),
    PG_SAVE_CARD("POST", "pg/cards"),
    /** Charges a bill (simpliPay). */
    PG_CHARGE("POST", "pg/charge"),
    /** Charges a bill split between a card or bank, wallet cash and MVC (simpliPay of a WalletPayment). */
    PG_WALLET_CHARGE("POST", "pg/wallet-charge"),
    /** The merchant's bill, fetched from the bill URL itself (empty path). */
    MERCHANT_BILL("GET", ""),
    PREPAID_GET_BALANCE("GET", "prepaid/balance"),
    PREPAID_SAVE_CASHOUT_INFO("POST", "prepaid/cashout-info"),
    PREPAID_DEACTIVATE_SUBSCRIPTION("POST", "prepaid/subscriptions/deactivate"),
    PREPAID_GET_PREPAID_BILL("POST", "prepaid/bill"),
    PREPAID_SEND_MONEY_BY_MOBILE("POST", "prepaid/send-money"),
    PREPAID_CASHOUT("POST", "prepaid/cashout"),
    PREPAID_CREATE_SUBSCRIPTION("POST", "prepaid/subscriptions"),
    PREPAID_GET_CASHOUT_INFO("GET", "prepaid/cashout-info"),
    PREPAID_UPDATE_SUBSCRIPTION("POST", "prepaid/subscriptions/update"),
    PREPAID_GET_ACTIVE_SUBSCRIPTION("GET", "prepaid/subscriptions/active"),
    LOGIN_FIND_USER("POST", "login/find-user"),
    LOGIN_SIGN_IN("POST", "login/sign-in"),
    LOGIN_MAGIC("POST", "login/magic"),
    LOGIN_SEND_OTP("POST", "login/send-otp"),
    LOGIN_VERIFY_MOBILE("POST", "login/verify-mobile"),
    LOGIN_UPDATE_MOBILE("POST", "login/update-mobile");

    private final String method;
    private final String path;

    Api(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** Returns the HTTP method. */
    public String getMethod() {
        return method;
    }

    /** Returns the path under the base URL, without a leading slash. */
    public String getPath() {
        return path;
    }
}
