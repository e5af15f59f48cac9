package app.book.common;

import android.content.Context;

import reader.core.app.lib.common.config.ServiceConfig;

/**
 * Starts the app's background work once the configuration is loaded.
 */
public class ServiceManager {

    /**
     * Sends the analytics requests kept from earlier runs.
     */
    public void start(ServiceConfig config, Context context) {
        ((BaseApplication) context.getApplicationContext()).getNetworkHelper().sendPending();
    }
}
