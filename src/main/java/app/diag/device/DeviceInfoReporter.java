package app.diag.device;

import android.os.Build;

import d.b.a.d.p;

public final class DeviceInfoReporter {

    public static void setUserData(String carrierInfo) {

        // The string has the form "device:<DEVICE>;model:<MODEL>;id:<ID>;sdk:<SDK_INT>" with no
        // trailing separator.
        StringBuilder sb = new StringBuilder("device:").append(Build.DEVICE).append(";")
                .append("model:").append(Build.MODEL).append(";")
                .append("id:").append(Build.ID).append(";")
                .append("sdk:").append(Build.VERSION.SDK_INT);

        d.b.a.a_2.k();
        p h = d.b.a.a_2.l().h;
        // Both writes pass the current values of m, o and n to l.a, so the second call carries the
        // device string set by the first.
        if (!h.q_2 && p.a("prior to setting user data.")) {
            h.m = p.b(sb.toString());
            h.l.a(h.m, h.o, h.n);
        }
        d.b.a.a_2.k();
        p h1 = d.b.a.a_2.l().h;
        if (!h1.q_2 && p.a("prior to setting user data.")) {
            h1.o = p.b(carrierInfo);
            h1.l.a(h1.m, h1.o, h1.n);
        }
    }
}
