/*
 * Contract shared by the diagnostics request mappers: map returns a Pair and may throw
 * JSONException.
 */
package com.instabug.library.diagnostics.mappers;

import kotlin.Pair;

import org.json.JSONException;

public interface RequestMapper {
    Pair map() throws JSONException;

}
