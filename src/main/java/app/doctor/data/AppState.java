/*
 * Holds the app's shared in-memory data: the signed-in user, doctors, documents, programs,
 * hospitals and the related images, all behind one lazily created instance. Each setter stores or
 * merges new data, sometimes copies already-loaded bitmaps from the entries it replaces, and calls
 * notifyObservers so every registered StateListener gets a StateEvent with an optional Bundle.
 * Many setters also flip a FieldGroup flag in UpdateFlags. Flipping a flag calls updateField for
 * each Screen in that group, which fires the NavigationAction watchers waiting on that screen.
 * isFieldReady then reports whether every group covering a screen is flagged.
 */
package app.doctor.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.data.NavigationAction;
import app.data.NavigationAction.Screen;
import app.format.MegatonStatus;
import ru.valvator.doctor.utils.pojo.auxiliary.ScheduleDate;
import ru.valvator.doctor.utils.pojo.okhttp.FavoriteHolder;
import ru.valvator.doctor.utils.pojo.okhttp.Hospital;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Certificate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Filters;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;
import ru.valvator.doctor.utils.pojo.okhttp.offers.Offer;
import ru.valvator.doctor.utils.pojo.okhttp.project.ProjectInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.doctor.utils.pojo.okhttp.user.FullConsultRequest;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortRequestInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointment;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.BeelineProgramHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.SubscriptionProgramHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction;

public class AppState {

    /**
     * Shared instance that getInstance creates on its first call and returns on every later call;
     * several methods here reach their lists through it instead of through this.
     */
    public static AppState instance;
    /**
     * Both helper states are built with a reference to this object, so they exist as soon as the
     * state does; clear and clearDoctors reset fields on them directly.
     */
    public final OrderState views = new OrderState(this);
    public final ChatState consultState = new ChatState(this);
    /**
     * Per-group readiness flags; every group starts false until a setter marks its data as loaded.
     */
    public final UpdateFlags updateFlags = new UpdateFlags();
    public boolean pendingLoad = false;
    public List<Country> countries = new ArrayList<>();
    public boolean mobileApproved = true;
    /**наш аватар*/
    public Bitmap avatar;
    /**флаш-изображение со всеми странами*/
    public Bitmap baseBitmap;
    /**наша анкета*/
    public BaseUserInfo userInfo;
    public MegatonStatus userStatus = MegatonStatus.UNDEFINED;
    public List<Doctor> doctors = new ArrayList<>();
    public List<FullDoctor> fullDoctors = new ArrayList<>();
    public List<Offer> offers = new ArrayList<>();
    /**
     * Receivers of every notifyObservers call, invoked in list order on the calling thread.
     */
    public final List<StateListener> listeners = new ArrayList<>();
    /**
     * Watchers that updateField fires when a FieldGroup covering their screen changes state.
     */
    public final List<NavigationAction> fieldWatchers = new ArrayList<>();
    public List<ShortRequestInfo> shortRequests = new ArrayList<>();
    public List<Document> documents = new ArrayList<>();
    public SubscriptionProgramHolder.SubscriptionProgram subscriptionProgram = null;
    public List<Program> programs = new ArrayList<>();
    public List<StoreProgram> storePrograms = new ArrayList<>();
    public List<Transaction> transactions = new ArrayList<>();
    /**
     * Bitmaps keyed by id; getImage reads from it and returns null for a null id.
     */
    public final Map<String, Bitmap> imageCache = new HashMap<>();
    public boolean isUpdating = false;
    public boolean logged = false;
    public List<MedicalCard> medicalCards = new ArrayList<>();
    public Filters doctorFilters = new Filters();
    public BeelineProgramHolder.SubscriptionProgram beelineProgram = null;
    public SubscriptionProgramHolder.SubscriptionProgram rostelecomProgram = null;

    public List<Hospital> hospitals = new ArrayList<>();

    public String pediatricianPrice;
    public String therapistPrice;
    public String userName;
    public String userEmail;
    public String userLogin;
    public ProjectInfo projectInfo = null;
    public long timestamp = 0;


    public boolean legalAccepted = false;

    /**
     * The first call creates the instance. Callers then share that object until instance is
     * reassigned.
     */
    public static AppState getInstance() {
        if (instance == null) instance = new AppState();
        return instance;
    }

    public static Bitmap getBaseBitmap(AppState appState) {
        return appState.baseBitmap;
    }

    /**
     * Acts only on a real change: switching in either direction empties the doctor data through
     * clearDoctors before LOGGED is sent. Setting the same value twice does nothing.
     */
    public void setLogged(boolean logged) {
        if(this.logged != logged){
            this.logged = logged;
            clearDoctors();
            notifyObservers(StateEvent.LOGGED, null);
        }
    }

    /**
     * An image carries over only when an old program has the same id and a non-null image. The
     * incoming list itself is sorted in place and kept, in reverse of Program's natural order, so
     * with Program's ordering giving 1 < 2 < 3, the stored order is 3, 2, 1.
     */
    public void setPrograms(List<Program> programs) {
        for(Program program: programs){
            for(Program oldProgram: this.programs){
                if(program.id.equals(oldProgram.id)){
                    if(oldProgram.image != null) program.image = oldProgram.image;
                }
            }
        }

        this.programs = programs;
        Collections.sort(this.programs, Collections.<Program>reverseOrder());
        updateFlags.setGroupState(FieldGroup.PROGRAMS, true);
        notifyObservers(StateEvent.PROGRAM, null);
    }

    public static List getCountries(AppState appState) {
        return appState.countries;
    }

    /**
     * Sends IS_MOBILE_APPROVED only when the value actually changes.
     */
    public void setMobileApproved(boolean result) {
        if (mobileApproved != result) {
            mobileApproved = result;
            notifyObservers(StateEvent.IS_MOBILE_APPROVED, null);
        }
    }

    /**
     * Unlike the other boolean setters, this one marks the group ready and notifies even when the
     * status is unchanged.
     */
    public void setUserStatus(MegatonStatus userStatus) {
        if(this.userStatus != userStatus) {
            this.userStatus = userStatus;
        }
        updateFlags.setGroupState(FieldGroup.IS_USER_MEGATON, true);
        notifyObservers(StateEvent.IS_MEGATON, null);
    }

    /**
     * Readiness table linking FieldGroup flags to the screens they gate; it lives inside an
     * AppState so setGroupState can call that state's updateField.
     */
    public class UpdateFlags {

        public final Map<FieldGroup, Boolean> states = new HashMap<>();

        public UpdateFlags() {
            for (FieldGroup state : FieldGroup.values()) {
                states.put(state, false);
            }
        }

        /**
         * The new value is stored before the watchers run, so a watcher that calls isFieldReady
         * already sees it. Watchers fire whether the flag goes true or false.
         */
        public void setGroupState(FieldGroup group, boolean value) {
            states.put(group, value);
            for (Screen screen : FieldGroup.getFields(group)) {
                updateField(screen);
            }
        }

        /**
         * A screen is ready only if every group listing it is flagged. PROFILE appears in
         * COUNTRIES, USER_INFO and BALANCE, so all three must be true. A screen that no group
         * lists keeps total at true and counts as ready.
         */
        public boolean isFieldReady(Screen screen) {
            // проверка на начальный экран
            // на него можно пускать всегда
            boolean total = true;
            if (screen == Screen.NO_CODE) return true;

            for (Map.Entry<FieldGroup, Boolean> set : states.entrySet()) {
                for (Screen field : FieldGroup.getFields(set.getKey())) {
                    if (field == screen) {
                        total &= set.getValue();
                    }
                }
            }
            return total;
        }
    }

    public void setAvatar(Bitmap result) {
        this.avatar = result;
        notifyObservers(StateEvent.AVATAR, null);
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    /**
     * Sorts the slots by Schedule's natural order before storing them under that date. A later
     * call for the same date replaces the earlier list.
     */
    public void setSchedule(FullDoctor doctor, ScheduleDate date, List<Schedule> list) {
        Collections.sort(list);
        doctor.scheduleMap.put(date, list);
        notifyObservers(StateEvent.SCHEDULE, null);
    }

    public void setUserAppointments(FullDoctor doctor, ScheduleDate date, List<UserAppointment> list) {
        doctor.appointmentMap.put(date, list);
        notifyObservers(StateEvent.USER_APPOINTMENT, null);
    }


    /**
     * Linear search by id; returns the first match, or null when no store program has that id.
     */
    public StoreProgram getStoreProgram(String id) {
        for (StoreProgram program : storePrograms) {
            if (program.id.equals(id)) {
                return program;
            }
        }
        return null;
    }

    /**
     * Images carry over by id as in setPrograms. After that, each item whose extras are still null
     * gets one Extra per discount, in discount order. Items that already have extras keep them
     * untouched.
     */
    public void setStorePrograms(List<StoreProgram> storePrograms) {

        for(StoreProgram program: storePrograms){
            for(StoreProgram oldProgram: this.storePrograms){
                if(program.id.equals(oldProgram.id)){
                    if(oldProgram.image != null) program.image = oldProgram.image;
                }
            }
        }

        this.storePrograms = storePrograms;
        for (StoreProgram program : this.storePrograms) {
            for (StoreProgramItem item : program.items) {
                if (item.extras == null) {
                    item.extras = new ArrayList<>();
                    for (StoreProgramItem.Discount d : item.discounts) {
                        item.extras.add(new StoreProgramItem.Extra(d));
                    }
                }
            }
        }
        updateFlags.setGroupState(FieldGroup.PROGRAM_STORE, true);
        notifyObservers(StateEvent.PROGRAM_STORE, null);
    }

    /**
     * The USER_INFO flag follows whether the profile is present, so passing null makes every
     * screen in that group not ready.
     */
    public void setUserInfo(BaseUserInfo result) {
        this.userInfo = result;
        if (result != null) {
            this.updateFlags.setGroupState(FieldGroup.USER_INFO, true);
        } else {
            this.updateFlags.setGroupState(FieldGroup.USER_INFO, false);
        }
        notifyObservers(StateEvent.USER_INFO, null);

    }

    /**
     * Cuts a 16 by 11 pixel flag for each country that has none out of the shared base bitmap on a
     * background thread. Countries that already have a flag are skipped, so repeated calls only
     * fill gaps.
     */
    public synchronized void loadCountryFlags() {
        new AsyncTask<Void, String, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (getBaseBitmap(AppState.this) != null && getCountries(AppState.this) != null) {
                    for (Country country : (List<Country>) getCountries(AppState.this)) {
                        if (country.flag == null) {
                            int offset_x = 0;
                            int offset_y = 0;
                            try {
                                // If either offset is not a decimal integer, the exception is
                                // printed and the offsets keep their value at that point. A bad
                                // first offset therefore leaves both at 0, and the crop starts at
                                // the top-left corner.
                                offset_x = Integer.parseInt(country.offset_x);
                                offset_y = Integer.parseInt(country.offset_y);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            country.flag = Bitmap.createBitmap(
                                    getBaseBitmap(AppState.this),
                                    offset_x,
                                    offset_y,
                                    16,
                                    11);
                            // Sends the country's short name to onProgressUpdate, which AsyncTask
                            // runs on the main thread, so listeners get one COUNTRY_FLAG event per
                            // flag cut.
                            publishProgress(country.shortName);
                        }
                    }
                }
                return null;
            }

            @Override
            public void onProgressUpdate(String... values) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", values[0]);
                notifyObservers(StateEvent.COUNTRY_FLAG, bundle);
            }
        }.execute();
    }

    /**
     * Appends only the certificates the doctor's list does not already contain by equals, so
     * loading the same page twice adds nothing. The Bundle carries the doctor id under extra_id.
     */
    public void setCertificates(FullDoctor doctor, List<Certificate> result) {
        for (Certificate certificate : result) {
            if (!doctor.certificates.contains(certificate)) {
                doctor.certificates.add(certificate);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", doctor.doctorId);
        notifyObservers(StateEvent.CERTIFICATES, bundle);
    }

    /**
     * Every document with this id gets the bitmap and sends its own DOCUMENT_IMAGE event. An
     * unknown id sends nothing.
     */
    public void setDocumentImage(String id, Bitmap bitmap) {
        for (Document doc : documents) {
            if (doc.id.equals(id)) {
                doc.setBitmap(bitmap);
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", id);
                notifyObservers(StateEvent.DOCUMENT_IMAGE, bundle);
            }
        }
    }

    /**
     * Sets the logo on every Extra whose discountType equals the given id, across all store
     * programs. One PROGRAM_DISCOUNT_IMAGE event goes out under extra_type even when nothing
     * matched.
     */
    public void setDiscountImage(String discountId, Bitmap bitmap) {
        for (StoreProgram program : getInstance().storePrograms) {
            for (StoreProgramItem item : program.items) {
                for (StoreProgramItem.Extra extra : item.extras) {
                    if (extra.discountType.equals(discountId)) {
                        extra.logoBitmap = bitmap;
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_type", discountId);
        notifyObservers(StateEvent.PROGRAM_DISCOUNT_IMAGE, bundle);
    }

    /**
     * Merges by Document equality and keeps the existing entries, unlike setDocuments, which
     * replaces the whole list.
     */
    public void addDocuments(List<Document> result) {
        for (Document document : result) {
            if (!documents.contains(document)) {
                documents.add(document);
            }
        }
        this.updateFlags.setGroupState(FieldGroup.DOCUMENTS, true);
        notifyObservers(StateEvent.DOCUMENTS, null);
    }

    /**
     * Replaces the list, but a new document with no bitmap takes the bitmap of the first equal old
     * document, so images already downloaded survive a list refresh.
     */
    public void setDocuments(List<Document> result) {
        for(Document doc: result){
            for(Document oldDoc: this.documents){
                if(doc.equals(oldDoc) && doc.getBitmap() == null){
                    doc.setBitmap(oldDoc.getBitmap());
                    break;
                }
            }
        }
        this.documents = result;
        this.updateFlags.setGroupState(FieldGroup.DOCUMENTS, true);
        notifyObservers(StateEvent.DOCUMENTS, null);
    }

    /**
     * Removes every document with the id and always sends DOCUMENTS_DELETE, even when nothing was
     * removed.
     */
    public void deleteDocument(String id) {
        Iterator<Document> iterator = getInstance().documents.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(id)) {
                iterator.remove();
            }
        }
        notifyObservers(StateEvent.DOCUMENTS_DELETE, null);
    }

    /**
     * Fires each watcher registered for exactly this screen; setGroupState calls it once for each
     * screen in the changed group.
     */
    public final void updateField(Screen screen) {
        for (NavigationAction action : fieldWatchers) {
            if (action.screen == screen) {
                action.navigate(screen);
            }
        }
    }

    /**
     * Matches offers by image id, but the event reports each matching offer's own id, so listeners
     * must look offers up by offer.id.
     */
    public void setOfferImage(String offerId, Bitmap bitmap) {
        for (Offer offer : offers) {
            if (offer.image_id.equals(offerId)) {
                offer.offerImage = bitmap;
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", offer.id);
                notifyObservers(StateEvent.OFFER_IMAGE, bundle);
            }
        }
    }

    /**
     * Replaces the entry whose id matches, or appends it. With doctors [A, B] and input [B2, C],
     * the result is [A, B2, C]. The price is then copied as a string into any detailed record for
     * the same doctor.
     */
    public void updateDoctors(List<Doctor> doctorList) {
        for(Doctor doctor: doctorList) {
            boolean replaced = false;
            for (int i = 0; i < doctors.size(); i++)
                if (doctors.get(i).id.equals(doctor.id)) {
                    doctors.set(i, doctor);
                    replaced = true;
                }

            if (!replaced) doctors.add(doctor);
            FullDoctor fullDoctor = getFullDoctor(doctor.id);
            if (fullDoctor != null) {
                fullDoctor.price = String.valueOf(doctor.price);
            }
        }
        updateFlags.setGroupState(FieldGroup.DOCTORS, true);
        notifyObservers(StateEvent.DOCTOR_LIST, null);
    }

    /**
     * Returns null for a null id or when no detailed record matches. Null entries in the list are
     * skipped rather than dereferenced.
     */
    public FullDoctor getFullDoctor(String doctor_id) {
        if (doctor_id == null) return null;
        for (FullDoctor info : fullDoctors) {
            if (info != null && doctor_id.equals(info.doctorId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Keeps the given list itself and marks REQUESTS ready, so an empty list still counts as
     * loaded.
     */
    public void setShortRequests(List<ShortRequestInfo> result) {
        new StringBuilder().append("setting new shortRequestInfoList =").append(result.size()).toString();

        this.shortRequests = result;
        updateFlags.setGroupState(FieldGroup.REQUESTS, true);
        notifyObservers(StateEvent.SHORT_REQUEST_LIST, null);
    }

    /**
     * A null list is ignored entirely: the old cards stay, no flag changes and no event is sent.
     */
    public void setMedicalCards(List<MedicalCard> medicalCardList) {
        if(medicalCardList != null) {
            this.medicalCards = medicalCardList;
            updateFlags.setGroupState(FieldGroup.MEDICAL_CARDS, true);
            notifyObservers(StateEvent.MEDICAL_CARD, null);
        }
    }

    /**
     * Only accepting the legal texts changes flags: ABOUT, LICENSE and CONDITIONS are set false,
     * which makes their screens not ready. Passing false just stores the value.
     */
    public void setLegalAccepted(boolean legalAccepted) {
        this.legalAccepted = legalAccepted;
        if (legalAccepted) {
            updateFlags.setGroupState(FieldGroup.ABOUT, false);
            updateFlags.setGroupState(FieldGroup.LICENSE, false);
            updateFlags.setGroupState(FieldGroup.CONDITIONS, false);
        }
    }

    /**
     * чистим все данные
     */
    public void clear() {
        // Setters come first so their listeners and watchers see the reset. setLogged(false) only
        // clears the doctors when the user was logged in.
        setUserInfo(null);
        setBeelineProgram(null);

        setLogged(false);
        setMobileApproved(true);
        setUserStatus(MegatonStatus.UNDEFINED);
        documents = new ArrayList<>();
        medicalCards = new ArrayList<>();
        programs = new ArrayList<>();
        subscriptionProgram = null;
        transactions = new ArrayList<>();
        storePrograms = new ArrayList<>();
        rostelecomProgram = null;

        fullDoctors = new ArrayList<>();

        hospitals = new ArrayList<>();

        // Done through the setter, so REQUESTS ends up flagged ready with an empty list and
        // SHORT_REQUEST_LIST is sent. The REQUESTS flag is set false again further down.
        setShortRequests(new ArrayList<ShortRequestInfo>());
        views.setReserve(null);
        consultState.setDoctorId(null);
        consultState.conversation = null;
        consultState.setRequestId(null);
        consultState.reset();
        views.refundRequested = false;
        views.refundAmount = null;

        avatar = null;
        pediatricianPrice = null;
        therapistPrice = null;
        // Resets readiness for the user-specific groups. Country, doctor-filter, offer, store and
        // project groups keep their flags.
        updateFlags.setGroupState(FieldGroup.TRANSACTIONS, false);
        updateFlags.setGroupState(FieldGroup.DOCUMENTS, false);
        updateFlags.setGroupState(FieldGroup.BALANCE, false);
        updateFlags.setGroupState(FieldGroup.USER_INFO, false);
        updateFlags.setGroupState(FieldGroup.REQUESTS, false);
        updateFlags.setGroupState(FieldGroup.PEDIATRICIAN, false);
        updateFlags.setGroupState(FieldGroup.THERAPIST, false);
        updateFlags.setGroupState(FieldGroup.MEDICAL_CARDS, false);
        updateFlags.setGroupState(FieldGroup.PROGRAMS, false);
        updateFlags.setGroupState(FieldGroup.BEELINE_PROGRAM, false);
        updateFlags.setGroupState(FieldGroup.IS_USER_MEGATON, false);
        updateFlags.setGroupState(FieldGroup.HOSPITAL_LIST, false);
        updateFlags.setGroupState(FieldGroup.ROSTELECOM_PROGRAM, false);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Listeners run synchronously in registration order, so a listener that adds or removes
     * listeners during the callback modifies the list while it is being iterated.
     */
    public void notifyObservers(StateEvent event, Bundle extras) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(event, extras);
        }
    }

    /**
     * Groups of loaded data, each listing the screens that depend on it. A screen can sit in
     * several groups; DASHBOARD needs DOCTORS_FILTERS, DOCTORS, PEDIATRICIAN and THERAPIST all
     * flagged before isFieldReady returns true.
     */
    public enum FieldGroup {
        COUNTRIES(Screen.PROFILE,
                Screen.PENDING_REQUEST_REGISTERED,
                Screen.PENDING_REQUEST_UNREGISTERED,
                Screen.MEGATON_SUBSCRIPTION),
        /*nullable*/
        USER_INFO(Screen.PROFILE,
                Screen.MEDICAL_CARD,
                Screen.PENDING_REQUEST_REGISTERED),
        ABOUT(Screen.ABOUT),

        LICENSE(Screen.LICENSE),
        CONDITIONS(Screen.CONDITIONS),
        /*дашборд или лист врачей*/
        DOCTORS_FILTERS(
                Screen.DASHBOARD,
                Screen.DOCTOR_LIST
        ),
        DOCTORS(Screen.DASHBOARD,
                Screen.DOCTOR_LIST),

        OFFERS(Screen.OFFER_LIST),

        PEDIATRICIAN(Screen.DASHBOARD, Screen.FAST_CONSULT),
        THERAPIST(Screen.DASHBOARD, Screen.FAST_CONSULT),

        DOCUMENTS(Screen.DOCUMENTS),

        REQUESTS(Screen.HISTORY),

        BALANCE(Screen.PROFILE, Screen.BALANCE, Screen.FAST_CONSULT, Screen.TRANSACTIONS),

        PROGRAMS(Screen.PROGRAMS),

        PROGRAM_STORE(Screen.PROGRAMS_STORE),

        MEDICAL_CARDS(Screen.MEDICAL_CARD),

        TRANSACTIONS(Screen.TRANSACTIONS),

        BEELINE_PROGRAM(Screen.BEELINE_LIST),

        IS_USER_MEGATON(Screen.MEGATON_SUBSCRIPTION),

        ROSTELECOM_PROGRAM(Screen.ROSTELECOM_LIST),

        HOSPITAL_LIST(Screen.HOSPITAL),

        PROJECT_INFO(Screen.SUPPORT);

        public final Screen[] fields;

        FieldGroup(Screen... fields) {
            this.fields = fields;
        }

        public static Screen[] getFields(FieldGroup group) {
            return group.fields;
        }
    }

    /**
     * Callback for every notifyObservers call. extras is null for list-wide events and otherwise
     * carries ids such as extra_id.
     */
    public interface StateListener {
        void onStateChanged(StateEvent state, Bundle extras);
    }

    /**
     * Keys sent to StateListener; events tied to one item carry its id in the Bundle.
     */
    public enum StateEvent {
        USER_INFO,
        COUNTRIES,
        IS_MOBILE_APPROVED,
        ABOUT,
        LICENSE,
        CONDITIONS,
        AVATAR,
        DICTIONARY_INFO,
        DOCTOR_LIST,
        DOCTOR_FILTERS,
        DOCTOR_AVATAR,
        FULL_DOCTOR_INFO,
        OFFER_LIST,
        OFFER_IMAGE,
        SCHEDULE,
        CERTIFICATES,
        PEDIATR_PRICE,
        THERAPIST_PRICE,
        SHORT_REQUEST_LIST,
        DOCUMENTS,
        PROGRAM,
        UNREAD_SHORT,
        DOCUMENT_IMAGE,
        PROGRAM_IMAGE,
        DOCUMENTS_DELETE,
        LOGGED,
        TRANSACTIONS,
        COUNTRY_FLAG,
        SHORT_REQUEST,
        MEDICAL_CARD,
        NEW_MEDICAL_CARD,
        CERTIFICATE_BITMAP,
        PROGRAM_STORE,
        STORE_PROGRAM_IMAGE,
        USER_APPOINTMENT,
        SUBSCRIPTION,
        IS_MEGATON,
        DOCTOR_RESOLUTION_LIST,
        FAVORITE,
        HOSPITALS,
        HOSPITAL_IMAGE,
        ROSTELECOM_PROGRAM,
        PROGRAM_DISCOUNT_IMAGE,
        PROJECT_INFO,
        TEMP_ANKET_STATUS,
        TEMP_AVATAR,
        TEMP_CERTIFICATE,
        TEMP_PAY_PAGE_CONTENT,
        TEMP_NEW_CHAT_INFO,
        TEMP_NEW_CHAT_MESSAGE,
        TEMP_REQUEST_DOCTOR,
        TEMP_NEW_REQUEST_ID,
        TEMP_SESSION,
        TEMP_CHAT_IMAGE,
        TEMP_DIALOG_IMAGE,
        TEMP_RESERVE,
        TEMP_REQUEST,
        TEMP_MESSAGE_READ,
        TEMP_REFUND,
        TEMP_UNREAD_CHANGE,
        TEMP_WRITING_MESSAGE,
        TEMP_NEW_CONCLUSION,
        TEMP_NEW_MEDICATIONS,
        TEMP_NEW_CHECKUP_OFFER,
        TEMP_SURVEY_SEARCH_RESULT,
        TEMP_SURVEY_ATTACHMENTS,
        TEMP_SURVEY_FILE_IMAGE,
        TEMP_NEW_LABORATORY_ORDER,
        TEMP_NEW_REQUEST_OFFER,
        TEMP_FAVORITES,
        RATE_CONSULTATION_DOCTOR_INFO,
        RATE_CONSULTATION_REQUEST_INFO,
        RATE_CONSULTATION_ANSWERS,
        CHECKUP_INFO_CITY,
        CHECKUP_INFO_SELECTED_CITY,
        CHECKUP_INFO_SELECTED_LABORATORY,
        CHECKUP_INFO_SELECTED_PARTNER,
        CHECKUP_INFO_FULL_LABORATORY_LIST,
        CHECKUP_INFO_SELECTED_LABORATORY_FULL_INFO,
        CHECKUP_INFO_SHORT_LABORATORY_LIST
    }

    /**
     * Matches certificates by non-null name and sends one CERTIFICATE_BITMAP event per match, with
     * the doctor id and the name.
     */
    public void setCertificateImage(FullDoctor doctor, String name, Bitmap bitmap) {
        for (Certificate certificate : doctor.certificates) {
            if (certificate.name != null && certificate.name.equals(name)) {
                certificate.setBitmap(bitmap);
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", doctor.doctorId);
                bundle.putString("extra_name", name);
                notifyObservers(StateEvent.CERTIFICATE_BITMAP, bundle);
            }
        }
    }

    /**
     * Removes the first slot with this id from any date. The method returns right after the
     * removal because continuing the for-each over a modified list would throw
     * ConcurrentModificationException.
     */
    public void removeSchedule(String doctorId, String scheduleId) {
        FullDoctor doctor = getFullDoctor(doctorId);
        if (doctor != null) {
            for (List<Schedule> list : doctor.scheduleMap.values()) {
                for (Schedule schedule : list) {
                    if (schedule.scheduleId.equals(scheduleId)) {
                        list.remove(schedule);
                        notifyObservers(StateEvent.SCHEDULE, null);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unlike deleteDocument, this removes only the first document with a matching id and sends
     * DOCUMENTS only when asked, and only if something was removed.
     */
    public void removeDocument(Document document, boolean needNotify) {
        Iterator<Document> iterator = documents.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(document.id)) {
                iterator.remove();
                if(needNotify) notifyObservers(StateEvent.DOCUMENTS, null);
                break;
            }
        }
    }

    /**
     * A new program inherits the current one's image when both are present. The group flag follows
     * whether a program is set, and SUBSCRIPTION is sent either way.
     */
    public void setBeelineProgram(BeelineProgramHolder.SubscriptionProgram beelineProgram) {
        if(beelineProgram != null && this.beelineProgram != null
                && this.beelineProgram.image != null) beelineProgram.image = this.beelineProgram.image;
        this.beelineProgram = beelineProgram;
        this.updateFlags.setGroupState(FieldGroup.BEELINE_PROGRAM, this.beelineProgram != null);
        notifyObservers(StateEvent.SUBSCRIPTION, null);
    }

    /**
     * Writes the favourite id into the detailed record and into the list entry, whichever exist.
     * FAVORITE is sent only if at least one of them was found.
     */
    public void setFavorite(String doctorId, FavoriteHolder.Favorite result) {
        FullDoctor fullDoctor = getInstance().getFullDoctor(doctorId);

        Doctor doctor = null;
        for(Doctor doc: doctors) if(doc.id.equals(doctorId)) {
            doctor = doc;
            break;
        }

        if(fullDoctor != null || doctor != null) {
            if(fullDoctor != null) fullDoctor.favorite = result.id;
            if(doctor != null) doctor.favorite = result.id;
            Bundle bundle = new Bundle();
            bundle.putString("extra_id", doctorId);
            notifyObservers(StateEvent.FAVORITE, bundle);
        }
    }

    /**
     * Also resets the PEDIATRICIAN, THERAPIST and DOCTORS flags, so the watchers for DASHBOARD,
     * DOCTOR_LIST and FAST_CONSULT run with those groups not ready.
     */
    public void clearDoctors() {
        doctors = new ArrayList<>();
        pediatricianPrice = null;
        // Clearing the doctors also drops both stored prices and invalidates all three
        // searches, so no screen keeps showing doctors from the old session.
        therapistPrice = null;
        views.onlineSearch.invalidate();
        views.generalSearch.invalidate();
        views.recentSearch.invalidate();
        updateFlags.setGroupState(FieldGroup.PEDIATRICIAN, false);
        updateFlags.setGroupState(FieldGroup.THERAPIST, false);
        updateFlags.setGroupState(FieldGroup.DOCTORS, false);
    }

    /**
     * A null id returns at once. Only the first request with this id is reset, and only then is
     * UNREAD_SHORT sent.
     */
    public void markShortRequestRead(String currentRequest) {
        if (currentRequest == null) return;
        if(shortRequests != null) {
            for (ShortRequestInfo info : shortRequests) {
                if (currentRequest.equals(info.id)) {
                    info.unreadMessageCount = "0";
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_id", currentRequest);
                    notifyObservers(StateEvent.UNREAD_SHORT, bundle);
                    break;
                }
            }
        }
    }

    public Bitmap getImage(String id) {
        if(id == null) return null;
        return imageCache.get(id);
    }

    /**
     * Counts are stored as decimal strings, so "4" becomes "5"; Integer.parseInt throws
     * NumberFormatException on a non-numeric count. When the request is the open consultation, its
     * own counter is bumped too and TEMP_UNREAD_CHANGE goes through the consultation's store.
     */
    public void incrementUnreadCount(String currentRequest) {
        for (ShortRequestInfo info : shortRequests) {
            if (info.id.equals(currentRequest)) {
                info.unreadMessageCount = String.valueOf(Integer.parseInt(info.unreadMessageCount) + 1);
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", currentRequest);
                notifyObservers(StateEvent.UNREAD_SHORT, bundle);
                break;
            }
        }
        if(currentRequest.equals(consultState.requestId) && consultState.currentRequest != null) {
            FullConsultRequest currentRequest1 = consultState.currentRequest;
            currentRequest1.requestUnreadCount = String.valueOf(Integer.parseInt(currentRequest1.requestUnreadCount) + 1);
            consultState.store.notifyObservers(StateEvent.TEMP_UNREAD_CHANGE, null);
        }
    }

    /**
     * Linear search by id; returns null when nothing matches.
     */
    public Hospital getHospital(String id) {
        for(Hospital hospital: hospitals){
            if(hospital.id.equals(id)) return hospital;
        }
        return null;
    }

    /**
     * Sets the large image on every hospital with this id. setHospitalLogo sends the same
     * HOSPITAL_IMAGE event for logos, so listeners cannot tell which bitmap changed.
     */
    public void setHospitalImage(String id, Bitmap logo) {
        for(Hospital hospital: hospitals) {
            if(hospital.id.equals(id)) {
                hospital.image = logo;
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", id);
                notifyObservers(StateEvent.HOSPITAL_IMAGE, bundle);
            }
        }
    }

    public void setHospitalLogo(String id, Bitmap logo) {
        for(Hospital hospital: hospitals) {
            if(hospital.id.equals(id)) {
                hospital.logo = logo;
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", id);
                notifyObservers(StateEvent.HOSPITAL_IMAGE, bundle);
            }
        }
    }

    /**
     * A new hospital reuses the old logo or image only if it has one and the file id is unchanged,
     * so a changed file id forces a new download. Listeners get HOSPITALS before the watchers run.
     */
    public void setHospitals(List<Hospital> hospitals) {
        for(Hospital hospital: hospitals){
            for(Hospital oldHospital: this.hospitals){
                if(hospital.id.equals(oldHospital.id)){
                    if(hospital.hasLogo() && hospital.idfile.equals(oldHospital.idfile)) hospital.logo = oldHospital.logo;
                    if(hospital.hasImage() && hospital.idimage.equals(oldHospital.idimage)) hospital.image = oldHospital.image;
                }
            }
        }
        this.hospitals = hospitals;
        notifyObservers(StateEvent.HOSPITALS, null);
        updateFlags.setGroupState(FieldGroup.HOSPITAL_LIST, true);
    }

}
