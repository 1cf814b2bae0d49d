/*
 * Describes a navigation request: each action carries a target Screen fixed at construction, and
 * subclasses decide how to move there by implementing navigate. Screen lists the destinations an
 * action can name.
 */
package app.data;

public abstract class NavigationAction {

    public final Screen screen;

    public NavigationAction(Screen screen) {
        this.screen = screen;
    }

    /**
     * Takes its own Screen argument; nothing here ties it to the stored screen field, so the
     * caller chooses which value to pass.
     */
    public abstract void navigate(Screen screen);

    public enum Screen {
        NO_CODE,
        DASHBOARD,
        DOCTOR_LIST,
        OFFER_LIST,
        HISTORY,
        DOCUMENTS,
        ABOUT,
        LICENSE,
        CONDITIONS,
        FAST_CONSULT,
        PROFILE,
        BALANCE,
        PROGRAMS,
        TRANSACTIONS,
        MEDICAL_CARD,
        PENDING_REQUEST_REGISTERED,
        PENDING_REQUEST_UNREGISTERED,
        PROGRAMS_STORE,
        BEELINE_LIST,
        MEGATON_SUBSCRIPTION,
        HOSPITAL,
        ROSTELECOM_LIST,
        SUPPORT
    }

}
