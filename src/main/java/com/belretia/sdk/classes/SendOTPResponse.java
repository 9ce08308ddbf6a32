/*
 * Answers a resend request for an OTP or a verification code. getResponseCode maps two known
 * server status strings to the local codes 1 and 99, and getResponseMessage returns the fixed text
 * for that code. Any other status yields the parent's code of -1 and its generic error message.
 */
package com.belretia.sdk.classes;

public class SendOTPResponse extends UMResponse {
    public static final int OTP_SENT_SUCCESSFULLY = 99;
    public static final String MESSAGE_OTP_SENT_SUCCESSFULLY = "OTP has been resent successfully";
    public static final int VERIFICATION_CODE_SENT_SUCCESSFULLY = 1;
    public static final String MESSAGE_VERIFICATION_CODE_SENT_SUCCESSFULLY = "Verification Code has been resent successfully.";

    /**
     * The SendOTPResponse class constructor
     *
     * @param statusCode      Response code
     * @param message         Status message
     * @param subscriptionRef not used
     */
    public SendOTPResponse(String statusCode, String message, String subscriptionRef) {
        super(statusCode, message);
    }

    @Override
    public int getResponseCode() {
        // Calling equals on the literal keeps a null statusCode safe; it falls through to -1.
        if ("R-212-00".equals(statusCode)) {
            return VERIFICATION_CODE_SENT_SUCCESSFULLY;
        } else if ("R-212-99".equals(statusCode)) {
            return OTP_SENT_SUCCESSFULLY;
        }
        return responseCode;
    }

    @Override
    public String getResponseMessage() {
        switch (getResponseCode()) {
            case VERIFICATION_CODE_SENT_SUCCESSFULLY:
                return MESSAGE_VERIFICATION_CODE_SENT_SUCCESSFULLY;
            case OTP_SENT_SUCCESSFULLY:
                return MESSAGE_OTP_SENT_SUCCESSFULLY;
            default:
                // The server message passed to the constructor is not used here; every
                // unrecognised code gets defaultMessage.
                return defaultMessage;
        }
    }
}
