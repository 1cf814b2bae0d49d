package app.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionReceiverTest {

    private final List<String> calls = new ArrayList<>();

    private final ActionReceiver receiver = new ActionReceiver() {
        @Override
        public void handleSuccess(Context context, Intent intent) {
            calls.add("success");
        }

        @Override
        public void handleFailure(Context context, Intent intent) {
            calls.add("failure");
        }

        @Override
        public void handleNotOk(Context context, Intent intent) {
            calls.add("notOk");
        }
    };

    private void receive(String result, String status) {
        Intent intent = new Intent("ru.valvator.mobidoctor.meltetra.filter.test");
        intent.putExtra("response_result", result);
        intent.putExtra("status", status);
        receiver.onReceive(null, intent);
    }

    @Test
    public void dispatchesByResultAndStatus() {
        receive("result_success", "OK");
        receive("result_success", "ERROR");
        receive("result_failure", null);
        receive("result_cancelled", null);
        assertEquals("[success, notOk, failure]", calls.toString());
    }
}
