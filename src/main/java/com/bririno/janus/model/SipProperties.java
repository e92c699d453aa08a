/*
 * Builds SIP settings from an array of name-value properties. getSipProperties wraps the array,
 * walks it once and copies the values of four known keys into the public fields through private
 * setters. Unknown names are ignored, so unmatched fields keep their defaults: null credentials
 * and domain, enabled true, and the fixed port "5060".
 */
package com.bririno.janus.model;

public class SipProperties {

    public String sipDomain = null;
    public String sipPassword = null;
    public String sipUsername = null;
    public boolean sipEnabled = true;
    public final String sipPort = "5060";
    private SipProperty[] properties;

    private SipProperties() {
    }

    private SipProperties(SipProperty[] _properties) {
        properties = _properties;
    }

    private void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    private void setSipEnabled(boolean sipEnabled) {
        this.sipEnabled = sipEnabled;
    }

    private void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    private void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    public static SipProperties getSipProperties (SipProperty[] props) {
        SipProperties ret = new SipProperties(props);
        // Iterates the array passed in. A null array, a null element, a null property or a null
        // name throws NullPointerException, because switching on a null String fails.
        for (SipProperty sipProp : ret.properties) {
            // When a key repeats, the last occurrence wins, since each match overwrites the field.
            switch (sipProp.property.name) {
                case "janus.pbx.cred.impi":
                    ret.setSipUsername(sipProp.property.value);
                    break;
                case "janus.pbx.cred.password":
                    ret.setSipPassword(sipProp.property.value);
                    break;
                case "janus.pbx.realm":
                    ret.setSipDomain(sipProp.property.value);
                    break;
                case "janus.pbx.enabled":
                    // parseBoolean returns true only for "true" in any letter case. Any other
                    // text, such as "yes" or null, sets SIP to disabled.
                    ret.setSipEnabled(Boolean.parseBoolean(sipProp.property.value));
                    break;
            }
        }
        return ret;
    }

    class NameValue {

        String name;
        String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public class SipProperty {

        NameValue property;

    }
}
