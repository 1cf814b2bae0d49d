/*
 * Holds the current doctor-list filter and copies it into a Bundle of query parameters. The filter
 * covers profession ids, type, hospital, qualifications, name search and tab. The hasInitValues
 * flag is fixed at construction and decides what invalidate resets to: empty-string defaults with
 * the full qualification selection, or nulls. equals and hashCode compare the six filter fields
 * but not hasInitValues, so objects built in different modes with equal values are equal.
 */
package ru.valvator.doctor.utils.pojo.auxiliary;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Qualification;

public class DoctorListSearchInfo {
    /**
     * True only when the boolean constructor receives true; the full-argument constructor always
     * sets false.
     */
    public final boolean hasInitValues;
    public List<String> currentProfessionIds;
    public String currentType;
    public String currentHospitalId;
    public List<String> currentQualification;
    public String currentName;
    public String currentTab;

    /**
     * Stores both given lists by reference, unlike setCurrentQualification, which copies its list.
     */
    public DoctorListSearchInfo(String currentType, List<String> currentQualification, List<String> currentProfessionIds,
                                String currentHospitalId, String currentName, String currentTab) {
        this.currentQualification = currentQualification;
        this.currentType = currentType;
        this.currentProfessionIds = currentProfessionIds;
        this.currentHospitalId = currentHospitalId;
        this.currentName = currentName;
        this.currentTab = currentTab;

        this.hasInitValues = false;
    }

    /**
     * With true, every string starts empty, the profession list holds one empty string and
     * qualifications hold the full selection; with false, every field stays null.
     */
    public DoctorListSearchInfo(boolean hasInitValues) {
        if (hasInitValues) {
            currentProfessionIds = new ArrayList<>();
            currentProfessionIds.add("");
            currentHospitalId = "";
            currentType = "";
            currentQualification = Qualification.getAllQualsSelection();
            currentName = "";
            currentTab = "";
        }

        this.hasInitValues = hasInitValues;
    }

    /**
     * Requires currentProfessionIds and currentQualification to be non-null, because the ArrayList
     * copy constructor throws NullPointerException on null; the string fields may be null. Copying
     * the lists keeps later changes to this object out of the bundle. The profession key is stored
     * as the literal string, with %d left unformatted.
     */
    public void addValuesToBundle(Bundle queryBundle) {
        queryBundle.putStringArrayList("filter[profession][%d]", new ArrayList<>(currentProfessionIds));
        queryBundle.putString("filter[type]", currentType);
        queryBundle.putString("filter[hospital]", currentHospitalId);
        queryBundle.putStringArrayList("filter[qualification][]", new ArrayList<>(currentQualification));
        queryBundle.putString("filter[search]", currentName);
        queryBundle.putString("filter[tab]", currentTab);
    }

    public String getCurrentHospitalId() {
        return currentHospitalId;
    }

    public void setCurrentHospitalId(String currentHospitalId) {
        this.currentHospitalId = currentHospitalId;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public List<String> getCurrentProfessionIds() {
        return currentProfessionIds;
    }

    public void setCurrentProfessionIds(List<String> currentProfessionIds) {
        this.currentProfessionIds = currentProfessionIds;
    }

    public List<String> getCurrentQualification() {
        return currentQualification;
    }

    public void setCurrentQualification(List<String> currentQualification) {
        // Copies the list, so later changes to the caller's list do not reach this object; a null
        // argument throws NullPointerException.
        this.currentQualification = new ArrayList<>(currentQualification);
    }

    public String getCurrentType() {
        return currentType;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;
    }

    /**
     * Resets the filter to the state the matching constructor produced, except currentTab, which
     * keeps its value in both branches.
     */
    public void invalidate() {
        if (hasInitValues) {
            currentProfessionIds = new ArrayList<>();
            currentProfessionIds.add("");
            currentHospitalId = "";
            currentType = "";
            currentQualification = Qualification.getAllQualsSelection();
            currentName = "";
        } else {
            currentProfessionIds = null;
            currentHospitalId = null;
            currentType = null;
            currentQualification = null;
            currentName = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses instanceof, so a subclass instance can compare equal to this class.
        if (!(o instanceof DoctorListSearchInfo)) {
            return false;
        }

        DoctorListSearchInfo that = (DoctorListSearchInfo) o;

        if (currentProfessionIds != null ? !currentProfessionIds.equals(that.currentProfessionIds) : that.currentProfessionIds != null) {
            return false;
        }
        if (currentType != null ? !currentType.equals(that.currentType) : that.currentType != null) {
            return false;
        }
        if (currentHospitalId != null ? !currentHospitalId.equals(that.currentHospitalId) : that.currentHospitalId != null) {
            return false;
        }
        if (currentName != null ? !currentName.equals(that.currentName) : that.currentName != null) {
            return false;
        }
        if (currentQualification != null ? !currentQualification.equals(that.currentQualification) : that.currentQualification != null) {
            return false;
        }
        // hasInitValues is not compared here and is also left out of hashCode, which keeps the two
        // consistent.
        return currentTab != null ? currentTab.equals(that.currentTab) : that.currentTab == null;

    }

    @Override
    public int hashCode() {
        int result;
        // Combines the fields with the usual multiplier of 31; a null field counts as 0, matching
        // equals, which treats two nulls as equal.
        result = (currentProfessionIds != null ? currentProfessionIds.hashCode() : 0);
        result = 31 * result + (currentType != null ? currentType.hashCode() : 0);
        result = 31 * result + (currentHospitalId != null ? currentHospitalId.hashCode() : 0);
        result = 31 * result + (currentName != null ? currentName.hashCode() : 0);
        result = 31 * result + (currentQualification != null ? currentQualification.hashCode() : 0);
        result = 31 * result + (currentTab != null ? currentTab.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out currentName and currentTab.
        return "DoctorListSearchInfo{" +
                "hasInitValues=" + hasInitValues +
                ", currentProfessionId='" + currentProfessionIds +
                '\'' +
                ", currentType='" + currentType +
                '\'' +
                ", currentHospitalId='" + currentHospitalId +
                '\'' +
                ", currentQualification=" + currentQualification +
                '}';
    }
}
