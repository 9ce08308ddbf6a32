// Stands in for the payment SDK's CitrusUser type (written from its callers).
package com.belretia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payer: name, e-mail, mobile, address and, once signed in, the account UUID.
 */
public class CitrusUser {

    /** A user with no details, used when none is stored. */
    public static final CitrusUser DEFAULT_USER = new CitrusUser(null, null, null, null, null);

    private final String emailId;
    private final String mobileNo;
    private final String firstName;
    private final String lastName;
    private final Address address;
    private String uuid;
    private boolean mobileVerified;

    /**
     * @param emailId   e-mail address
     * @param mobileNo  mobile number
     * @param firstName first name
     * @param lastName  last name
     * @param address   postal address, may be null
     */
    public CitrusUser(String emailId, String mobileNo, String firstName, String lastName, Address address) {
        this.emailId = emailId;
        this.mobileNo = mobileNo;
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
    }

    /**
     * Returns the user as JSON text in the profile form that {@link #fromJSON(String)} reads.
     */
    public static String toJSON(CitrusUser user) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", user.emailId).put("mobile", user.mobileNo).put("firstName", user.firstName)
                    .put("lastName", user.lastName).put("uuid", user.uuid).put("mobileVerified", user.mobileVerified);
            Address address = user.address;
            if (address != null) {
                json.put("address", new JSONObject().put("street1", address.street1).put("street2", address.street2)
                        .put("city", address.city).put("state", address.state).put("country", address.country).put("zip", address.zip));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads a user stored by {@link #toJSON(CitrusUser)}; an unreadable text gives an empty user.
     */
    public static CitrusUser fromJSON(String json) {
        try {
            return fromJSONObject(new JSONObject(json));
        } catch (JSONException e) {
            return fromJSONObject(null);
        }
    }

    /**
     * Reads a user from the profile JSON of the sign-in service. Never returns null: a null object
     * gives an empty user.
     */
    public static CitrusUser fromJSONObject(JSONObject json) {
        return fromJSONObject(json, true);
    }

    /**
     * Reads a user from JSON. The profile form names the mobile "mobile", the transaction form
     * (userDetails of a transaction reply) names it "mobileNo". Never returns null.
     *
     * @param json    the user object, may be null
     * @param profile true for the profile form, false for the transaction form
     */
    public static CitrusUser fromJSONObject(JSONObject json, boolean profile) {
        if (json == null) {
            return new CitrusUser(null, null, null, null, null);
        }
        JSONObject addressJson = json.optJSONObject("address");
        Address address = addressJson == null ? null : new Address(addressJson.optString("street1", null), addressJson.optString("street2", null),
                addressJson.optString("city", null), addressJson.optString("state", null), addressJson.optString("country", null), addressJson.optString("zip", null));
        CitrusUser user = new CitrusUser(json.optString("email", null), json.optString(profile ? "mobile" : "mobileNo", null),
                json.optString("firstName", null), json.optString("lastName", null), address);
        user.uuid = json.optString("uuid", null);
        user.mobileVerified = json.optBoolean("mobileVerified");
        return user;
    }

    /** Returns the account UUID, or null before sign-in. */
    public String getUuid() {
        return uuid;
    }

    /** Sets the account UUID. */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Returns the e-mail address. */
    public String getEmailId() {
        return emailId;
    }

    /** Returns the mobile number. */
    public String getMobileNo() {
        return mobileNo;
    }

    /** Returns whether the sign-in service has verified the mobile number. */
    public boolean isMobileVerified() {
        return mobileVerified;
    }

    /** Returns the first name. */
    public String getFirstName() {
        return firstName;
    }

    /** Returns the last name. */
    public String getLastName() {
        return lastName;
    }

    /** Returns the postal address, or null. */
    public Address getAddress() {
        return address;
    }

    /**
     * A postal address.
     */
    public static class Address {
        private final String street1, street2, city, state, country, zip;

        /**
         * Makes an address from its parts.
         */
        public Address(String street1, String street2, String city, String state, String country, String zip) {
            this.street1 = street1;
            this.street2 = street2;
            this.city = city;
            this.state = state;
            this.country = country;
            this.zip = zip;
        }

        /** Returns the first street line. */
        public String getStreet1() {
            return street1;
        }

        /** Returns the second street line. */
        public String getStreet2() {
            return street2;
        }

        /** Returns the city. */
        public String getCity() {
            return city;
        }

        /** Returns the state. */
        public String getState() {
            return state;
        }

        /** Returns the country. */
        public String getCountry() {
            return country;
        }

        /** Returns the postal code. */
        public String getZip() {
            return zip;
        }
    }
}
