/*
 * Wraps one order sent under laboratory_order, alongside the inherited SimpleResponse fields. The
 * order ties a status, a flyer number, a price string and an external order reference to the
 * Checkup and the Laboratory it concerns.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class LaboratoryOrderHolder extends SimpleResponse {
    @Expose
    @SerializedName("laboratory_order")
    public LaboratoryOrder laboratoryOrder;

    /**
     * A non-static inner class, so Java code outside the holder must create it through an existing
     * holder instance.
     */
    public class LaboratoryOrder {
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
        @SerializedName("flyer_number")
        public String flyerNumber;
        @Expose
        @SerializedName("price")
        public String price;
        @Expose
        @SerializedName("laboratory")
        public Laboratory laboratory;
        @Expose
        @SerializedName("external_order")
        public String externalOrder;
    }

}
