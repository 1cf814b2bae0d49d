/*
 * Holds a Context, a Gson instance and a Handler on the main looper, so work can be posted to the
 * UI thread.
 */
package app.task.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Dispatcher {

    public final Context context;
    public final Gson gson = new GsonBuilder().create();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Dispatcher(Context context) {
        this.context = context;
    }

}
