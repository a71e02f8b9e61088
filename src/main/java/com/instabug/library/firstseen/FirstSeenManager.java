package com.instabug.library.firstseen;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONObject;

/**
 * This is a manager for the first seen feature. To make sure that first seen timestamp is saved correctly and updated once new app version comes.
 */
public class FirstSeenManager {

    private static FirstSeenManager instance;
    /**
     * Stays true after a successful fetch, so later non-override calls are refused until the value
     * is reset by a failure or a response without a usable value.
     */
    private boolean isFetching;

    public static synchronized FirstSeenManager getInstance() {

        if (instance == null) {

            instance = new FirstSeenManager();
        }

        return instance;
    }

    /**
     * Fetch first_seen timestamp endpoint with {@link FirstSeenRequestExecutor}.
     *
     * @param context  the context of the app to get the app version name and
     *                 pass it as a parameter in the request.
     * @param override true if want to override first_seen timestamp, false
     *                 otherwise. The stored first_seen will be updated if override is true.
     */
    public synchronized void fetchFirstSeen(final Context context, boolean override) {

        // The method is synchronized, so the check and the setting of isFetching happen together.
        // The callbacks that clear the flag run without that lock.
        boolean isAllowedToFetch = shouldFetch(context, override);

        if (isAllowedToFetch) {
            isFetching = true;

            FirstSeenRequestExecutor.getInstance().execute(context, new Request.Callbacks<JSONObject, Throwable>() {
                @Override
                public void onSucceeded(JSONObject response) {

                    try {
                        if (response != null) {
                            if (response.has("first_seen")) {
                                long firstSeen = response.getLong("first_seen");
                                // A first_seen of -1 is ignored, and in that case isFetching also
                                // stays true.
                                if (firstSeen != -1) {
                                    SettingsManager.getInstance().setFirstSeen(firstSeen);
                                    // The current app version is stored only together with a valid
                                    // first_seen. shouldFetch then skips fetching until the
                                    // version changes.
                                    SettingsManager.getInstance().setLastAppVersion(DeviceStateProvider.getAppVersion(context));
                                }
                            } else {
                                isFetching = false;
                                InstabugSDKLogger.v("IBG-Core", "first_seen response doesn't has a key first_seen");
                            }
                        } else {
                            isFetching = false;
                            InstabugSDKLogger.e("IBG-Core", "first_seen response is null");
                        }
                    } catch (Exception e) {
                        isFetching = false;
                        InstabugSDKLogger.e("IBG-Core", "Something went wrong while parsing first_seen response");
                    }

                }

                @Override
                public void onFailed(Throwable exception) {
                    isFetching = false;
                    InstabugSDKLogger.e("IBG-Core", "Fetching first seen response ");

                }
            });
        }
    }

    /**
     * Does nothing when there is no application context. Exceptions are logged, not rethrown.
     */
    public void fetchFirstSeenFromApp(boolean override) {
        try {
            Context applicationContext = Instabug.getApplicationContext();
            if (applicationContext != null) {
                fetchFirstSeen(applicationContext, override);
            }
        } catch (Exception e) {
            InstabugSDKLogger.e("IBG-Core", "json exception while fetching first_seen request" + e.getMessage());
        }
    }

    /**
     * Override bypasses both the in-flight check and the version check.
     */
    public boolean shouldFetch(Context context, boolean override) {
        if (override) {
            return true;
        }

        if (isFetching) {
            return false;
        }

        // Don't fetch if app version name is same as the last stored one.
        if (SettingsManager.getInstance().getLastAppVersion() != null) {
            // getAppVersion is compared first, so a null current version would throw here.
            if (DeviceStateProvider.getAppVersion(context).equals(SettingsManager.getInstance().getLastAppVersion())) {
                return false;
            }
        }

        // Invalidate stored app version name if it is different than the current one.
        SettingsManager.getInstance().setLastAppVersion(null);

        return true;
    }
}
