/*
 * Base for push notifications: stores the bundle's type extra; subclasses display themselves in
 * execute.
 */
package app.push;

import android.content.Context;
import android.os.Bundle;

public abstract class PushNotification {

    public String type;

    public PushNotification(Bundle extras) {
        type = extras.getString("type");
    }

    public String getType() {
        return type;
    }

    public abstract void execute(Context context);

}
