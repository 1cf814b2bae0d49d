/*
 * Holds ordering state: search info for several doctor lists, the reservation, payment, refund,
 * images and the chosen medical card. setReserve, setCertificateImage, setDialogImage and
 * requestRefund each notify AppState observers with their own TEMP_ event.
 */
package app.doctor.data;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;

public class OrderState {
    public final AppState store;
    public String lastQuery = null;
    /**
     * Four searches are built with true and recentSearch with false. The constructor also sets
     * favoritesSearch's current tab to "favorites".
     */
    public final DoctorListSearchInfo generalSearch = new DoctorListSearchInfo(true);
    public final DoctorListSearchInfo onlineSearch = new DoctorListSearchInfo(true);
    public final DoctorListSearchInfo specialistSearch = new DoctorListSearchInfo(true);
    public final DoctorListSearchInfo favoritesSearch = new DoctorListSearchInfo(true);
    public final DoctorListSearchInfo recentSearch = new DoctorListSearchInfo(false);
    public Reserve reserve;
    public PaymentInfo paymentInfo;
    public boolean refundRequested = false;
    /**
     * Both images are held only weakly. get() may return null once no other code keeps the bitmap,
     * so readers must handle null.
     */
    public WeakReference<Bitmap> dialogImage;
    public WeakReference<Bitmap> certificateImage;
    public Integer refundAmount;
    public Boolean confirmed;
    /**
     * Id of the medical card picked in MedicalCardActivity, sent with the booking, consult or
     * program purchase that follows.
     */
    public String medicalCardId;

    public String getMedicalCardId() {
        return medicalCardId;
    }

    public ConsultRequestState consultRequestState;

    public OrderState(AppState store) {
        this.store = store;
        favoritesSearch.setCurrentTab("favorites");
    }

    public String getRefundAmountText() {
        // Null gives an empty string, and 1500 gives "1500".
        if (refundAmount == null) {
            return "";
        } else {
            return String.valueOf(refundAmount);
        }
    }

    public void setCertificateImage(final Bitmap image) {
        certificateImage = new WeakReference<>(image);
        store.notifyObservers(AppState.StateEvent.TEMP_CERTIFICATE, null);
    }

    public void setRefundAmount(final Integer amount) {
        // Sends no event, unlike the other setters here.
        refundAmount = amount;
    }

    public void requestRefund() {
        refundRequested = true;
        store.notifyObservers(AppState.StateEvent.TEMP_REFUND, null);
    }

    public void setReserve(Reserve reserve) {
        this.reserve = reserve;
        store.notifyObservers(AppState.StateEvent.TEMP_RESERVE, null);
    }

    public void setDialogImage(Bitmap image) {
        dialogImage = new WeakReference<>(image);
        store.notifyObservers(AppState.StateEvent.TEMP_DIALOG_IMAGE, null);
    }
}
