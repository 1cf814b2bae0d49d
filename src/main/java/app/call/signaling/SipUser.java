/*
 * User record read from or written to JSON by Gson. Expose and SerializedName map the keys id,
 * username, displayName and sipURI onto the four fields.
 */
package app.call.signaling;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//! Sip user representation.

public class SipUser {
    @Expose
    @SerializedName("id")
    public String userId;
    @Expose
    @SerializedName("username")
    public String userName;
    @Expose
    @SerializedName("displayName")
    public String displayName;
    @Expose
    @SerializedName("sipURI")
    public String sipUri;

    /**
     * Output takes the form [id, displayName, sipUri] and leaves out userName. StringBuilder
     * prints any unset field as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(userId).append(", ").append(displayName).append(", ").append(sipUri).append("]");
        return builder.toString();
    }
}
