package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.Map;
import com.torbedor.iReader.tools.LOG;

public class BEvent {
    // Analytics: events are recorded to the log only.
    public static void event(String eventId) {
        LOG.I("BEvent", eventId);
    }

    public static void event(String eventId, Map<String, String> params) {
        LOG.I("BEvent", eventId + " " + params);
    }

    public static void clickEvent(Map<String, String> params, boolean realTime, Object extra) {
        LOG.I("BEvent", "click " + params);
    }

    public static void event(String eventId, int value) {
        LOG.I("BEvent", eventId + " " + value);
    }

    public static void event(String eventId, String json) {
        LOG.I("BEvent", eventId + " " + json);
    }

    public static void showEvent(Map<String, String> params, boolean realTime, Object extra) {
        LOG.I("BEvent", "show " + params);
    }
}
