/*
 * Holds the logged-in user as one shared instance that getInstance creates on first use. setValue
 * copies another User's profile fields and login item into that instance. After that, getToken,
 * getTokenExpiration and getAutoLoginPbx read the login request inside the item. sipProperties is
 * set on its own, and setValue leaves it as it is.
 */
package com.bririno.janus.model;

import timber.log.Timber;

public class User {
    private static User instance = null;

    public Long id;
    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public Long cultureId;
    private Long identityProviderId;
    public  boolean isCashier;
    public  boolean isSuperCashier;

    private Item item;

    private SipProperties sipProperties = null;

    private User() {
    }

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
            Timber.d("--> nuova istanza di User");

        }
        return instance;
    }

    public void setSipProperties(SipProperties sipProperties) {
        this.sipProperties = sipProperties;
    }

    public SipProperties getSipProperties() {
        return sipProperties;
    }

    /**
     * Needs item and its login request to be set, as setValue does; otherwise this throws a
     * NullPointerException.
     */
    public boolean getAutoLoginPbx() {
        return item.loginrequest.autoLoginPbx;
    }

    public String getToken() {
        return item.loginrequest.token.value;
    }

    /**
     * A missing validity is returned as Long.MAX_VALUE, which is above any real expiry.
     */
    public long getTokenExpiration() {
        if (item.loginrequest.token.tokenValidity != null) {
            return item.loginrequest.token.tokenValidity;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Writes into the shared instance, not into this object, so it does not matter which User it
     * is called on; the item reference is shared with the argument, not copied.
     */
    public void setValue(User user) {
        // Makes sure the instance exists before it is logged and written.
        User.getInstance();
        Timber.d(instance.toString());

        instance.id  = user.id;
        instance.username  = user.username;
        instance.firstName  = user.firstName;
        instance.lastName  = user.lastName;
        instance.email  = user.email;
        instance.isCashier  = user.isCashier;
        instance.isSuperCashier = user.isSuperCashier;
        Timber.d("set user, new culture: " + user.cultureId + " current cultureId: "+ instance.cultureId);
        instance.cultureId  = user.cultureId;
        Timber.d("set user, new culture: " + user.cultureId + " current cultureId: "+ instance.cultureId);

        instance.identityProviderId  = user.identityProviderId;

        instance.item  = user.item;
    }

    /**
     * Mirrors the nested login data: a login request whose token holds the value and an optional
     * validity.
     */
    private class Item {
        LoginRequest loginrequest;

        private class LoginRequest {
            public boolean isPasswordExpired;
            boolean autoLoginPbx;

            Value token;
        }

        private class Value {
            String value;
            Long tokenValidity;
        }
    }
}
