/*
 * Builds in-memory maps from a seed JSON object: profession names first, then each doctor along
 * with the bookable slots generated from its schedule, then the users with their medical cards.
 * Every generated record takes its id from one shared counter, so the first id is 5001 and slots
 * and cards are numbered in the order the constructor meets them. The JSON readers are lenient: a
 * missing or null key gives null, and a missing or non-array key gives an empty array. A slot
 * counts as free for a user only if it lies in the future, has no booked request, and holds no
 * unexpired reserve belonging to another user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The in-memory data of the backend stand-in (see BackendServer): what the seed file gives
 * (doctors, their slots, countries, prices, programs, users) plus what the app's calls create
 * (sessions, reserves, requests and their chat logs, payments, calls). Every access goes through
 * BackendServer's lock.
 */
final class Store {

    static final String ISO_DATE = "yyyy-MM-dd";
    static final String ISO_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    final JsonObject seed;
    final JsonObject settings;

    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Doctor> doctors = new LinkedHashMap<>();
    final Map<String, String> professionNames = new LinkedHashMap<>();
    final Map<String, Slot> slots = new LinkedHashMap<>();
    final Map<String, Reserve> reserves = new LinkedHashMap<>();
    final Map<String, Req> requests = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, Conv> conversations = new LinkedHashMap<>();
    final Map<String, Conclusion> conclusions = new LinkedHashMap<>();
    final Map<String, Offer> offers = new LinkedHashMap<>();
    final Map<String, CheckupOffer> checkupOffers = new LinkedHashMap<>();
    final Map<String, LabOrder> labOrders = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Long> smsSentAt = new LinkedHashMap<>();
    final Map<String, String> pushDevices = new LinkedHashMap<>();
    final List<JsonObject> pendingDoctorRequests = new ArrayList<>();
    final List<JsonObject> supportMessages = new ArrayList<>();

    private long nextId = 5000;

    Store(JsonObject seed) {
        this.seed = seed;
        this.settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        for (JsonElement e : arr(seed, "professions")) {
            JsonObject p = e.getAsJsonObject();
            professionNames.put(str(p, "id"), str(p, "name"));
        }
        for (JsonElement e : arr(seed, "doctors")) {
            Doctor d = new Doctor(e.getAsJsonObject());
            doctors.put(d.id, d);
            makeSlots(d);
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User(str(o, "id"), digits(str(o, "phone")));
            u.countryId = str(o, "country_id");
            u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name");
            u.middleName = str(o, "middle_name");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.balance = o.has("balance") ? o.get("balance").getAsLong() : 0;
            u.activated = !o.has("activated") || o.get("activated").getAsBoolean();
            u.registered = System.currentTimeMillis();
            for (JsonElement c : arr(o, "medical_cards")) {
                JsonObject co = c.getAsJsonObject();
                u.cards.add(new Card(id(), str(co, "name"), str(co, "birthday")));
            }
            users.put(u.id, u);
        }
    }

    // ---------------------------------------------------------------- ids, time, json helpers

    synchronized String id() {
        return String.valueOf(++nextId);
    }

    static String fmt(long millis) {
        return new SimpleDateFormat(ISO_DATE_TIME, Locale.US).format(new Date(millis));
    }

    static String fmtDate(long millis) {
        return new SimpleDateFormat(ISO_DATE, Locale.US).format(new Date(millis));
    }

    static int unix(long millis) {
        return (int) (millis / 1000L);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) return new JsonArray();
        return o.getAsJsonArray(key);
    }

    static String digits(String phone) {
        if (phone == null) return null;
        StringBuilder sb = new StringBuilder();
        for (char c : phone.toCharArray()) if (c >= '0' && c <= '9') sb.append(c);
        return sb.toString();
    }

    long setting(String key, long def) {
        return settings.has(key) ? settings.get(key).getAsLong() : def;
    }

    // ---------------------------------------------------------------- seed: slots

    /** Free slots on the coming days: days_ahead days from tomorrow, at the given times. */
    private void makeSlots(Doctor d) {
        JsonObject s = d.seed.has("schedule") ? d.seed.getAsJsonObject("schedule") : null;
        if (s == null) return;
        int days = s.has("days_ahead") ? s.get("days_ahead").getAsInt() : 0;
        List<Integer> skip = new ArrayList<>();
        for (JsonElement e : arr(s, "skip_weekdays")) skip.add(e.getAsInt());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 1; i <= days; i++) {
            Calendar c = (Calendar) day.clone();
            c.add(Calendar.DAY_OF_MONTH, i);
            // Calendar: SUNDAY = 1 ... SATURDAY = 7; the seed counts Monday = 1 ... Sunday = 7
            int isoWeekday = ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1;
            if (skip.contains(isoWeekday)) continue;
            for (JsonElement t : arr(s, "times")) {
                String[] hm = t.getAsString().split(":");
                Calendar at = (Calendar) c.clone();
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                Slot slot = new Slot(id(), d.id, at.getTimeInMillis());
                slots.put(slot.id, slot);
            }
        }
    }

    /** The doctor's slots, in time order. */
    List<Slot> slotsOf(String doctorId) {
        List<Slot> list = new ArrayList<>();
        for (Slot s : slots.values()) if (s.doctorId.equals(doctorId)) list.add(s);
        Collections.sort(list, new Comparator<Slot>() {
            @Override
            public int compare(Slot a, Slot b) {
                return Long.compare(a.time, b.time);
            }
        });
        return list;
    }

    /** A held reserve of the slot that has not expired, or null. */
    Reserve activeReserveOfSlot(String slotId) {
        long now = System.currentTimeMillis();
        for (Reserve r : reserves.values()) {
            if (r.slotId.equals(slotId) && r.expires > now) return r;
        }
        return null;
    }

    Reserve activeReserveOfUser(String userId) {
        long now = System.currentTimeMillis();
        for (Reserve r : reserves.values()) {
            if (r.userId.equals(userId) && r.expires > now) return r;
        }
        return null;
    }

    /** Free for this user: in the future, not booked, not held by someone else. */
    boolean isFreeFor(Slot s, String userId) {
        if (s.time <= System.currentTimeMillis() || s.requestId != null) return false;
        Reserve r = activeReserveOfSlot(s.id);
        return r == null || r.userId.equals(userId);
    }

    User userByPhone(String phone) {
        String d = digits(phone);
        for (User u : users.values()) if (u.phone != null && u.phone.equals(d)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    long unreadCount(Req r) {
        long n = 0;
        for (Log l : r.logs) if (!r.userId.equals(l.authorId) && "unread".equals(l.status)) n++;
        return n;
    }

    JsonArray professionsJson(Doctor d) {
        JsonArray a = new JsonArray();
        for (String pid : d.professions) {
            JsonObject p = new JsonObject();
            p.addProperty("id", pid);
            p.addProperty("name", professionNames.get(pid));
            a.add(p);
        }
        return a;
    }

    String professionName(Doctor d) {
        return professionNames.get(d.mainProfession);
    }

    // ---------------------------------------------------------------- model

    static final class Session {
        final String id;
        String userId;
        String locale;

        Session(String id) {
            this.id = id;
        }
    }

    static final class User {
        final String id;
        String phone;
        String countryId;
        String firstName;
        String lastName;
        String middleName;
        String email;
        String password;
        long balance;
        boolean activated = true;
        String locale;
        long registered;
        long lastLogin;
        boolean newUser;
        byte[] avatar;
        double[] location;
        String locationCity;
        String locationCountry;
        final List<Card> cards = new ArrayList<>();
        /** favorite record id -> doctor id */
        final Map<String, String> favorites = new LinkedHashMap<>();
        final List<Txn> transactions = new ArrayList<>();
        final List<Codeword> codewords = new ArrayList<>();
        final List<Doc> documents = new ArrayList<>();

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        String favoriteIdOf(String doctorId) {
            for (Map.Entry<String, String> e : favorites.entrySet()) {
                if (e.getValue().equals(doctorId)) return e.getKey();
            }
            return null;
        }
    }

    static final class Card {
        final String id;
        final String name;
        final String birthday;

        Card(String id, String name, String birthday) {
            this.id = id;
            this.name = name;
            this.birthday = birthday;
        }
    }

    static final class Txn {
        final String id;
        final long time;
        final long sum;
        final String type;
        final String comment;

        Txn(String id, long time, long sum, String type, String comment) {
            this.id = id;
            this.time = time;
            this.sum = sum;
            this.type = type;
            this.comment = comment;
        }
    }

    static final class Codeword {
        String id;
        String code;
        String programId;
        String productId;
        long start;
        long finish;
        boolean active = true;
        int consults;
        int consultsUsed;
        boolean premium;
    }

    static final class Doc {
        String id;
        String name;
        String mime;
        byte[] data;
        long time;
        String requestId;
        String authorId;
        String description;
    }

    static final class Doctor {
        final JsonObject seed;
        final String id;
        final String firstName;
        final String lastName;
        final String middleName;
        final List<String> professions = new ArrayList<>();
        final String mainProfession;
        final String type;
        final String hospital;
        final String qualification;
        final long price;
        final List<String> onDuty = new ArrayList<>();

        Doctor(JsonObject o) {
            seed = o;
            id = str(o, "id");
            firstName = str(o, "first_name");
            lastName = str(o, "last_name");
            middleName = str(o, "middle_name");
            for (JsonElement e : arr(o, "professions")) professions.add(e.getAsString());
            mainProfession = str(o, "main_profession");
            type = str(o, "type");
            hospital = str(o, "hospital");
            qualification = str(o, "qualification");
            price = o.has("price") ? o.get("price").getAsLong() : 0;
            for (JsonElement e : arr(o, "on_duty")) onDuty.add(e.getAsString());
        }

        String fullName() {
            return lastName + " " + firstName + (middleName == null ? "" : " " + middleName);
        }
    }

    static final class Slot {
        final String id;
        final String doctorId;
        final long time;
        /** the request booked on this slot, or null while free */
        String requestId;

        Slot(String id, String doctorId, long time) {
            this.id = id;
            this.doctorId = doctorId;
            this.time = time;
        }
    }

    static final class Reserve {
        String id;
        String userId;
        String doctorId;
        String slotId;
        String medicalCardId;
        long created;
        long expires;
    }

    static final class Req {
        String id;
        String userId;
        String doctorId;
        String slotId;
        /** 2 chosen doctor, 1 on-duty pediatrician, 4 on-duty therapist */
        String serviceType;
        String status;
        long created;
        long appointment;
        long closed;
        long price;
        String medicalCardId;
        String resolution;
        String solvedType;
        String resolutionComment;
        boolean resolutionNeeded;
        String cancellationCause;
        final List<Log> logs = new ArrayList<>();
        /** the pre-consultation questionnaire: init, open, complete, reject */
        String surveyStatus = "init";
        int surveyIndex;
        final Map<Integer, JsonObject> surveyAnswers = new LinkedHashMap<>();
        final List<Doc> surveyFiles = new ArrayList<>();
        String mineTraAnswer;
    }

    static final class Conclusion {
        String id;
        String requestId;
        String text;
        String anamnesis;
        String diagnosis;
        String recommendation;
        long created;
        final List<String> medicines = new ArrayList<>();
    }

    static final class CheckupOffer {
        String id;
        String requestId;
        String userId;
        /** created, accepted, declined */
        String status;
        String checkupId;
        String orderId;
    }

    static final class LabOrder {
        String id;
        String offerId;
        String requestId;
        String checkupId;
        String laboratoryId;
        String status;
        long price;
        String flyer;
    }

    static final class Offer {
        String id;
        String requestId;
        String doctorId;
        /** created, accepted, declined, expired */
        String status;
        String newRequestId;
    }

    static final class Log {
        String id;
        String requestId;
        String authorId;
        String objectId;
        String action;
        String message;
        long created;
        String status;
        String firstName;
        String lastName;
        String middleName;
    }

    static final class Payment {
        String id;
        String userId;
        String type;
        long amount;
        String doctorId;
        String productId;
        String medicalCardId;
        boolean paid;
        long created;
    }

    static final class Conv {
        String id;
        String requestId;
        String userId;
        String doctorId;
        /** initiated, taken, dropped, finished, missed */
        String status;
        String transport = "opentok";
        boolean video;
        String session;
        String token;
        String guid;
        long created;
    }
}
