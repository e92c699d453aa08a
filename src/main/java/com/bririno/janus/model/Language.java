/*
 * Supported language identifiers.
 */
package com.bririno.janus.model;

public enum Language {

    CANADA,
    CANADA_FRENCH,
    CHINESE,
    ENGLISH,
    FRENCH,
    GERMAN,
    ITALIAN,
    JAPANESE,
    KOREAN,
    PRC,
    ROOT,
    TAIWAN,
    EN_UK,
    EN_US;

    /**
     * Matches only the exact constant name, case included; null or any other text falls back to
     * ROOT, so en_us gives ROOT.
     */
    public static Language toLanguage(String language) {
        try {
            return Language.valueOf(language);
        } catch (Exception e) {
            return Language.ROOT;
        }
    }
}
