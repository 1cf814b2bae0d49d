/*
 * Builds a position-plus-address snapshot from the device's cached location, but only if that
 * location is recent. getLastKnown checks the fine-location permission first. It then takes the
 * network provider's cached fix and falls back to GPS when that fix is missing or older than
 * MAX_AGE_MS. Finally it reverse-geocodes the coordinates into a single Address. Any failed step
 * yields null, so callers get either a full fix with a non-null address or nothing.
 */
package app.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import androidx.core.content.ContextCompat;

public class LocationFix {

    /**
     * The maximum age of a system stored fix to be accepted
     */
    public static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(10);

    public final double latitude;
    public final double longitude;

    @NonNull
    public final Address address;

    public LocationFix(double latitude, double longitude, @NonNull Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /**
     * Compares the fix's wall-clock time with now. With MAX_AGE_MS at 600000, a fix taken 11
     * minutes ago is stale and one from 9 minutes ago is not.
     */
    public static boolean isStale(@NonNull Location location) {
        return System.currentTimeMillis() - location.getTime() > MAX_AGE_MS;
    }

    @Nullable
    public static LocationFix getLastKnown(@NonNull Context context) {

        LocationFix result = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            try {

                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // GPS is consulted only when the network fix is absent or stale, and the GPS
                // result is checked for staleness again below.
                if (location == null || isStale(location)) {
                    location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (location != null && !isStale(location)) {

                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();

                    // Addresses are requested for the ru_RU locale, so text fields such as the
                    // locality come back in that language.
                    Geocoder geocoder = new Geocoder(context, new Locale("ru", "RU"));

                    //noinspection deprecation
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

                    // A null or empty list leaves result null, even though a fresh fix was found.
                    if (addressList != null && !addressList.isEmpty()) {

                        Address adapted = addressList.get(0);

                        result = new LocationFix(latitude, longitude, adapted);
                    }
                }

            } catch (IOException ignore) {
            }
        }

        return result;
    }

    public String getCountryCode() {
        return address.getCountryCode();
    }

    public String getLocality() {
        return address.getLocality();
    }
}
