/*
 * Wraps the offer sent under offer_buy_checkup, alongside the inherited SimpleResponse fields. The
 * offer holds an id, a status string, a single checkup and a list of checkups, each decoded with
 * the Checkup mapping.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CheckupOfferHolder extends SimpleResponse {
    @Expose
    @SerializedName("offer_buy_checkup")
    public CheckupOffer offerBuyCheckup;

    public static class CheckupOffer {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("status")
        public String status;
        @Expose
        @SerializedName("checkup")
        public Checkup checkup;
        @Expose
        @SerializedName("checkups")
        public List<Checkup> checkups;

        @Override
        public boolean equals(Object o) {
            // Compares all four fields. The list is compared element by element, in order, through
            // Checkup.equals, so lists holding the same checkups in a different order are unequal.
            if (this == o) return true;
            if (!(o instanceof CheckupOffer)) return false;

            CheckupOffer that = (CheckupOffer) o;

            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (status != null ? !status.equals(that.status) : that.status != null)
                return false;
            if (checkup != null ? !checkup.equals(that.checkup) : that.checkup != null)
                return false;
            return checkups != null ? checkups.equals(that.checkups) : that.checkups == null;

        }

        @Override
        public int hashCode() {
            // Folds the same four fields with the factor 31. The list's hash comes from each
            // element's Checkup.hashCode, which leaves out checkup ids.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (status != null ? status.hashCode() : 0);
            result = 31 * result + (checkup != null ? checkup.hashCode() : 0);
            result = 31 * result + (checkups != null ? checkups.hashCode() : 0);
            return result;
        }
    }
}
