/*
 * Answers each call by looking up its path among the exact routes (also with a trailing slash
 * added), then among the regex routes in registration order, whose captured groups become the
 * parameters _path1, _path2 and so on; an unmatched path gets a 404 not_found answer. Handlers
 * refuse a call by throwing the ApiError from fail, and error turns such a key into the status,
 * code and message fields. All state lives in the shared Store, and changes the app must hear of
 * are pushed through server.sendEvent in the common frame built by event. The package-private
 * methods such as doctorMessage, completeRequest, startCall and markPaid act out the doctor's or
 * the payment's side of a flow from outside the HTTP routes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.Store.Card;
import backend.Store.CheckupOffer;
import backend.Store.Codeword;
import backend.Store.Conclusion;
import backend.Store.Conv;
import backend.Store.Doc;
import backend.Store.Doctor;
import backend.Store.LabOrder;
import backend.Store.Log;
import backend.Store.Offer;
import backend.Store.Payment;
import backend.Store.Req;
import backend.Store.Reserve;
import backend.Store.Session;
import backend.Store.Slot;
import backend.Store.Txn;
import backend.Store.User;
import okhttp3.mockwebserver.MockResponse;

/**
 * The endpoints of the backend stand-in (see BackendServer). Each handler checks its parameters,
 * works on the in-memory Store and answers in the shape the app's holder classes read: every answer
 * has "status" ("OK" or "ERROR"); an error carries the key in "errors", a "code" and a "message".
 * Called under BackendServer's lock.
 */
final class Routes {

    interface Handler {
        MockResponse handle(Call c) throws IOException;
    }

    private final BackendServer server;
    private final Store store;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<Pattern, Handler> patterns = new LinkedHashMap<>();

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    Routes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        registerStart();
        registerSignIn();
        registerDoctors();
        registerBooking();
        registerChatAndCalls();
        registerAccount();
        registerPrograms();
        registerInfo();
        registerSurvey();
        registerDoctorProducts();
        registerLaboratory();
    }

    MockResponse handle(Call c) throws ApiError {
        Handler h = exact.get(c.path);
        if (h == null && !c.path.endsWith("/")) h = exact.get(c.path + "/");
        Matcher matched = null;
        if (h == null) {
            for (Map.Entry<Pattern, Handler> e : patterns.entrySet()) {
                Matcher m = e.getKey().matcher(c.path);
                if (m.matches()) {
                    h = e.getValue();
                    matched = m;
                    break;
                }
            }
        }
        if (h == null) {
            JsonObject o = error("not_found");
            return BackendServer.json(o).setResponseCode(404);
        }
        if (matched != null) {
            for (int i = 1; i <= matched.groupCount(); i++) c.add("_path" + i, matched.group(i));
        }
        try {
            return h.handle(c);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void on(String path, Handler h) {
        exact.put(path, h);
    }

    private void onPattern(String regex, Handler h) {
        patterns.put(Pattern.compile(regex), h);
    }

    // ====================================================================== answer helpers

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        return o;
    }

    /** An OK answer that carries one value under its key. */
    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    /**
     * An error answer: the key in "errors", its code in "code" (SimpleResponse.errorCode) and, in
     * "message", what was refused, as the app shows it.
     */
    static JsonObject error(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        o.addProperty("errors", key);
        o.addProperty("code", CODES.getOrDefault(key, "400"));
        o.addProperty("message", message(key));
        return o;
    }

    /**
     * The codes that differ from 400: 381 tells the questionnaire that its question is no longer the
     * server's (it reloads the status).
     */
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        CODES.put("wrong_question", "381");
        CODES.put("anket_not_open", "381");
        CODES.put("must_be_logged_in", "401");
        CODES.put("user not activated", "401");
        CODES.put("not_found", "404");
        CODES.put("server_error", "500");
    }

    /** The service's text of a refusal; a missing or malformed parameter is named. */
    static String message(String key) {
        String message = MESSAGES.get(key);
        if (message != null) return message;
        if (key.startsWith("empty_")) return "Не указано: " + key.substring("empty_".length());
        if (key.startsWith("invalid_")) return "Неверное значение: " + key.substring("invalid_".length());
        return "Запрос отклонён: " + key;
    }

    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("wrong_code", "Неверный код");
        MESSAGES.put("invalid_username_or_password", "Неверный телефон или пароль");
        MESSAGES.put("invalid_phone", "Неверный номер телефона");
        MESSAGES.put("invalid_password", "Неверный пароль");
        MESSAGES.put("invalid_email", "Неверный адрес электронной почты");
        MESSAGES.put("empty_first_name", "Введите имя");
        MESSAGES.put("invalid_length_first_name", "Имя должно содержать от 2 до 50 символов");
        MESSAGES.put("invalid_length_password", "Пароль должен содержать не меньше 6 символов");
        MESSAGES.put("empty_phone", "Укажите телефон или адрес электронной почты");
        MESSAGES.put("wrong_name", "Укажите имя");
        MESSAGES.put("mail_duplicated", "Этот адрес электронной почты уже занят");
        MESSAGES.put("phone_duplicated", "Этот номер телефона уже занят");
        MESSAGES.put("agree_tos_required", "Примите условия использования");
        MESSAGES.put("no_such_user", "Пользователь не найден");
        MESSAGES.put("no_such_user_or_user_already_activated", "Пользователь не найден или уже подтверждён");
        MESSAGES.put("user not activated", "Номер телефона не подтверждён");
        MESSAGES.put("must_be_logged_in", "Войдите в приложение");
        MESSAGES.put("wrong_user", "Устройство другого пользователя");
        MESSAGES.put("wrong_locale", "Этот язык не поддерживается");
        MESSAGES.put("device_not_found", "Устройство не найдено");
        MESSAGES.put("doctor_not_found", "Врач не найден");
        MESSAGES.put("favorite_not_found", "Врача нет в избранном");
        MESSAGES.put("doctor_is_not_working_at_that_time", "Врач не работает в это время");
        MESSAGES.put("no_doctor_working", "Сейчас нет дежурного врача");
        MESSAGES.put("cannot_plan_appointment_in_past", "Нельзя записаться на прошедшее время");
        MESSAGES.put("slot_already_taken", "Это время уже занято");
        MESSAGES.put("slot_already_reserved", "Это время уже забронировано");
        MESSAGES.put("you_already_have_active_reserve", "У вас уже есть запись");
        MESSAGES.put("you_already_have_appointment_at_that_time", "У вас уже есть запись на это время");
        MESSAGES.put("reserve_not_found", "Бронь не найдена или истекла");
        MESSAGES.put("too_late_to_cancel", "До консультации меньше суток: её нельзя отменить или перенести");
        MESSAGES.put("request_not_found", "Заявка не найдена");
        MESSAGES.put("request_closed", "Консультация уже завершена");
        MESSAGES.put("request_not_closed", "Консультация ещё не завершена");
        MESSAGES.put("request_not_solved", "Консультация не завершена решением врача");
        MESSAGES.put("conversation_not_found", "Звонок не найден");
        MESSAGES.put("can_not_drop_this_conversation", "Этот звонок нельзя завершить");
        MESSAGES.put("not_enough_credits", "Недостаточно средств на балансе");
        MESSAGES.put("user_has_money", "На балансе есть средства");
        MESSAGES.put("promo_already_used", "Промокод уже использован");
        MESSAGES.put("order_not_found", "Заказ не найден");
        MESSAGES.put("product_not_found", "Программа не найдена");
        MESSAGES.put("policy_not_found", "Полис не найден");
        MESSAGES.put("policy_already_attached", "Полис уже подключён");
        MESSAGES.put("already_upgraded", "Программа уже расширена");
        MESSAGES.put("not_upgraded", "Программа не расширена");
        MESSAGES.put("file_not_found", "Файл не найден");
        MESSAGES.put("empty_file", "Файл пуст");
        MESSAGES.put("invalid_file_size", "Файл больше 20 МБ");
        MESSAGES.put("no_userpic", "Фото профиля не загружено");
        MESSAGES.put("medical_card_not_found", "Медицинская карта не найдена");
        MESSAGES.put("conclusion_not_found", "Заключение не найдено");
        MESSAGES.put("offer_not_found", "Предложение не найдено");
        MESSAGES.put("already_answered", "Ответ уже дан");
        MESSAGES.put("checkup_not_found", "Обследование не найдено");
        MESSAGES.put("laboratory_not_found", "Лаборатория не найдена");
        MESSAGES.put("laboratory_not_of_partner", "Лаборатория не входит в число партнёров");
        MESSAGES.put("anket_already_created", "Анкета уже начата");
        MESSAGES.put("anket_not_open", "Анкета уже закрыта");
        MESSAGES.put("wrong_question", "Этот вопрос анкеты уже не текущий");
        MESSAGES.put("first_question", "Это первый вопрос анкеты");
        MESSAGES.put("wrong_answer", "Такого варианта ответа нет");
        MESSAGES.put("empty_answer", "Введите ответ");
        MESSAGES.put("not_found", "Адрес не найден");
        MESSAGES.put("server_error", "Ошибка сервера");
    }

    private static MockResponse json(JsonObject o) {
        return BackendServer.json(o);
    }

    private static MockResponse okJson() {
        return json(ok());
    }

    private static ApiError fail(String key) {
        return new ApiError(key);
    }

    /** The logged-in user of the call, or the refusal must_be_logged_in. */
    private User user(Call c) {
        if (c.session == null || c.session.userId == null) throw fail("must_be_logged_in");
        User u = store.users.get(c.session.userId);
        if (u == null) throw fail("must_be_logged_in");
        return u;
    }

    /** A required parameter; absent or empty is refused as empty_NAME. */
    private static String need(Call c, String name) {
        String v = c.p(name);
        if (v == null) throw fail("empty_" + name);
        return v;
    }

    private static double number(Call c, String name) {
        String v = need(c, name);
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw fail("invalid_" + name);
        }
    }

    private Req ownRequest(User u, String requestId) {
        Req r = store.requests.get(requestId);
        if (r == null || !r.userId.equals(u.id)) throw fail("request_not_found");
        return r;
    }

    private Doctor doctor(String id) {
        Doctor d = id == null ? null : store.doctors.get(id);
        if (d == null) throw fail("doctor_not_found");
        return d;
    }

    /** Starts a logged-in session for the user (the cookie the app sent, or a new one) and sets the cookie. */
    private Session login(Call c, User u) {
        Session s = c.session;
        if (s == null) {
            s = new Session(server.newSessionId());
            store.sessions.put(s.id, s);
        } else if (s.userId != null && !s.userId.equals(u.id)) {
            server.closeSockets(s.id);
        }
        s.userId = u.id;
        if (s.locale != null) u.locale = s.locale;
        u.lastLogin = System.currentTimeMillis();
        c.session = s;
        c.setCookies.add(BackendServer.SESSION_COOKIE + "=" + s.id + "; Path=/");
        return s;
    }

    /** The phone as the app stores it: digits with the country code, no "+" (the app adds it where it shows one). */
    private static String phoneOut(String digits) {
        return digits;
    }

    private JsonObject baseUserInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("phone", phoneOut(u.phone));
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("middle_name", u.middleName);
        o.addProperty("country_id", u.countryId);
        o.addProperty("balance", String.valueOf(u.balance));
        o.addProperty("password_exist", u.password != null && !u.password.isEmpty());
        o.addProperty("allow_delete_consultation", true);
        return o;
    }

    private JsonObject fullUserInfo(User u) {
        JsonObject o = baseUserInfo(u);
        o.addProperty("has_avatar", u.avatar != null ? "1" : "0");
        o.addProperty("device", "android");
        o.addProperty("hostname", "api.example");
        o.addProperty("city_id", (String) null);
        o.addProperty("role_id", "2");
        o.addProperty("status", u.activated ? "1" : "0");
        o.addProperty("online_status", server.socketsOfUser(u.id).isEmpty() ? "offline" : "online");
        o.addProperty("last_login_time", u.lastLogin == 0 ? null : Store.fmt(u.lastLogin));
        o.addProperty("registration_time", Store.fmt(u.registered));
        o.addProperty("email_verification", u.email == null ? "0" : "1");
        return o;
    }

    private void addTxn(User u, long sum, String type, String comment) {
        u.transactions.add(new Txn(store.id(), System.currentTimeMillis(), sum, type, comment));
    }

    private String newSmsCode(String phoneDigits) {
        // five digits: the app's code screens send the code once five digits are typed
        String code = String.format(Locale.US, "%05d", server.random.nextInt(100000));
        store.smsCodes.put(phoneDigits, code);
        store.smsSentAt.put(phoneDigits, System.currentTimeMillis());
        System.out.println("SMS to +" + phoneDigits + ": " + code);
        return code;
    }

    private static String validPhone(Call c) {
        String raw = c.p("phone");
        if (raw == null) throw fail("empty_phone");
        String d = Store.digits(raw);
        if (d.length() < 10 || d.length() > 15) throw fail("invalid_phone");
        return d;
    }

    // ====================================================================== 1) start

    private void registerStart() {
        on("/mobile/get_working_version/", c -> {
            JsonObject o = ok();
            JsonObject w = store.seed.getAsJsonObject("working_version");
            o.addProperty("version", Store.str(w, "version"));
            o.addProperty("url", Store.str(w, "url"));
            return json(o);
        });

        on("/mobile/user/short_info/", c -> {
            User u = user(c);
            return json(ok("userinfo", baseUserInfo(u)));
        });

        on("/mobile/project_info/", c -> {
            return json(ok("project_info", store.seed.get("project_info").deepCopy()));
        });

        on("/mobile/user/isloggedin/", c -> {
            user(c);
            return okJson();
        });

        onPattern("^/mobile/lang/([^/]+)/?$", c -> {
            String locale = c.p("_path1");
            Set<String> known = new HashSet<>();
            for (JsonElement e : Store.arr(store.seed, "locales")) known.add(e.getAsString());
            if (locale == null || !known.contains(locale)) throw fail("wrong_locale");
            Session s = c.session;
            if (s == null) {
                s = new Session(server.newSessionId());
                store.sessions.put(s.id, s);
                c.setCookies.add(BackendServer.SESSION_COOKIE + "=" + s.id + "; Path=/");
            }
            s.locale = locale;
            if (s.userId != null && store.users.containsKey(s.userId)) store.users.get(s.userId).locale = locale;
            JsonObject o = ok();
            o.addProperty("locale", locale);
            return json(o);
        });

        on("/mobile/push/add_device/", c -> {
            String token = need(c, "device_identifier");
            String type = need(c, "device_type");
            store.pushDevices.put(type + ":" + token, c.session == null ? null : c.session.userId);
            return okJson();
        });

        on("/mobile/push/add_login_device/", c -> {
            User u = user(c);
            String token = need(c, "device_identifier");
            String type = need(c, "device_type");
            store.pushDevices.put(type + ":" + token, u.id);
            return okJson();
        });

        on("/mobile/notifications/remove_push_device/", c -> {
            String token = need(c, "device_identifier");
            String type = need(c, "device_type");
            if (store.pushDevices.remove(type + ":" + token) == null && !store.pushDevices.containsKey(type + ":" + token)) {
                throw fail("device_not_found");
            }
            return okJson();
        });

        on("/mobile/location/add/", c -> {
            User u = user(c);
            double lat = number(c, "lat");
            double lng = number(c, "lng");
            if (lat < -90 || lat > 90) throw fail("invalid_lat");
            if (lng < -180 || lng > 180) throw fail("invalid_lng");
            String action = need(c, "action");
            if ("user".equals(action)) {
                String uid = need(c, "user_id");
                if (!uid.equals(u.id)) throw fail("wrong_user");
            } else if ("request".equals(action)) {
                ownRequest(u, need(c, "request_id"));
            } else {
                throw fail("invalid_action");
            }
            u.location = new double[]{lat, lng};
            u.locationCity = c.p("city");
            u.locationCountry = c.p("country");
            return okJson();
        });
    }

    // ====================================================================== 2) sign-in

    private void registerSignIn() {
        on("/mobile/dictionary/countries/", c -> {
            return json(ok("countries", Store.arr(store.seed, "countries").deepCopy()));
        });

        on("/mobile/send_sms_code/", c -> {
            String phone = validPhone(c);
            newSmsCode(phone);
            JsonObject o = ok();
            o.addProperty("timeout", String.valueOf(store.setting("sms_timeout", 60)));
            return json(o);
        });

        on("/mobile/phone_login/", c -> {
            String phone = validPhone(c);
            String code = c.p("code");
            String country = c.p("country_id");
            if (country != null && !countryExists(country)) throw fail("invalid_country");
            String expected = store.smsCodes.get(phone);
            if (code == null || expected == null || !expected.equals(code)) throw fail("wrong_code");
            store.smsCodes.remove(phone);
            User u = store.userByPhone(phone);
            boolean isNew = u == null;
            if (isNew) {
                u = new User(store.id(), phone);
                u.countryId = country;
                u.registered = System.currentTimeMillis();
                u.balance = store.setting("start_balance", 0);
                u.newUser = true;
                store.users.put(u.id, u);
            }
            u.activated = true;
            Session s = login(c, u);
            JsonObject o = ok();
            o.addProperty("is_new_user", isNew);
            o.addProperty("session_id", s.id);
            return json(o);
        });

        on("/mobile/password_login/", c -> {
            String phone = validPhone(c);
            String password = c.p("password");
            if (password == null) throw fail("invalid_password");
            User u = store.userByPhone(phone);
            if (u == null || u.password == null || !u.password.equals(password)) throw fail("invalid_username_or_password");
            Session s = login(c, u);
            JsonObject o = ok();
            o.addProperty("session_id", s.id);
            return json(o);
        });

        on("/mobile/login/", c -> {
            String login = c.p("email");
            String password = c.p("password");
            if (login == null || password == null) throw fail("invalid_username_or_password");
            User u = store.userByEmail(login);
            if (u == null && !Store.digits(login).isEmpty()) u = store.userByPhone(login);
            if (u == null || u.password == null || !u.password.equals(password)) throw fail("invalid_username_or_password");
            Session s = login(c, u);
            JsonObject o = ok();
            o.addProperty("session_id", s.id);
            o.addProperty("user_status", u.activated ? "activated" : "not_activated");
            o.addProperty("count", unreadTotal(u));
            o.add("user_info", fullUserInfo(u));
            return json(o);
        });

        on("/mobile/user/register/", c -> {
            String name = c.p("first_name");
            String email = c.p("email");
            String password = c.p("password");
            if (name == null) throw fail("empty_first_name");
            if (name.length() < 2 || name.length() > 50) throw fail("invalid_length_first_name");
            if (email == null || !EMAIL.matcher(email).matches()) throw fail("invalid_email");
            if (password == null || password.length() < 6) throw fail("invalid_length_password");
            String phone = validPhone(c);
            if (!"1".equals(c.p("agree_tos")) && !"true".equals(c.p("agree_tos"))) throw fail("agree_tos_required");
            if (store.userByEmail(email) != null) throw fail("mail_duplicated");
            if (store.userByPhone(phone) != null) throw fail("phone_duplicated");
            User u = new User(store.id(), phone);
            u.firstName = name;
            u.email = email;
            u.password = password;
            u.countryId = c.p("country_id");
            u.registered = System.currentTimeMillis();
            u.activated = false;
            u.newUser = true;
            store.users.put(u.id, u);
            newSmsCode(phone);
            login(c, u);
            JsonObject o = ok();
            JsonObject d = new JsonObject();
            d.addProperty("user_id", u.id);
            o.add("data", d);
            return json(o);
        });

        on("/mobile/auth/need_action_after_register/", c -> {
            User u = user(c);
            boolean policyRequired = store.settings.has("need_attach_policy") && store.settings.get("need_attach_policy").getAsBoolean();
            JsonObject o = ok();
            o.addProperty("need_attach_policy", policyRequired && u.codewords.isEmpty());
            o.addProperty("need_set_email", u.email == null || u.email.isEmpty());
            return json(o);
        });

        on("/mobile/logout/", c -> {
            String token = c.p("device_identifier");
            String type = c.p("device_type");
            if (token != null && type != null) store.pushDevices.remove(type + ":" + token);
            if (c.session != null) {
                server.closeSockets(c.session.id);
                // the session ends here; the app's stale cookie is simply no longer known
                store.sessions.remove(c.session.id);
            }
            return okJson();
        });

        on("/mobile/user/verification/", c -> {
            User u = user(c);
            if (u.activated) throw fail("no_such_user_or_user_already_activated");
            String code = c.p("code");
            String expected = store.smsCodes.get(u.phone);
            if (code == null || expected == null || !expected.equals(code)) throw fail("wrong_code");
            store.smsCodes.remove(u.phone);
            u.activated = true;
            return okJson();
        });

        on("/mobile/user/resend_sms/", c -> {
            User u = user(c);
            if (u.activated) throw fail("no_such_user_or_user_already_activated");
            newSmsCode(u.phone);
            return okJson();
        });

        on("/mobile/user/is_activated/", c -> {
            User u = user(c);
            if (!u.activated) throw fail("user not activated");
            return okJson();
        });

        on("/mobile/user/set_email/", c -> {
            User u = user(c);
            String email = c.p("email");
            if (email == null || !EMAIL.matcher(email).matches()) throw fail("invalid_email");
            User other = store.userByEmail(email);
            if (other != null && other != u) throw fail("mail_duplicated");
            u.email = email;
            return okJson();
        });

        // password recovery (by SMS) and password changes

        on("/mobile/user/password/send_email/", c -> {
            String email = c.p("email");
            if (email == null || !EMAIL.matcher(email).matches()) throw fail("invalid_email");
            if (store.userByEmail(email) == null) throw fail("no_such_user");
            System.out.println("E-mail to " + email + ": password recovery link");
            return okJson();
        });

        on("/mobile/user/password/send_sms_code/", c -> {
            String phone = validPhone(c);
            User u = store.userByPhone(phone);
            if (u == null) throw fail("no_such_user");
            newSmsCode(phone);
            if (c.session == null) {
                Session s = new Session(server.newSessionId());
                store.sessions.put(s.id, s);
                c.session = s;
                c.setCookies.add(BackendServer.SESSION_COOKIE + "=" + s.id + "; Path=/");
            }
            recoveryPhones.put(c.session.id, phone);
            return okJson();
        });

        on("/mobile/user/password/validate_sms_code/", c -> {
            String phone = c.session == null ? null : recoveryPhones.get(c.session.id);
            String code = c.p("code");
            if (phone == null) throw fail("wrong_code");
            String expected = store.smsCodes.get(phone);
            if (code == null || !code.equals(expected)) throw fail("wrong_code");
            JsonObject o = ok();
            o.addProperty("redirect_url", (String) null);
            return json(o);
        });

        on("/mobile/user/password/change_forgotten_and_login/", c -> {
            String phone = c.session == null ? null : recoveryPhones.get(c.session.id);
            String code = c.p("code");
            if (phone == null) throw fail("wrong_code");
            String expected = store.smsCodes.get(phone);
            if (code == null || !code.equals(expected)) throw fail("wrong_code");
            String p1 = c.p("password1");
            String p2 = c.p("password2");
            if (p1 == null || p1.length() < 6) throw fail("invalid_length_password");
            if (!p1.equals(p2)) throw fail("invalid_password");
            User u = store.userByPhone(phone);
            if (u == null) throw fail("no_such_user");
            u.password = p1;
            store.smsCodes.remove(phone);
            recoveryPhones.remove(c.session.id);
            login(c, u);
            return okJson();
        });

        on("/mobile/user/password/create/", c -> {
            User u = user(c);
            String phone = validPhone(c);
            if (!phone.equals(u.phone)) throw fail("invalid_phone");
            String expected = store.smsCodes.get(phone);
            String code = c.p("code");
            if (code == null || !code.equals(expected)) throw fail("wrong_code");
            String password = c.p("password");
            if (password == null || password.length() < 6) throw fail("invalid_length_password");
            store.smsCodes.remove(phone);
            u.password = password;
            return okJson();
        });

        on("/mobile/user/password/change/", c -> {
            User u = user(c);
            String p1 = c.p("password1");
            String p2 = c.p("password2");
            String old = c.p("old_password");
            if (u.password == null || !u.password.equals(old)) throw fail("invalid_password");
            if (p1 == null || p1.length() < 6) throw fail("invalid_length_password");
            if (!p1.equals(p2)) throw fail("invalid_password");
            u.password = p1;
            // a new session id after a password change (the app keeps cookies of this path)
            Session s = c.session;
            store.sessions.remove(s.id);
            server.closeSockets(s.id);
            c.session = null;
            login(c, u);
            return okJson();
        });

        on("/mobile/user/change_phone/", c -> {
            User u = user(c);
            String phone = validPhone(c);
            String expected = store.smsCodes.get(phone);
            String code = c.p("code");
            if (code == null || !code.equals(expected)) throw fail("wrong_code");
            User other = store.userByPhone(phone);
            if (other != null && other != u) throw fail("phone_duplicated");
            store.smsCodes.remove(phone);
            u.phone = phone;
            String country = c.p("country_id");
            if (country != null) {
                if (!countryExists(country)) throw fail("invalid_country");
                u.countryId = country;
            }
            return okJson();
        });
    }

    private final Map<String, String> recoveryPhones = new LinkedHashMap<>();
    private final Map<String, JsonArray> pharmacyOrders = new LinkedHashMap<>();

    private boolean countryExists(String id) {
        for (JsonElement e : Store.arr(store.seed, "countries")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) return true;
        }
        return false;
    }

    // ====================================================================== 3) doctors

    private void registerDoctors() {
        on("/mobile/doctors_filters/", c -> {
            JsonObject f = store.seed.has("filters") ? store.seed.getAsJsonObject("filters").deepCopy() : new JsonObject();
            // the professions some doctor has
            Set<String> used = new HashSet<>();
            for (Doctor d : store.doctors.values()) used.addAll(d.professions);
            JsonArray prof = new JsonArray();
            for (Map.Entry<String, String> p : store.professionNames.entrySet()) {
                if (!used.contains(p.getKey())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", p.getKey());
                o.addProperty("name", p.getValue());
                prof.add(o);
            }
            f.add("profession", prof);
            return json(ok("filters", f));
        });

        on("/mobile/doctors/", this::doctorList);

        on("/mobile/doctor_info/", c -> {
            Doctor d = doctor(need(c, "id"));
            User u = c.session == null || c.session.userId == null ? null : store.users.get(c.session.userId);
            return json(ok("doctor", fullDoctor(d, u)));
        });

        on("/mobile/get_certs/", c -> {
            Doctor d = doctor(need(c, "id"));
            JsonArray certs = new JsonArray();
            for (JsonElement e : Store.arr(d.seed, "certificates")) {
                JsonObject o = new JsonObject();
                o.addProperty("name", e.getAsString());
                certs.add(o);
            }
            return json(ok("certs", certs));
        });

        on("/mobile/doctor/show_cert/", c -> {
            Doctor d = doctor(need(c, "id"));
            String name = need(c, "name");
            boolean has = false;
            for (JsonElement e : Store.arr(d.seed, "certificates")) if (name.equals(e.getAsString())) has = true;
            if (!has) return BackendServer.html(404, "no such certificate");
            return BackendServer.bytes(png(name, size(c, 600)), "image/png");
        });

        on("/mobile/user/userpic/", c -> {
            String id = c.p("id");
            if (id != null) {
                Doctor d = doctor(id);
                return BackendServer.bytes(png(d.id + d.lastName, size(c, 200)), "image/png");
            }
            User u = user(c);
            if (u.avatar == null) return BackendServer.html(404, "no userpic");
            return BackendServer.bytes(u.avatar, "image/jpeg");
        });

        on("/mobile/user/get_schedule/", c -> {
            Doctor d = doctor(need(c, "id"));
            int month = (int) number(c, "month");
            int year = (int) number(c, "year");
            if (month < 1 || month > 12) throw fail("invalid_month");
            String uid = c.session == null ? null : c.session.userId;
            JsonArray list = new JsonArray();
            Calendar cal = Calendar.getInstance();
            long now = System.currentTimeMillis();
            for (Slot s : store.slotsOf(d.id)) {
                cal.setTimeInMillis(s.time);
                if (cal.get(Calendar.YEAR) != year || cal.get(Calendar.MONTH) + 1 != month) continue;
                if (s.time <= now) continue;
                Req booked = s.requestId == null ? null : store.requests.get(s.requestId);
                boolean mine = booked != null && booked.userId.equals(uid);
                boolean free = store.isFreeFor(s, uid);
                JsonObject o = new JsonObject();
                o.addProperty("schedule_id", s.id);
                o.addProperty("day", String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                o.addProperty("schedule_date_time", Store.fmt(s.time));
                o.addProperty("doctor_id", d.id);
                o.add("request_status", booked == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(booked.status));
                o.addProperty("status", free ? "1" : "2");
                o.addProperty("is_my", mine);
                list.add(o);
            }
            return json(ok("schedule", list));
        });

        on("/mobile/user/get_user_appointments_with_doctor/", c -> {
            User u = user(c);
            Doctor d = doctor(need(c, "doctor_id"));
            int month = (int) number(c, "month");
            int year = (int) number(c, "year");
            Calendar cal = Calendar.getInstance();
            JsonArray list = new JsonArray();
            for (Req r : store.requests.values()) {
                if (!r.userId.equals(u.id) || !d.id.equals(r.doctorId) || r.appointment == 0) continue;
                cal.setTimeInMillis(r.appointment);
                if (cal.get(Calendar.YEAR) != year || cal.get(Calendar.MONTH) + 1 != month) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", r.id);
                o.addProperty("idservice_type", r.serviceType);
                o.addProperty("doctor_id", r.doctorId);
                o.addProperty("user_id", r.userId);
                o.addProperty("request_type", "consultation");
                o.addProperty("user_agent", c.raw.getHeader("User-Agent"));
                o.addProperty("ip_address", "127.0.0.1");
                o.addProperty("creation_time", Store.fmt(r.created));
                o.addProperty("appointment_time", Store.fmt(r.appointment));
                o.addProperty("answer_time", (String) null);
                o.addProperty("close_time", r.closed == 0 ? null : Store.fmt(r.closed));
                o.addProperty("status", r.status);
                o.addProperty("schedule_id", r.slotId);
                o.addProperty("cancellation_cause", r.cancellationCause);
                o.addProperty("problematic", "0");
                o.addProperty("request_cause", (String) null);
                o.addProperty("idprice_table", r.serviceType);
                o.addProperty("for_review", "0");
                o.addProperty("offline_message", "0");
                list.add(o);
            }
            return json(ok("user_appointments", list));
        });

        on("/mobile/favorite_doctors/add/", c -> {
            User u = user(c);
            Doctor d = doctor(need(c, "doctor_id"));
            String fav = u.favoriteIdOf(d.id);
            if (fav == null) {
                fav = store.id();
                u.favorites.put(fav, d.id);
            }
            JsonObject o = ok();
            JsonObject data = new JsonObject();
            data.addProperty("id", fav);
            o.add("data", data);
            return json(o);
        });

        on("/mobile/favorite_doctors/remove/", c -> {
            User u = user(c);
            String id = need(c, "id");
            if (u.favorites.remove(id) == null) {
                // the doctor's id is taken too
                String fav = u.favoriteIdOf(id);
                if (fav == null) throw fail("favorite_not_found");
                u.favorites.remove(fav);
            }
            return okJson();
        });

        on("/mobile/get_price/", c -> {
            String type = need(c, "service_type");
            Long price = servicePrice(type);
            if (price == null) throw fail("invalid_service_type");
            JsonObject o = ok();
            o.addProperty("price", price);
            return json(o);
        });

        on("/mobile/user/get_balance/", c -> {
            User u = user(c);
            JsonObject o = ok();
            JsonObject out = new JsonObject();
            out.addProperty("balance", String.valueOf(u.balance));
            o.add("output", out);
            return json(o);
        });

        on("/mobile/get_resolutions/", c -> {
            Doctor d = doctor(need(c, "doctor_id"));
            // pages count from 1, as the app asks for them
            int page = c.p("page") == null ? 1 : (int) number(c, "page");
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : Store.arr(d.seed, "resolutions")) {
                // the app reads the date as seconds since the epoch
                JsonObject o = e.getAsJsonObject().deepCopy();
                try {
                    long ms = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(o.get("date").getAsString()).getTime();
                    o.addProperty("date", String.valueOf(ms / 1000));
                } catch (java.text.ParseException ignored) {
                }
                all.add(o);
            }
            for (Req r : store.requests.values()) {
                if (d.id.equals(r.doctorId) && r.resolution != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("date", String.valueOf((r.closed == 0 ? r.created : r.closed) / 1000));
                    o.addProperty("status", r.resolution);
                    o.addProperty("resolution", r.resolution);
                    o.addProperty("comment", r.resolutionComment);
                    all.add(o);
                }
            }
            int per = 10;
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * per; i >= 0 && i < Math.min(all.size(), page * per); i++) list.add(all.get(i));
            return json(ok("resolutions", list));
        });

        on("/mobile/send_request_for_not_working_doctor/", c -> {
            Doctor d = doctor(need(c, "doctor_id"));
            String name = c.p("username");
            if (name == null) throw fail("wrong_name");
            String phone = c.p("phone");
            String email = c.p("email");
            if (phone == null && email == null) throw fail("empty_phone");
            if (email != null && !EMAIL.matcher(email).matches()) throw fail("invalid_email");
            JsonObject o = new JsonObject();
            o.addProperty("doctor_id", d.id);
            o.addProperty("username", name);
            o.addProperty("phone", phone);
            o.addProperty("email", email);
            o.addProperty("date", c.p("date"));
            store.pendingDoctorRequests.add(o);
            return okJson();
        });
    }

    private int size(Call c, int def) {
        String s = c.p("size");
        if (s == null) return def;
        try {
            int v = Integer.parseInt(s.replaceAll("[^0-9].*$", ""));
            return Math.max(16, Math.min(v, 1024));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A small generated picture (a colour from the seed text), so the image calls answer real PNGs. */
    static byte[] png(String seed, int size) {
        int side = Math.max(16, Math.min(size, 256));
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int h = seed == null ? 0 : seed.hashCode();
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff));
        g.fillRect(0, 0, side, side);
        g.setColor(Color.WHITE);
        g.fillOval(side / 4, side / 4, side / 2, side / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The flags sprite: a 16x11 flag per country at its offset_x/offset_y (the app cuts them out). */
    private byte[] flagSprite() {
        int w = 16;
        int h = 11;
        JsonArray countries = Store.arr(store.seed, "countries");
        for (JsonElement e : countries) {
            JsonObject c = e.getAsJsonObject();
            w = Math.max(w, Integer.parseInt(Store.str(c, "offset_x")) + 16);
            h = Math.max(h, Integer.parseInt(Store.str(c, "offset_y")) + 11);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (JsonElement e : countries) {
            JsonObject c = e.getAsJsonObject();
            int x = Integer.parseInt(Store.str(c, "offset_x"));
            int y = Integer.parseInt(Store.str(c, "offset_y"));
            int hash = String.valueOf(Store.str(c, "short_name")).hashCode();
            g.setColor(new Color((hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff));
            g.fillRect(x, y, 16, 6);
            g.setColor(new Color(hash & 0xff, (hash >> 16) & 0xff, (hash >> 8) & 0xff));
            g.fillRect(x, y + 6, 16, 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Price of a service type: on-duty ones from the seed's prices; null for an unknown type. */
    Long servicePrice(String type) {
        JsonObject prices = store.seed.has("prices") ? store.seed.getAsJsonObject("prices") : new JsonObject();
        if (prices.has(type)) return prices.get(type).getAsLong();
        if ("2".equals(type)) {
            long min = Long.MAX_VALUE;
            for (Doctor d : store.doctors.values()) min = Math.min(min, d.price);
            return min == Long.MAX_VALUE ? null : min;
        }
        return null;
    }

    private MockResponse doctorList(Call c) {
        User u = c.session == null || c.session.userId == null ? null : store.users.get(c.session.userId);
        String tab = c.p("filter[tab]");
        boolean favorites = "favorites".equals(tab);
        if (favorites && u == null) throw fail("must_be_logged_in");
        int start = c.p("start") == null ? 0 : (int) number(c, "start");
        int count = c.p("count") == null ? 20 : (int) number(c, "count");
        if (start < 0 || count < 0) throw fail("invalid_start");
        String type = c.p("filter[type]");
        String hospital = c.p("filter[hospital]");
        String search = c.p("filter[search]");
        Set<String> professions = new HashSet<>();
        Set<String> quals = new HashSet<>();
        for (Map.Entry<String, List<String>> e : c.params.entrySet()) {
            if (e.getKey().startsWith("filter[profession]")) {
                for (String v : e.getValue()) if (v != null && !v.trim().isEmpty()) professions.add(v.trim());
            }
            if (e.getKey().startsWith("filter[qualification]")) {
                for (String v : e.getValue()) if (v != null && !v.trim().isEmpty()) quals.add(v.trim());
            }
        }
        final long now = System.currentTimeMillis();
        List<Doctor> found = new ArrayList<>();
        for (Doctor d : store.doctors.values()) {
            if (favorites && u.favoriteIdOf(d.id) == null) continue;
            if (type != null && !type.equals(d.type)) continue;
            if (hospital != null && !hospital.equals(d.hospital)) continue;
            if (!quals.isEmpty() && !quals.contains(d.qualification)) continue;
            if (!professions.isEmpty()) {
                boolean any = false;
                for (String p : d.professions) if (professions.contains(p)) any = true;
                if (!any) continue;
            }
            if (search != null) {
                String s = search.toLowerCase(Locale.ROOT);
                StringBuilder hay = new StringBuilder(d.fullName());
                for (String p : d.professions) hay.append(' ').append(store.professionNames.get(p));
                if (!hay.toString().toLowerCase(Locale.ROOT).contains(s)) continue;
            }
            found.add(d);
        }
        final String uid = u == null ? null : u.id;
        Collections.sort(found, new Comparator<Doctor>() {
            @Override
            public int compare(Doctor a, Doctor b) {
                long na = nextFree(a, uid, now);
                long nb = nextFree(b, uid, now);
                if (na != nb) return Long.compare(na, nb);
                return a.lastName.compareTo(b.lastName);
            }
        });
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            list.add(shortDoctor(found.get(i), u));
        }
        return json(ok("doctors", list));
    }

    private long nextFree(Doctor d, String uid, long now) {
        for (Slot s : store.slotsOf(d.id)) if (s.time > now && store.isFreeFor(s, uid)) return s.time;
        return Long.MAX_VALUE;
    }

    private static String experience(Doctor d) {
        String start = Store.str(d.seed, "date_start_work");
        if (start == null) return "0";
        try {
            Calendar from = Calendar.getInstance();
            from.setTime(new SimpleDateFormat(Store.ISO_DATE, Locale.US).parse(start));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < from.get(Calendar.DAY_OF_YEAR)) years--;
            return String.valueOf(Math.max(0, years));
        } catch (ParseException e) {
            return "0";
        }
    }

    private JsonObject shortDoctor(Doctor d, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("first_name", d.firstName);
        o.addProperty("last_name", d.lastName);
        o.addProperty("middle_name", d.middleName);
        o.addProperty("main_profession", store.professionName(d));
        o.add("professions", store.professionsJson(d));
        o.addProperty("avg", Store.str(d.seed, "avg"));
        o.addProperty("experience", experience(d));
        String fav = u == null ? null : u.favoriteIdOf(d.id);
        o.addProperty("favorite", fav == null ? "0" : fav);
        o.addProperty("price", String.valueOf(d.price));
        o.addProperty("level", d.seed.has("level") ? d.seed.get("level").getAsInt() : 0);
        // the free slots of the nearest days (up to three days)
        JsonArray schedules = new JsonArray();
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        String uid = u == null ? null : u.id;
        for (Slot s : store.slotsOf(d.id)) {
            if (!store.isFreeFor(s, uid)) continue;
            String day = Store.fmtDate(s.time);
            JsonArray times = byDay.get(day);
            if (times == null) {
                if (byDay.size() == 3) break;
                times = new JsonArray();
                byDay.put(day, times);
            }
            JsonObject t = new JsonObject();
            t.addProperty("schedule_date_time", Store.fmt(s.time));
            times.add(t);
        }
        for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("date", e.getKey());
            day.add("time", e.getValue());
            schedules.add(day);
        }
        o.add("schedules", schedules);
        return o;
    }

    private JsonObject fullDoctor(Doctor d, User u) {
        String uid = u == null ? null : u.id;
        long now = System.currentTimeMillis();
        long periodEnd = now + store.setting("free_slot_days", 14) * 24L * 3600L * 1000L;
        int free = 0;
        int freeInPeriod = 0;
        for (Slot s : store.slotsOf(d.id)) {
            if (!store.isFreeFor(s, uid)) continue;
            free++;
            if (s.time <= periodEnd) freeInPeriod++;
        }
        int resolutions = Store.arr(d.seed, "resolutions").size();
        for (Req r : store.requests.values()) if (d.id.equals(r.doctorId) && r.resolution != null) resolutions++;
        JsonObject o = new JsonObject();
        o.addProperty("first_name", d.firstName);
        o.addProperty("last_name", d.lastName);
        o.addProperty("middle_name", d.middleName);
        o.addProperty("doctor_id", d.id);
        o.addProperty("short_info", Store.str(d.seed, "short_info"));
        String fav = u == null ? null : u.favoriteIdOf(d.id);
        o.addProperty("favorite", fav == null ? "0" : fav);
        StringBuilder places = new StringBuilder();
        JsonObject works = d.seed.has("works") ? d.seed.getAsJsonObject("works") : new JsonObject();
        for (JsonElement e : Store.arr(works, "current")) {
            if (places.length() > 0) places.append(", ");
            places.append(Store.str(e.getAsJsonObject(), "place"));
        }
        o.addProperty("work_places", places.toString());
        o.addProperty("academic_history", Store.str(d.seed, "academic_history"));
        o.addProperty("qualification_courses", Store.str(d.seed, "qualification_courses"));
        o.addProperty("price", String.valueOf(d.price));
        o.addProperty("request_time", Store.str(d.seed, "request_time"));
        o.addProperty("count_schedule", String.valueOf(free));
        o.addProperty("count_schedule_in_period", String.valueOf(freeInPeriod));
        o.addProperty("main_profession", store.professionName(d));
        o.add("professions", store.professionsJson(d));
        o.addProperty("avg", Store.str(d.seed, "avg"));
        o.addProperty("resolution_count", String.valueOf(resolutions));
        o.addProperty("level", Store.str(d.seed, "level"));
        JsonObject edu = d.seed.has("educations") ? d.seed.getAsJsonObject("educations").deepCopy() : new JsonObject();
        if (!edu.has("main")) edu.add("main", new JsonArray());
        if (!edu.has("additional")) edu.add("additional", new JsonArray());
        o.add("educations", edu);
        o.addProperty("degree", Store.str(d.seed, "degree"));
        o.addProperty("qualification", d.qualification);
        JsonObject w = works.deepCopy();
        if (!w.has("current")) w.add("current", new JsonArray());
        if (!w.has("prev")) w.add("prev", new JsonArray());
        o.add("works", w);
        o.addProperty("date_start_work", Store.str(d.seed, "date_start_work"));
        o.addProperty("is_psychologist", d.seed.has("is_psychologist") && d.seed.get("is_psychologist").getAsBoolean());
        return o;
    }

    // ====================================================================== 4) booking and requests

    private void registerBooking() {
        on("/mobile/user/reserve_slot/", c -> {
            User u = user(c);
            if (!u.activated) throw fail("user not activated");
            Doctor d = doctor(need(c, "doctor_id"));
            Slot s = slotOf(d, need(c, "schedule_id"));
            String card = c.p("medical_card_id");
            if (card != null) card(u, card);
            if (s.time <= System.currentTimeMillis()) throw fail("cannot_plan_appointment_in_past");
            if (s.requestId != null) throw fail("slot_already_taken");
            Reserve held = store.activeReserveOfSlot(s.id);
            if (held != null && !held.userId.equals(u.id)) throw fail("slot_already_reserved");
            Reserve mine = store.activeReserveOfUser(u.id);
            if (mine != null && !mine.slotId.equals(s.id)) throw fail("you_already_have_active_reserve");
            checkNoAppointmentAt(u, s.time);
            Reserve r = mine != null ? mine : new Reserve();
            if (mine == null) {
                r.id = store.id();
                r.userId = u.id;
                r.created = System.currentTimeMillis();
                store.reserves.put(r.id, r);
            }
            r.doctorId = d.id;
            r.slotId = s.id;
            r.medicalCardId = card;
            r.expires = System.currentTimeMillis() + store.setting("reserve_minutes", 15) * 60_000L;
            final String rid = r.id;
            server.later(r.expires - System.currentTimeMillis() + 50, () -> {
                Reserve x = store.reserves.get(rid);
                if (x != null && x.expires <= System.currentTimeMillis()) expireReserve(rid);
            });
            JsonObject o = ok();
            o.addProperty("reserve_id", r.id);
            return json(o);
        });

        on("/mobile/user/get_reserve/", c -> {
            User u = user(c);
            JsonArray list = new JsonArray();
            Reserve r = store.activeReserveOfUser(u.id);
            if (r != null) list.add(reserveJson(r));
            return json(ok("reserve", list));
        });

        on("/mobile/user/cancel_reserve/", c -> {
            User u = user(c);
            Reserve r = store.reserves.get(need(c, "reserve_id"));
            if (r == null || !r.userId.equals(u.id)) throw fail("reserve_not_found");
            store.reserves.remove(r.id);
            return okJson();
        });

        on("/mobile/user/create_request/", c -> {
            User u = user(c);
            Doctor d = doctor(need(c, "doctor_id"));
            Slot s = slotOf(d, need(c, "schedule_id"));
            String card = c.p("medical_card_id");
            if (card != null) card(u, card);
            if (s.time <= System.currentTimeMillis()) throw fail("cannot_plan_appointment_in_past");
            if (s.requestId != null) throw fail("slot_already_taken");
            Reserve held = store.activeReserveOfSlot(s.id);
            if (held != null && !held.userId.equals(u.id)) throw fail("slot_already_reserved");
            checkNoAppointmentAt(u, s.time);
            if (u.balance < d.price) throw fail("not_enough_credits");
            u.balance -= d.price;
            addTxn(u, -d.price, "3", "Консультация: " + d.fullName());
            Req r = newRequest(u, d, "2", d.price, card == null && held != null ? held.medicalCardId : card);
            r.slotId = s.id;
            r.appointment = s.time;
            s.requestId = r.id;
            if (held != null) store.reserves.remove(held.id);
            return json(ok("request", fullRequest(r)));
        });

        on("/mobile/user/create_on_duty_request/", c -> onDuty(c, "1"));
        on("/mobile/user/create_on_duty_request_therapist/", c -> onDuty(c, "4"));

        on("/mobile/user/get_requests/", c -> {
            User u = user(c);
            List<Req> mine = new ArrayList<>();
            for (Req r : store.requests.values()) if (r.userId.equals(u.id)) mine.add(r);
            Collections.reverse(mine);
            JsonArray list = new JsonArray();
            for (Req r : mine) list.add(shortRequest(r, u));
            return json(ok("requests", list));
        });

        on("/mobile/user/request/item/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            return json(ok("request", fullRequest(r)));
        });

        on("/mobile/user/request/logs/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            JsonArray list = new JsonArray();
            for (Log l : r.logs) list.add(logJson(l));
            return json(ok("logs", list));
        });

        on("/mobile/user/cancel_request/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!isOpen(r)) throw fail("request_closed");
            if (r.appointment != 0) {
                long minMillis = store.setting("cancel_min_hours", 2) * 3600_000L;
                if (r.appointment - System.currentTimeMillis() < minMillis) throw fail("too_late_to_cancel");
            }
            cancel(r, u, "canceled_by_user");
            return okJson();
        });

        on("/mobile/user/request/delete_history/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (isOpen(r)) throw fail("request_not_closed");
            r.logs.clear();
            return okJson();
        });

        on("/mobile/user/postpone_consultation/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!isOpen(r) || r.slotId == null) throw fail("request_closed");
            if (r.appointment - System.currentTimeMillis() < 24 * 3600_000L) throw fail("too_late_to_cancel");
            Doctor d = doctor(r.doctorId);
            Slot to = slotOf(d, need(c, "schedule_id"));
            if (to.time <= System.currentTimeMillis()) throw fail("cannot_plan_appointment_in_past");
            if (to.requestId != null) throw fail("slot_already_taken");
            Reserve held = store.activeReserveOfSlot(to.id);
            if (held != null && !held.userId.equals(u.id)) throw fail("slot_already_reserved");
            Slot from = store.slots.get(r.slotId);
            if (from != null) from.requestId = null;
            to.requestId = r.id;
            r.slotId = to.id;
            r.appointment = to.time;
            r.serviceType = "5";
            addLog(r, null, "system", "Консультация перенесена на " + Store.fmt(to.time), null);
            return okJson();
        });

        on("/mobile/user/get_meltetra_links/mob/", this::paymentLinks);
        on("/mobile/user/get_tinkoff_links/mob/", this::paymentLinks);

        onPattern("^/payment/([^/]+)/?$", c -> {
            Payment p = store.payments.get(c.p("_path1"));
            if (p == null) return BackendServer.html(404, "<html><body><h1>Платёж не найден</h1></body></html>");
            String state = p.paid ? "PAID" : "UNPAID";
            String text = p.paid ? "Платёж получен." : "Платёж не выполнен: оплата не поступила.";
            return BackendServer.html(200, "<html><head><meta charset=\"utf-8\"><title>" + state + "</title></head><body>"
                    + "<h1>" + state + "</h1><p>Заказ " + p.id + " на сумму " + p.amount + " ₸.</p><p>" + text + "</p>"
                    + "<p>(Страница стенда: платёжный шлюз не подключён.)</p>"
                    // as a gateway does, it sends the payer back to the shop's finish page (the app's return host)
                    + "<p><a id=\"return\" href=\"https://payments.example/payment-finished/?order_id=" + p.id + "\">Вернуться в приложение</a></p>"
                    + "</body></html>");
        });

        on("/mobile/user/transactions/list/", c -> {
            User u = user(c);
            int start = c.p("start") == null ? 0 : (int) number(c, "start");
            int length = c.p("length") == null ? 20 : (int) number(c, "length");
            List<Txn> all = new ArrayList<>(u.transactions);
            Collections.reverse(all);
            JsonArray list = new JsonArray();
            for (int i = start; i < Math.min(all.size(), start + length); i++) {
                Txn t = all.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id);
                o.addProperty("date", Store.fmt(t.time));
                o.addProperty("sum", String.valueOf(t.sum));
                o.addProperty("comment", t.comment);
                o.addProperty("idtransaction_type", t.type);
                list.add(o);
            }
            return json(ok("transactions", list));
        });

        on("/mobile/user/medical_card/get_medical_cards_list/", c -> {
            User u = user(c);
            JsonArray list = new JsonArray();
            for (Card card : u.cards) list.add(cardJson(card));
            return json(ok("medical_cards", list));
        });

        on("/mobile/user/medical_card/create_medical_card/", c -> {
            User u = user(c);
            String name = c.p("name");
            if (name == null || name.length() < 2) throw fail("wrong_name");
            String birthday = need(c, "birthday");
            try {
                SimpleDateFormat f = new SimpleDateFormat(Store.ISO_DATE, Locale.US);
                f.setLenient(false);
                if (f.parse(birthday).getTime() > System.currentTimeMillis()) throw fail("invalid_birthday");
            } catch (ParseException e) {
                throw fail("invalid_birthday");
            }
            Card card = new Card(store.id(), name, birthday);
            u.cards.add(card);
            return json(ok("medical_card", cardJson(card)));
        });
    }

    private static JsonObject cardJson(Card card) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(card.id));
        o.addProperty("name", card.name);
        o.addProperty("birthday", card.birthday);
        return o;
    }

    private Card card(User u, String id) {
        for (Card c : u.cards) if (c.id.equals(id)) return c;
        throw fail("medical_card_not_found");
    }

    private Slot slotOf(Doctor d, String slotId) {
        Slot s = store.slots.get(slotId);
        if (s == null || !s.doctorId.equals(d.id)) throw fail("doctor_is_not_working_at_that_time");
        return s;
    }

    private void checkNoAppointmentAt(User u, long time) {
        for (Req r : store.requests.values()) {
            if (r.userId.equals(u.id) && isOpen(r) && r.appointment == time) {
                throw fail("you_already_have_appointment_at_that_time");
            }
        }
    }

    static boolean isOpen(Req r) {
        return "initiated".equals(r.status) || "serving".equals(r.status) || "not_paid".equals(r.status);
    }

    private JsonObject reserveJson(Reserve r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("doctor_id", r.doctorId);
        o.addProperty("user_id", r.userId);
        o.addProperty("schedule_id", r.slotId);
        o.addProperty("date_created", Store.fmt(r.created));
        o.addProperty("medical_card_id", r.medicalCardId);
        return o;
    }

    void expireReserve(String reserveId) {
        Reserve r = store.reserves.remove(reserveId);
        if (r == null) return;
        JsonObject args = new JsonObject();
        args.addProperty("timestamp", Store.unix(System.currentTimeMillis()));
        args.addProperty("id", r.id);
        args.addProperty("hostname", "api.example");
        args.addProperty("caller", "cron");
        args.addProperty("reserve_id", r.id);
        JsonObject result = args.deepCopy();
        result.addProperty("notification_id", Integer.parseInt(store.id()));
        JsonObject f = event(null, result, args);
        server.sendEvent(r.userId, "/mobile/user/reserve_expired/", f, null);
    }

    private Req newRequest(User u, Doctor d, String serviceType, long price, String card) {
        Req r = new Req();
        r.id = store.id();
        r.userId = u.id;
        r.doctorId = d == null ? null : d.id;
        r.serviceType = serviceType;
        r.status = "initiated";
        r.created = System.currentTimeMillis();
        r.price = price;
        r.medicalCardId = card;
        store.requests.put(r.id, r);
        addLog(r, u.id, "request_initiated", null, null);
        return r;
    }

    private MockResponse onDuty(Call c, String serviceType) {
        User u = user(c);
        String card = c.p("medical_card_id");
        if (card != null) card(u, card);
        Long price = servicePrice(serviceType);
        if (price == null) throw fail("invalid_service_type");
        Doctor onDuty = null;
        for (Doctor d : store.doctors.values()) {
            if (d.onDuty.contains(serviceType)) {
                onDuty = d;
                break;
            }
        }
        if (onDuty == null) throw fail("no_doctor_working");
        for (Req r : store.requests.values()) {
            if (r.userId.equals(u.id) && isOpen(r) && serviceType.equals(r.serviceType)) {
                throw fail("you_already_have_appointment_at_that_time");
            }
        }
        Codeword program = coveringProgram(u);
        if (program != null) {
            // a consult of the user's program instead of money
            program.consultsUsed++;
            price = 0L;
        } else {
            if (u.balance < price) throw fail("not_enough_credits");
            u.balance -= price;
            addTxn(u, -price, "2", "Консультация дежурного врача");
        }
        Req r = newRequest(u, onDuty, serviceType, price, card);
        return json(ok("request", fullRequest(r)));
    }

    private JsonObject fullRequest(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("doctor_id", r.doctorId);
        o.addProperty("status", r.status);
        o.addProperty("appointment_time", r.appointment == 0 ? null : Store.fmt(r.appointment));
        o.addProperty("creation_time", Store.fmt(r.created));
        o.addProperty("idservice_type", r.serviceType);
        o.addProperty("request_type", "consultation");
        o.addProperty("request_unread_count", String.valueOf(store.unreadCount(r)));
        o.addProperty("resolution", r.resolution);
        o.addProperty("resolution_needed", r.resolutionNeeded);
        return o;
    }

    private JsonObject shortRequest(Req r, User u) {
        Doctor d = r.doctorId == null ? null : store.doctors.get(r.doctorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("doctor_id", r.doctorId);
        o.addProperty("creation_time", Store.fmt(r.created));
        o.addProperty("close_time", r.closed == 0 ? null : Store.fmt(r.closed));
        o.addProperty("idservice_type", r.serviceType);
        o.addProperty("status", r.status);
        o.addProperty("appointment_time", r.appointment == 0 ? null : Store.fmt(r.appointment));
        o.addProperty("user_id", u.id);
        o.addProperty("user_first_name", u.firstName);
        o.addProperty("user_last_name", u.lastName);
        o.add("doctor_professions", d == null ? new JsonArray() : store.professionsJson(d));
        o.addProperty("doctor_first_name", d == null ? null : d.firstName);
        o.addProperty("doctor_last_name", d == null ? null : d.lastName);
        o.addProperty("main_profession", d == null ? null : store.professionName(d));
        o.addProperty("academic_degree", d == null ? null : Store.str(d.seed, "degree"));
        o.addProperty("resolution", r.resolution);
        o.addProperty("solved_type", r.solvedType);
        o.addProperty("unread_message_count", String.valueOf(store.unreadCount(r)));
        o.addProperty("middle_name", d == null ? null : d.middleName);
        o.addProperty("resolution_needed", r.resolutionNeeded);
        return o;
    }

    private JsonObject logJson(Log l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("request_id", l.requestId);
        o.addProperty("author_id", l.authorId);
        o.addProperty("object_id", l.objectId);
        o.addProperty("action", l.action);
        o.addProperty("message", l.message);
        o.addProperty("creation_time", Store.fmt(l.created));
        o.addProperty("status", l.status);
        o.addProperty("first_name", l.firstName);
        o.addProperty("last_name", l.lastName);
        o.addProperty("middle_name", l.middleName);
        return o;
    }

    /** Adds a chat log row; the author is the user, the doctor (doctor id) or the system (null). */
    private Log addLog(Req r, String authorId, String action, String message, String objectId) {
        Log l = new Log();
        l.id = store.id();
        l.requestId = r.id;
        l.authorId = authorId;
        l.action = action;
        l.message = message;
        l.objectId = objectId;
        l.created = System.currentTimeMillis();
        l.status = authorId != null && authorId.equals(r.userId) ? "unread" : ("message_sent".equals(action) || "attachment_added".equals(action) ? "unread" : "read");
        User u = store.users.get(r.userId);
        Doctor d = r.doctorId == null ? null : store.doctors.get(r.doctorId);
        if (authorId != null && u != null && authorId.equals(u.id)) {
            l.firstName = u.firstName;
            l.lastName = u.lastName;
            l.middleName = u.middleName;
        } else if (authorId != null && d != null && authorId.equals(d.id)) {
            l.firstName = d.firstName;
            l.lastName = d.lastName;
            l.middleName = d.middleName;
        }
        r.logs.add(l);
        return l;
    }

    private void cancel(Req r, User u, String status) {
        r.status = status;
        r.closed = System.currentTimeMillis();
        r.cancellationCause = status;
        if (r.slotId != null) {
            Slot s = store.slots.get(r.slotId);
            if (s != null && r.id.equals(s.requestId)) s.requestId = null;
        }
        if (r.price > 0) {
            u.balance += r.price;
            addTxn(u, r.price, "4", "Возврат за отменённую консультацию");
        }
        addLog(r, "canceled_by_user".equals(status) ? u.id : r.doctorId,
                "canceled_by_user".equals(status) ? "request_canceled_by_user" : "request_canceled_by_doctor", null, null);
        JsonObject args = new JsonObject();
        args.addProperty("request_id", r.id);
        args.addProperty("user_id", u.id);
        args.addProperty("user_name", u.firstName);
        args.addProperty("user_type", "canceled_by_user".equals(status) ? "user" : "doctor");
        args.addProperty("appointment_time", r.appointment == 0 ? null : Store.fmt(r.appointment));
        args.addProperty("hostname", "api.example");
        args.addProperty("doctor_id", r.doctorId);
        args.addProperty("idservice_type", r.serviceType);
        JsonObject result = args.deepCopy();
        result.addProperty("cancellation_cause", status);
        String name = "canceled_by_user".equals(status) ? "/mobile/user/cancel_request/" : "/mobile/doctor/cancel_request/";
        server.sendEvent(u.id, name, event("canceled_by_user".equals(status) ? u.id : r.doctorId, result, args), null);
    }

    /** The common frame of an event's data (name is added by sendEvent). */
    private JsonObject event(String originator, JsonObject result, JsonElement arguments) {
        JsonObject f = new JsonObject();
        f.add("result", result);
        f.addProperty("event_originator_id", originator);
        f.addProperty("timestamp", Store.fmt(System.currentTimeMillis()));
        f.add("arguments", arguments == null ? new JsonObject() : arguments);
        return f;
    }

    private MockResponse paymentLinks(Call c) {
        User u = user(c);
        String type = need(c, "type");
        long price;
        String doctorId = c.p("doctor_id");
        String productId = c.p("product_id");
        switch (type) {
            case "chosen": {
                Doctor d = doctor(doctorId);
                price = d.price;
                break;
            }
            case "on_duty":
            case "on_duty_therapist": {
                Long p = servicePrice("on_duty".equals(type) ? "1" : "4");
                if (p == null) throw fail("invalid_service_type");
                price = p;
                break;
            }
            case "refill": {
                String amount = c.p("ammount");
                if (amount == null) throw fail("empty_ammount");
                try {
                    price = Long.parseLong(amount);
                } catch (NumberFormatException e) {
                    throw fail("invalid_ammount");
                }
                if (price <= 0) throw fail("invalid_ammount");
                break;
            }
            case "buy_program": {
                JsonObject product = product(productId);
                price = Long.parseLong(Store.str(product, "price"));
                break;
            }
            default:
                throw fail("invalid_type");
        }
        String card = c.p("medical_card_id");
        if (card != null && !"0".equals(card)) card(u, card);
        if (!"refill".equals(type) && u.balance >= price) throw fail("user_has_money");
        if (type.startsWith("on_duty") && coveringProgram(u) != null) throw fail("user_has_money");
        Payment p = new Payment();
        p.id = store.id();
        p.userId = u.id;
        p.type = type;
        p.amount = price;
        p.doctorId = doctorId;
        p.productId = productId;
        p.medicalCardId = card;
        p.created = System.currentTimeMillis();
        store.payments.put(p.id, p);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", p.id);
        data.addProperty("shop_id", Store.str(store.settings, "shop_id"));
        data.addProperty("price", (int) price);
        data.addProperty("phone", phoneOut(u.phone));
        data.addProperty("email", u.email);
        data.addProperty("signature", sha1(p.id + ":" + price + ":" + u.id));
        data.addProperty("url", server.url() + "/payment/" + p.id + "/");
        return json(ok("data", data));
    }

    boolean markPaid(String paymentId) {
        Payment p = store.payments.get(paymentId);
        if (p == null || p.paid) return false;
        User u = store.users.get(p.userId);
        if (u == null) return false;
        p.paid = true;
        u.balance += p.amount;
        addTxn(u, p.amount, "1", "Пополнение счёта, заказ " + p.id);
        JsonObject result = new JsonObject();
        result.addProperty("notification_id", Integer.parseInt(store.id()));
        result.addProperty("order_id", p.id);
        String name;
        switch (p.type) {
            case "refill":
                name = "/mobile/user/refill_received/";
                break;
            case "buy_program":
                name = "/mobile/user/program_payment_received/";
                // the money paid in buys the program at once
                u.balance -= p.amount;
                addTxn(u, -p.amount, "6", "Покупка программы: " + Store.str(product(p.productId), "name"));
                buyProduct(u, p.productId);
                break;
            default:
                name = "/mobile/user/payment_received/";
        }
        server.sendEvent(u.id, name, event(u.id, result, null), null);
        return true;
    }

    static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ====================================================================== chat and calls

    private void registerChatAndCalls() {
        on("/mobile/conversation/send_message/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            String text = c.p("message");
            if (text == null) throw fail("empty_message");
            if (!isOpen(r)) throw fail("request_closed");
            Log l = addLog(r, u.id, "message_sent", text, null);
            JsonObject o = ok();
            o.addProperty("user_name", u.firstName);
            o.addProperty("request_status", r.status);
            o.addProperty("timestamp", Store.fmt(l.created));
            o.addProperty("unix_timestamp", Store.unix(l.created));
            server.sendEvent(u.id, "/mobile/conversation/send_message/", messageEvent(r, l, u.firstName), null);
            return json(o);
        });

        on("/mobile/user/mark_as_read/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            int marked = 0;
            for (Log l : r.logs) {
                if (!u.id.equals(l.authorId) && "unread".equals(l.status)) {
                    l.status = "read";
                    marked++;
                }
            }
            JsonObject o = ok();
            o.addProperty("marked", marked);
            o.addProperty("unread_count", (int) unreadTotal(u));
            o.addProperty("last_mark_as_read_timestamp", Store.unix(System.currentTimeMillis()));
            return json(o);
        });

        on("/mobile/user/start_typing/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!isOpen(r)) throw fail("request_closed");
            return okJson();
        });

        on("/mobile/user/stop_typing/", c -> {
            User u = user(c);
            ownRequest(u, need(c, "request_id"));
            return okJson();
        });

        on("/mobile/user/support_message_from_chat/", c -> {
            User u = user(c);
            String text = need(c, "text");
            JsonObject m = new JsonObject();
            m.addProperty("user_id", u.id);
            m.addProperty("subject", c.p("subject"));
            m.addProperty("text", text);
            store.supportMessages.add(m);
            return okJson();
        });

        on("/mobile/enquiry/", c -> {
            String email = c.p("email");
            if (email == null || !EMAIL.matcher(email).matches()) throw fail("invalid_email");
            if (c.p("first_name") == null) throw fail("empty_first_name");
            String text = need(c, "text");
            JsonObject m = new JsonObject();
            m.addProperty("email", email);
            m.addProperty("first_name", c.p("first_name"));
            m.addProperty("subject", c.p("subject"));
            m.addProperty("phone", c.p("phone"));
            m.addProperty("text", text);
            store.supportMessages.add(m);
            return okJson();
        });

        on("/mobile/user/send_call_resolution/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            String res = need(c, "resolution");
            int value;
            try {
                value = Integer.parseInt(res);
            } catch (NumberFormatException e) {
                throw fail("invalid_resolution");
            }
            if (value < 1 || value > 5) throw fail("invalid_resolution");
            if (!"solved".equals(r.status)) throw fail("request_not_solved");
            r.resolution = String.valueOf(value);
            r.resolutionComment = c.p("comment");
            r.resolutionNeeded = false;
            JsonObject o = ok();
            o.addProperty("unread_count", (int) unreadTotal(u));
            o.addProperty("resolution", value);
            return json(o);
        });

        on("/mobile/conversation/get_conversation/", c -> {
            User u = user(c);
            String id = need(c, "conversation_id");
            Conv conv = null;
            if ("0".equals(id)) {
                for (Conv x : store.conversations.values()) {
                    if (x.userId.equals(u.id) && "initiated".equals(x.status)) conv = x;
                }
            } else {
                conv = store.conversations.get(id);
                if (conv == null || !conv.userId.equals(u.id)) throw fail("conversation_not_found");
            }
            return json(ok("conversation", conv == null ? JsonNull.INSTANCE : conversationJson(conv)));
        });

        on("/mobile/conversation/take/", c -> {
            User u = user(c);
            Conv conv = store.conversations.get(need(c, "conversation_id"));
            if (conv == null || !conv.userId.equals(u.id)) throw fail("conversation_not_found");
            if (!"initiated".equals(conv.status)) throw fail("conversation_already_" + conv.status);
            conv.status = "taken";
            conv.guid = c.p("guid");
            String video = c.p("stream_video");
            conv.video = "1".equals(video) || "true".equals(video);
            Req r = store.requests.get(conv.requestId);
            if (r != null) {
                if ("initiated".equals(r.status)) r.status = "serving";
                addLog(r, u.id, "conversation_taken", conv.transport, conv.id);
            }
            JsonObject o = ok();
            for (Map.Entry<String, JsonElement> e : callInfo(conv, u).entrySet()) o.add(e.getKey(), e.getValue());
            if ("voximplant".equals(conv.transport)) {
                // the doctor's side calls the user's VoxImplant account through the cloud
                Doctor d = store.doctors.get(conv.doctorId);
                server.voxCloud.call(conv.id, VoxCloud.userName(u.id), "doctor" + conv.doctorId,
                        d == null ? "" : d.firstName + " " + d.lastName, conv.video);
            }
            JsonObject args = new JsonObject();
            args.addProperty("conversation_id", conv.id);
            // to every socket of the user: the app tells its own take from one elsewhere by the guid
            args.addProperty("guid", conv.guid == null ? "" : conv.guid);
            server.sendEvent(u.id, "/mobile/conversation/take/", event(u.id, takeResult(conv, u), args), null);
            return json(o);
        });

        on("/mobile/conversation/drop/", c -> {
            User u = user(c);
            Conv conv = store.conversations.get(need(c, "conversation_id"));
            if (conv == null || !conv.userId.equals(u.id)) throw fail("conversation_not_found");
            // the refusal the app's call screens know
            if (!"initiated".equals(conv.status) && !"taken".equals(conv.status)) throw fail("can_not_drop_this_conversation");
            String logStatus = "taken".equals(conv.status) ? "conversation_finished" : "conversation_dropped";
            JsonObject o = ok();
            for (Map.Entry<String, JsonElement> e : dropCall(conv, logStatus, u.id, c.p("guid")).entrySet()) o.add(e.getKey(), e.getValue());
            return json(o);
        });

        on("/mobile/conversation/calculate_voximplant_token/", c -> {
            User u = user(c);
            String key = need(c, "key");
            // the one-time-key login hash of the user's own VoxImplant account only
            String voxUser = VoxCloud.userName(u.id);
            if (!voxUser.equals(need(c, "auth_url"))) throw fail("invalid_auth_url");
            JsonObject o = ok();
            JsonObject d = new JsonObject();
            d.addProperty("token", server.voxCloud.loginHash(voxUser, key));
            o.add("data", d);
            return json(o);
        });
    }

    private long unreadTotal(User u) {
        long n = 0;
        for (Req r : store.requests.values()) if (r.userId.equals(u.id)) n += store.unreadCount(r);
        return n;
    }

    private JsonObject messageEvent(Req r, Log l, String userName) {
        JsonObject result = new JsonObject();
        result.addProperty("id", l.id);
        result.addProperty("message", l.message);
        result.addProperty("status", l.status);
        result.addProperty("user_name", userName);
        result.addProperty("timestamp", Store.fmt(l.created));
        result.addProperty("unix_timestamp", Store.unix(l.created));
        result.addProperty("notification_id", Integer.parseInt(store.id()));
        JsonObject args = new JsonObject();
        args.addProperty("request_id", r.id);
        args.addProperty("message", l.message);
        return event(l.authorId, result, args);
    }

    String doctorMessage(String requestId, String text) {
        Req r = store.requests.get(requestId);
        if (r == null) throw new IllegalArgumentException("no request " + requestId);
        if (!isOpen(r)) throw new IllegalStateException("request " + requestId + " is " + r.status);
        Doctor d = store.doctors.get(r.doctorId);
        Log l = addLog(r, r.doctorId, "message_sent", text, null);
        if ("initiated".equals(r.status)) r.status = "serving";
        server.sendEvent(r.userId, "/mobile/conversation/send_message/", messageEvent(r, l, d == null ? null : d.firstName), null);
        return l.id;
    }

    boolean completeRequest(String requestId) {
        Req r = store.requests.get(requestId);
        if (r == null || !isOpen(r)) return false;
        r.status = "solved";
        r.closed = System.currentTimeMillis();
        // the app tells "conclusion" (closed with the doctor's conclusion) from "blank"
        r.solvedType = "conclusion";
        r.resolutionNeeded = true;
        addLog(r, r.doctorId, "request_solved", null, null);
        User u = store.users.get(r.userId);
        JsonObject result = new JsonObject();
        result.addProperty("request_id", r.id);
        result.addProperty("doctor_id", r.doctorId);
        result.addProperty("status", "solved");
        result.addProperty("solved_type", r.solvedType);
        result.addProperty("cause", (String) null);
        result.addProperty("closer", "doctor");
        result.addProperty("user_name", u == null ? null : u.firstName);
        JsonObject args = result.deepCopy();
        args.remove("solved_type");
        server.sendEvent(r.userId, "/mobile/request_complete/", event(r.doctorId, result, args), null);
        return true;
    }

    /** Plays the on-duty doctor taking the request: status serving, pushes /mobile/conversation/reserve-next-duty/. */
    boolean doctorReady(String requestId) {
        Req r = store.requests.get(requestId);
        if (r == null || !"initiated".equals(r.status)) return false;
        r.status = "serving";
        Doctor d = store.doctors.get(r.doctorId);
        User u = store.users.get(r.userId);
        JsonObject result = new JsonObject();
        result.addProperty("idservice_type", r.serviceType);
        result.addProperty("user_first_name", u == null ? null : u.firstName);
        result.addProperty("user_id", r.userId);
        result.addProperty("doctor_professions", d == null ? null : store.professionName(d));
        result.addProperty("status", r.status);
        result.addProperty("doctor_id", r.doctorId);
        result.addProperty("last_name", d == null ? null : d.lastName);
        result.addProperty("request_id", r.id);
        result.addProperty("middle_name", d == null ? null : d.middleName);
        result.addProperty("first_name", d == null ? null : d.firstName);
        result.addProperty("id", r.id);
        server.sendEvent(r.userId, "/mobile/conversation/reserve-next-duty/", event(r.doctorId, result, null), null);
        return true;
    }

    /** Plays the doctor cancelling the request: refund, /mobile/doctor/cancel_request/. */
    boolean cancelByDoctor(String requestId) {
        Req r = store.requests.get(requestId);
        if (r == null || !isOpen(r)) return false;
        User u = store.users.get(r.userId);
        if (u == null) return false;
        cancel(r, u, "canceled_by_doctor");
        return true;
    }

    /** An open request of the user with the first on-duty therapist, as if booked and paid. */
    String openRequest(String userId) {
        User u = store.users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        for (Doctor d : store.doctors.values()) {
            if (d.onDuty.contains("4")) return newRequest(u, d, "4", servicePrice("4"), null).id;
        }
        throw new IllegalStateException("no on-duty therapist in the seed");
    }

    String startCall(String userId, String requestId, boolean withVideo, String transport) {
        User u = store.users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        Req r = null;
        if (requestId != null) {
            r = store.requests.get(requestId);
            if (r == null || !r.userId.equals(userId)) throw new IllegalArgumentException("no request " + requestId + " of user " + userId);
        } else {
            for (Req x : store.requests.values()) if (x.userId.equals(userId) && isOpen(x)) r = x;
        }
        if (r == null || !isOpen(r)) throw new IllegalStateException("user " + userId + " has no open request to call about");
        for (Conv x : store.conversations.values()) {
            if (x.userId.equals(userId) && ("initiated".equals(x.status) || "taken".equals(x.status))) {
                throw new IllegalStateException("conversation " + x.id + " is still " + x.status);
            }
        }
        Conv conv = new Conv();
        conv.id = store.id();
        conv.requestId = r.id;
        conv.userId = userId;
        conv.doctorId = r.doctorId;
        conv.status = "initiated";
        conv.transport = transport;
        conv.video = withVideo;
        conv.session = "session-" + sha1("s" + conv.id).substring(0, 24);
        conv.token = "T1==" + sha1("t" + conv.id + userId);
        conv.created = System.currentTimeMillis();
        store.conversations.put(conv.id, conv);
        JsonObject result = conversationJson(conv);
        server.sendEvent(userId, "/mobile/conversation/start/", event(conv.doctorId, result, null), null);
        return conv.id;
    }

    boolean endCallByDoctor(String conversationId) {
        Conv conv = store.conversations.get(conversationId);
        if (conv == null) return false;
        if (!"initiated".equals(conv.status) && !"taken".equals(conv.status)) return false;
        String logStatus = "taken".equals(conv.status) ? "conversation_finished" : "conversation_missed";
        dropCall(conv, logStatus, conv.doctorId, null);
        return true;
    }

    /** Ends the call, logs it in the chat, pushes /mobile/conversation/drop/; returns the DropCallInfo fields. */
    private JsonObject dropCall(Conv conv, String logStatus, String by, String guid) {
        conv.status = "conversation_finished".equals(logStatus) ? "finished"
                : "conversation_missed".equals(logStatus) ? "missed" : "dropped";
        Req r = store.requests.get(conv.requestId);
        if (r != null) addLog(r, by, logStatus, conv.transport, conv.id);
        if ("voximplant".equals(conv.transport)) server.voxCloud.hangUp(conv.id);
        long now = System.currentTimeMillis();
        JsonObject result = new JsonObject();
        result.addProperty("doctor_id", conv.doctorId);
        result.addProperty("conversation_id", conv.id);
        result.addProperty("user_id", conv.userId);
        result.addProperty("status", conv.status);
        result.addProperty("log_status", logStatus);
        result.addProperty("transport_type", conv.transport);
        result.addProperty("request_id", conv.requestId);
        result.addProperty("unix_timestamp", Store.unix(now));
        result.addProperty("timestamp", Store.fmt(now));
        JsonObject args = new JsonObject();
        args.addProperty("conversation_id", conv.id);
        args.addProperty("guid", guid == null ? (conv.guid == null ? "" : conv.guid) : guid);
        server.sendEvent(conv.userId, "/mobile/conversation/drop/", event(by, result, args), null);
        JsonObject info = new JsonObject();
        info.addProperty("conversation_id", conv.id);
        info.addProperty("request_id", conv.requestId);
        info.addProperty("doctor_id", conv.doctorId);
        info.addProperty("status_2", conv.status);
        info.addProperty("unix_timestamp", Store.unix(now));
        info.addProperty("user_id", conv.userId);
        info.addProperty("log_status", logStatus);
        info.addProperty("transport_type", conv.transport);
        info.addProperty("timestamp", Store.fmt(now));
        return info;
    }

    private JsonObject conversationJson(Conv conv) {
        Doctor d = conv.doctorId == null ? null : store.doctors.get(conv.doctorId);
        User u = store.users.get(conv.userId);
        Req r = store.requests.get(conv.requestId);
        JsonObject o = new JsonObject();
        o.addProperty("id", conv.id);
        o.addProperty("type", conv.video ? "video" : "audio");
        o.addProperty("idservice_type", r == null ? null : r.serviceType);
        o.addProperty("request_id", conv.requestId);
        o.addProperty("first_name", d == null ? null : d.firstName);
        o.addProperty("last_name", d == null ? null : d.lastName);
        o.addProperty("middle_name", d == null ? null : d.middleName);
        o.addProperty("has_avatar", "1");
        o.addProperty("conversation_id", conv.id);
        o.addProperty("doctor_id", conv.doctorId);
        o.addProperty("user_id", conv.userId);
        o.addProperty("session", conv.session);
        o.addProperty("transport_type", conv.transport);
        o.addProperty("request_type", "consultation");
        o.addProperty("status", conv.status);
        o.addProperty("doctor_professions", d == null ? null : store.professionName(d));
        o.addProperty("user_name", u == null ? null : u.firstName);
        o.addProperty("timestamp", Store.fmt(conv.created));
        o.addProperty("unix_timestamp", Store.unix(conv.created));
        return o;
    }

    private JsonObject callInfo(Conv conv, User u) {
        Doctor d = conv.doctorId == null ? null : store.doctors.get(conv.doctorId);
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("conversation_id", conv.id);
        o.addProperty("request_id", conv.requestId);
        o.addProperty("first_name", d == null ? null : d.firstName);
        o.addProperty("last_name", d == null ? null : d.lastName);
        o.addProperty("unix_timestamp", Store.unix(now));
        o.addProperty("user_id", u.id);
        o.addProperty("doctor_id", conv.doctorId);
        o.addProperty("guid", conv.guid);
        o.addProperty("sip", false);
        o.addProperty("session", conv.session);
        o.addProperty("token", conv.token);
        o.addProperty("transport_type", conv.transport);
        o.addProperty("timestamp", Store.fmt(now));
        o.addProperty("api_key", "46000000");
        o.addProperty("voximplant_auth_url", "voximplant".equals(conv.transport) ? VoxCloud.userName(u.id) : null);
        o.addProperty("notification_id", Integer.parseInt(store.id()));
        o.addProperty("stream_video", conv.video ? "1" : "0");
        return o;
    }

    private JsonObject takeResult(Conv conv, User u) {
        Doctor d = conv.doctorId == null ? null : store.doctors.get(conv.doctorId);
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("doctor_id", conv.doctorId);
        o.addProperty("sip", false);
        o.addProperty("api_key", "46000000");
        o.addProperty("conversation_id", conv.id);
        o.addProperty("token", conv.token);
        o.addProperty("session", conv.session);
        o.addProperty("user_id", u.id);
        o.addProperty("first_name", d == null ? null : d.firstName);
        o.addProperty("last_name", d == null ? null : d.lastName);
        o.addProperty("status", conv.status);
        o.addProperty("transport_type", conv.transport);
        o.addProperty("request_id", conv.requestId);
        o.addProperty("unix_timestamp", Store.unix(now));
        o.addProperty("timestamp", Store.fmt(now));
        return o;
    }

    // ====================================================================== account

    private void registerAccount() {
        on("/mobile/user/update/", c -> {
            User u = user(c);
            String name = c.p("first_name");
            if (name == null) throw fail("empty_first_name");
            if (name.length() < 2 || name.length() > 50) throw fail("invalid_length_first_name");
            boolean mobileChanged = false;
            String phone = c.p("phone");
            if (phone != null) {
                String d = Store.digits(phone);
                if (d.length() < 10 || d.length() > 15) throw fail("invalid_phone");
                if (!d.equals(u.phone)) {
                    User other = store.userByPhone(d);
                    if (other != null) throw fail("phone_duplicated");
                    u.phone = d;
                    u.activated = false;
                    newSmsCode(d);
                    mobileChanged = true;
                }
            }
            String country = c.p("country_id");
            if (country != null) {
                if (!countryExists(country)) throw fail("invalid_country");
                u.countryId = country;
            }
            u.firstName = name;
            JsonObject o = ok();
            o.addProperty("first_name", u.firstName);
            o.addProperty("phone", phoneOut(u.phone));
            o.addProperty("country_id", u.countryId);
            o.addProperty("mobileChanged", mobileChanged);
            return json(o);
        });

        on("/mobile/user/userpic/update/", c -> {
            User u = user(c);
            BackendServer.Part file = null;
            for (BackendServer.Part p : c.parts.values()) if (p.filename != null) file = p;
            if (file == null || file.data.length == 0) throw fail("empty_file");
            if (file.data.length > 10 * 1024 * 1024) throw fail("invalid_file_size");
            u.avatar = file.data;
            return okJson();
        });

        on("/mobile/user/userpic/delete/", c -> {
            User u = user(c);
            if (u.avatar == null) throw fail("no_userpic");
            u.avatar = null;
            return okJson();
        });

        on("/mobile/user/add_request_attachment/", c -> {
            User u = user(c);
            String requestId = c.p("request_id");
            Req r = requestId == null ? null : ownRequest(u, requestId);
            if (r != null && !isOpen(r)) throw fail("request_closed");
            Doc doc;
            String fileId = c.p("file_id");
            if (fileId != null) {
                doc = null;
                for (Doc x : u.documents) if (x.id.equals(fileId)) doc = x;
                if (doc == null) throw fail("file_not_found");
                if (r == null) throw fail("empty_request_id");
                Doc copy = new Doc();
                copy.id = store.id();
                copy.name = doc.name;
                copy.mime = doc.mime;
                copy.data = doc.data;
                copy.time = System.currentTimeMillis();
                copy.requestId = r.id;
                copy.authorId = u.id;
                copy.description = c.p("description");
                u.documents.add(copy);
                doc = copy;
            } else {
                BackendServer.Part file = null;
                for (BackendServer.Part p : c.parts.values()) if (p.filename != null) file = p;
                if (file == null || file.data.length == 0) throw fail("empty_file");
                if (file.data.length > 20 * 1024 * 1024) throw fail("invalid_file_size");
                doc = new Doc();
                doc.id = store.id();
                doc.name = file.filename;
                doc.mime = file.contentType == null ? "application/octet-stream" : file.contentType;
                doc.data = file.data;
                doc.time = System.currentTimeMillis();
                doc.requestId = r == null ? null : r.id;
                doc.authorId = u.id;
                doc.description = c.p("description");
                u.documents.add(doc);
            }
            JsonObject o = ok();
            o.addProperty("user_name", u.firstName);
            o.addProperty("request_status", r == null ? null : r.status);
            o.addProperty("id", doc.id);
            o.addProperty("description", doc.description);
            o.addProperty("attachment", doc.id);
            o.addProperty("idrecipient", r == null ? null : r.doctorId);
            o.addProperty("unix_timestamp", String.valueOf(Store.unix(doc.time)));
            if (r != null) {
                // in the timeline an attachment is told by its file name (the app reads it as one)
                Log l = addLog(r, u.id, "attachment_added", doc.name, doc.id);
                JsonObject result = new JsonObject();
                result.addProperty("message", doc.name);
                result.addProperty("status", l.status);
                result.addProperty("description", doc.name);
                result.addProperty("attachment", doc.id);
                result.addProperty("user_name", u.firstName);
                result.addProperty("request_status", r.status);
                result.addProperty("idrecipient", r.doctorId);
                result.addProperty("unix_timestamp", Store.unix(doc.time));
                result.addProperty("id", doc.id);
                JsonObject args = new JsonObject();
                args.addProperty("request_id", r.id);
                args.addProperty("description", doc.description);
                // pushed a moment after the answer, as the service's push comes after its reply (the
                // app gives its placeholder the new id from the reply, then the event replaces it)
                final JsonObject pushed = event(u.id, result, args);
                final String userId = u.id;
                server.later(1000, () -> server.sendEvent(userId, "/mobile/user/add_request_attachment/", pushed, null));
            }
            return json(o);
        });

        on("/mobile/user/get_request_attachment/", c -> {
            User u = user(c);
            Doc doc = null;
            String id = need(c, "id");
            for (Doc x : u.documents) if (x.id.equals(id)) doc = x;
            if (doc == null) return BackendServer.html(404, "no such attachment");
            return BackendServer.bytes(doc.data, doc.mime);
        });

        on("/mobile/user/remove_request_attachment/", c -> {
            User u = user(c);
            String id = need(c, "idfile");
            Doc doc = null;
            for (Doc x : u.documents) if (x.id.equals(id)) doc = x;
            if (doc == null) throw fail("file_not_found");
            u.documents.remove(doc);
            return okJson();
        });

        on("/mobile/user/documents/list/", c -> {
            User u = user(c);
            int start = c.p("start") == null ? 0 : (int) number(c, "start");
            int limit = c.p("limit") == null ? 20 : (int) number(c, "limit");
            List<Doc> all = new ArrayList<>(u.documents);
            Collections.reverse(all);
            JsonArray list = new JsonArray();
            for (int i = start; i < Math.min(all.size(), start + limit); i++) {
                Doc d = all.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("user_filename", d.name);
                o.addProperty("filemtime", d.time / 1000L);
                o.addProperty("filesize", (long) d.data.length);
                o.addProperty("is_image", d.mime != null && d.mime.startsWith("image/"));
                list.add(o);
            }
            return json(ok("data", list));
        });
    }

    // ====================================================================== programs

    private void registerPrograms() {
        on("/mobile/our_programs/get_groups/", c -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : Store.arr(store.seed, "store_groups")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                for (JsonElement p : Store.arr(g, "products")) {
                    JsonObject po = p.getAsJsonObject();
                    int consults = po.has("consults") ? po.get("consults").getAsInt() : 0;
                    po.remove("consults");
                    if (!po.has("extended_description")) po.addProperty("extended_description", Store.str(po, "description"));
                    JsonArray extra = new JsonArray();
                    JsonObject x = new JsonObject();
                    x.addProperty("desc", "Консультации дежурного врача");
                    x.addProperty("count", consults);
                    x.addProperty("logo_url", (String) null);
                    x.addProperty("discount_type", "on_duty");
                    extra.add(x);
                    po.add("extra", extra);
                    JsonArray discounts = new JsonArray();
                    JsonObject d = new JsonObject();
                    d.addProperty("description", consults + " консультаций дежурного врача");
                    d.addProperty("hits_count", consults);
                    d.addProperty("service_type", "1");
                    discounts.add(d);
                    po.add("discounts", discounts);
                }
                groups.add(g);
            }
            return json(ok("groups", groups));
        });

        on("/mobile/our_programs/buy/", c -> {
            User u = user(c);
            JsonObject product = product(need(c, "product_id"));
            String card = c.p("medical_card_id");
            if (card != null) card(u, card);
            long price = Long.parseLong(Store.str(product, "price"));
            if (u.balance < price) throw fail("not_enough_credits");
            u.balance -= price;
            addTxn(u, -price, "6", "Покупка программы: " + Store.str(product, "name"));
            buyProduct(u, Store.str(product, "id"));
            return okJson();
        });

        on("/mobile/user/programs/list/", c -> {
            User u = user(c);
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.arr(store.seed, "store_groups")) {
                JsonObject g = e.getAsJsonObject();
                String gid = Store.str(g, "id");
                JsonArray cws = new JsonArray();
                for (Codeword cw : u.codewords) {
                    if (!gid.equals(cw.programId)) continue;
                    cws.add(codewordJson(cw));
                }
                JsonObject p = new JsonObject();
                p.addProperty("id", gid);
                p.addProperty("name", Store.str(g, "name"));
                p.addProperty("logo", (String) null);
                p.addProperty("description_short", Store.str(g, "short_description"));
                p.addProperty("is_attached", cws.size() > 0);
                p.add("codewords", cws);
                list.add(p);
            }
            return json(ok("data", list));
        });

        on("/mobile/user/policy/params-by-code/", c -> {
            user(c);
            JsonObject pc = policyCode(need(c, "code"));
            return json(ok("data", Store.arr(pc, "params").deepCopy()));
        });

        on("/mobile/user/policy/attach-by-code/", c -> {
            User u = user(c);
            String code = c.p("code");
            if (code == null) code = c.p("cw");
            if (code == null) throw fail("wrong_code");
            JsonObject pc = policyCode(code);
            for (JsonElement e : Store.arr(pc, "params")) {
                JsonObject param = e.getAsJsonObject();
                boolean required = param.has("required") && param.get("required").getAsInt() == 1;
                if (required && c.p(Store.str(param, "name")) == null) throw fail("empty_" + Store.str(param, "name"));
            }
            for (Codeword cw : u.codewords) if (code.equalsIgnoreCase(cw.code)) throw fail("policy_already_attached");
            Codeword cw = attach(u, Store.str(pc, "program_id"), Store.str(pc, "product_id"), code.toUpperCase(Locale.ROOT));
            server.sendEvent(u.id, "/mobile/program/attached/", event(u.id, codewordJson(cw), null), null);
            // the app shows the service's message of this answer in a dialog
            JsonObject o = ok();
            o.addProperty("message", "Полис " + cw.code + " подключён");
            return json(o);
        });

        on("/mobile/user/policy/attach/", c -> {
            User u = user(c);
            String ido = c.p("ido");
            Codeword cw = ido == null ? null : codeword(u, ido);
            if (cw == null) throw fail("policy_not_found");
            cw.active = true;
            return okJson();
        });

        on("/mobile/user/policy/params/", c -> {
            User u = user(c);
            Codeword cw = codeword(u, need(c, "ido"));
            if (cw == null) throw fail("policy_not_found");
            JsonObject data = new JsonObject();
            data.addProperty("ido", cw.id);
            JsonArray params = new JsonArray();
            for (JsonElement e : Store.arr(store.seed, "policy_codes")) {
                JsonObject pc = e.getAsJsonObject();
                if (cw.code.equalsIgnoreCase(Store.str(pc, "code"))) params = Store.arr(pc, "params").deepCopy();
            }
            data.add("params", params);
            return json(ok("data", data));
        });

        on("/mobile/user/policy/switch/", c -> policyState(c, true, false));
        on("/mobile/user/policy/disable/", c -> policyState(c, false, false));
        on("/mobile/user/policy/remove/", c -> policyState(c, false, true));

        on("/mobile/user/policy/attach-promo/", c -> {
            User u = user(c);
            String code = need(c, "cw");
            for (JsonElement e : Store.arr(store.seed, "promo_codes")) {
                JsonObject p = e.getAsJsonObject();
                if (!code.equalsIgnoreCase(Store.str(p, "code"))) continue;
                for (Txn t : u.transactions) {
                    if (("promo:" + code.toUpperCase(Locale.ROOT)).equals(t.comment)) throw fail("promo_already_used");
                }
                long amount = p.has("balance") ? p.get("balance").getAsLong() : 0;
                u.balance += amount;
                addTxn(u, amount, "1", "promo:" + code.toUpperCase(Locale.ROOT));
                return okJson();
            }
            throw fail("wrong_code");
        });

        on("/meltetra/mobile/update", c -> meltetraUpgrade(c, true));
        on("/meltetra/mobile/remove_update", c -> meltetraUpgrade(c, false));
    }

    private MockResponse meltetraUpgrade(Call c, boolean upgrade) {
        User u = user(c);
        String phone = c.p("msisdn");
        if (phone != null && !Store.digits(phone).equals(u.phone)) throw fail("invalid_phone");
        Codeword found = null;
        for (Codeword cw : u.codewords) if (cw.active && cw.finish > System.currentTimeMillis()) found = cw;
        if (found == null) throw fail("policy_not_found");
        if (upgrade == found.premium) throw fail(upgrade ? "already_upgraded" : "not_upgraded");
        found.premium = upgrade;
        JsonObject o = ok();
        o.addProperty("title", upgrade ? "Подписка улучшена" : "Подписка изменена");
        o.addProperty("message", upgrade
                ? "Подписка " + found.code + " переведена на тариф «Доктор плюс»."
                : "Подписка " + found.code + " возвращена на базовый тариф.");
        return json(o);
    }

    private MockResponse policyState(Call c, boolean active, boolean remove) {
        User u = user(c);
        // the app names the policy by its program (ido) and its code (cw)
        String ido = need(c, "ido");
        String code = need(c, "cw");
        Codeword cw = null;
        for (Codeword x : u.codewords) if (x.programId.equals(ido) && code.equalsIgnoreCase(x.code)) cw = x;
        if (cw == null) throw fail("policy_not_found");
        if (remove) {
            u.codewords.remove(cw);
        } else {
            if (active) for (Codeword x : u.codewords) if (x.programId.equals(cw.programId)) x.active = false;
            cw.active = active;
        }
        if (active) server.sendEvent(u.id, "/mobile/program/activated/", event(u.id, codewordJson(cw), null), null);
        // the app shows this message in a dialog
        JsonObject o = ok();
        o.addProperty("message", "Полис " + cw.code + (remove ? " удалён" : active ? " включён" : " отключён"));
        return json(o);
    }

    /** An active, running program of the user with on-duty consults left, or null. */
    private Codeword coveringProgram(User u) {
        for (Codeword cw : u.codewords) {
            if (cw.active && cw.finish > System.currentTimeMillis() && cw.consultsUsed < cw.consults) return cw;
        }
        return null;
    }

    /** The insurer attaching a policy code to the user's account (test API). */
    String attachPolicy(String userId, String code) {
        User u = store.users.get(userId);
        if (u == null) return null;
        JsonObject pc = policyCode(code);
        Codeword cw = attach(u, Store.str(pc, "program_id"), Store.str(pc, "product_id"), code.toUpperCase(Locale.ROOT));
        server.sendEvent(u.id, "/mobile/program/attached/", event(u.id, codewordJson(cw), null), null);
        return cw.id;
    }

    private Codeword codeword(User u, String id) {
        for (Codeword cw : u.codewords) if (cw.id.equals(id)) return cw;
        return null;
    }

    private JsonObject policyCode(String code) {
        for (JsonElement e : Store.arr(store.seed, "policy_codes")) {
            JsonObject pc = e.getAsJsonObject();
            if (code.equalsIgnoreCase(Store.str(pc, "code"))) return pc;
        }
        throw fail("wrong_code");
    }

    private JsonObject product(String productId) {
        if (productId == null) throw fail("empty_product_id");
        for (JsonElement g : Store.arr(store.seed, "store_groups")) {
            for (JsonElement p : Store.arr(g.getAsJsonObject(), "products")) {
                JsonObject po = p.getAsJsonObject();
                if (productId.equals(Store.str(po, "id"))) {
                    JsonObject copy = po.deepCopy();
                    copy.addProperty("_group", Store.str(g.getAsJsonObject(), "id"));
                    return copy;
                }
            }
        }
        throw fail("product_not_found");
    }

    private void buyProduct(User u, String productId) {
        JsonObject product = product(productId);
        Codeword cw = attach(u, Store.str(product, "_group"), productId, "P" + store.id());
        server.sendEvent(u.id, "/mobile/program/attached/", event(u.id, codewordJson(cw), null), null);
    }

    private Codeword attach(User u, String programId, String productId, String code) {
        JsonObject product = productId == null ? null : product(productId);
        Codeword cw = new Codeword();
        cw.id = store.id();
        cw.code = code;
        cw.programId = programId;
        cw.productId = productId;
        cw.start = System.currentTimeMillis();
        long days = product == null || !product.has("duration") ? 30 : product.get("duration").getAsLong();
        cw.finish = cw.start + days * 24L * 3600_000L;
        cw.consults = product != null && product.has("consults") ? product.get("consults").getAsInt() : 0;
        for (Codeword x : u.codewords) if (x.programId.equals(programId)) x.active = false;
        u.codewords.add(cw);
        return cw;
    }

    private JsonObject codewordJson(Codeword cw) {
        JsonObject product = null;
        try {
            product = cw.productId == null ? null : product(cw.productId);
        } catch (ApiError ignored) {
            // a product gone from the seed
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", cw.id);
        o.addProperty("code", cw.code);
        // epoch seconds, as the program list reads them
        o.addProperty("date_start", String.valueOf(Store.unix(cw.start)));
        o.addProperty("date_finish", String.valueOf(Store.unix(cw.finish)));
        o.addProperty("idproduct", cw.productId);
        o.addProperty("description", product == null ? null : Store.str(product, "description"));
        o.addProperty("product_description", product == null ? null : Store.str(product, "name"));
        o.addProperty("product_description_bought", product == null ? null : Store.str(product, "description"));
        o.addProperty("product_code", cw.code);
        JsonArray discounts = new JsonArray();
        JsonObject d = new JsonObject();
        d.addProperty("description", "Консультации дежурного врача");
        d.addProperty("filter_type", "service_type");
        JsonArray fd = new JsonArray();
        fd.add("1");
        fd.add("4");
        d.add("filter_data", fd);
        d.addProperty("hits_count", cw.consults);
        d.addProperty("hits_count_used", cw.consultsUsed);
        d.addProperty("service_type", "1");
        discounts.add(d);
        o.add("discounts", discounts);
        o.addProperty("is_active", cw.active);
        o.addProperty("is_actual", cw.finish > System.currentTimeMillis());
        o.addProperty("product_concierge", 0);
        o.addProperty("is_premium", cw.premium);
        o.addProperty("payment_status", 1);
        return o;
    }

    // ====================================================================== info

    private void registerInfo() {
        on("/mobile/dictionary/get_text_for_ios/", c -> {
            String type = need(c, "type");
            JsonObject texts = store.seed.has("texts") ? store.seed.getAsJsonObject("texts") : new JsonObject();
            if (!texts.has(type)) throw fail("invalid_type");
            return BackendServer.html(200, Store.str(texts, type));
        });

        on("/mobile/blurb/", c -> {
            return json(ok("offers", Store.arr(store.seed, "blurbs").deepCopy()));
        });

        onPattern("^/mobile/blurb/file/([^/]+)/?$", c -> {
            String id = c.p("_path1");
            for (JsonElement e : Store.arr(store.seed, "blurbs")) {
                if (id.equals(Store.str(e.getAsJsonObject(), "image_id"))) {
                    return BackendServer.bytes(png("blurb" + id, 256), "image/png");
                }
            }
            return BackendServer.html(404, "no such image");
        });

        on("/images/flags/flags.png", c -> BackendServer.bytes(flagSprite(), "image/png"));

        onPattern("^/images/default/extensions/([^/]+)$", c -> BackendServer.bytes(png("ext" + c.p("_path1"), 64), "image/png"));
    }
    // ====================================================================== questionnaire (anket)

    private JsonArray questions() {
        JsonObject a = store.seed.has("anket") ? store.seed.getAsJsonObject("anket") : new JsonObject();
        return Store.arr(a, "questions");
    }

    private JsonObject surveyStatus(Req r) {
        JsonObject d = new JsonObject();
        JsonArray qs = questions();
        d.addProperty("status", r.surveyStatus);
        d.addProperty("count", qs.size());
        d.addProperty("id", Integer.parseInt(r.id));
        if ("open".equals(r.surveyStatus) && r.surveyIndex < qs.size()) {
            JsonObject q = qs.get(r.surveyIndex).getAsJsonObject().deepCopy();
            q.remove("options");
            q.addProperty("number", r.surveyIndex + 1);
            if (q.get("id").getAsInt() == 1 && q.has("params")) {
                // the patient's name from the request's medical card
                User u = store.users.get(r.userId);
                String name = u == null ? null : u.firstName;
                if (u != null && r.medicalCardId != null) {
                    for (Card card : u.cards) if (card.id.equals(r.medicalCardId)) name = card.name;
                }
                q.getAsJsonObject("params").addProperty("default_text", name == null ? "" : name);
            }
            d.add("question", q);
            JsonObject answer = r.surveyAnswers.get(q.get("id").getAsInt());
            d.add("answer", answer == null ? JsonNull.INSTANCE : answer);
        } else {
            // no "question" key: the app reads it as a JsonObject, which a JSON null cannot fill
            d.add("answer", JsonNull.INSTANCE);
        }
        d.addProperty("show_create_window", "init".equals(r.surveyStatus) ? "1" : "0");
        return d;
    }

    private void surveyChanged(Req r, String currentQuestion) {
        JsonObject result = new JsonObject();
        result.addProperty("request_id", r.id);
        result.addProperty("current_question", currentQuestion);
        server.sendEvent(r.userId, "/mobile/user/anket/status/", event(r.userId, result, null), null);
    }

    private Req openSurvey(Call c) {
        User u = user(c);
        Req r = ownRequest(u, need(c, "request_id"));
        if (!isOpen(r)) throw fail("request_closed");
        if (!"open".equals(r.surveyStatus)) throw fail("anket_not_open");
        return r;
    }

    private void registerSurvey() {
        on("/mobile/user/anket/status/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!isOpen(r) && ("init".equals(r.surveyStatus) || "open".equals(r.surveyStatus))) r.surveyStatus = "old";
            return json(ok("data", surveyStatus(r)));
        });

        on("/mobile/user/anket/create/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!isOpen(r)) throw fail("request_closed");
            if (!"init".equals(r.surveyStatus)) throw fail("anket_already_created");
            r.surveyStatus = questions().size() == 0 ? "complete" : "open";
            r.surveyIndex = 0;
            surveyChanged(r, "0");
            return okJson();
        });

        on("/mobile/user/anket/answer/", c -> {
            Req r = openSurvey(c);
            JsonArray qs = questions();
            JsonObject q = qs.get(r.surveyIndex).getAsJsonObject();
            int qid = q.get("id").getAsInt();
            String given = need(c, "answer[question_id]");
            if (!given.equals(String.valueOf(qid))) throw fail("wrong_question");
            r.surveyAnswers.put(qid, surveyAnswer(c, q, r));
            r.surveyIndex++;
            if (r.surveyIndex >= qs.size()) {
                r.surveyStatus = "complete";
                addLog(r, null, "system", "Анкета заполнена", null);
            }
            surveyChanged(r, "0");
            return okJson();
        });

        on("/mobile/user/anket/remove-question/", c -> {
            Req r = openSurvey(c);
            JsonArray qs = questions();
            String qid = need(c, "question_id");
            if (!qid.equals(qs.get(r.surveyIndex).getAsJsonObject().get("id").getAsString())) throw fail("wrong_question");
            if (r.surveyIndex == 0) throw fail("first_question");
            r.surveyIndex--;
            surveyChanged(r, "0");
            return okJson();
        });

        on("/mobile/user/anket/end/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!"open".equals(r.surveyStatus) && !"init".equals(r.surveyStatus)) throw fail("anket_not_open");
            r.surveyStatus = r.surveyIndex >= questions().size() ? "complete" : "reject";
            surveyChanged(r, "0");
            return okJson();
        });

        on("/mobile/user/anket/search/", c -> {
            user(c);
            String text = need(c, "text").toLowerCase(Locale.ROOT);
            JsonObject a = store.seed.has("anket") ? store.seed.getAsJsonObject("anket") : new JsonObject();
            JsonArray found = new JsonArray();
            for (JsonElement e : Store.arr(a, "symptoms")) {
                String label = Store.str(e.getAsJsonObject(), "label");
                if (label != null && label.toLowerCase(Locale.ROOT).contains(text)) found.add(e.getAsJsonObject().deepCopy());
            }
            return json(ok("data", found));
        });

        on("/mobile/user/anket/add_attachment/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            if (!isOpen(r)) throw fail("request_closed");
            Doc doc;
            String fileId = c.p("file_id");
            if (fileId != null) {
                Doc from = null;
                for (Doc x : u.documents) if (x.id.equals(fileId)) from = x;
                if (from == null) throw fail("file_not_found");
                doc = new Doc();
                doc.name = from.name;
                doc.mime = from.mime;
                doc.data = from.data;
            } else {
                BackendServer.Part file = null;
                for (BackendServer.Part p : c.parts.values()) if (p.filename != null) file = p;
                if (file == null || file.data.length == 0) throw fail("empty_file");
                if (file.data.length > 20 * 1024 * 1024) throw fail("invalid_file_size");
                doc = new Doc();
                doc.name = file.filename;
                doc.mime = file.contentType == null ? "application/octet-stream" : file.contentType;
                doc.data = file.data;
            }
            doc.id = store.id();
            doc.time = System.currentTimeMillis();
            doc.requestId = r.id;
            doc.authorId = u.id;
            doc.description = c.p("description");
            u.documents.add(doc);
            r.surveyFiles.add(doc);
            surveyChanged(r, "1");
            JsonObject o = ok();
            o.addProperty("attachment", doc.id);
            o.addProperty("is_image", doc.mime != null && doc.mime.startsWith("image/"));
            o.addProperty("user_filename", doc.name);
            // the Attachment shape (the from-documents call reads it)
            o.addProperty("id", doc.id);
            o.addProperty("description", doc.description);
            o.addProperty("user_name", u.firstName);
            o.addProperty("request_status", r.status);
            o.addProperty("idrecipient", r.doctorId);
            o.addProperty("unix_timestamp", String.valueOf(Store.unix(doc.time)));
            return json(o);
        });

        on("/mobile/user/anket/get_attachments/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            JsonArray list = new JsonArray();
            for (Doc d : r.surveyFiles) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                list.add(o);
            }
            return json(ok("data", list));
        });

        on("/mobile/user/anket/remove_attachment/", c -> {
            User u = user(c);
            Req r = ownRequest(u, need(c, "request_id"));
            String id = need(c, "attachment_id");
            Doc found = null;
            for (Doc d : r.surveyFiles) if (d.id.equals(id)) found = d;
            if (found == null) throw fail("file_not_found");
            r.surveyFiles.remove(found);
            surveyChanged(r, "1");
            return okJson();
        });
    }

    /** The answer as the status call gives it back (NameAnswer, SelectionAnswer, SymptomListAnswer shapes). */
    private JsonObject surveyAnswer(Call c, JsonObject q, Req r) {
        int qid = q.get("id").getAsInt();
        int type = q.get("type").getAsInt();
        JsonObject a = new JsonObject();
        if (type == 2) {
            String id = need(c, "answer[data][id]");
            boolean known = false;
            for (JsonElement e : Store.arr(q, "options")) if (id.equals(e.getAsString())) known = true;
            if (!known) throw fail("wrong_answer");
            JsonObject ans = new JsonObject();
            ans.addProperty("id", id);
            JsonObject readable = new JsonObject();
            readable.addProperty("id", id);
            readable.addProperty("value", id);
            a.add("answer", ans);
            a.add("readable", readable);
        } else if (type == 5) {
            a.addProperty("answer", "OK");
            a.addProperty("readable", r.surveyFiles.size() + " file(s)");
        } else if (qid == 5) {
            JsonObject names = new JsonObject();
            for (Map.Entry<String, List<String>> e : c.params.entrySet()) {
                if (e.getKey().startsWith("answer[data][names][") && !e.getValue().isEmpty()) {
                    String sid = e.getKey().substring("answer[data][names][".length(), e.getKey().length() - 1);
                    names.addProperty(sid, e.getValue().get(0));
                }
            }
            String text = c.p("answer[data][text]");
            if (text == null && names.size() == 0) throw fail("empty_answer");
            JsonObject ans = new JsonObject();
            ans.add("names", names);
            ans.addProperty("text", text);
            JsonObject readable = new JsonObject();
            readable.add("present", names.deepCopy());
            a.add("answer", ans);
            a.add("readable", readable);
        } else {
            String text = c.p("answer[data][text]");
            if (text == null) throw fail(qid == 1 ? "wrong_name" : "empty_answer");
            a.addProperty("answer", text);
            a.addProperty("readable", text);
        }
        return a;
    }

    // ====================================================================== the doctor's products: conclusions, follow-up offers

    /**
     * Plays the doctor writing a conclusion (with medicines) for the request: logs
     * new_conclusion_added and pushes /mobile/doctor/add_new_conclusion/. Returns the conclusion id.
     */
    String addConclusion(String requestId, String text, List<String> medicines) {
        Req r = store.requests.get(requestId);
        if (r == null) throw new IllegalArgumentException("no request " + requestId);
        Conclusion cl = new Conclusion();
        cl.id = store.id();
        cl.requestId = r.id;
        cl.text = text;
        cl.anamnesis = text;
        cl.diagnosis = text;
        cl.recommendation = text;
        cl.created = System.currentTimeMillis();
        if (medicines != null) cl.medicines.addAll(medicines);
        store.conclusions.put(cl.id, cl);
        addLog(r, r.doctorId, "new_conclusion_added", null, cl.id);
        JsonObject result = new JsonObject();
        result.addProperty("conclusion_id", cl.id);
        result.addProperty("unix_timestamp", Store.unix(cl.created));
        result.addProperty("notification_id", Integer.parseInt(store.id()));
        JsonObject args = new JsonObject();
        args.addProperty("request_id", r.id);
        server.sendEvent(r.userId, "/mobile/doctor/add_new_conclusion/", event(r.doctorId, result, args), null);
        return cl.id;
    }

    /** Plays the doctor offering a follow-up consultation; pushes /mobile/offer_user_request_create/. Returns the offer id. */
    String offerFollowUp(String requestId) {
        Req r = store.requests.get(requestId);
        if (r == null) throw new IllegalArgumentException("no request " + requestId);
        Offer of = new Offer();
        of.id = store.id();
        of.requestId = r.id;
        of.doctorId = r.doctorId;
        of.status = "created";
        store.offers.put(of.id, of);
        addLog(r, r.doctorId, "offer_user_request", null, of.id);
        Doctor d = store.doctors.get(r.doctorId);
        JsonObject result = new JsonObject();
        result.addProperty("offer_request_id", of.id);
        JsonObject args = new JsonObject();
        args.addProperty("request_id", r.id);
        JsonObject doc = new JsonObject();
        doc.addProperty("id", r.doctorId);
        doc.addProperty("name", d == null ? null : d.fullName());
        args.add("doctor", doc);
        server.sendEvent(r.userId, "/mobile/offer_user_request_create/", event(r.doctorId, result, args), null);
        return of.id;
    }

    private Conclusion ownConclusion(User u, String id) {
        Conclusion cl = id == null ? null : store.conclusions.get(id);
        if (cl == null) throw fail("conclusion_not_found");
        ownRequest(u, cl.requestId);
        return cl;
    }

    private Offer ownOffer(User u, String id) {
        Offer of = id == null ? null : store.offers.get(id);
        if (of == null) throw fail("offer_not_found");
        ownRequest(u, of.requestId);
        return of;
    }

    private JsonObject offerJson(Offer of) {
        Doctor d = store.doctors.get(of.doctorId);
        JsonObject doc = new JsonObject();
        doc.addProperty("first_name", d == null ? null : d.firstName);
        doc.addProperty("id", of.doctorId);
        doc.addProperty("last_name", d == null ? null : d.lastName);
        JsonArray profs = new JsonArray();
        if (d != null) for (String p : d.professions) profs.add(store.professionNames.get(p));
        doc.add("professions", profs);
        doc.addProperty("middle_name", d == null ? null : d.middleName);
        doc.addProperty("main_profession", d == null ? null : store.professionName(d));
        JsonObject o = new JsonObject();
        o.add("doctor", doc);
        o.addProperty("id", of.id);
        o.addProperty("status", of.status);
        return o;
    }

    private void offerChanged(Offer of, Req r) {
        JsonObject result = new JsonObject();
        result.addProperty("offer_request_id", of.id);
        JsonObject args = new JsonObject();
        args.addProperty("request_id", r.id);
        server.sendEvent(r.userId, "/mobile/offer_user_request_update/", event(r.userId, result, args), null);
    }

    private void registerDoctorProducts() {
        on("/mobile/user/medical_card/get_conclusion/", c -> {
            User u = user(c);
            Conclusion cl = ownConclusion(u, need(c, "id"));
            Req r = store.requests.get(cl.requestId);
            JsonObject conclusion = new JsonObject();
            JsonObject age = new JsonObject();
            age.addProperty("days", 0);
            age.addProperty("months", 0);
            age.addProperty("years", 0);
            Card card = null;
            if (r.medicalCardId != null) for (Card x : u.cards) if (x.id.equals(r.medicalCardId)) card = x;
            if (card != null && card.birthday != null) {
                try {
                    Calendar b = Calendar.getInstance();
                    b.setTime(new SimpleDateFormat(Store.ISO_DATE, Locale.US).parse(card.birthday));
                    Calendar at = Calendar.getInstance();
                    at.setTimeInMillis(cl.created);
                    int months = (at.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + at.get(Calendar.MONTH) - b.get(Calendar.MONTH);
                    if (at.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) months--;
                    age.addProperty("years", Math.max(0, months / 12));
                    age.addProperty("months", Math.max(0, months % 12));
                } catch (ParseException ignored) {
                    // the age stays 0
                }
            }
            conclusion.add("age_at_time_create_conclusion", age);
            conclusion.addProperty("anamnesis", cl.anamnesis);
            conclusion.addProperty("presumptive_diagnosis", cl.diagnosis);
            conclusion.add("analyses", new JsonArray());
            // a conclusion with a prescription is the structured form; a plain one is its full text
            conclusion.addProperty("full_text", cl.medicines.isEmpty() ? cl.text : null);
            conclusion.addProperty("recommendation", cl.recommendation);
            conclusion.addProperty("has_ecp", true);
            conclusion.addProperty("has_conclusion_file", true);
            JsonObject o = ok();
            o.add("conclusion", conclusion);
            JsonObject mc = new JsonObject();
            mc.addProperty("id", card == null ? null : Integer.valueOf(card.id));
            mc.addProperty("name", card == null ? u.firstName : card.name);
            mc.addProperty("birthday", card == null ? null : card.birthday);
            o.add("medical_card", mc);
            JsonObject req = new JsonObject();
            req.addProperty("answer_time", Store.fmt(cl.created));
            o.add("request", req);
            return json(o);
        });

        on("/mobile/user/medical_card/download_file/", c -> {
            User u = user(c);
            Conclusion cl = ownConclusion(u, need(c, "id"));
            String ext = c.p("extension");
            if ("p7s".equals(ext)) {
                return BackendServer.bytes(("signature of conclusion " + cl.id + ": " + sha1(cl.text)).getBytes(StandardCharsets.UTF_8), "application/pkcs7-signature");
            }
            return BackendServer.bytes(pdf("Conclusion " + cl.id), "application/pdf");
        });

        onPattern("^/mobile/prescription/([^/]+)/?$", c -> {
            User u = user(c);
            Conclusion cl = ownConclusion(u, c.p("_path1"));
            JsonArray list = new JsonArray();
            int i = 0;
            for (String m : cl.medicines) {
                i++;
                JsonObject product = new JsonObject();
                JsonObject range = new JsonObject();
                range.addProperty("max", String.valueOf(1000 + 100 * i));
                range.addProperty("min", String.valueOf(500 + 100 * i));
                product.add("priceRange", range);
                JsonArray ingredients = new JsonArray();
                ingredients.add(m);
                product.add("activeIngredients", ingredients);
                product.addProperty("id", i);
                product.addProperty("origin", "products"); // from the shop's catalogue: can be bought
                product.addProperty("releaseCondition", "без рецепта");
                product.addProperty("releaseFrom", "таблетки");
                product.addProperty("name", m);
                product.addProperty("releasePack", "20 шт.");
                product.addProperty("subtitle", m);
                JsonObject med = new JsonObject();
                med.addProperty("comment", "");
                med.add("product", product);
                med.addProperty("dosage", "1 таблетка");
                med.addProperty("quantityInDay", "2");
                med.addProperty("duration", "5 дней");
                med.addProperty("quantity", "1");
                med.addProperty("instruction", "после еды");
                med.addProperty("conclusionId", Integer.valueOf(cl.id));
                med.addProperty("id", i);
                list.add(med);
            }
            return json(ok("data", list));
        });

        onPattern("^/mobile/prescription/([^/]+)/file/?$", c -> {
            User u = user(c);
            Conclusion cl = ownConclusion(u, c.p("_path1"));
            return BackendServer.bytes(pdf("Prescription " + cl.id), "application/pdf");
        });

        on("/mobile/apothecary/shop/", c -> {
            user(c);
            String body = c.p("_json");
            if (body == null || "[]".equals(body)) throw fail("empty_medicines");
            JsonArray items;
            try {
                items = com.google.gson.JsonParser.parseString(body).getAsJsonArray();
            } catch (RuntimeException e) {
                throw fail("invalid_medicines");
            }
            String orderId = store.id();
            pharmacyOrders.put(orderId, items);
            // the pharmacy's site with the order (an address the app opens in a browser)
            JsonObject o = ok();
            o.addProperty("data", server.url() + "/pharmacy/" + orderId + "/");
            return json(o);
        });

        onPattern("^/pharmacy/([^/]+)/?$", c -> {
            JsonArray items = pharmacyOrders.get(c.p("_path1"));
            if (items == null) return BackendServer.html(404, "<html><body>Заказ не найден</body></html>");
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>Аптека (стенд)</h1><ul>");
            for (JsonElement e : items) sb.append("<li>").append(e.toString()).append("</li>");
            return BackendServer.html(200, sb.append("</ul></body></html>").toString());
        });

        on("/mobile/user/request/get_offer_request/", c -> {
            User u = user(c);
            Offer of = ownOffer(u, need(c, "id"));
            return json(ok("offer_request", offerJson(of)));
        });

        on("/mobile/user/request/accept_offer_request/", c -> {
            User u = user(c);
            Offer of = ownOffer(u, need(c, "id"));
            if (!"created".equals(of.status)) throw fail("offer_already_" + of.status);
            Doctor d = doctor(of.doctorId);
            if (u.balance < d.price) throw fail("not_enough_credits");
            u.balance -= d.price;
            addTxn(u, -d.price, "3", "Повторная консультация: " + d.fullName());
            Req old = store.requests.get(of.requestId);
            Req r = newRequest(u, d, "2", d.price, old == null ? null : old.medicalCardId);
            of.status = "accepted";
            of.newRequestId = r.id;
            offerChanged(of, old);
            JsonObject o = ok();
            JsonObject req = new JsonObject();
            req.addProperty("appointment_time", (String) null);
            req.addProperty("creation_time", Store.fmt(r.created));
            req.addProperty("doctor_id", r.doctorId);
            req.addProperty("id", Integer.valueOf(r.id));
            req.addProperty("idservice_type", Integer.valueOf(r.serviceType));
            req.addProperty("status", r.status);
            o.add("request", req);
            return json(o);
        });

        on("/mobile/user/request/decline_offer_request/", c -> {
            User u = user(c);
            Offer of = ownOffer(u, need(c, "id"));
            if (!"created".equals(of.status)) throw fail("offer_already_" + of.status);
            of.status = "declined";
            offerChanged(of, store.requests.get(of.requestId));
            return okJson();
        });

        on("/mobile/user/survey_after_consultation/answer/", c -> {
            user(c);
            return json(ok("data", Store.arr(store.seed, "mine_tra_answers").deepCopy()));
        });

        onPattern("^/mobile/user/survey_after_consultation/([^/]+)/answer/?$", c -> {
            User u = user(c);
            Req r = ownRequest(u, c.p("_path1"));
            String type = need(c, "answer_type");
            boolean known = false;
            for (JsonElement e : Store.arr(store.seed, "mine_tra_answers")) {
                if (type.equals(Store.str(e.getAsJsonObject(), "answer_type"))) known = true;
            }
            if (!known) throw fail("wrong_answer");
            if (r.mineTraAnswer != null) throw fail("already_answered");
            r.mineTraAnswer = type;
            JsonObject o = ok();
            o.addProperty("response", "1".equals(c.p("recall")) ? "recall" : "thanks");
            return json(o);
        });
    }

    /** A one-page PDF with the line of text (the downloads answer real files). */
    static byte[] pdf(String line) {
        String text = line.replace("(", "[").replace(")", "]");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.US, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
    // ====================================================================== laboratory check-ups

    private JsonObject lab() {
        return store.seed.has("laboratory") ? store.seed.getAsJsonObject("laboratory") : new JsonObject();
    }

    private JsonObject labById(String id) {
        for (JsonElement e : Store.arr(lab(), "laboratories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject checkupJson(String checkupId) {
        for (JsonElement e : Store.arr(lab(), "checkups")) {
            JsonObject c = e.getAsJsonObject();
            if (!checkupId.equals(Store.str(c, "id"))) continue;
            JsonObject o = c.deepCopy();
            String partner = Store.str(c, "partner");
            JsonObject p = null;
            for (JsonElement pe : Store.arr(lab(), "partners")) {
                if (partner != null && partner.equals(Store.str(pe.getAsJsonObject(), "name"))) p = pe.getAsJsonObject().deepCopy();
            }
            o.add("partner", p == null ? JsonNull.INSTANCE : p);
            o.add("discount", JsonNull.INSTANCE);
            return o;
        }
        return null;
    }

    /** Plays the doctor offering a laboratory check-up in the request's chat; pushes /mobile/offer_user_buy_checkup_create/. */
    String offerCheckup(String requestId) {
        Req r = store.requests.get(requestId);
        if (r == null) throw new IllegalArgumentException("no request " + requestId);
        CheckupOffer of = new CheckupOffer();
        of.id = store.id();
        of.requestId = r.id;
        of.userId = r.userId;
        of.status = "created";
        // the check-up the doctor offers (the first of the seed); the user may take another partner's
        JsonArray checkups = Store.arr(lab(), "checkups");
        if (checkups.size() > 0) of.checkupId = Store.str(checkups.get(0).getAsJsonObject(), "id");
        store.checkupOffers.put(of.id, of);
        addLog(r, r.doctorId, "offer_user_buy_checkup", null, of.id);
        JsonObject result = new JsonObject();
        result.addProperty("notification_id", Integer.parseInt(store.id()));
        result.addProperty("offer_buy_checkup_id", of.id);
        JsonObject args = new JsonObject();
        args.addProperty("request_id", r.id);
        server.sendEvent(r.userId, "/mobile/offer_user_buy_checkup_create/", event(r.doctorId, result, args), null);
        return of.id;
    }

    private CheckupOffer ownCheckupOffer(User u, String id) {
        CheckupOffer of = id == null ? null : store.checkupOffers.get(id);
        if (of == null || !of.userId.equals(u.id)) throw fail("offer_not_found");
        return of;
    }

    private JsonObject labJson(JsonObject l) {
        JsonObject o = l.deepCopy();
        if (!o.has("metro")) o.add("metro", JsonNull.INSTANCE);
        return o;
    }

    private void registerLaboratory() {
        on("/mobile/user/laboratory/cities/", c -> {
            user(c);
            Set<String> partners = new HashSet<>();
            for (String p : c.all("partner[]")) if (p != null && !p.isEmpty()) partners.add(p);
            Set<String> cityIds = new HashSet<>();
            for (JsonElement e : Store.arr(lab(), "laboratories")) {
                JsonObject l = e.getAsJsonObject();
                if (partners.isEmpty() || partners.contains(Store.str(l, "partner"))) cityIds.add(Store.str(l, "city"));
            }
            JsonArray cities = new JsonArray();
            for (JsonElement e : Store.arr(lab(), "cities")) {
                if (cityIds.contains(Store.str(e.getAsJsonObject(), "id"))) cities.add(e.getAsJsonObject().deepCopy());
            }
            return json(ok("cities", cities));
        });

        on("/mobile/user/laboratory/laboratory/", c -> {
            user(c);
            String id = c.p("id");
            String city = c.p("city");
            String search = c.p("search");
            Set<String> partners = new HashSet<>();
            for (String p : c.all("partner[]")) if (p != null && !p.isEmpty()) partners.add(p);
            int start = c.p("start") == null ? 0 : (int) number(c, "start");
            int length = c.p("length") == null ? 50 : (int) number(c, "length");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : Store.arr(lab(), "laboratories")) {
                JsonObject l = e.getAsJsonObject();
                if (id != null && !id.equals(Store.str(l, "id"))) continue;
                if (city != null && !city.equals(Store.str(l, "city"))) continue;
                if (!partners.isEmpty() && !partners.contains(Store.str(l, "partner"))) continue;
                if (search != null && !Store.str(l, "address").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
                found.add(l);
            }
            if (id != null && found.isEmpty()) throw fail("laboratory_not_found");
            JsonArray list = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + length); i++) list.add(labJson(found.get(i)));
            return json(ok("laboratories", list));
        });

        on("/mobile/user/laboratory/get_offer_buy_checkup/", c -> {
            User u = user(c);
            CheckupOffer of = ownCheckupOffer(u, need(c, "id"));
            JsonObject offer = new JsonObject();
            offer.addProperty("id", of.id);
            offer.addProperty("status", of.status);
            offer.add("checkup", of.checkupId == null ? JsonNull.INSTANCE : checkupJson(of.checkupId));
            JsonArray all = new JsonArray();
            for (JsonElement e : Store.arr(lab(), "checkups")) all.add(checkupJson(Store.str(e.getAsJsonObject(), "id")));
            offer.add("checkups", all);
            return json(ok("offer_buy_checkup", offer));
        });

        on("/mobile/user/laboratory/accept_offer_buy_checkup/", c -> {
            User u = user(c);
            CheckupOffer of = ownCheckupOffer(u, need(c, "id"));
            if (!"created".equals(of.status)) throw fail("offer_already_" + of.status);
            String checkupId = need(c, "checkup_id");
            JsonObject checkup = checkupJson(checkupId);
            if (checkup == null) throw fail("checkup_not_found");
            JsonObject l = labById(need(c, "laboratory_id"));
            if (l == null) throw fail("laboratory_not_found");
            if (!Store.str(l, "partner").equals(Store.str(checkup.getAsJsonObject("partner"), "name"))) throw fail("laboratory_not_of_partner");
            long price = Long.parseLong(Store.str(checkup, "price"));
            if (u.balance < price) throw fail("not_enough_credits");
            u.balance -= price;
            addTxn(u, -price, "3", "Чек-ап: " + Store.str(checkup, "name"));
            LabOrder order = new LabOrder();
            order.id = store.id();
            order.offerId = of.id;
            order.requestId = of.requestId;
            order.checkupId = checkupId;
            order.laboratoryId = Store.str(l, "id");
            order.status = "created";
            order.price = price;
            order.flyer = "F-" + order.id;
            store.labOrders.put(order.id, order);
            of.status = "accepted";
            of.checkupId = checkupId;
            of.orderId = order.id;
            Req r = store.requests.get(of.requestId);
            if (r != null) {
                addLog(r, u.id, "laboratory_order", null, order.id);
                JsonObject upd = new JsonObject();
                upd.addProperty("notification_id", Integer.parseInt(store.id()));
                upd.addProperty("offer_buy_checkup_id", of.id);
                JsonObject args = new JsonObject();
                args.addProperty("request_id", r.id);
                server.sendEvent(u.id, "/mobile/offer_user_buy_checkup_update/", event(u.id, upd, args), null);
                JsonObject created = new JsonObject();
                created.addProperty("notification_id", Integer.parseInt(store.id()));
                created.addProperty("order_id", order.id);
                server.sendEvent(u.id, "/mobile/laboratory_order_create/", event(u.id, created, args.deepCopy()), null);
            }
            return okJson();
        });

        on("/mobile/user/laboratory/decline_offer_buy_checkup/", c -> {
            User u = user(c);
            CheckupOffer of = ownCheckupOffer(u, need(c, "id"));
            if (!"created".equals(of.status)) throw fail("offer_already_" + of.status);
            of.status = "declined";
            Req r = store.requests.get(of.requestId);
            if (r != null) {
                JsonObject upd = new JsonObject();
                upd.addProperty("notification_id", Integer.parseInt(store.id()));
                upd.addProperty("offer_buy_checkup_id", of.id);
                JsonObject args = new JsonObject();
                args.addProperty("request_id", r.id);
                server.sendEvent(u.id, "/mobile/offer_user_buy_checkup_update/", event(u.id, upd, args), null);
            }
            return okJson();
        });

        on("/mobile/user/laboratory/get_laboratory_order/", c -> {
            User u = user(c);
            LabOrder order = store.labOrders.get(need(c, "id"));
            if (order == null) throw fail("order_not_found");
            ownRequest(u, order.requestId);
            JsonObject lo = new JsonObject();
            lo.addProperty("id", order.id);
            lo.addProperty("status", order.status);
            lo.add("checkup", checkupJson(order.checkupId));
            lo.addProperty("flyer_number", order.flyer);
            lo.addProperty("price", String.valueOf(order.price));
            JsonObject l = labById(order.laboratoryId);
            lo.add("laboratory", l == null ? JsonNull.INSTANCE : labJson(l));
            lo.addProperty("external_order", "EXT-" + order.id);
            return json(ok("laboratory_order", lo));
        });
    }
}
