/*
 * Builds the sdk_events request parameter from cached SDK events when the SDK events configuration
 * is enabled. map takes a lock, then buildEventsArray reads events from the cache supplied by
 * SdkEventsDi. It keeps events with a positive duration and serializes them into a JSONArray.
 */
package com.instabug.library.diagnostics.sdkEvents.mappers;

import com.instabug.library.diagnostics.mappers.RequestMapper;
import com.instabug.library.diagnostics.sdkEvents.cache.SdkEventsCache;
import com.instabug.library.diagnostics.sdkEvents.configurations.SdkEventsConfigurations;
import com.instabug.library.diagnostics.sdkEvents.di.SdkEventsDi;
import com.instabug.library.diagnostics.sdkEvents.models.SdkEvent;
import com.instabug.library.networkv2.request.RequestParameter;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class SdkEventsRequestMapper implements RequestMapper {

    private SdkEventsCache getEventsCache() {
        return SdkEventsDi.INSTANCE.getEventsCache();
    }

    private SdkEventsConfigurations getConfigurations() {
        return SdkEventsDi.INSTANCE.getConfigurations();
    }

    private JSONArray buildEventsArray() throws JSONException {
        SdkEventsCache sdkEventsCache = getEventsCache();
        // When disabled, the cache reference is dropped so no events are read.
        final boolean enabled = getConfigurations().isEnabled();
        if (!enabled) {
            sdkEventsCache = null;
        }

        JSONArray eventsArray = null;
        if (sdkEventsCache != null) {
            List<SdkEvent> events = sdkEventsCache.getEvents();
            if (events != null && !events.isEmpty()) {
                List<SdkEvent> positiveEvents = new ArrayList<>();
                for (SdkEvent event : events) {
                    // Zero and negative durations are left out; for example, durations of 3, 0 and
                    // -1 keep only the first event.
                    if (event.getDuration() > 0) {
                        positiveEvents.add(event);
                    }
                }
                eventsArray = SdkEventsSerializer.serialize(positiveEvents);
            }
        }
        // Null when disabled, the cache is null, or it held no events.
        return eventsArray;
    }

    @Override
    public Pair map() throws JSONException {
        // Locks on an interned string literal, so any other code synchronizing on the same
        // "sdk_events" literal waits while the array is built.
        synchronized ("sdk_events") {
            JSONArray sdkEvents = buildEventsArray();
            // The second value is true only when nothing was built, and the parameter then holds
            // an empty JSONArray.
            return new Pair<>(
                new RequestParameter<>("sdk_events", sdkEvents != null ? sdkEvents : new JSONArray()),
                sdkEvents == null);
        }
    }
}
