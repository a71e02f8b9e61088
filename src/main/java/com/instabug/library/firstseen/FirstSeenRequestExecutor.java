/*
 * Sends one POST with the app version to the first-seen endpoint and turns the reply body into
 * JSON for the caller's callbacks. The request, including the app version read from the caller's
 * context, is built on the calling thread; only the send is handed to the executor.
 */
package com.instabug.library.firstseen;

import android.content.Context;

import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Endpoints;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.util.threading.IdentifiedExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executor;

/**
 * Asks the backend, in the background, when it first saw this app.
 */
public class FirstSeenRequestExecutor {

    private static FirstSeenRequestExecutor instance;
    private final Executor executor = new IdentifiedExecutor("first-seen");

    /**
     * Created on the first call; the class lock keeps concurrent first calls to one instance.
     */
    public static synchronized FirstSeenRequestExecutor getInstance() {
        if (instance == null) {
            instance = new FirstSeenRequestExecutor();
        }
        return instance;
    }

    /**
     * Sends the app's version to the first-seen endpoint; the callbacks get the reply's JSON, or the
     * failure, including a reply that isn't JSON.
     */
    public void execute(Context context, final Request.Callbacks<JSONObject, Throwable> callbacks) {
        final Request request = new Request.Builder()
                .method("POST")
                .url(Endpoints.FIRST_SEEN)
                .type(1)
                .addParameter(new RequestParameter<>("app_version", DeviceStateProvider.getAppVersion(context)))
                .build();
        // The network manager is looked up when the task runs, not when execute is called.
        executor.execute(() -> CoreServiceLocator.getNetworkManager().doRequestOnSameThread(1, request,
                new Request.Callbacks<RequestResponse, Throwable>() {
                    @Override
                    public void onSucceeded(RequestResponse response) {
                        String body = response.getResponseBody();
                        JSONObject json;
                        try {
                            // A missing body is parsed as empty text; any JSONException here goes
                            // to onFailed instead.
                            json = new JSONObject(body == null ? "" : body);
                        } catch (JSONException e) {
                            callbacks.onFailed(e);
                            // Returning keeps onSucceeded from running after a parse failure.
                            return;
                        }
                        callbacks.onSucceeded(json);
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // Failures from the network manager pass through unchanged.
                        callbacks.onFailed(error);
                    }
                }));
    }
}
