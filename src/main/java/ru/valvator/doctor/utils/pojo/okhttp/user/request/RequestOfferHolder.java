/*
 * Maps a JSON "offer_request" response onto Gson-bound fields and formats the offered doctor for
 * display. The outer class holds one RequestOffer, which nests a Doctor. Doctor's getName and
 * getProfessionsString read only the deserialized name and profession fields, so they give
 * meaningful text only once those fields are filled.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RequestOfferHolder extends SimpleResponse {

    @SerializedName("offer_request")
    @Expose
    public RequestOffer offerRequest;

    public class RequestOffer {

        @SerializedName("doctor")
        @Expose
        public Doctor doctor;
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("status")
        @Expose
        public String status;

    }

    public class Doctor {

        @SerializedName("first_name")
        @Expose
        public String firstName;
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("last_name")
        @Expose
        public String lastName;
        /**
         * Explicitly starts as null; when the JSON has no "professions" key it stays null, and
         * getProfessionsString treats that as an empty list.
         */
        @SerializedName("professions")
        @Expose
        public List<String> professions = null;
        @SerializedName("middle_name")
        @Expose
        public String middleName;
        @SerializedName("main_profession")
        @Expose
        public String mainProfession;

        public class ServiceType {

            @SerializedName("id")
            @Expose
            public String id;
        }

        /**
         * Joins last, first and middle name with single spaces. A null part is concatenated as the
         * text "null", e.g. last "L", first "F" and no middle name give "L F null".
         */
        public String getName(){
            return lastName+" "+firstName+" "+middleName;
        }

        /**
         * Builds a comma-separated list, main profession first, e.g. "Therapist" and
         * ["Cardiologist","ENT"] give "Therapist, Cardiologist, ENT". A null professions list
         * counts as empty.
         */
        public String getProfessionsString(){
            StringBuilder builder=new StringBuilder();
            // The separator is appended only when list entries will follow, so a lone main
            // profession gets no trailing comma.
            if (mainProfession!=null&&!mainProfession.isEmpty()){
                builder.append(mainProfession);
                if (professions!=null&&!professions.isEmpty()){
                    builder.append(",");
                    builder.append(" ");
                }
            }
            // Returns early without using the builder. A non-null main profession, even an empty
            // one, is returned as-is; only a null one yields an empty string.
            if (professions==null||professions.isEmpty()){
                if (mainProfession!=null){
                    return mainProfession;
                }
                return "";
            }
            // From here the list has at least one entry. With an empty main profession, e.g. ""
            // and ["ENT","Surgeon"], the builder is still empty and the result is "ENT, Surgeon".
            builder.append(professions.get(0));
            for (int i=1; i<professions.size(); i++){
                builder.append(",");
                builder.append(" ");
                builder.append(professions.get(i));
            }
            return builder.toString();
        }

    }
}
