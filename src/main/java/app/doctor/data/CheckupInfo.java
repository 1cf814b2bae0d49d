/*
 * Holds checkup-offer state for choosing a laboratory: the offer, partner, city, laboratories
 * shown on the map, the selection and the search text. Both list setters parse each laboratory's
 * "lat,lng" coordinates into latitude and longitude first, then send
 * CHECKUP_INFO_FULL_LABORATORY_LIST. Choosing a laboratory sends CHECKUP_INFO_SELECTED_LABORATORY.
 */
package app.doctor.data;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.City;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;

public class CheckupInfo {
    public AppState store;
    public CheckupOfferHolder.CheckupOffer offer;

    public Checkup.Partner partner;
    public City selectedCity;
    public List<Laboratory> laboratories;

    public Laboratory selectedLaboratory;
    public List<City> cities;

    public List<Laboratory> shownLaboratories;
    public String searchText;
    public Laboratory highlightedLaboratory;

    public CheckupInfo(CheckupOfferHolder.CheckupOffer offer, AppState store) {
        this.offer = offer;
        this.store = store;
    }

    public void setShownLaboratories(List<Laboratory> laboratories) {
        for (Laboratory laboratory: laboratories) {
            // Example: "55.75,37.61" gives latitude 55.75 and longitude 37.61. A value with no
            // comma makes temp[1] throw, and a non-numeric part throws NumberFormatException. A
            // null list argument also throws.
            String temp[] = laboratory.coordinates.split(",");
            laboratory.latitude = Double.valueOf(temp[0]);
            laboratory.longitude = Double.valueOf(temp[1]);
        }
        this.shownLaboratories = laboratories;
        store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_FULL_LABORATORY_LIST, null);
    }

    public void appendLaboratories(List<Laboratory> laboratories) {
        for (Laboratory laboratory: laboratories) {
            String temp[] = laboratory.coordinates.split(",");
            laboratory.latitude = Double.valueOf(temp[0]);
            laboratory.longitude = Double.valueOf(temp[1]);
        }
        // Needs shownLaboratories already set by setShownLaboratories; it adds to that same list
        // object.
        this.shownLaboratories.addAll(laboratories);
        store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_FULL_LABORATORY_LIST, null);
    }

    public List<String> getPartnerNames(String selectedMapPartnerName) {
        // The partner and offer are read through AppState.getInstance().consultState.checkupInfo,
        // not this instance.
        Checkup.Partner mapPartner = AppState.getInstance().consultState.checkupInfo.getPartner();
        List<String> partnerNames = new ArrayList<>();
        // With no partner, or a partner whose name equals the argument, the result is every
        // checkup partner's name in offer order, duplicates kept. Otherwise it is a one-element
        // list holding the partner's name.
        if (mapPartner == null || mapPartner.name.equals(selectedMapPartnerName)) {
            for (Checkup checkup : AppState.getInstance().consultState.checkupInfo.offer.checkups) {
                partnerNames.add(checkup.partner.name);
            }
        } else {
            partnerNames.add(mapPartner.name);
        }
        return partnerNames;
    }

    public void setSelectedLaboratory(Laboratory selectedLaboratory) {
        this.selectedLaboratory = selectedLaboratory;
        store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_SELECTED_LABORATORY, null);
    }

    public Checkup.Partner getPartner() {
        return partner;
    }
}
