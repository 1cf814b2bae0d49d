/*
 * Maps a conclusion response onto Java objects through Gson: the conclusion itself, the medical
 * card it belongs to and the originating request sit beside whatever SimpleResponse contributes.
 * Each nested static class mirrors one JSON object. The top-level equals and hashCode chain into
 * the nested ones, so two holders match only when every nested object matches by its own rules.
 * conclusionId is the one field with no Gson annotations.
 */
package ru.valvator.doctor.utils.pojo.okhttp.medicalcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ConclusionHolder extends SimpleResponse {

    @SerializedName("conclusion")
    @Expose
    public Conclusion conclusion;
    @SerializedName("medical_card")
    @Expose
    public MedicalCard medicalCard;
    @SerializedName("request")
    @Expose
    public Request request;


    public String conclusionId;

    public ConclusionHolder() {
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Exact class comparison means a subclass instance is never equal to a ConclusionHolder,
        // which keeps equals symmetric.
        if (o == null || ConclusionHolder.class != o.getClass()) return false;

        ConclusionHolder that = (ConclusionHolder) o;

        if (conclusion != null ? !conclusion.equals(that.conclusion) : that.conclusion != null)
            return false;
        if (medicalCard != null ? !medicalCard.equals(that.medicalCard) : that.medicalCard != null)
            return false;
        if (request != null ? !request.equals(that.request) : that.request != null) return false;
        return conclusionId != null ? conclusionId.equals(that.conclusionId) : that.conclusionId == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same four fields that equals checks; a null field
        // contributes 0, so a holder with all four null hashes to 0.
        int result = conclusion != null ? conclusion.hashCode() : 0;
        result = 31 * result + (medicalCard != null ? medicalCard.hashCode() : 0);
        result = 31 * result + (request != null ? request.hashCode() : 0);
        result = 31 * result + (conclusionId != null ? conclusionId.hashCode() : 0);
        return result;
    }

    /**
     * Body of the conclusion; its equals and hashCode look only at presumptiveDiagnosis,
     * recommendation and fullText.
     */
    public static class Conclusion {
        @SerializedName("age_at_time_create_conclusion")
        @Expose
        public ConclusionAge conclusionAge;
        /**
         * анамнез
         */
        @SerializedName("anamnesis")
        @Expose
        public String anamnesis;
        /**
         * предварительный диагноз
         */
        @SerializedName("presumptive_diagnosis")
        @Expose
        public String presumptiveDiagnosis;
        /**
         * результаты анализов
         */
        @SerializedName("analyses")
        @Expose
        public List<Analysis> analyzes;

        /**
         * полный текст анализа
         */
        @SerializedName("full_text")
        @Expose
        public String fullText;

        /**
         * рекомендация
         */
        @SerializedName("recommendation")
        @Expose
        public String recommendation;
        /**
         * Заключение имеет ЭЦП
         */
        @SerializedName("has_ecp")
        @Expose
        public Boolean hasEcp;
        /**
         * Имеется файл заключения
         */
        @SerializedName("has_conclusion_file")
        @Expose
        public Boolean hasConclusionFile;

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || Conclusion.class != o.getClass()) return false;

            Conclusion that = (Conclusion) o;

            // Age, anamnesis, analyses and the two flags are not compared, so conclusions that
            // differ only there are equal; hashCode uses the same three fields so the two stay
            // consistent.
            if (presumptiveDiagnosis != null ? !presumptiveDiagnosis.equals(that.presumptiveDiagnosis) : that.presumptiveDiagnosis != null)
                return false;
            if (recommendation != null ? !recommendation.equals(that.recommendation) : that.recommendation != null)
                return false;
            return fullText != null ? fullText.equals(that.fullText) : that.fullText == null;

        }

        @Override
        public int hashCode() {
            int result = presumptiveDiagnosis != null ? presumptiveDiagnosis.hashCode() : 0;
            result = 31 * result + (recommendation != null ? recommendation.hashCode() : 0);
            result = 31 * result + (fullText != null ? fullText.hashCode() : 0);
            return result;
        }

        /**
         * One analysis result line; getName picks which of its texts labels it.
         */
        public static class Analysis {

            @SerializedName("required_comment")
            @Expose
            public boolean requiredComment;
            @SerializedName("interpretation")
            @Expose
            public String interpretation;
            @SerializedName("title")
            @Expose
            public String title;
            @SerializedName("comment")
            @Expose
            public String comment;

            public String getInterpretation() {
                return interpretation;
            }

            public String getName() {
                // When requiredComment is true the comment replaces the title, e.g.
                // requiredComment true with a null comment yields "" even if title is set, so
                // callers never receive null.
                final String str = requiredComment ? comment : title;
                return str == null ? "" : str;
            }

        }

        /**
         * Age of the patient when the conclusion was made, split into parts; boxed Integers stay
         * null when the JSON omits a part.
         */
        public static class ConclusionAge {
            @SerializedName("days")
            @Expose
            public Integer days;
            @SerializedName("months")
            @Expose
            public Integer months;
            @SerializedName("years")
            @Expose
            public Integer years;

        }
    }

    /**
     * Request metadata; only the answer time is mapped, kept as the raw string from the payload,
     * and it alone drives equality.
     */
    public static class Request {
        @SerializedName("answer_time")
        @Expose
        public String answerTime;

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || Request.class != o.getClass()) return false;

            final Request request = (Request) o;

            return answerTime != null ? answerTime.equals(request.answerTime) : request.answerTime == null;
        }

        @Override
        public int hashCode() {
            return answerTime != null ? answerTime.hashCode() : 0;
        }
    }

    /**
     * Inside ConclusionHolder this nested class shadows the package's top-level MedicalCard, so
     * the medicalCard field has this type and has no getAgeWithName.
     */
    public static class MedicalCard {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("birthday")
        @Expose
        public String birthday;


        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || MedicalCard.class != o.getClass()) return false;

            final MedicalCard that = (MedicalCard) o;

            // Compares id, name and birthday in turn and stops at the first mismatch; a null field
            // equals only another null.
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return birthday != null ? birthday.equals(that.birthday) : that.birthday == null;
        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (birthday != null ? birthday.hashCode() : 0);
            return result;
        }
    }
}
