/*
 * Wraps one language choice in a selectable list, holding a Locale, a display string, a Language
 * constant and a selected flag. Each constructor fills a different subset of these, and the rest
 * stay null or false.
 */
package com.bririno.janus.model;

import java.util.Locale;

public class LanguageObject {

    private Locale locale;
    private String language;
    private Language languageEnum;
    private boolean selected = false;

    public LanguageObject(String language, Language languageEnum){
        this.language = language;
        this.languageEnum = languageEnum;
    }

    public LanguageObject(Locale locale, String language){
        this.locale = locale;
        this.language = language;
    }

    public LanguageObject(Locale locale, String language, boolean selected){
        this.locale = locale;
        this.language = language;
        this.selected = selected;
    }

    public LanguageObject(Locale locale, boolean selected){
        this.locale = locale;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLanguage(){
        return this.language;
    }

    public Language getLanguageEnum(){
        return languageEnum;
    }

    public Locale getLocale(){
        return this.locale;
    }

    /**
     * Returns the display string, which is null for objects built only from a Locale and a flag.
     */
    @Override
    public String toString() {
        return language;
    }
}
