/*
 * Stores Android Handlers in a two-level map, keyed first by service UUID and then by
 * characteristic UUID. Each service and characteristic pair therefore maps to at most one handler.
 */
package com.calterex.btsmart;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Container with service / characteristics handlers
 *
 */
public class CharacteristicHandlersContainer {
    private HashMap<UUID, HashMap<UUID, Handler>> mHandlers = new HashMap<>();

    // Adds new handler
    public void addHandler(UUID service_uuid, UUID characteristic_uuid, Handler handler) {
        // The inner map is created the first time a service is seen. Adding the same pair again
        // replaces the earlier handler.
        HashMap<UUID, Handler> characteristic_handlers = mHandlers.get(service_uuid);
        if (characteristic_handlers == null) {
            characteristic_handlers = new HashMap<>();
            mHandlers.put(service_uuid, characteristic_handlers);
        }
        characteristic_handlers.put(characteristic_uuid, handler);
    }

    // Remove handler
    public void removeHandler(UUID service_uuid, UUID characteristic_uuid) {
        // Removing a pair that is not stored does nothing. Inner maps are kept even when they
        // become empty.
        HashMap<UUID, Handler> characteristic_handlers = mHandlers.get(service_uuid);
        if (characteristic_handlers != null) {
            characteristic_handlers.remove(characteristic_uuid);
        }
    }

    // Get handler
    public Handler getHandler(UUID service_uuid, UUID characteristic_uuid) {
        // Returns null when either the service or the characteristic has no entry.
        HashMap<UUID, Handler> characteristic_handlers = mHandlers.get(service_uuid);
        if (characteristic_handlers == null) {
            return null;
        }
        return characteristic_handlers.get(characteristic_uuid);
    }

}
