/*
 * Holds each message's untyped params list, which Gson reads and writes under the key "params".
 */
package signaling.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BaseMessage {
    @SerializedName("params")
    public ArrayList params = new ArrayList();

    public String getFirstParam() {
        // An empty list gives null; a first item that is not a String throws ClassCastException.
        if (this.params.isEmpty()) {
            return null;
        }
        return (String) this.params.get(0);
    }
}
