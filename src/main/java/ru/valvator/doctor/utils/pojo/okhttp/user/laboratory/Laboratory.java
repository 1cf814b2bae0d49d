/*
 * Models one laboratory location from JSON: address, partner name and display label, city, phone,
 * a coordinates string, an optional metro station and a weekly schedule. The latitude and
 * longitude fields have no Gson mapping and nothing here fills them, yet they take part in
 * equality. Metro turns the station colour into a tinted drawable. Schedule formats one day's
 * hours, and DAY_OF_WEEK ties each weekday to a view id, a weekend flag and an abbreviated label.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.meltetra.R;

public class Laboratory {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("partner")
    public String partner;

    @Expose
    @SerializedName("partner_display")
    public String partner_display;

    @Expose
    @SerializedName("city")
    public String city;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("coordinates")
    public String coordinates;

    @Expose
    @SerializedName("metro")
    public Metro metro;

    @Expose
    @SerializedName("schedule")
    public List<Schedule> schedule = null;

    public Double latitude;

    public Double longitude;

    @Override
    public boolean equals(Object o) {
        // Compares id, address, partner, phone, coordinates, latitude and longitude, and ignores
        // partner_display, city, metro and schedule. Double.equals compares bit patterns, so NaN
        // equals NaN while 0.0 and -0.0 differ.
        if (this == o) return true;
        if (!(o instanceof Laboratory)) return false;

        Laboratory that = (Laboratory) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (partner != null ? !partner.equals(that.partner) : that.partner != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (coordinates != null ? !coordinates.equals(that.coordinates) : that.coordinates != null)
            return false;
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
            return false;
        return longitude != null ? longitude.equals(that.longitude) : that.longitude == null;

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal laboratories hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (partner != null ? partner.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    public static class Metro {
        @Expose
        @SerializedName("name")
        public String metro;

        @Expose
        @SerializedName("color")
        public String color;

        /**
         * Tints a mutated copy of the metro-dot drawable with the server colour; the cast needs that resource
         * to be a shape drawable.
         */
        public Drawable getDrawable(Context context) {
            // mutate() matters because drawables loaded from one resource share their constant
            // state; without it, the setColor below would recolour every other ic_dot_metro in
            // use.
            GradientDrawable metroDotDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.ic_dot_metro).mutate();
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for text it cannot read, so color must hold a readable
            // colour string.
            metroDotDrawable.setColor(Color.parseColor(color));
            return metroDotDrawable;
        }
    }

    public static class Schedule {
        @Expose
        @SerializedName("dow")
        public String dayOfWork;

        @Expose
        @SerializedName("start")
        public String start;

        @Expose
        @SerializedName("end")
        public String end;

        /**
         * Returns the localized weekend label when either bound is empty; otherwise it joins the
         * two with a dash, so start "09:00" and end "18:00" give "09:00-18:00". Both bounds must
         * be non-null, since isEmpty is called on each.
         */
        public String generateFullName(Context context) {
            if (start.isEmpty() || end.isEmpty()) {
                return context.getString(R.string.weekend);
            } else {
                return start + "-" + end;
            }
        }

        public enum DAY_OF_WEEK {
            MONDAY(R.id.list_item_laboratory_schedule_monday, false), TUESDAY(R.id.list_item_laboratory_schedule_tuesday, false), WEDNESDAY(R.id.list_item_laboratory_schedule_wednesday, false),
            THURSDAY(R.id.list_item_laboratory_schedule_thursday, false), FRIDAY(R.id.list_item_laboratory_schedule_friday, false),
            SATURDAY(R.id.list_item_laboratory_schedule_saturday, true), SUNDAY(R.id.list_item_laboratory_schedule_sunday, true);

            public int id;
            public boolean isWeekend;

            DAY_OF_WEEK(int id, boolean isWeekend) {
                this.id = id;
                this.isWeekend = isWeekend;
            }

            public int getId() {
                return id;
            }

            /**
             * Indexes the laboratory_day_abbreviated array by ordinal, so MONDAY reads entry 0 and
             * SUNDAY reads entry 6. The array must hold at least seven labels in the same
             * Monday-first order, and reordering these constants shifts every label.
             */
            public String getUIName(Context context) {
                return context.getResources().getStringArray(R.array.laboratory_day_abbreviated)[ordinal()];
            }

            public boolean isWeekend() {
                return isWeekend;
            }
        }
    }
}
