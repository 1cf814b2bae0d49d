/*
 * Receives the local broadcasts that ApiCallback sends and routes them by their extras:
 * "result_success" goes to handleSuccess when status is "OK" and to handleNotOk otherwise, and
 * "result_failure" goes to handleFailure. Subclasses must implement handleSuccess; the other two
 * handlers do nothing by default, and any other result value is ignored.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String responseResult = intent.getStringExtra("response_result");

        if (responseResult.equals("result_success")) {
            String status = intent.getStringExtra("status");

            if (!status.equals("OK")) {
                handleNotOk(context, intent);

            } else {
                handleSuccess(context, intent);
            }

        } else if (responseResult.equals("result_failure")) {
            handleFailure(context, intent);
        }
    }

    public abstract void handleSuccess(Context context, Intent intent);

    public void handleFailure(Context context, Intent intent) {

    }

    public void handleNotOk(Context context, Intent intent) {

    }

}
