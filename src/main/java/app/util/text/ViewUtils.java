/*
 * Static helpers that build strings by appending to or creating StringBuilders, fill Bundles with
 * string entries, inflate layouts and add WebRTC constraint pairs to lists. The methods share no
 * state. Those taking a StringBuilder change it and return its whole contents, not just the part
 * they appended.
 */
package app.util.text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.core.CodedOutputStream;

import java.util.List;

import app.data.ApiRequests;

import org.webrtc.MediaConstraints;
import org.xmlpull.v1.XmlPullParser;

import ru.valvator.doctor.ui.user.UserActivity;

public class ViewUtils {

    /**
     * The list is raw, so any list accepts the KeyValuePair, and code reading it back must cast.
     */
    public static void addKeyValue(String key, String value, List list) {
        list.add(new MediaConstraints.KeyValuePair(key, value));
    }

    public static String appendChar(String str, char c) {
        return str + c;
    }

    /**
     * Appends context.toString() and then str, and returns the builder's full text, including
     * whatever it held before.
     */
    public static String appendContext(Context context, StringBuilder sb2, String str) {
        sb2.append(context.toString());
        sb2.append(str);
        return sb2.toString();
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb2) {
        // Same text as RecyclerView's package-private exceptionLabel(), built from its public getters.
        sb2.append(" " + recyclerView.toString() + ", adapter:" + recyclerView.getAdapter()
                + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb2.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb2, String str) {
        sb2.append(parser.getPositionDescription());
        sb2.append(str);
        return sb2.toString();
    }

    public static String appendResourceString(Context context, int resId, StringBuilder appendable) {
        appendable.append(context.getString(resId));
        return appendable.toString();
    }

    public static String appendTwo(StringBuilder sb2, String str, String str2) {
        sb2.append(str);
        sb2.append(str2);
        return sb2.toString();
    }

    /**
     * Unlike the other append helpers this returns nothing, so the caller keeps sb2 and reads it
     * later; str "a", c ':' and str2 "b" add "a:b".
     */
    public static void appendWithChar(StringBuilder sb2, String str, char c, String str2) {
        sb2.append(str);
        sb2.append(c);
        sb2.append(str2);
    }

    public static Bundle bundleOf(String key, String str2) {
        Bundle bundle = new Bundle();
        bundle.putString(key, str2);
        return bundle;
    }

    /**
     * Puts key→str and str3→str4, and if str3 equals key the second put replaces the first,
     * leaving one entry.
     */
    public static Bundle buildBundle(String key, String str, String str3, String str4) {
        Bundle bundle = new Bundle();
        bundle.putString(key, str);
        bundle.putString(str3, str4);
        return bundle;
    }

    /**
     * capacity only presizes the builder, and the result is s followed by i in decimal; (16, "id",
     * 7) gives "id7".
     */
    public static String buildString(int capacity, String s, int i) {
        return new StringBuilder(capacity).append(s).append(i).toString();
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concatFragment(String str, Fragment fragment, String str3) {
        return str + fragment + str3;
    }

    public static String concatInt(String str, int i) {
        return str + i;
    }

    public static String concatStrings(int capacity, String s, String s2, String s3) {
        return new StringBuilder(capacity).append(s).append(s2).append(s3).toString();
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static StringBuilder concatToBuilder(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    /**
     * getExtras() returns null when the intent carries no extras, and the call then throws
     * NullPointerException; a missing key gives null.
     */
    public static String getExtraString(UserActivity activity, String str) {
        return activity.getIntent().getExtras().getString(str);
    }

    /**
     * Adds the varint byte size of i (1 to 5 bytes) to the other three ints; i = 300 needs 2
     * bytes, so with 1, 1, 0 the result is 4.
     */
    public static int hashWithOffset(int i, int b1, int b2, int i3) {
        return CodedOutputStream.computeRawVarint32Size(i) + b1 + b2 + i3;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilderWith(String s, int i, String str3) {
        return new StringBuilder().append(s).append(i).append(str3);
    }

    /**
     * String.valueOf turns a null s into "null", so null counts as 4 characters instead of
     * throwing.
     */
    public static int lengthPlus(String s, int i) {
        return String.valueOf(s).length() + i;
    }

    /**
     * With attachToRoot true and a non-null root, the layout is attached and inflate returns root
     * itself, not the new view. The inflater takes its context from parent.
     */
    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static void formatPair(int capacity, String s, String s2) {
        new StringBuilder(capacity).append(s).append(s2).toString();
    }

    /**
     * Wraps one key/value pair in a new Bundle and passes it with str to sendRequest; the
     * parameter called bundle is the string stored under key.
     */
    public static void sendBundle(String key, String bundle, ApiRequests requests, String str) {
        Bundle data = new Bundle();
        data.putString(key, bundle);
        requests.sendRequest(str, data);
    }
}
