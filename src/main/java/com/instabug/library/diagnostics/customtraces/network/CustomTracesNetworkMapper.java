/*
 * Builds the custom_traces request parameter from stored custom traces. map calls buildTracesJson,
 * which reads settings from the provider and traces from the repository reached through
 * CustomTracesDi. It keeps only ended traces and passes them to the serializer, which is fetched
 * once when the mapper is constructed.
 */
package com.instabug.library.diagnostics.customtraces.network;

import com.instabug.library.diagnostics.customtraces.CustomTracesRepository;
import com.instabug.library.diagnostics.customtraces.di.CustomTracesDi;
import com.instabug.library.diagnostics.customtraces.model.IBGCustomTrace;
import com.instabug.library.diagnostics.customtraces.settings.CustomTracesSettings;
import com.instabug.library.diagnostics.customtraces.settings.CustomTracesSettingsProvider;
import com.instabug.library.diagnostics.mappers.RequestMapper;
import com.instabug.library.networkv2.request.RequestParameter;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomTracesNetworkMapper implements RequestMapper {

    private CustomTracesRepository getTraceRepository() {
        return CustomTracesDi.getTraceRepository();
    }

    private final CustomTracesSerializer serializer = CustomTracesDi.INSTANCE.getSerializer();

    @Override
    public Pair map() throws JSONException {
        JSONObject traces = buildTracesJson();

        // The second value of the pair is true only when no JSON was built, and the parameter then
        // carries an empty JSONObject instead of null.
        return new Pair<>(
            new RequestParameter<>("custom_traces", traces == null ? new JSONObject() : traces),
            traces == null
        );
    }

    public JSONObject buildTracesJson() throws JSONException {
        CustomTracesRepository traceRepository = getTraceRepository();
        final CustomTracesSettings settings = CustomTracesSettingsProvider.INSTANCE.getSettings();
        // Null settings count as disabled. When disabled, the repository reference is dropped so
        // no traces are read.
        final boolean enabled = settings != null && settings.isEnabled();
        if (!enabled) {
            traceRepository = null;
        }

        JSONObject tracesJson = null;
        if (traceRepository != null) {
            List<IBGCustomTrace> traces = traceRepository.getAllTraces();
            if (traces != null && !traces.isEmpty()) {
                // Only traces that have ended (duration set) are sent.
                List<IBGCustomTrace> endedTraces = new ArrayList<>();
                for (IBGCustomTrace trace : traces) {
                    // A duration of -1 marks a trace still running. If every trace is still
                    // running, the serializer still receives an empty list rather than being
                    // skipped.
                    if (trace.getDuration() != -1L) {
                        endedTraces.add(trace);
                    }
                }
                tracesJson = serializer.serialize(endedTraces);
            }
        }
        // Null when tracing is disabled, the repository is null, or it returned null or no traces.
        return tracesJson;
    }
}
