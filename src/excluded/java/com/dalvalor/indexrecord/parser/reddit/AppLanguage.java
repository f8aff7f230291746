/*
 * Turns a JSON object into a one-argument function: invoke treats its argument as a key and reads
 * it from the object with one of three RedditParser helpers, chosen by the mode fixed at
 * construction.
 */
package com.dalvalor.indexrecord.parser.reddit;

import g6.k_2;

import org.json.JSONObject;

public final class AppLanguage implements k_2 {
    public final int mode;
    public final JSONObject json;

    public AppLanguage(JSONObject json, int mode) {
        this.mode = mode;
        this.json = json;
    }

    @Override // g6.k_2
    public final Object invoke(Object argument) {
        // A non-String argument makes this cast throw ClassCastException before any lookup.
        String key = (String) argument;
        switch (this.mode) {
            case 0:
                return RedditParser.extractUrlField(this.json, key);
            case 1:
                return RedditParser.optObjectField(this.json, key);
            // Every mode other than 0 and 1 lands here, so mode 2 and out-of-range modes behave
            // the same.
            default:
                return RedditParser.stringOf(this.json, key);
        }
    }
}
