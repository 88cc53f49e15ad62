package com.velvomex.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app: MqttPingService registers on it and the modules post to it.
 */
public class GlobalBus {

    private static EventBus sBus;

    public static synchronized EventBus getBus() {
        if (sBus == null)
            sBus = EventBus.getDefault();
        return sBus;
    }
}
