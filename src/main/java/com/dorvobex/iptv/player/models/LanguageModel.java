package com.dorvobex.iptv.player.models;

/** A language offered in the language setting; code is the locale language code. */
public class LanguageModel {
    private final String name;
    private final String code;

    public LanguageModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() { return name; }
    public String getCode() { return code; }
}
