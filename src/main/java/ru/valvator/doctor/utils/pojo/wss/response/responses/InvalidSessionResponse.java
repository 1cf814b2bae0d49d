/*
 * Sends a logout request to the server when a session is reported invalid. The request always
 * carries the logout uri. When a push token is stored under "gcm_token" in the "user_preferences"
 * preferences, it also carries that token as the device identifier, the device type and a flag
 * saying the socket is not connected. Without a token, only the uri is sent.
 */
package ru.valvator.doctor.utils.pojo.wss.response.responses;

import android.content.Context;
import android.os.Bundle;

import app.data.ApiClient;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssResponse;

public class InvalidSessionResponse extends BasicWssResponse implements Processor {
    @Override
    public void process(Dispatcher dispatcher) {
        Context context = dispatcher.context;
        String token = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("gcm_token", null);
        if (token != null) {
            Bundle deviceInfo = new Bundle();
            deviceInfo.putBoolean("wss_not_connected", true);
            deviceInfo.putString("device_identifier", token);
            deviceInfo.putString("device_type", "android.fcm");
            ApiClient apiClient = new ApiClient(context.getApplicationContext());
            // The request bundle starts as a copy of the device fields, so the uri is added next
            // to them.
            Bundle data = new Bundle(deviceInfo);
            data.putString("uri", "/mobile/logout/");
            apiClient.sendRequest(data);
        } else {
            ApiClient apiClient = new ApiClient(context.getApplicationContext());
            Bundle data = new Bundle();
            data.putString("uri", "/mobile/logout/");
            apiClient.sendRequest(data);
        }
    }

}
