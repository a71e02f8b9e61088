package com.instabug.library.diagnostics.mappers;

import stdlib.IntPair;

import org.json.JSONException;

/**
 * Builds one request parameter together with a flag that is true when there was no data to send.
 */
public interface RequestMapper {
    IntPair map() throws JSONException;

}
