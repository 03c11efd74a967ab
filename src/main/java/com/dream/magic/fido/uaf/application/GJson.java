/*
 * Provides the one Gson instance the beans share. It skips final and transient fields, and this
 * setting replaces Gson's default exclusion of static and transient ones.
 */
package com.dream.magic.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class GJson {
    @Expose
    public final static Gson gson =
            new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL,
                    Modifier.TRANSIENT).create();
}
