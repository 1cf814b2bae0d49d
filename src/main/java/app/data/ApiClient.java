/*
 * Sets up one shared Retrofit service and routes app requests through it. initClient builds an
 * OkHttp client with a persistent cookie jar, a 10 MiB disk cache, 60-second timeouts and an
 * interceptor that adds headers and turns transport failures into synthetic responses. It then
 * publishes the service and a websocket client sharing the same cookies. Callers hand sendRequest
 * a Bundle, and a background RequestTask initialises the client if needed. The task picks a
 * BaseRequest subclass from the bundle's "uri" string and passes it the whole bundle. The static
 * service, SessionCookieJar.instance and WebSocketClient.instance are process-wide state shared by
 * every ApiClient.
 */
package app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import app.common.AppConstants;
import app.format.LocaleDates;
import app.net.SessionCookieJar;
import app.network.cookie.AppCookieStore;
import app.network.request.MeltetraUpgradeHandler;
import app.network.request.AppointmentHandler;
import app.network.request.BaseRequest;
import app.network.request.ChatSupportRequest;
import app.network.request.FavoriteRequest;
import app.network.request.FlagSpritesHandler;
import app.network.request.HospitalImageRequest;
import app.network.request.HospitalListRequest;
import app.network.request.IconHandler;
import app.network.request.IsBeelineRequest;
import app.network.request.LocationRequest;
import app.network.request.LoginRequest;
import app.network.request.LogoutRequest;
import app.network.request.MegaFonCheckHandler;
import app.network.request.PaymentHandler;
import app.network.request.ProjectInfoHandler;
import app.network.request.PushDeviceRemoveHandler;
import app.network.request.PushDeviceRequest;
import app.network.request.MineTraAnswersHandler;
import app.network.request.MineTraHandler;
import app.network.request.RemoveFavoriteHandler;
import app.network.request.ResolutionListHandler;
import app.network.request.SetLocaleRequest;
import app.network.request.SupportHandler;
import app.network.request.WorkingVersionRequest;
import app.call.request.AttachmentDownloadAction;
import app.call.request.ConversationInfoLoader;
import app.call.request.DropCallLoader;
import app.call.request.MarkAsReadAction;
import app.call.request.SendMessageAction;
import app.call.request.StartTypingAction;
import app.call.request.StopTypingAction;
import app.call.request.TakeCallAction;
import app.call.request.VoxTokenLoader;
import app.network.doctor.CertificateDownloader;
import app.network.doctor.CertificatesRequest;
import app.network.doctor.DoctorListRequest;
import app.network.doctor.FiltersRequest;
import app.network.doctor.FullDoctorRequest;
import app.network.doctor.PriceRequest;
import app.network.doctor.ScheduleHandler;
import app.network.info.CountriesRequest;
import app.network.info.InfoRequest;
import app.medical.BuyMedicationsHandler;
import app.medical.ConclusionHandler;
import app.medical.CreateMedicalCardHandler;
import app.medical.DownloadConclusionHandler;
import app.medical.DownloadMedicineListHandler;
import app.medical.LoadMedicalCardsHandler;
import app.medical.MedicationsHandler;
import app.offers.image.OfferImageHandler;
import app.offers.image.OffersLoadHandler;
import app.auth.request.AskForSmsTask;
import app.auth.request.BalanceTask;
import app.auth.request.BaseUserInfoTask;
import app.auth.request.BuyBeelineProgramAction;
import app.auth.request.BuyMegaFonProgramAction;
import app.auth.request.CancelRequestAction;
import app.auth.request.CancelReserveAction;
import app.auth.request.ChangeForgottenPasswordRequest;
import app.auth.request.ChangePasswordRequest;
import app.auth.request.ChangePhoneRequest;
import app.auth.request.ClearRequestHandler;
import app.auth.request.CreatePasswordHandler;
import app.auth.request.CreateRequestHandler;
import app.auth.request.DeleteAvatarHandler;
import app.auth.request.DownloadAvatarTask;
import app.auth.request.GetDocumentsAction;
import app.auth.request.GetPaymentInfoAction;
import app.auth.request.GetRequestItemAction;
import app.auth.request.GetRequestListAction;
import app.auth.request.GetRequestLogsRequest;
import app.auth.request.GetReserveRequest;
import app.auth.request.IsActivatedRequest;
import app.auth.request.IsLoggedInRequest;
import app.auth.request.LoginByPasswordRequest;
import app.auth.request.LoginBySmsRequest;
import app.auth.request.NeedAttachPolicyHandler;
import app.auth.request.OnDutyPediatrHandler;
import app.auth.request.OnDutyTherapistHandler;
import app.auth.request.PendingRequestHandler;
import app.auth.request.PostponeRequestTask;
import app.auth.request.RegisterTask;
import app.auth.request.RemoveBeelineProgramAction;
import app.auth.request.RemoveMegaFonPolicyAction;
import app.auth.request.DeleteDocumentTask;
import app.auth.request.ResendSmsRequest;
import app.auth.request.ReserveSlotRequest;
import app.auth.request.RestorePasswordHandler;
import app.auth.request.RateDoctorTask;
import app.auth.request.SendLoginSmsRequest;
import app.auth.request.SetEmailHandler;
import app.auth.request.SubmitMegaFonTask;
import app.auth.request.UpdateAvatarTask;
import app.auth.request.UpdateProfileAction;
import app.auth.request.UploadAttachmentTask;
import app.auth.request.ValidateSmsCodeAction;
import app.auth.request.VerifyCodeAction;
import app.laboratory.checkup.AcceptCheckupRequest;
import app.laboratory.checkup.CheckupOfferRequest;
import app.laboratory.checkup.CityListRequest;
import app.laboratory.checkup.DeclineCheckupRequest;
import app.laboratory.checkup.LaboratoryListRequest;
import app.laboratory.checkup.LaboratoryOrderRequest;
import app.request.offer.AcceptRequestOfferHandler;
import app.request.offer.DeclineRequestOfferHandler;
import app.request.offer.RequestOfferHandler;
import app.meltetra.filter.ActivatePromoAction;
import app.meltetra.filter.AddProgramByCodeAction;
import app.meltetra.filter.AttachPolicyAction;
import app.meltetra.filter.BuyProgramAction;
import app.meltetra.filter.DisablePolicyAction;
import app.meltetra.filter.GetOperatorProgramAction;
import app.meltetra.filter.GetSubscriptionProgramAction;
import app.meltetra.filter.GetProgramParamsByCodeAction;
import app.meltetra.filter.GetStoreProgramAction;
import app.meltetra.filter.ProgramDiscountImageAction;
import app.meltetra.filter.ProgramImageHandler;
import app.meltetra.filter.ProgramParamsHandler;
import app.meltetra.filter.ProgramsHandler;
import app.meltetra.filter.RemovePolicyAction;
import app.meltetra.filter.SubscriptionProgramHandler;
import app.meltetra.filter.StoreProgramImageAction;
import app.meltetra.filter.SwitchPolicyAction;
import app.survey.CreateSurveyHandler;
import app.survey.EndSurveyHandler;
import app.survey.RemoveAttachmentLoader;
import app.survey.RemoveQuestionLoader;
import app.survey.SurveyAnswerHandler;
import app.survey.SurveyAttachmentHandler;
import app.survey.SurveyAttachmentsHandler;
import app.survey.SurveyStatusLoader;
import app.survey.SymptomSearchLoader;
import app.transaction.request.TransactionListLoader;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.valvator.doctor.network.NetworkRestService;

public class ApiClient {

    /**
     * The backend's address: the service's own, unless the system property "backend.url" points
     * the app at another server (the stand-in on this machine). The websocket follows it.
     */
    public static final String BASE_URL = System.getProperty("backend.url", "https://api.example");

    /**
     * Process-wide and shared by every ApiClient instance. It stays null until some initClient
     * call finishes, and each later initClient call replaces it with a service over a freshly
     * built OkHttp client.
     */
    public static NetworkRestService service;
    /**
     * Used for the cookie store, the cache directory, the websocket client and as the first
     * argument of every request handler that RequestTask builds.
     */
    public final Context context;

    /**
     * Returns null before the first initClient; RequestTask checks for that and initialises on
     * demand instead of failing.
     */
    public static NetworkRestService getService() {
        return service;
    }

    /**
     * Builds nothing networked; the client, cache and cookie jar wait for initClient, so
     * construction is cheap and can run on the main thread.
     */
    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * The synchronized lock is this ApiClient, so it only serialises calls made on the same
     * instance. Every call builds a new OkHttp client and cache and overwrites the static service.
     * The cookie jar and websocket client are created only on the first call in the process and
     * reused afterwards.
     */
    public final synchronized void initClient() {
        // ACCEPT_ALL stores cookies from any host, not just the one that set them. AppCookieStore
        // is given the context, so cookies can outlive this object.
        final CookieManager manager = new CookieManager(new AppCookieStore(context), CookiePolicy.ACCEPT_ALL);
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // The jar is created once per process. On any later call, the manager built above is
        // discarded and the first jar, with its stored session, stays in use.
        if (SessionCookieJar.instance == null) {
            SessionCookieJar.instance = new SessionCookieJar(manager);
        }
        // The same jar goes to both the OkHttp client and the websocket client, so a session
        // cookie set by an HTTP login is also sent on the socket.
        final SessionCookieJar appCookieJar = SessionCookieJar.instance;

        // Runs once for every call made through the client. It rebuilds the request with extra
        // headers but keeps the original method and body, so POST payloads pass through unchanged.
        Interceptor interceptor = chain -> {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder()
                    .addHeader("User-Agent", AppConstants.ClientInfo.buildUserAgent()).addHeader("Connection", "close")
                    .method(original.method(), original.body());

            // The Authorization header is added only when the brand tag check passes; otherwise
            // requests carry just the User-Agent and Connection headers.
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR))
                builder.addHeader("Authorization", AppConstants.ClientInfo.authHeader);
            // Defaults for the synthetic response. 903 survives only if proceed returns null
            // without throwing, because the two catch blocks overwrite it and a real response is
            // returned as is.
            Response response = null;
            int code = 903;
            String message = "";

            // Only IOException and OutOfMemoryError are caught here. Any other exception from the
            // chain, such as a RuntimeException, still propagates to the caller.
            try {
                response = chain.proceed(builder.build());
                message = "";
            } catch (IOException e) {
                e.printStackTrace();
                code = 901;
                message = "okhttp3 interceptor IOException";
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                code = 902;
                message = "okhttp3 interceptor OutOfMemoryError";
            }
            // Fallback for a missing response: it carries the chosen code, an empty body typed as
            // JSON, HTTP/1.1, the message and the original request. For example, a refused
            // connection gives code 901 and the message "okhttp3 interceptor IOException".
            // Retrofit then sees a completed call whose code is outside 200–299 instead of a
            // thrown exception.
            return response == null ? new Response.Builder().code(code).body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), "")).protocol(Protocol.HTTP_1_1).message(message).request(chain.request()).build() : response;
        };

        // 10 * 1024 * 1024 = 10,485,760 bytes, the upper bound OkHttp keeps on disk before
        // evicting entries.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        // Kept in the app's cache directory, so the system may clear it. Each initClient call
        // creates a new Cache object over the same directory.
        Cache cache = new Cache(context.getCacheDir(), cacheSize);

        // Added with addInterceptor, so it is an application interceptor. It wraps the whole call,
        // including cache hits, and sees the final response after OkHttp's own cookie and cache
        // handling.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(appCookieJar).addInterceptor(interceptor).cache(cache)
                .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

        // Every relative path in NetworkRestService is resolved against BASE_URL, and responses
        // are parsed with Gson.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // Published only after the client is fully built. A thread reading getService sees either
        // the previous service, or null, or this complete one.
        service = retrofit.create(NetworkRestService.class);

        // The websocket client is created only once. Later initClient calls keep the first
        // instance and the first cookie jar.
        if (WebSocketClient.instance == null)
            WebSocketClient.instance = new WebSocketClient(appCookieJar, context);
    }

    /**
     * Returns at once without a result; outcomes come only through the chosen handler. A new task
     * is needed each time because an AsyncTask can run only once. With the platform's default
     * serial executor, the bundles are processed one after another in submission order.
     */
    public void sendRequest(Bundle bundle) {
        new RequestTask().execute(bundle);
    }

    /**
     * An inner class, not a nested static one, so each task holds its ApiClient and reads its
     * context when it runs.
     */
    @SuppressWarnings("WeakerAccess")
    public class RequestTask extends AsyncTask<Bundle, Object, Object> {

        /**
         * Runs off the main thread, so the lazy initClient and the handlers' network calls may
         * block here.
         */
        @Override
        protected Object doInBackground(Bundle[] bundle) {

            // The first request in a fresh process builds the client here, on the background
            // thread, before any handler gets a service.
            if (getService() == null) initClient();

            // sendRequest always passes exactly one bundle, so only index 0 is read; the same
            // bundle later goes to the handler in full.
            final Bundle data = bundle[0];
            final String uri = data.getString("uri");
            // A bundle without "uri" is dropped: no handler is built and nothing is sent.
            if (uri != null) {
                final Context ctx = context;
                // This local shadows the static field and is captured once, so all handlers built
                // in this task get the same service reference.
                final NetworkRestService service = getService();

                // Stays null when no case matches, and the task then ends without sending
                // anything.
                BaseRequest baseRequest = null;
                // A string switch compares with equals, so keys are exact and case-sensitive: a
                // missing trailing slash or an extra space selects nothing. Java rejects duplicate
                // case labels, so each key maps to exactly one handler.
                switch (uri) {
                // Keys for login, logout and session checks. The password and phone variants are
                // separate keys with separate handlers.
                case "/mobile/login/":
                    baseRequest = new LoginRequest(ctx, service);
                    break;
                case "/mobile/password_login/":
                    baseRequest = new LoginByPasswordRequest(ctx,service);
                    break;
                case "/mobile/phone_login/":
                    baseRequest = new LoginBySmsRequest(ctx,service);
                    break;
                case "/mobile/logout/":
                    baseRequest = new LogoutRequest(ctx, service);
                    break;
                case "/mobile/user/short_info/":
                    baseRequest = new BaseUserInfoTask(ctx, service);
                    break;
                case "/mobile/user/isloggedin/":
                    baseRequest = new IsLoggedInRequest(ctx, service);
                    break;
                case "/mobile/user/is_activated/":
                    baseRequest = new IsActivatedRequest(ctx, service);
                    break;

                // The braces are part of the key. Matching is on the literal template, so callers
                // must send "{locale}" unfilled; any substitution is left to the handler.
                case "/mobile/lang/{locale}/":
                    baseRequest = new SetLocaleRequest(ctx, service);
                    break;
                // Password creation has its own key, separate from the password change and restore
                // keys further down.
                case "/mobile/user/password/create/":
                    baseRequest = new CreatePasswordHandler(ctx, service);
                    break;

                // Registration, code verification and the login SMS send. The login SMS key
                // differs from the password SMS key further down, so the two flows never share a
                // handler.
                case "/mobile/user/register/":
                    baseRequest = new RegisterTask(ctx, service);
                    break;
                case "/mobile/user/verification/":
                    baseRequest = new VerifyCodeAction(ctx, service);
                    break;
                case "/mobile/send_sms_code/":
                    baseRequest = new SendLoginSmsRequest(ctx, service);
                    break;

                // Avatar update, download and delete each get their own handler class; the key
                // alone chooses between them.
                case "/mobile/user/userpic/update/":
                    baseRequest = new UpdateAvatarTask(ctx, service);
                    break;
                case "/mobile/user/userpic/":
                    baseRequest = new DownloadAvatarTask(ctx, service);
                    break;
                case "/mobile/user/userpic/delete/":
                    baseRequest = new DeleteAvatarHandler(ctx, service);
                    break;

                // Profile, document list and dictionary lookups; the last two keys fetch reference
                // data rather than user state.
                case "/mobile/user/documents/list/":
                    baseRequest = new GetDocumentsAction(ctx, service);
                    break;

                case "/mobile/user/update/":
                    baseRequest = new UpdateProfileAction(ctx, service);
                    break;
                case "/mobile/user/postpone_consultation/":
                    baseRequest = new PostponeRequestTask(ctx, service);
                    break;
                case "/mobile/user/resend_sms/":
                    baseRequest = new ResendSmsRequest(ctx, service);
                    break;
                case "/mobile/user/password/change_forgotten_and_login/":
                    baseRequest = new ChangeForgottenPasswordRequest(ctx, service);
                    break;
                case "/mobile/user/password/change/":
                    baseRequest = new ChangePasswordRequest(ctx, service);
                    break;
                case "/mobile/dictionary/countries/":
                    baseRequest = new CountriesRequest(ctx, service);
                    break;
                case "/mobile/dictionary/get_text_for_ios/":
                    baseRequest = new InfoRequest(ctx, service);
                    break;

                // Keys that read one request, the request list, or a request's logs; the bundle
                // must carry whatever the chosen handler reads.
                case "/mobile/user/request/item/":
                    baseRequest = new GetRequestItemAction(ctx, service);
                    break;
                case "/mobile/user/get_requests/":
                    baseRequest = new GetRequestListAction(ctx, service);
                    break;
                case "/mobile/user/request/logs/":
                    baseRequest = new GetRequestLogsRequest(ctx, service);
                    break;

                // Attachment upload, download and removal, plus history clearing, cancellation and
                // request creation, all under the user request paths.
                case "/mobile/user/add_request_attachment/":
                    baseRequest = new UploadAttachmentTask(ctx, service);
                    break;
                case "/mobile/user/get_request_attachment/":
                    baseRequest = new AttachmentDownloadAction(ctx, service);
                    break;
                case "/mobile/user/remove_request_attachment/":
                    baseRequest = new DeleteDocumentTask(ctx, service);
                    break;
                case "/mobile/user/request/delete_history/":
                    baseRequest = new ClearRequestHandler(ctx, service);
                    break;
                case "/mobile/user/cancel_request/":
                    baseRequest = new CancelRequestAction(ctx, service);
                    break;
                case "/mobile/user/create_request/":
                    baseRequest = new CreateRequestHandler(ctx, service);
                    break;
                // The two on-duty keys differ only by the "_therapist" suffix, so a caller
                // choosing between them must pass the full string exactly.
                case "/mobile/user/create_on_duty_request_therapist/":
                    baseRequest = new OnDutyTherapistHandler(ctx, service);
                    break;
                case "/mobile/user/create_on_duty_request/":
                    baseRequest = new OnDutyPediatrHandler(ctx, service);
                    break;
                case "/mobile/send_request_for_not_working_doctor/":
                    baseRequest = new PendingRequestHandler(ctx, service);
                    break;

                // Certificate list, single certificate, full doctor profile and doctor list
                // lookups.
                case "/mobile/get_certs/":
                    baseRequest = new CertificatesRequest(ctx, service);
                    break;
                case "/mobile/doctor/show_cert/":
                    baseRequest = new CertificateDownloader(ctx, service);
                    break;
                case "/mobile/doctor_info/":
                    baseRequest = new FullDoctorRequest(ctx, service);
                    break;
                case "/mobile/doctors/":
                    baseRequest = new DoctorListRequest(ctx, service);
                    break;

                case " /mobile/user/policy/attach/":
                    baseRequest = new AttachPolicyAction(ctx, service);
                    break;
                // Policy keys: params, remove, switch, attach by code, params by code, disable and
                // promo activation, each with its own handler.
                case "/mobile/user/policy/params/":
                    baseRequest = new ProgramParamsHandler(ctx, service);
                    break;
                case "/mobile/user/policy/remove/":
                    baseRequest = new RemovePolicyAction(ctx, service);
                    break;
                case "/mobile/user/policy/switch/":
                    baseRequest = new SwitchPolicyAction(ctx, service);
                    break;
                case "/mobile/user/policy/attach-by-code/":
                    baseRequest = new AddProgramByCodeAction(ctx, service);
                    break;
                case "/mobile/user/policy/params-by-code/":
                    baseRequest = new GetProgramParamsByCodeAction(ctx, service);
                    break;
                case "/mobile/user/policy/disable/":
                    baseRequest = new DisablePolicyAction(ctx, service);
                    break;
                case "/mobile/user/policy/attach-promo/":
                    baseRequest = new ActivatePromoAction(ctx, service);
                    break;

                // Keys are not limited to relative paths; this one is an absolute address and is
                // matched as a plain string like the others.
                case "https://wpay.uniteller.ru/pay/":
                    baseRequest = new PaymentHandler(ctx, service);
                    break;
                // Payment links, balance, price and transaction list are separate keys; none of
                // them shares a handler with another.
                case "/mobile/user/get_tinkoff_links/mob/":
                    baseRequest = new GetPaymentInfoAction(ctx, service);
                    break;
                case "/mobile/user/get_balance/":
                    baseRequest = new BalanceTask(ctx, service);
                    break;
                case "/mobile/get_price/":
                    baseRequest = new PriceRequest(ctx, service);
                    break;
                case "/mobile/user/transactions/list/":
                    baseRequest = new TransactionListLoader(ctx, service);
                    break;

                // Schedule, working version, static image folders and slot reservation keys. The
                // reservation ones cover reserve, read and cancel.
                case "/mobile/user/get_schedule/":
                    baseRequest = new ScheduleHandler(ctx, service);
                    break;
                case "/mobile/get_working_version/":
                    baseRequest = new WorkingVersionRequest(ctx, service);
                    break;
                case "/images/flags/":
                    baseRequest = new FlagSpritesHandler(ctx, service);
                    break;
                case "/images/default/extensions/":
                    baseRequest = new IconHandler(ctx, service);
                    break;
                case "/mobile/user/reserve_slot/":
                    baseRequest = new ReserveSlotRequest(ctx, service);
                    break;
                case "/mobile/user/get_reserve/":
                    baseRequest = new GetReserveRequest(ctx, service);
                    break;
                case "/mobile/user/cancel_reserve/":
                    baseRequest = new CancelReserveAction(ctx, service);
                    break;

                // Conversation actions: send, take, drop and fetch. The typing and read-marker
                // keys sit under the user path, not the conversation path.
                case "/mobile/conversation/send_message/":
                    baseRequest = new SendMessageAction(ctx, service);
                    break;
                case "/mobile/conversation/take/":
                    baseRequest = new TakeCallAction(ctx, service);
                    break;
                case "/mobile/conversation/drop/":
                    baseRequest = new DropCallLoader(ctx, service);
                    break;
                case "/mobile/conversation/get_conversation/":
                    baseRequest = new ConversationInfoLoader(ctx, service);
                    break;
                case "/mobile/user/start_typing/":
                    baseRequest = new StartTypingAction(ctx, service);
                    break;
                case "/mobile/user/stop_typing/":
                    baseRequest = new StopTypingAction(ctx, service);
                    break;
                case "/mobile/user/mark_as_read/":
                    baseRequest = new MarkAsReadAction(ctx, service);
                    break;

                // Push device registration and removal use different path prefixes, so they cannot
                // be built from one base string.
                case "/mobile/push/add_device/":
                    baseRequest = new PushDeviceRequest(ctx, service);
                    break;
                case "/mobile/notifications/remove_push_device/":
                    baseRequest = new PushDeviceRemoveHandler(ctx, service);
                    break;
                case "/mobile/location/add/":
                    baseRequest = new LocationRequest(ctx, service);
                    break;

                // Medical card keys for file download, conclusion, creation and listing, followed
                // by pharmacy and prescription keys.
                case "/mobile/user/medical_card/download_file/":
                    baseRequest = new DownloadConclusionHandler(ctx, service);
                    break;
                case "/mobile/user/medical_card/get_conclusion/":
                    baseRequest = new ConclusionHandler(ctx, service);
                    break;
                case "/mobile/user/medical_card/create_medical_card/":
                    baseRequest = new CreateMedicalCardHandler(ctx, service);
                    break;
                case "/mobile/user/medical_card/get_medical_cards_list/":
                    baseRequest = new LoadMedicalCardsHandler(ctx, service);
                    break;
                case "/mobile/apothecary/shop/":
                    baseRequest = new BuyMedicationsHandler(ctx, service);
                    break;
                // The "{id}" placeholder is matched literally. The file variant and the plain
                // variant are distinct keys that differ only by the "file/" suffix.
                case "/mobile/prescription/{id}/file/":
                    baseRequest = new DownloadMedicineListHandler(ctx, service);
                    break;
                case "/mobile/prescription/{id}/":
                    baseRequest = new MedicationsHandler(ctx, service);
                    break;

                case "/mobile/doctors_filters/":
                    baseRequest = new FiltersRequest(ctx, service);
                    break;

                // Support requests, from the enquiry form and from chat, go to different handlers.
                case "/mobile/enquiry/":
                    baseRequest = new SupportHandler(ctx, service);
                    break;
                case "/mobile/user/support_message_from_chat/":
                    baseRequest = new ChatSupportRequest(ctx, service);
                    break;

                // Survey keys under the user path: create, attachments, end, status, answer,
                // symptom search and question removal.
                case "/mobile/user/anket/create/":
                    baseRequest = new CreateSurveyHandler(ctx, service);
                    break;
                case "/mobile/user/anket/add_attachment/":
                    baseRequest = new SurveyAttachmentHandler(ctx, service);
                    break;
                case "/mobile/user/anket/remove_attachment/":
                    baseRequest = new RemoveAttachmentLoader(ctx, service);
                    break;
                case "/mobile/user/anket/end/":
                    baseRequest = new EndSurveyHandler(ctx, service);
                    break;
                case "/mobile/user/anket/get_attachments/":
                    baseRequest = new SurveyAttachmentsHandler(ctx, service);
                    break;
                case "/mobile/user/anket/status/":
                    baseRequest = new SurveyStatusLoader(ctx, service);
                    break;
                case "/mobile/user/anket/answer/":
                    baseRequest = new SurveyAnswerHandler(ctx, service);
                    break;
                case "/mobile/user/anket/search/":
                    baseRequest = new SymptomSearchLoader(ctx, service);
                    break;
                case "/mobile/user/anket/remove-question/":
                    baseRequest = new RemoveQuestionLoader(ctx, service);
                    break;

                // Laboratory checkup offer, its accept and decline, the city list, the order and
                // the laboratory list.
                case "/mobile/user/laboratory/get_offer_buy_checkup/":
                    baseRequest = new CheckupOfferRequest(ctx, service);
                    break;
                case "/mobile/user/laboratory/cities/":
                    baseRequest = new CityListRequest(ctx, service);
                    break;
                case "/mobile/user/laboratory/decline_offer_buy_checkup/":
                    baseRequest = new DeclineCheckupRequest(ctx, service);
                    break;
                case "/mobile/user/laboratory/accept_offer_buy_checkup/":
                    baseRequest = new AcceptCheckupRequest(ctx, service);
                    break;
                case "/mobile/user/laboratory/get_laboratory_order/":
                    baseRequest = new LaboratoryOrderRequest(ctx, service);
                    break;
                case "/mobile/user/laboratory/laboratory/":
                    baseRequest = new LaboratoryListRequest(ctx, service);
                    break;

                // Fetches a call token through its own loader, separate from the other
                // conversation keys.
                case "/mobile/conversation/calculate_voximplant_token/":
                    baseRequest = new VoxTokenLoader(ctx, service);
                    break;

                case "/mobile/user/get_user_appointments_with_doctor/":
                    baseRequest = new AppointmentHandler(ctx, service);
                    break;

                // Each operator group has a check, a buy, a program-group fetch and a policy
                // removal key. The second group also has a code-submission key before its buy.
                case "/mobile/check_is_beeline/":
                    baseRequest = new IsBeelineRequest(ctx, service);
                    break;
                case "/mobile/user/buy_beeline_program/":
                    baseRequest = new BuyBeelineProgramAction(ctx, service);
                    break;
                case "/mobile/our_programs/get_beeline_group/":
                    baseRequest = new GetOperatorProgramAction(ctx, service);
                    break;
                case "/mobile/user/remove_beeline_policy/":
                    baseRequest = new RemoveBeelineProgramAction(ctx, service);
                    break;

                case "/mobile/check_is_megafon/":
                    baseRequest = new MegaFonCheckHandler(ctx, service);
                    break;
                case "/mobile/user/submit_megafon_code/":
                    baseRequest = new SubmitMegaFonTask(ctx, service);
                    break;
                case "/mobile/user/buy_megafon_program/":
                    baseRequest = new BuyMegaFonProgramAction(ctx, service);
                    break;
                case "/mobile/our_programs/get_megafon_group/":
                    baseRequest = new GetSubscriptionProgramAction(ctx, service);
                    break;
                case "/mobile/user/remove_megafon_policy/":
                    baseRequest = new RemoveMegaFonPolicyAction(ctx, service);
                    break;

                // Offer keys for a request: fetch, accept and decline, each with its own handler.
                case "/mobile/user/request/get_offer_request/":
                    baseRequest = new RequestOfferHandler(ctx, service);
                    break;
                case "/mobile/user/request/accept_offer_request/":
                    baseRequest = new AcceptRequestOfferHandler(ctx, service);
                    break;
                case "/mobile/user/request/decline_offer_request/":
                    baseRequest = new DeclineRequestOfferHandler(ctx, service);
                    break;

                case "/mobile/get_resolutions/":
                    baseRequest = new ResolutionListHandler(ctx, service);
                    break;

                // Adding and removing a favourite doctor use separate handlers rather than one
                // toggle.
                case "/mobile/favorite_doctors/add/":
                    baseRequest = new FavoriteRequest(ctx, service);
                    break;
                case "/mobile/favorite_doctors/remove/":
                    baseRequest = new RemoveFavoriteHandler(ctx, service);
                    break;

                case "/mobile/hospital/":
                    baseRequest = new HospitalListRequest(ctx, service);
                    break;
                // Both placeholders stay literal in the key; any id values must travel elsewhere
                // in the bundle.
                case "/mobile/hospital/render/{hospitalId}/{imageId}/":
                    baseRequest = new HospitalImageRequest(ctx, service);
                    break;

                // Not a path at all: the three image keys without slashes are plain names, matched
                // exactly like the paths.
                case "get_program_image":
                    baseRequest = new ProgramImageHandler(ctx, service);
                    break;
                case "/mobile/our_programs/get_rostelecom_group/":
                    baseRequest = new SubscriptionProgramHandler(ctx, service);
                    break;
                case "/mobile/user/programs/list/":
                    baseRequest = new ProgramsHandler(ctx, service);
                    break;
                case "/mobile/our_programs/get_groups/":
                    baseRequest = new GetStoreProgramAction(ctx, service);
                    break;
                case "/mobile/our_programs/buy/":
                    baseRequest = new BuyProgramAction(ctx, service);
                    break;
                case "get_program_discount_image":
                    baseRequest = new ProgramDiscountImageAction(ctx, service);
                    break;
                case "get_store_program_image":
                    baseRequest = new StoreProgramImageAction(ctx, service);
                    break;

                // These two survey keys differ by the "{request_id}/" segment and pick different
                // handlers.
                case "/mobile/user/survey_after_consultation/answer/":
                    baseRequest = new MineTraAnswersHandler(ctx, service);
                    break;
                case "/mobile/user/survey_after_consultation/{request_id}/answer/":
                    baseRequest = new MineTraHandler(ctx, service);
                    break;

                // Offer image by literal "{imageId}" template, and the offer list.
                case "/mobile/blurb/file/{imageId}/":
                    baseRequest = new OfferImageHandler(ctx, service);
                    break;
                case "/mobile/blurb/":
                    baseRequest = new OffersLoadHandler(ctx, service);
                    break;

                // Sends the call resolution through the rating task.
                case "/mobile/user/send_call_resolution/":
                    baseRequest = new RateDoctorTask(ctx, service);
                    break;

                // Unlike most keys, this one has no trailing slash, so a caller adding one gets no
                // handler.
                case "/meltetra/mobile/update":
                    baseRequest = new MeltetraUpgradeHandler(ctx, service);
                    break;

                case "/mobile/user/change_phone/":
                    baseRequest = new ChangePhoneRequest(ctx, service);
                    break;

                // Password-recovery SMS send and validation keys. They differ from the login SMS
                // keys above, so recovery never runs the login handlers.
                case "/mobile/user/password/send_sms_code/":
                    baseRequest = new AskForSmsTask(ctx, service);
                    break;

                case "/mobile/user/password/validate_sms_code/":
                    baseRequest = new ValidateSmsCodeAction(ctx, service);
                    break;

                // Project info and the post-registration check each have their own handler.
                case "/mobile/project_info/":
                    baseRequest = new ProjectInfoHandler(ctx, service);
                    break;

                case "/mobile/auth/need_action_after_register/":
                    baseRequest = new NeedAttachPolicyHandler(ctx, service);
                    break;

                // Password restore by email and setting the email address, the last keys in the
                // table.
                case "/mobile/user/password/send_email/":
                    baseRequest = new RestorePasswordHandler(ctx, service);
                    break;

                case "/mobile/user/set_email/":
                    baseRequest = new SetEmailHandler(ctx, service);
                    break;
                }
                // One call with the full bundle; the handler reads its own parameters and reports
                // results itself. Nothing here inspects what handle does.
                if (baseRequest != null) {
                    baseRequest.handle(data);
                }
            }
            // Always null, so any onPostExecute receives nothing. Callers learn the outcome only
            // through what the handler does with the bundle.
            return null;
        }
    }


}
