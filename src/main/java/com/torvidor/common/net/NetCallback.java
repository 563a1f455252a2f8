/*
 * Receives a finished request's outcome together with the tag the caller passed.
 */
package com.torvidor.common.net;

public interface NetCallback {
        void onResponse(Object tag, HttpResponse response);
    }
