/*
 * Builds parameter bundles for the app's server endpoints and hands each one to a single
 * ApiClient; no method here returns a result, so any response has to come back through the client.
 * Request methods all end in sendRequest, which creates the client on first use, copies the
 * caller's bundle, and stamps the endpoint path under the "uri" key. Many methods read shared
 * state from the AppState singleton to fill parameters or compute paging offsets. That state
 * includes the current consultation request id and the loaded documents, doctors, transactions and
 * laboratories. Brand-specific methods throw AssertionError before building anything when
 * LocaleDates.Brand lacks the tag they need. Control keys such as extra_mode travel in the same
 * bundle as the server parameters.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.format.LocaleDates;
import app.network.request.LoginRequest;
import app.auth.request.BaseUserInfoTask;
import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;

/**
 * The only state held is the context and a lazily built client, so one call depends on another
 * only through AppState, shared preferences and the static login flag.
 */
public class ApiRequests
{
	/**
	 * Used to read the user_preferences file and, through getApplicationContext, to build the
	 * client.
	 */
	public final Context context;
	/**
	 * Public and mutable. It stays null until the first sendRequest creates it, so a client
	 * assigned before that first call is used instead of a new one.
	 */
	public ApiClient client;

	public ApiRequests(Context context)
	{
		this.context = context;
	}

	public void requestStuckDictionary()
	{
		sendPair("type", "stuck", "/mobile/dictionary/get_text_for_ios/");
	}

	public void requestPrice(String servicetype)
	{
		sendPair("service_type", servicetype, "/mobile/get_price/");
	}

	public void requestNeedActionAfterRegister()
	{
		sendRequest("/mobile/auth/need_action_after_register/", new Bundle());
	}

	/**
	 * Sends two requests in order: the filters fetch, then a reserve fetch with
	 * should_instant_create_request set to false.
	 */
	public void requestDoctorsFilters()
	{
		sendRequest("/mobile/doctors_filters/", (Bundle) null);
		requestReserve(false);
	}

	public void requestRequestItem(String request_id)
	{
		sendPair("request_id", request_id, "/mobile/user/request/item/");
	}

	public void stopTyping()
	{
		// The request id comes from the current consultation in AppState, not from the caller. If
		// it is null, the pair is still sent, with a null value.
		String request_id = AppState.getInstance().consultState.requestId;
		sendPair("request_id", request_id, "/mobile/user/stop_typing/");
	}

	public void startTyping()
	{
		// Mirrors stopTyping, using the same source for the request id and the same handling of a
		// null value.
		String request_id = AppState.getInstance().consultState.requestId;
		sendPair("request_id", request_id, "/mobile/user/start_typing/");
	}

	public void reloginUser()
	{
		// The static LoginRequest.loginInProgress flag makes overlapping calls send at most one
		// login. This method sets the flag but never clears it, so later calls send nothing until
		// something else resets it.
		if (!LoginRequest.loginInProgress)
		{
			LoginRequest.loginInProgress = true;
			Bundle params = new Bundle();
			// Credentials come from the user_preferences file. Missing entries come back as null
			// and are put into the bundle as-is.
			SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
			String email = preferences.getString("username", null);
			String password = preferences.getString("password", null);
			params.putString("email", email);
			params.putString("password", password);
			// This marks the login as a re-login. The plain login and the extra_first_time login
			// go to the same path and are told apart only by this key.
			params.putString("extra_mode", "extra_relogin");
			sendRequest("/mobile/login/", params);
		}
	}

	public void refreshDocuments()
	{
        Bundle params = new Bundle();
        AppState appState = AppState.getInstance();
        // Re-fetches from offset 0 with a limit one above the number of documents already held, so
        // a single page covers everything loaded plus one more item. For example, 7 loaded
        // documents give start 0 and limit 8.
        int size = appState.documents.size();
        params.putString("start", "0");
        params.putString("limit", String.valueOf(size + 1));
        params.putString("extra_mode", "refresh");
        sendRequest("/mobile/user/documents/list/", params);
	}

	public void requestAnketStatus(String anket_id)
	{
		sendPair("request_id", anket_id, "/mobile/user/anket/status/");
	}

	public void requestResolutions(String doctor_id)
	{
		Bundle params = new Bundle();
		AppState appState = AppState.getInstance();
		// The doctor must already be in AppState, because its resolutions list is dereferenced
		// without a null check.
		int size = appState.getFullDoctor(doctor_id).resolutions.size();
		params.putString("doctor_id", doctor_id);
		// The next page comes from the resolutions already held, using integer division. If the
		// page size were 10 and the first index 1, both 20 and 25 loaded would give page 3, so a
		// partly filled last page is requested again.
		int page = size / ResolutionHolder.Resolution.RESOLUTION_PAGE_SIZE + ResolutionHolder.Resolution.FIRST_PAGE_INDEX;
		params.putInt("page", page);
		sendRequest("/mobile/get_resolutions/", params);
	}

	public void markRequestAsRead(String request_id)
	{
		// A null id sends nothing at all, rather than a request with a null parameter.
		if (request_id != null)
		{
			sendPair("request_id", request_id, "/mobile/user/mark_as_read/");
		}
	}

	public void removeBeelinePolicy(String codeword_id)
	{
		// Fails with an unchecked AssertionError when the brand tag is absent, so callers must
		// check the brand before calling. The other brand-gated methods below follow the same
		// rule.
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		sendPair("codeword_id", codeword_id, "/mobile/user/remove_beeline_policy/");
	}

	public void removeFavoriteDoctor(String doctor_id)
	{
		sendPair("id", doctor_id, "/mobile/favorite_doctors/remove/");
	}

	public void removeMeltetraUpgrade(String phone)
	{
		Bundle params = new Bundle();
		// Uses the same path as the phone update further down; only the boolean remove_upgrade
		// flag and the lack of other keys tell the two apart.
		params.putBoolean("remove_upgrade", true);
		params.putString("phone", phone);
		sendRequest("/meltetra/mobile/update", params);
	}

	public void sendPasswordEmail(String email)
	{
		sendPair("email", email, "/mobile/user/password/send_email/");
	}

	public void searchAnket(String query)
	{
		sendPair("text", query, "/mobile/user/anket/search/");
	}

	public void sendMessage(String text)
	{
		AppState appState = AppState.getInstance();
		// The message is always tied to the current consultation's request id from AppState, and
		// the caller cannot target another request.
		Bundle params = bundleOf("request_id", appState.consultState.requestId, "message", text);
		sendRequest("/mobile/conversation/send_message/", params);
	}

	public void changeLocale(String locale)
	{
		// The path holds a {locale} placeholder whose name matches the key the value is sent
		// under.
		sendPair("locale", locale, "/mobile/lang/{locale}/");
	}

	public void removeMegafonPolicy(String codeword_id)
	{
		// Same guard as the other removal above, but it checks the TELEDOC tag instead.
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC))
		{
			throw new AssertionError("This is not teleDoc");
		}
		sendPair("codeword_id", codeword_id, "/mobile/user/remove_megafon_policy/");
	}

	public void updateMeltetraPhone(String phone)
	{
		sendPair("phone", phone, "/meltetra/mobile/update");
	}

	public void validateSmsCode(String code)
	{
		sendPair("code", code, "/mobile/user/password/validate_sms_code/");
	}

	public void verifyCode(String code)
	{
		sendPair("code", code, "/mobile/user/verification/");
	}

	/**
	 * Every request in this class goes through here. A null raw_params is treated as empty, and
	 * the caller's bundle is copied at the top level, so adding uri never changes the caller's
	 * object.
	 */
	public final void sendRequest(String url, Bundle raw_params)
	{
		// Built from the application context rather than the given one, so the client does not
		// keep a reference to a narrower context.
		if (client == null)
		{
			client = new ApiClient(context.getApplicationContext());
		}
		Bundle params;
		if (raw_params == null)
		{
			params = new Bundle();
		}
		else
		{
			params = new Bundle(raw_params);
		}
		// Written last, so the url argument always replaces any uri key the caller put in
		// raw_params. Uri keys inside nested child bundles are left untouched.
		params.putString("uri", url);
		client.sendRequest(params);
	}

	// Sends a request whose only parameter is the given key/value pair.
	private void sendPair(String key, String value, String url)
	{
		// A null value is stored as a null mapping for the key, not left out.
		Bundle params = new Bundle();
		params.putString(key, value);
		sendRequest(url, params);
	}

	/**
	 * Returns a fresh bundle on every call, so callers can add keys to it without affecting any
	 * other request.
	 */
	private static Bundle bundleOf(String key, String value)
	{
		Bundle result = new Bundle();
		result.putString(key, value);
		return result;
	}

	/**
	 * Requests with three or more parameters start from this two-pair form and then add the
	 * remaining keys with putString.
	 */
	private static Bundle bundleOf(String key1, String value1, String key2, String value2)
	{
		Bundle result = new Bundle();
		result.putString(key1, value1);
		result.putString(key2, value2);
		return result;
	}

	public void loadDoctors(DoctorListSearchInfo searchInfo)
	{
		Bundle params = new Bundle();
		// This first-page load always starts at 0 with a count of 10 and mode extra_get.
		// updateDoctors continues from the current list size instead.
		int doctorsCount = 10;
		params.putString("count", String.valueOf(doctorsCount));
		params.putString("start", "0");
		params.putString("extra_mode", "extra_get");
		// The search filters are added after the paging keys, so if searchInfo writes count, start
		// or extra_mode, its values win.
		searchInfo.addValuesToBundle(params);
		sendRequest("/mobile/doctors/", params);
	}

	public void changePhone(String phone, String country_id, String code)
	{
		Bundle params = bundleOf("phone", phone, "country_id", country_id);
		params.putString("code", code);
		sendRequest("/mobile/user/change_phone/", params);
	}

	public void addLocation(String request_id)
	{
		final String mode = "request";
		sendRequest("/mobile/location/add/", bundleOf("request_id", request_id, "mode", mode));
	}

	public void createPassword(String phone, String code, String password)
	{
		Bundle params = bundleOf("phone", phone, "code", code);
		params.putString("password", password);
		sendRequest("/mobile/user/password/create/", params);
	}

	public void cancelReserve(String reserve_id)
	{
		sendPair("reserve_id", reserve_id, "/mobile/user/cancel_reserve/");
	}

	public void getDoctorAppointments(String doctor_id, String month, String year)
	{
		Bundle params = bundleOf("doctor_id", doctor_id, "month", month);
		params.putString("year", year);
		sendRequest("/mobile/user/get_user_appointments_with_doctor/", params);
	}

	public void checkActivatedReserve(String doctor_id, String schedule_id, String medical_card_id)
	{
		// The reserve details are nested under extra_reserve_bundle, not sent at the top level.
		// checkActivatedPayment uses the same path with extra_payment_bundle, and checkActivated
		// sends no parameters.
		Bundle data = bundleOf("doctor_id", doctor_id, "schedule_id", schedule_id);
		data.putString("medical_card_id", medical_card_id);
		Bundle params = new Bundle();
		params.putBundle("extra_reserve_bundle", data);
		sendRequest("/mobile/user/is_activated/", params);
	}

	public void requestUserpic()
	{
		sendPair("size", "avatar", "/mobile/user/userpic/");
	}

	public void createOnDutyRequestTherapist(String medical_card_id)
	{
		sendPair("medical_card_id", medical_card_id, "/mobile/user/create_on_duty_request_therapist/");
	}

	/**
	 * Only returns the bundle and sends nothing.
	 */
	public final Bundle buildUserBundle(String first_name, String phone, String country_id)
	{
		Bundle result = bundleOf("first_name", first_name, "phone", phone);
		result.putString("country_id", country_id);
		return result;
	}

	public void requestUserpicById(String user_id)
	{
		final String size = "avatar";
		sendRequest("/mobile/user/userpic/", bundleOf("id", user_id, "size", size));
	}

	public void requestWorkingVersion()
	{
		sendRequest("/mobile/get_working_version/", (Bundle) null);
	}

	/**
	 * A null id sends neither request.
	 */
	public void loadRequestDetails(String request_id)
	{
		if (request_id != null)
		{
			Bundle params = new Bundle();
			params.putString("request_id", request_id);
			// One bundle is reused for both paths. This works because sendRequest copies it before
			// setting uri, so each request gets its own path.
			sendRequest("/mobile/user/request/item/", params);
			sendRequest("/mobile/user/request/logs/", params);
		}
	}

	public void getProgramImage(String imageUrl)
	{
		sendPair("url", imageUrl, "get_program_image");
	}

	public void requestPolicyParams(String ido)
	{
		sendPair("ido", ido, "/mobile/user/policy/params/");
	}

	public void checkBeelineSms(String country_id, String phone)
	{
		// Throws before sending when the BEELINE tag is absent.
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		// The outer check request carries only the phone. A second complete request, with its own
		// uri and parameters, is nested under extra_child_request.
		Bundle child = bundleOf("phone", phone);
		Bundle smsBundle = bundleOf("phone", phone, "country_id", country_id);
		// The child's uri has to be set here, because sendRequest only stamps the outer bundle.
		smsBundle.putString("uri", "/mobile/user/password/send_sms_code/");
		child.putBundle("extra_child_request", smsBundle);
		sendRequest("/mobile/check_is_beeline/", child);
	}

	public void loginWithEmailFirstTime(String email, String password)
	{
		// Same path and credentials as loginWithEmail; only extra_mode extra_first_time differs.
		Bundle bundle = bundleOf("email", email, "password", password);
		bundle.putString("extra_mode", "extra_first_time");
		sendRequest("/mobile/login/", bundle);
	}

	public void postponeConsultation(String request_id, String schedule_id)
	{
		sendRequest("/mobile/user/postpone_consultation/", bundleOf("request_id", request_id, "schedule_id", schedule_id));
	}

	public void acceptOfferRequest(String id)
	{
		sendPair("id", id, "/mobile/user/request/accept_offer_request/");
	}

	public void declineOfferRequest(String id)
	{
		sendPair("id", id, "/mobile/user/request/decline_offer_request/");
	}

	public void removeRequestAttachment(String idfile)
	{
		sendPair("idfile", idfile, "/mobile/user/remove_request_attachment/");
	}

	public void switchPolicy(String codeword, String ido)
	{
		sendRequest("/mobile/user/policy/switch/", bundleOf("cw", codeword, "ido", ido));
	}

	public void getOfferRequest(String id)
	{
		sendPair("id", id, "/mobile/user/request/get_offer_request/");
	}

	public void loadBalance()
	{
		sendRequest("/mobile/user/get_balance/", (Bundle) null);
	}


	public void cancelRequest(String request_id)
	{
		sendPair("request_id", request_id, "/mobile/user/cancel_request/");
	}

	public void disablePolicy(String codeword, String ido)
	{
		sendRequest("/mobile/user/policy/disable/", bundleOf("cw", codeword, "ido", ido));
	}

	public void loadMegafonGroup()
	{
		// The three group loads for this brand share this guard and this path. Here no flag is
		// sent, with_subscription_request is sent next, and check_for_active is sent further down.
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC))
		{
			throw new AssertionError("This is not teleDoc");
		}
		sendRequest("/mobile/our_programs/get_megafon_group/", (Bundle) null);
	}

	public void loadMegafonGroupWithSubscription()
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC))
		{
			throw new AssertionError("This is not teleDoc");
		}
		Bundle params = new Bundle();
		params.putBoolean("with_subscription_request", true);
		sendRequest("/mobile/our_programs/get_megafon_group/", params);
	}

	public void removeQuestion(String question_id, String anketa_id)
	{
		sendRequest("/mobile/user/anket/remove-question/", bundleOf("question_id", question_id, "request_id", anketa_id));
	}

	public void loadProgramsList()
	{
		sendRequest("/mobile/user/programs/list/", (Bundle) null);
	}

	public void sendSupportMessage(String subject, String text)
	{
		sendRequest("/mobile/user/support_message_from_chat/", bundleOf("subject", subject, "text", text));
	}

	public void loadProjectInfo()
	{
		sendRequest("/mobile/project_info/", new Bundle());
	}

	public void deleteRequestHistory(String request_id)
	{
		sendPair("request_id", request_id, "/mobile/user/request/delete_history/");
	}

	public void buyProgramTinkoff(String product_id, String medical_card_id)
	{
		// One of three senders to the payment-links path, told apart by type: buy_program here,
		// refill in requestRefill, and a caller-supplied type in the general buy method.
		Bundle params = bundleOf("product_id", product_id, "medical_card_id", medical_card_id);
		params.putString("type", "buy_program");
		sendRequest("/mobile/user/get_tinkoff_links/mob/", params);
	}

	public void loginWithEmail(String email, String password)
	{
		sendRequest("/mobile/login/", bundleOf("email", email, "password", password));
	}

	public void createAnket(String request_id)
	{
		sendPair("request_id", request_id, "/mobile/user/anket/create/");
	}

	public void loadBlurb()
	{
		sendRequest("/mobile/blurb/", new Bundle());
	}

	public void downloadMedicalCardFile(String card_id)
	{
		sendPair("id", card_id, "/mobile/user/medical_card/download_file/");
	}

	public void downloadMedicalCardP7s(String card_id)
	{
		sendRequest("/mobile/user/medical_card/download_file/", bundleOf("id", card_id, "extension", "p7s"));
	}

	public void updateDoctors(DoctorListSearchInfo searchInfo)
	{
		Bundle bundle = new Bundle();
		AppState appState = AppState.getInstance();
		// doctorCount is the number of doctors already loaded and becomes the offset, while
		// doctorsCount is the page size. After 20 doctors, the next call asks for 10 starting at
		// 20.
		int doctorCount = appState.doctors.size();
		int doctorsCount = 10;
		bundle.putString("count", String.valueOf(doctorsCount));
		bundle.putString("start", String.valueOf(doctorCount));
		bundle.putString("extra_mode", "extra_update");
		// As in loadDoctors, the filters go in after the paging keys and can override them.
		searchInfo.addValuesToBundle(bundle);
		sendRequest("/mobile/doctors/", bundle);
	}

	public void loadFavoriteDoctors()
	{
		Bundle params = new Bundle();
		// Same path as the doctor list but with no paging keys; only check_favorite is sent.
		params.putBoolean("check_favorite", true);
		sendRequest("/mobile/doctors/", params);
	}

	public void checkMegafonUser()
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC))
		{
			throw new AssertionError("This is not teleDoc");
		}
		AppState appState = AppState.getInstance();
		BaseUserInfo baseInfo = appState.userInfo;
		// When no user info is loaded, nothing is sent and the caller gets no signal. The phone
		// comes from AppState, not from a parameter.
		if (baseInfo != null)
		{
			Bundle params = new Bundle();
			params.putString("phone", baseInfo.phone);
			params.putBoolean("extra_mode_check_user", true);
			sendRequest("/mobile/check_is_megafon/", params);
		}
	}

	public void loadBeelineGroup()
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		sendRequest("/mobile/our_programs/get_beeline_group/", (Bundle) null);
	}

	public void loadBeelineGroupForOffer()
	{
		// Same guard and path as loadBeelineGroup, adding only for_offer_to_user.
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		Bundle params = new Bundle();
		params.putBoolean("for_offer_to_user", true);
		sendRequest("/mobile/our_programs/get_beeline_group/", params);
	}

	public void registerPushDeviceLogin()
	{
		SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		String token = preferences.getString("gcm_token", null);
		// With no stored push token, nothing is sent. This login variant differs from
		// registerPushDevice only by push_device_login.
		if (token != null)
		{
			String deviceType = "android.fcm";
			Bundle params = bundleOf("device_identifier", token, "device_type", deviceType);
			params.putBoolean("push_device_login", true);
			sendRequest("/mobile/push/add_device/", params);
		}
	}

	public void checkBeelineRegister(String first_name, String phone, String country_id)
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		// Follows the same nesting pattern as the SMS check. Here the child targets the user
		// update path and repeats the keys that buildUserBundle produces.
		Bundle child = bundleOf("phone", phone);
		Bundle userBundle = bundleOf("first_name", first_name, "phone", phone);
		userBundle.putString("country_id", country_id);
		userBundle.putString("uri", "/mobile/user/update/");
		child.putBundle("extra_child_request", userBundle);
		sendRequest("/mobile/check_is_beeline/", child);
	}

	public void declineLaboratoryCheckup(String id)
	{
		sendPair("id", id, "/mobile/user/laboratory/decline_offer_buy_checkup/");
	}

	public void downloadSurveyAttachment(String attachment_id)
	{
		final String size = "avatar";
		final String extra_mode = "download_for_survey";

		// Three methods send to get_request_attachment and are told apart by size and extra_mode.
		// This one uses avatar size with download_for_survey.
		Bundle params = bundleOf("id", attachment_id, "size", size);
		params.putString("extra_mode", extra_mode);
		sendRequest("/mobile/user/get_request_attachment/", params);
	}

	public void showRequestAttachment(String id)
	{
		// Original size with download_show. The save variant below adds a name and uses
		// download_to_save.
		Bundle params = bundleOf("id", id, "size", "original");
		params.putString("extra_mode", "download_show");
		sendRequest("/mobile/user/get_request_attachment/", params);
	}

	public void saveRequestAttachment(String id, String name)
	{
		Bundle params = bundleOf("id", id, "name", name);
		params.putString("size", "original");
		params.putString("extra_mode", "download_to_save");
		sendRequest("/mobile/user/get_request_attachment/", params);
	}

	public void acceptLaboratoryCheckup(String id, String checkup_id, String laboratory_id)
	{
		Bundle params = bundleOf("id", id, "checkup_id", checkup_id);
		params.putString("laboratory_id", laboratory_id);
		sendRequest("/mobile/user/laboratory/accept_offer_buy_checkup/", params);
	}

	public void endAnket(String anket_id)
	{
		sendPair("request_id", anket_id, "/mobile/user/anket/end/");
	}

	public void checkMegafonSubscription()
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC))
		{
			throw new AssertionError("This is not teleDoc");
		}
		AppState appState = AppState.getInstance();
		BaseUserInfo baseInfo = appState.userInfo;
		if (baseInfo != null)
		{
			Bundle params = new Bundle();
			params.putString("phone", baseInfo.phone);
			params.putBoolean("extra_mode_check_user", true);
			// Identical to checkMegafonUser except for the extra extra_mode_ask_for_subscription
			// flag, including the silent skip when no user info is loaded.
			params.putBoolean("extra_mode_ask_for_subscription", true);
			sendRequest("/mobile/check_is_megafon/", params);
		}
	}

	public void attachPolicy(Bundle bundleParams)
	{
		Bundle params = new Bundle();
		// The caller's bundle is nested whole under extra_params rather than merged in, so its
		// keys are not top-level parameters. sendAnketAnswer and attachPolicyByCode wrap their
		// bundles the same way.
		params.putParcelable("extra_params", bundleParams);
		sendRequest(" /mobile/user/policy/attach/", params);
	}

	public void sendAnketAnswer(Bundle bundleParams)
	{
		Bundle params = new Bundle();
		params.putParcelable("extra_params", bundleParams);
		sendRequest("/mobile/user/anket/answer/", params);
	}

	public void getAnketAttachments(String id)
	{
		sendPair("request_id", id, "/mobile/user/anket/get_attachments/");
	}

	public void loadActiveRostelecomGroup()
	{
		Bundle params = new Bundle();
		params.putBoolean("extra_check_has_active", true);
		// Shares its path with three other group loads. Those are the plain load, the offer load
		// with extra_offer, and loadAllGroups.
		sendRequest("/mobile/our_programs/get_rostelecom_group/", params);
	}

	public void changePassword(String password1, String password2, String oldPassword)
	{
		Bundle params = bundleOf("password1", password1, "password2", password2);
		params.putString("old_password", oldPassword);
		sendRequest("/mobile/user/password/change/", params);
	}

	public void requestRefill(int val)
	{
		Bundle params = bundleOf("type", "refill");
		// The amount is turned into a string, so 500 becomes "500" under the ammount key.
		params.putString("ammount", String.valueOf(val));
		sendRequest("/mobile/user/get_tinkoff_links/mob/", params);
	}

	public void downloadChatAttachment(ChatItem item)
	{
		// Image attachments are fetched by object id with download_chat. Other items only get
		// their type icon, and nothing is sent when getIconPath returns null.
		if (item.isImageAttachment())
		{
			final String extraMode = "download_chat";
			sendRequest("/mobile/user/get_request_attachment/", bundleOf("id", item.objectId, "extra_mode", extraMode));
		}
		else
		{
			String icon = item.getIconPath();
			if (icon != null)
			{
				final String extraMode = "extra_chat";
				Bundle params = bundleOf("id", item.objectId, "icon", icon);
				params.putString("extra_mode", extraMode);
				sendRequest("/images/default/extensions/", params);
			}
		}
	}

	public void buyWithTinkoff(String type, String doctor_id, String ammount, String medical_card_id)
	{
		// The general form of the payment-links request, where the caller chooses the type and
		// supplies the amount already as a string.
		Bundle params = bundleOf("medical_card_id", medical_card_id, "type", type);
		params.putString("doctor_id", doctor_id);
		params.putString("ammount", ammount);
		sendRequest("/mobile/user/get_tinkoff_links/mob/", params);
	}

	public void attachPromo(String codeword)
	{
		sendPair("cw", codeword, "/mobile/user/policy/attach-promo/");
	}

	public void addRequestAttachmentFromDocs(String request_id, String file_id)
	{
		final String mode = "mode_chat_from_docs";
		Bundle params = bundleOf("request_id", request_id, "file_id", file_id);
		params.putString("mode", mode);
		sendRequest("/mobile/user/add_request_attachment/", params);
	}

	public void showCert(String id, String name, String size, String extraMode)
	{
		Bundle params = bundleOf("id", id, "name", name);
		params.putString("size", size);
		params.putString("extra_mode", extraMode);
		sendRequest("/mobile/doctor/show_cert/", params);
	}

	public void sendNotWorkingDoctorRequest(String from, String fio, String phone, String time, String doctor)
	{
		Bundle params = bundleOf("username", fio, "email", from);
		params.putString("phone", phone);
		params.putString("date", time);
		params.putString("doctor_id", doctor);
		sendRequest("/mobile/send_request_for_not_working_doctor/", params);
	}

	public void buyOrderProgram(String productId, String medical_card_id)
	{
		sendRequest("/mobile/our_programs/buy/", bundleOf("medical_card_id", medical_card_id, "product_id", productId));
	}

	public void addFavoriteDoctor(String doctorId)
	{
		sendPair("doctor_id", doctorId, "/mobile/favorite_doctors/add/");
	}

	public void checkActivatedPayment(String payType, String id, int sum, String medical_card_id)
	{
		Bundle bundle = new Bundle();
		// The payment details are nested under extra_payment_bundle. The id goes under doctor_id,
		// and sum is turned into a string, so 1500 becomes "1500".
		Bundle data = bundleOf("medical_card_id", medical_card_id, "type", payType);
		data.putString("doctor_id", id);
		data.putString("ammount", String.valueOf(sum));
		bundle.putBundle("extra_payment_bundle", data);
		sendRequest("/mobile/user/is_activated/", bundle);
	}

	public void registerPushDevice()
	{
		SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		String token = preferences.getString("gcm_token", null);
		String deviceType = "android.fcm";
		// The token is read from the same preference key as in registerPushDeviceLogin, and
		// nothing is sent when it is absent.
		if (token != null)
		{
			Bundle params = bundleOf("device_identifier", token, "device_type", deviceType);
			sendRequest("/mobile/push/add_device/", params);
		}
	}

	public void updateUserpic(Uri filepath, String extraDeletePath)
	{
		Bundle params = new Bundle();
		// Only the Uri is placed in the bundle, not the file contents. extra_delete_path travels
		// alongside it.
		params.putParcelable("filepath", filepath);
		params.putString("extra_delete_path", extraDeletePath);
		sendRequest("/mobile/user/userpic/update/", params);
	}

	public void loadMegafonGroupActive()
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC))
		{
			throw new AssertionError("This is not teleDoc");
		}
		Bundle params = new Bundle();
		final String checkForActive = "check_for_active";
		// The third of this brand's group loads. It differs from the other two only by the
		// check_for_active flag.
		params.putBoolean(checkForActive, true);
		sendRequest("/mobile/our_programs/get_megafon_group/", params);
	}

	public void addAnketAttachment(String request_id, Uri filepath, String extraDeletePath)
	{
		Bundle params = new Bundle();
		params.putString("request_id", request_id);
		params.putParcelable("filepath", filepath);
		params.putString("extra_delete_path", extraDeletePath);
		sendRequest("/mobile/user/anket/add_attachment/", params);
	}

	public void sendSmsCode(String phone, String country_id, boolean resend, int request_id)
	{
		// resend and sms_request_id keep their boolean and int types in the bundle, unlike most
		// parameters here, which are strings.
		Bundle params = bundleOf("phone", phone, "country_id", country_id);
		params.putBoolean("resend", resend);
		params.putInt("sms_request_id", request_id);
		sendRequest("/mobile/send_sms_code/", params);
	}

	public void takeConversation(String conversationId, String guid, boolean video)
	{
		Bundle params = bundleOf("conversation_id", conversationId, "guid", guid);
		// The video choice is sent as the string "1" or "0", not as a boolean.
		if (video) params.putString("stream_video", "1");
		else params.putString("stream_video", "0");

		sendRequest("/mobile/conversation/take/", params);
	}

	public void sendCallResolution(String requestId, int resolution, String comment)
	{
		Bundle params = bundleOf("request_id", requestId);
		// The int resolution is sent as its decimal string, for example 2 becomes "2".
		params.putString("resolution", String.valueOf(resolution));
		params.putString("comment", comment);
		sendRequest("/mobile/user/send_call_resolution/", params);
	}

	public void loadGroups()
	{
		sendRequest("/mobile/our_programs/get_groups/", (Bundle) null);
	}

	public void loadFullLaboratoryList(List<String> partner, String city, String search)
	{
		Bundle params = bundleOf("mode", "mode_full_list");
		// The first page starts at 0 with length 10 and full_list_get. updateLaboratoryList sends
		// the same keys but starts after the laboratories already shown and uses full_list_update.
		params.putString("length", String.valueOf(10));
		params.putString("start", "0");
		params.putString("city", city);

		// A copy is needed because putStringArrayList accepts only an ArrayList. A null partner
		// list throws NullPointerException here, before anything is sent.
		ArrayList<String> list = new ArrayList<>(partner);
		params.putStringArrayList("partner[]", list);
		params.putString("full_list_mode", "full_list_get");
		params.putString("search", search);
		params.putString("schedule", "1");

		sendRequest("/mobile/user/laboratory/laboratory/", params);
	}

	public void updateLaboratoryList(List<String> partner, String city, String search)
	{
		Bundle params = new Bundle();

		AppState appState = AppState.getInstance();
		// consultState.checkupInfo must already be set. The size of the shown list becomes the
		// offset, so 10 shown laboratories give start 10.
		List<Laboratory> laboratories = appState.consultState.checkupInfo.shownLaboratories;

		params.putString("mode", "mode_full_list");
		params.putString("length", String.valueOf(10));
		params.putString("start", String.valueOf(laboratories.size()));
		params.putString("city", city);

		ArrayList<String> list = new ArrayList<>(partner);
		params.putStringArrayList("partner[]", list);
		params.putString("full_list_mode", "full_list_update");
		params.putString("search", search);
		params.putString("schedule", "1");

		sendRequest("/mobile/user/laboratory/laboratory/", params);
	}

	public void loadMoreDocuments(int pageSize)
	{
		Bundle params = new Bundle();
        // Continues after the documents already loaded, using the caller's page size. With 30
        // loaded and pageSize 15, the request is start 30 and limit 15.
        int itemsCount = AppState.getInstance().documents.size();
        params.putString("start", String.valueOf(itemsCount));
        params.putString("limit", String.valueOf(pageSize));
        params.putString("extra_mode", "load_more");
        sendRequest("/mobile/user/documents/list/", params);
	}

	public void addRequestAttachment(Uri uri, String extraDeleteUri)
	{
		// Three methods send to add_request_attachment and are told apart by mode. This one uses
		// mode_docs with no request id, the chat form adds a request id, and the docs-to-chat form
		// sends a file_id instead of a Uri.
		final String mode = "mode_docs";
		Bundle params = new Bundle();
		params.putParcelable("filepath", uri);
		params.putString("mode", mode);
		params.putString("extra_delete_path", extraDeleteUri);
		sendRequest("/mobile/user/add_request_attachment/", params);
	}

	public void loadShortLaboratoryList(String city, List<String> partner, String search)
	{
		// The short list sends no paging keys and no schedule flag, unlike the full-list requests.
		final String mode = "mode_short_list";
		Bundle params = bundleOf("mode", mode, "city", city);
		params.putString("search", search);
		ArrayList<String> list = new ArrayList<>(partner);
		params.putStringArrayList("partner[]", list);
		sendRequest("/mobile/user/laboratory/laboratory/", params);
	}

	public void loadLaboratoryCities(List<String> partner)
	{
		Bundle params = new Bundle();
		ArrayList<String> list = new ArrayList<>(partner);
		params.putStringArrayList("partner[]", list);
		sendRequest("/mobile/user/laboratory/cities/", params);
	}

	public void addChatAttachment(String request_id, Uri uri, String extraDeletePath)
	{
		final String mode = "mode_chat";
		Bundle params = new Bundle();
		params.putString("request_id", request_id);
		params.putParcelable("filepath", uri);
		params.putString("mode", mode);
		params.putString("extra_delete_path", extraDeletePath);
		sendRequest("/mobile/user/add_request_attachment/", params);
	}

	public void sendSurveyAnswer(String requestId, String answerType, int score)
	{
		Bundle params = bundleOf("request_id", requestId, "answer_type", answerType);
		// The score goes under recall as an int. The path holds a {request_id} placeholder that
		// matches the request_id key.
		params.putInt("recall", score);
		sendRequest("/mobile/user/survey_after_consultation/{request_id}/answer/", params);
	}

	/**
	 * Also called from requestDoctorsFilters, which always passes false.
	 */
	public final void requestReserve(boolean instantCreateRequest)
	{
		Bundle params = new Bundle();
		params.putBoolean("should_instant_create_request", instantCreateRequest);
		sendRequest("/mobile/user/get_reserve/", params);
	}

	public void loadShortInfoWithLogin(BaseUserInfoTask.AuthMode mode)
	{
		Bundle params = new Bundle();
		// Stored with putSerializable, so the enum value travels as an enum rather than as a
		// string.
		params.putSerializable("short_info_login", mode);
		sendRequest("/mobile/user/short_info/", params);
	}

	public void downloadDocument(Document document)
	{
		// Stub documents send nothing. Images get an avatar-size attachment download, and other
		// documents get only their type icon from the extensions path.
		if (!document.isStub())
		{
			if (document.isImage)
			{
				final String extraMode = "download_for_doc";
				Bundle params = bundleOf("id", document.id, "size", "avatar");
				params.putString("extra_mode", extraMode);
				sendRequest("/mobile/user/get_request_attachment/", params);
			}
			else
			{
				Bundle params = bundleOf("id", document.id, "icon", document.getIcon());
				params.putString("extra_mode", "extra_document");
				sendRequest("/images/default/extensions/", params);
			}
		}
	}

	public void sendSmsCodeForPassword(String countryId, String phone)
	{
		final String url = "/mobile/user/password/send_sms_code/";
		Bundle params = bundleOf("country_id", countryId, "phone", phone);
		sendRequest(url, params);
	}

	public void setEmail(String email, boolean addEmail)
	{
		Bundle params = new Bundle();
		params.putString("email", email);
		params.putBoolean("set_email_add", addEmail);
		sendRequest("/mobile/user/set_email/", params);
	}

	public void loadShortInfo()
	{
		sendRequest("/mobile/user/short_info/", (Bundle) null);
	}

	public void loadTransactions()
	{
		Bundle params = new Bundle();
		// Appends a page of 10 after the transactions already held in AppState, so 20 loaded gives
		// start 20.
		int size = 10;
		params.putString("length", String.valueOf(size));
		AppState appState = AppState.getInstance();
		int itemsCount = appState.transactions.size();
		params.putString("start", String.valueOf(itemsCount));
		params.putString("mode", "mode_add");
		sendRequest("/mobile/user/transactions/list/", params);
	}

	public void checkBeelineLogin(String email, String password)
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		// The child request repeats the credentials and points at the login path. The outer
		// request carries only the value in the phone key.
		Bundle child = bundleOf("phone", email);
		Bundle loginBundle = bundleOf("email", email, "password", password);
		loginBundle.putString("uri", "/mobile/login/");
		child.putBundle("extra_child_request", loginBundle);
		sendRequest("/mobile/check_is_beeline/", child);
	}

	public void loadDoctorInfo(String id)
	{
		// A null id sends nothing.
		if (id != null)
		{
			sendPair("id", id, "/mobile/doctor_info/");
		}
	}

	public void checkActivated()
	{
		sendRequest("/mobile/user/is_activated/", (Bundle) null);
	}

	public void createMedicalCard(String name, String birthday)
	{
		sendRequest("/mobile/user/medical_card/create_medical_card/", bundleOf("name", name, "birthday", birthday));
	}

	public void createOnDutyRequest(String medical_card_id)
	{
		sendPair("medical_card_id", medical_card_id, "/mobile/user/create_on_duty_request/");
	}

	public void phoneLogin(String phone, String country_id, String code)
	{
		Bundle params = bundleOf("phone", phone, "country_id", country_id);
		params.putString("code", code);
		sendRequest("/mobile/phone_login/", params);
	}

	public void dropConversation(String conversationId)
	{
		sendPair("conversation_id", conversationId, "/mobile/conversation/drop/");
	}

	public void passwordLogin(String phone, String password)
	{
		sendRequest("/mobile/password_login/", bundleOf("phone", phone, "password", password));
	}

	/**
	 * Sends two requests in order: the general groups, then the separate group path that
	 * loadRostelecomProgram also requests.
	 */
	public void loadAllGroups()
	{
		sendRequest("/mobile/our_programs/get_groups/", (Bundle) null);
		sendRequest("/mobile/our_programs/get_rostelecom_group/", (Bundle) null);
	}

	public void loadRostelecomProgram()
	{
		sendRequest("/mobile/our_programs/get_rostelecom_group/", (Bundle) null);
	}

	public void loadRostelecomOfferGroup()
	{
		Bundle params = new Bundle();
		// Same path as loadRostelecomProgram, adding only extra_offer.
		params.putBoolean("extra_offer", true);
		sendRequest("/mobile/our_programs/get_rostelecom_group/", params);
	}

	public void requestPrescriptionFile(String id)
	{
		// The path holds an {id} placeholder matching the key the id is sent under.
		sendPair("id", id, "/mobile/prescription/{id}/file/");
	}

	public void changeForgottenPassword(String code, String password1, String password2)
	{
		Bundle params = bundleOf("code", code, "password1", password1);
		params.putString("password2", password2);
		sendRequest("/mobile/user/password/change_forgotten_and_login/", params);
	}

	public void removePolicy(String codeword, String ido)
	{
		sendRequest("/mobile/user/policy/remove/", bundleOf("cw", codeword, "ido", ido));
	}

	public void checkBeelineRegistration(String first_name, String email, String password, String phone, String country_id)
	{
		if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE))
		{
			throw new AssertionError("This is not beeline");
		}
		Bundle child = bundleOf("phone", phone);
		// Uses buildRegisterBundle and then turns its result into a child request by adding the
		// register uri.
		Bundle register = buildRegisterBundle(first_name, email, password, phone, country_id);
		register.putString("uri", "/mobile/user/register/");
		child.putBundle("extra_child_request", register);
		sendRequest("/mobile/check_is_beeline/", child);
	}

	/**
	 * Always sets agree_tos and siteReg to "1". The result has no uri, so a caller must add one
	 * before it can act as a child request.
	 */
	public final Bundle buildRegisterBundle(String first_name, String email, String password, String phone, String country_id)
	{
		Bundle register = bundleOf("first_name", first_name, "email", email);
		register.putString("password", password);
		register.putString("phone", phone);
		register.putString("agree_tos", "1");
		register.putString("siteReg", "1");
		register.putString("country_id", country_id);
		return register;
	}

	public void addAttachment(String request_id, String file_id)
	{
		Bundle params = bundleOf("request_id", request_id, "file_id", file_id);
		// Same path as addAnketAttachment, but it points to an existing document by file_id with
		// is_from_docs instead of passing a Uri.
		params.putBoolean("is_from_docs", true);
		sendRequest("/mobile/user/anket/add_attachment/", params);
	}

	public void loadPrograms()
	{
		Bundle params = new Bundle();
		params.putBoolean("should_scroll_to_top", true);
		sendRequest("/mobile/user/programs/list/", params);
	}

	public void createRequest(String doctor_id, String schedule_id, String medical_card_id)
	{
		Bundle bundle = bundleOf("doctor_id", doctor_id, "schedule_id", schedule_id);
		bundle.putString("medical_card_id", medical_card_id);
		sendRequest("/mobile/user/create_request/", bundle);
	}

    public void loadSchedule(String id, String nextMonth, String year)
    {
        Bundle params = bundleOf("id", id, "month", nextMonth);
        params.putString("year", year);
        sendRequest("/mobile/user/get_schedule/", params);
    }

	public void removeAttachment(String requestId, String attachmentId)
	{
		sendRequest("/mobile/user/anket/remove_attachment/", bundleOf("request_id", requestId, "attachment_id", attachmentId));
	}

	public void getConversation(String conversation_id)
	{
		sendPair("conversation_id", conversation_id, "/mobile/conversation/get_conversation/");
	}

	public void requestCerts(String id)
	{
		sendPair("id", id, "/mobile/get_certs/");
	}

	public void attachPolicyByCode(Bundle bundle)
	{
		Bundle extras = new Bundle();
		// Wraps the caller's bundle under extra_params, the same way attachPolicy does.
		extras.putParcelable("extra_params", bundle);
		sendRequest("/mobile/user/policy/attach-by-code/", extras);
	}

	public void loadRequests()
	{
		sendRequest("/mobile/user/get_requests/", (Bundle) null);
	}

	public void requestCheckupOffer(String id)
	{
		sendPair("id", id, "/mobile/user/laboratory/get_offer_buy_checkup/");
	}

	public void loadLaboratory(String id)
	{
		Bundle params = bundleOf("id", id, "schedule", "1");
		params.putString("mode", "mode_single");
		sendRequest("/mobile/user/laboratory/laboratory/", params);
	}

	public void loadShortInfoIfLogged()
	{
		// The third short_info variant. loadShortInfo sends no parameters, loadShortInfoWithLogin
		// sends a serialized enum, and this one sends mode_if_logged.
		String mode_logged = "mode_if_logged";
		sendPair("mode", mode_logged, "/mobile/user/short_info/");
	}

	public void loadFlagsAndCountries()
	{
		// Two requests without parameters, sent in order: the flags path first, then the countries
		// dictionary.
		sendRequest("/images/flags/", (Bundle) null);
		sendRequest("/mobile/dictionary/countries/", (Bundle) null);
	}

	public void requestPolicyParamsByCode(String code)
	{
		sendPair("code", code, "/mobile/user/policy/params-by-code/");
	}
}
