/*
 * On any broadcast, regardless of the intent's contents, restarts the existing WebSocket client on
 * a background thread when it has no socket; with no client, it does nothing.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.WebSocketClient;

public class WebSocketRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WebSocketClient.instance != null && !WebSocketClient.isConnected()) {
            WebSocketClient.instance.reconnectInBackground();
        }
    }

}
