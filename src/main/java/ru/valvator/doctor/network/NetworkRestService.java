/*
 * Declares the app's HTTP API as a Retrofit interface, and Retrofit's create turns it into a proxy
 * that returns one Call per invocation. Each method fixes an endpoint path and HTTP verb, and
 * sends its arguments as query parameters, form fields, path segments, multipart parts or a body
 * serialized by a converter. Responses are either converted into holder types or left as raw
 * ResponseBody streams. Several endpoints are reached through more than one method or overload,
 * which differ only in the optional fields they send, such as location, a user id or a request id.
 */
package ru.valvator.doctor.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import ru.valvator.doctor.utils.pojo.conversation.VoxImplantTokenHolder;
import ru.valvator.doctor.utils.pojo.okhttp.AnswerMineTra;
import ru.valvator.doctor.utils.pojo.okhttp.FavoriteHolder;
import ru.valvator.doctor.utils.pojo.okhttp.HospitalHolder;
import ru.valvator.doctor.utils.pojo.okhttp.IsBeeline;
import ru.valvator.doctor.utils.pojo.okhttp.MineTraAnswerHolder;
import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.doctor.utils.pojo.okhttp.WorkingVersionInfo;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Attachment;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.CallInfo;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ConversationHolder;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.DropCallInfo;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.MarkAsRead;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.MessageInfo;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.AddSurveyAttachmentResponse;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachmentListHolder;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatusHolder;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchHolder;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.CountryHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.CertificatesHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.DoctorHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FiltersHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctorHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Price;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.ScheduleHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.ConclusionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCardHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCardListHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicationsHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.PharmacyAddressHolder;
import ru.valvator.doctor.utils.pojo.okhttp.offers.OfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.project.ProjectInfoHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.BalanceHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.BuyBeelineHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.ChangePassword;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequestHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.DocumentsHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.IsMegaFon;
import ru.valvator.doctor.utils.pojo.okhttp.user.MeltetraProgramUpgrade;
import ru.valvator.doctor.utils.pojo.okhttp.user.MegaFonOrderInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.OnDutyRequestHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfoHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.RateDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.RegistrationHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.RequestItemHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.RequestListHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.RequestLogsHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.ReserveHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortUser;
import ru.valvator.doctor.utils.pojo.okhttp.user.UpdatedInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.User;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointmentHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.ValidateCode;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CityHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryInfoHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryOrderHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.BeelineProgramHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramByCodeParamHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParamHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramListHandler;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.SubscriptionProgramHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferAcceptHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.AttachPolicyResponce;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.LoginByPasswordResponce;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.LoginBySmsResponce;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.SmsLoginRequestResponce;
import ru.valvator.doctor.utils.pojo.okhttp.user.transactions.TransactionHolder;

public interface NetworkRestService {

    // Registration

    @POST("/mobile/lang/{locale}/")
    Call<SimpleResponse> setLocale(@Path("locale") String locale);

    @GET("/mobile/get_certs/")
    Call<CertificatesHolder> certs(@Query("id") String doctorId);

    /**
     * The body is returned raw and unconverted, so the caller must read it and close it, or the
     * underlying connection is not released.
     */
    @GET("/mobile/dictionary/get_text_for_ios/")
    Call<ResponseBody> getInfo(@Query("type") String type);

    @GET("/mobile/dictionary/countries/")
    Call<CountryHolder> getCountries();

    /**
     * All seven values go into the URL query of a GET, not a body. Each non-null value is
     * percent-encoded, and a null value leaves its parameter out completely.
     */
    @GET("/mobile/user/register/")
    Call<RegistrationHolder> register(@Query("first_name") String firstName,
                                      @Query("email") String email,
                                      @Query("password") String password,
                                      @Query("phone") String phone,
                                      @Query("siteReg") String siteReg,
                                      @Query("agree_tos") String agreeTos,
                                      @Query("country_id") String countryId);

    /**
     * Email and password are sent as query parameters, so they form part of the request URL.
     */
    @GET("/mobile/login/")
    Call<User> login(@Query("email") String email,
                     @Query("password") String password);

    /**
     * Form-encoded POST: the country argument is sent under the field name country_id, and the sms
     * code under code. Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("/mobile/phone_login/")
    Call<LoginBySmsResponce> loginBySms(@Field("phone") String phone,
                                        @Field("country_id") String country,
                                        @Field("code") String code);

    /**
     * Same endpoint family as loginBySms, but it sends phone and password fields in place of a
     * country and sms code.
     */
    @FormUrlEncoded
    @POST("/mobile/password_login/")
    Call<LoginByPasswordResponce> loginByPassword(@Field("phone") String phone,
                                                  @Field("password") String password);

    @GET("/mobile/auth/need_action_after_register/")
    Call<AttachPolicyResponce> needActionAfterRegister();

    /**
     * The code is sent as a query parameter of a GET, and a null code is omitted from the URL.
     */
    @GET("/mobile/user/verification/")
    Call<SimpleResponse> verify(@Query("code") String code);

    /**
     * Shares its endpoint with resendSms. The only difference is that resendSms also sends a
     * resend field.
     */
    @FormUrlEncoded
    @POST("/mobile/send_sms_code/")
    Call<SmsLoginRequestResponce> sendSms(@Field("phone") String phone);

    /**
     * Sends country_id and phone to the password-reset sms path, which is a different endpoint
     * from the login sms path used by sendSms.
     */
    @FormUrlEncoded
    @POST("/mobile/user/password/send_sms_code/")
    Call<SimpleResponse> askForSms(@Field("country_id") String countryId,
                                   @Field("phone") String phone);

    /**
     * Sends the sms code under the field name code, together with the phone and the new password,
     * in one form body.
     */
    @FormUrlEncoded
    @POST("/mobile/user/password/create/")
    Call<SimpleResponse> createPassword(@Field("phone") String phone,
                                        @Field("code") String smsCode,
                                        @Field("password") String password);

    /**
     * Same path as sendSms. A null resend is omitted by Retrofit, which makes this request
     * identical to sendSms.
     */
    @FormUrlEncoded
    @POST("/mobile/send_sms_code/")
    Call<SmsLoginRequestResponce> resendSms(@Field("phone") String phone,
                                            @Field("resend") String resend);

    /**
     * The name argument is sent as first_name. All five values are form fields, and any null one
     * is left out of the body.
     */
    @FormUrlEncoded
    @POST("/mobile/enquiry/")
    Call<SimpleResponse> sendToSupport(@Field("email") String email,
                                       @Field("first_name") String name,
                                       @Field("subject") String subject,
                                       @Field("text") String text,
                                       @Field("phone") String phone);

    /**
     * Sends only subject and text. Unlike sendToSupport, it has no email, name or phone fields.
     */
    @FormUrlEncoded
    @POST("/mobile/user/support_message_from_chat/")
    Call<SimpleResponse> sendToChatSupport(@Field("subject") String subject,
                                           @Field("text") String text);

    @GET("/mobile/user/is_activated/")
    Call<SimpleResponse> isActivated();

    @GET("/mobile/user/resend_sms/")
    Call<SimpleResponse> resend();

    /**
     * Takes the same device_identifier and device_type pair that addPushDevice and
     * removePushDevice send, here passed as query parameters of a GET.
     */
    @GET("/mobile/logout/")
    Call<SimpleResponse> logout(@Query("device_identifier") String deviceIdentifier, @Query("device_type") String deviceType);

    @GET("/mobile/user/isloggedin/")
    Call<SimpleResponse> isLoggedIn();

    @GET("/mobile/user/short_info/")
    Call<ShortUser> getShortInfo();

    /**
     * The email is sent as the single form field, so a null email leaves a form body with no
     * fields.
     */
    @FormUrlEncoded
    @POST("/mobile/user/set_email/")
    Call<SimpleResponse> createEmail(@Field("email") String email);

    // Doctors

    @GET("/mobile/doctors_filters/")
    Call<FiltersHolder> getDoctorFilters();

    /**
     * The favorites tab filter is hard-coded in the path string, so every request carries
     * filter[tab]=favorites and the caller cannot change it. The result is the same DoctorHolder
     * type that doctors returns.
     */
    @GET("/mobile/doctors/?filter[tab]=favorites")
    Call<DoctorHolder> hasFavoriteDoctor();

    /**
     * count and start page through results as strings. Each codes entry becomes one more query
     * parameter, and a null key or value there makes Retrofit throw. The qualities list repeats
     * its parameter once per element, so ["a","b"] gives
     * filter[qualification][]=a&filter[qualification][]=b with the brackets percent-encoded.
     */
    @GET("/mobile/doctors/")
    Call<DoctorHolder> doctors(@Query("count") String count,
                               @Query("start") String start,
                               @QueryMap Map<String, String> codes,
                               @Query("filter[type]") String filterType,
                               @Query("filter[hospital]") String filterHospital,
                               @Query("filter[qualification][]") List<String> qualities,
                               @Query("filter[search]") String search,
                               @Query("filter[tab]") String tab);

    /**
     * Same endpoint and arguments as doctors, but without the qualification list. Passing a null
     * list to doctors yields the same request, because Retrofit omits a null list.
     */
    @GET("/mobile/doctors/")
    Call<DoctorHolder> doctorsWithoutQuals(@Query("count") String count,
                                           @Query("start") String start,
                                           @QueryMap Map<String, String> codes,
                                           @Query("filter[type]") String filterType,
                                           @Query("filter[hospital]") String filterHospital,
                                           @Query("filter[search]") String search,
                                           @Query("filter[tab]") String tab);

    /**
     * Returns the certificate bytes raw. The caller must close the ResponseBody after reading it.
     */
    @GET("/mobile/doctor/show_cert/")
    Call<ResponseBody> downloadCert(@Query("id") String id, @Query("name") String name, @Query("size") String size);

    /**
     * Same path as downloadDoctorAvatar, but sends no id parameter, only the size.
     */
    @GET("/mobile/user/userpic/")
    Call<ResponseBody> downloadAvatar(@Query("size") String size);

    /**
     * Deletion is done with a GET with no parameters, so repeating or prefetching this call
     * repeats the deletion.
     */
    @GET("/mobile/user/userpic/delete/")
    Call<SimpleResponse> deleteAvatar();

    @GET("/mobile/hospital/")
    Call<HospitalHolder> getHospitals();

    /**
     * Both ids are substituted into the path and encoded, so "7" and "12" give
     * "/mobile/hospital/render/7/12/". A null path value makes Retrofit throw, while a null size
     * is just left out.
     */
    @GET("/mobile/hospital/render/{hospitalId}/{imageId}/")
    Call<ResponseBody> getHospitalImage(@Path("hospitalId") String hospitalId,
                                        @Path("imageId") String imageId,
                                        @Query("size") String size);

    /**
     * Same userpic path as downloadAvatar, with an added id query parameter naming the doctor.
     */
    @GET("/mobile/user/userpic/")
    Call<ResponseBody> downloadDoctorAvatar(@Query("id") String doctorId, @Query("size") String size);

    /**
     * Fixed path outside /mobile that fetches one image file. The bytes come back raw.
     */
    @GET("/images/flags/flags.png")
    Call<ResponseBody> getFlagSprites();

    @GET
    Call<ResponseBody> getFlag(@Url String url);

    /**
     * Multipart POST where each map entry becomes one part, named by its key and typed by its
     * RequestBody's content type. A null key or value makes Retrofit throw.
     */
    @Multipart
    @POST("/mobile/user/userpic/update/")
    Call<SimpleResponse> updateAvatar(@PartMap Map<String, RequestBody> body);

    /**
     * Profile changes are sent as query parameters of a GET. A null argument leaves its parameter
     * out rather than clearing it.
     */
    @GET("/mobile/user/update/")
    Call<UpdatedInfo> updateProfile(@Query("first_name") String name,
                                    @Query("phone") String phone,
                                    @Query("country_id") String countryId);

    /**
     * Adding a favorite sends the doctor under doctor_id, but removeFavorite sends the same id
     * under the field name id.
     */
    @FormUrlEncoded
    @POST("/mobile/favorite_doctors/add/")
    Call<FavoriteHolder> addFavorite(@Field("doctor_id") String doctorId);

    /**
     * Returns only a SimpleResponse, while addFavorite returns a FavoriteHolder.
     */
    @FormUrlEncoded
    @POST("/mobile/favorite_doctors/remove/")
    Call<SimpleResponse> removeFavorite(@Field("id") String doctorId);

    @GET("/mobile/get_price/")
    Call<Price> getPrice(@Query("service_type") String serviceType);

    @GET("/mobile/doctor_info/")
    Call<FullDoctorHolder> fullDoctorInfo(@Query("id") String doctorId);

    @GET("/mobile/get_working_version/")
    Call<WorkingVersionInfo> getWorkingVersion();

    /**
     * month and year are passed as strings, so the caller formats them. A null month or year is
     * omitted from the query.
     */
    @GET("/mobile/user/get_schedule/")
    Call<ScheduleHolder> schedule(@Query("id") String id,
                                  @Query("month") String month,
                                  @Query("year") String year);

    /**
     * Takes the same three ids as createRequest, but reserves a slot instead of creating a
     * request. It pairs with cancelReserve, which identifies the booking by reserve_id.
     */
    @GET("/mobile/user/reserve_slot/")
    Call<SimpleResponse> reserve(@Query("doctor_id") String doctorId,
                                 @Query("schedule_id") String scheduleId,
                                 @Query("medical_card_id") String medicalCardId);

    @GET("/mobile/user/cancel_reserve/")
    Call<SimpleResponse> cancelReserve(@Query("reserve_id") String reserveId);

    /**
     * Takes no parameters, so the response covers whatever reservations belong to the current
     * session.
     */
    @GET("/mobile/user/get_reserve/")
    Call<ReserveHolder> getReserve();

    @GET("/mobile/user/get_user_appointments_with_doctor/")
    Call<UserAppointmentHolder> getAppointment(@Query("doctor_id") String doctorId,
                                               @Query("month") String month,
                                               @Query("year") String year);

    /**
     * Fetched with a form-encoded POST, not a GET, with the request id in the body.
     */
    @FormUrlEncoded
    @POST("/mobile/user/request/logs/")
    Call<RequestLogsHolder> getRequestLogs(@Field("request_id") String requestId);

    /**
     * Uses the same doctor, schedule and card ids as reserve, but a different endpoint and result
     * type.
     */
    @GET("/mobile/user/create_request/")
    Call<ConsultRequestHolder> createRequest(@Query("doctor_id") String doctorId,
                                             @Query("schedule_id") String scheduleId,
                                             @Query("medical_card_id") String cardId);

    /**
     * Shares its parameters and result type with consultTherapist. Only the path differs between
     * the two.
     */
    @GET("/mobile/user/create_on_duty_request/")
    Call<OnDutyRequestHolder> consultPediatr(@Query("medical_card_id") String cardId);

    @GET("/mobile/user/create_on_duty_request_therapist/")
    Call<OnDutyRequestHolder> consultTherapist(@Query("medical_card_id") String cardId);

    /**
     * The message text goes in a form body, so it is not limited by URL length as a query value
     * would be.
     */
    @FormUrlEncoded
    @POST("/mobile/conversation/send_message/")
    Call<MessageInfo> sendMessage(@Field("request_id") String requestId, @Field("message") String msg);

    /**
     * stream_video is passed as a string, and a null value leaves the parameter out of the query.
     */
    @GET("/mobile/conversation/take/")
    Call<CallInfo> takeCall(@Query("conversation_id") String conversationId,
                            @Query("guid") String guid,
                            @Query("stream_video") String stream_video);

    @GET("/mobile/conversation/drop/")
    Call<DropCallInfo> dropCall(@Query("conversation_id") String conversationId);

    /**
     * Posts auth_url and key as form fields and receives the computed token in the response.
     */
    @FormUrlEncoded
    @POST("/mobile/conversation/calculate_voximplant_token/")
    Call<VoxImplantTokenHolder> calculateVoxImplantToken(@Field("auth_url") String authUrl,
                                                         @Field("key") String key);

    /**
     * Pairs with stopTyping, and both are keyed only by request_id.
     */
    @GET("/mobile/user/start_typing/")
    Call<SimpleResponse> startTyping(@Query("request_id") String requestId);

    @GET("/mobile/user/stop_typing/")
    Call<SimpleResponse> stopTyping(@Query("request_id") String requestId);

    @GET("/mobile/conversation/get_conversation/")
    Call<ConversationHolder> getConversation(@Query("conversation_id") String conversationId);

    @GET("/mobile/user/get_requests/")
    Call<RequestListHolder> getRequestList();

    @GET("/mobile/user/get_balance/")
    Call<BalanceHolder> balance();

    /**
     * Sends the offer as field id. declineRequestOffer uses the same field name but a different
     * path.
     */
    @FormUrlEncoded
    @POST("/mobile/user/laboratory/decline_offer_buy_checkup/")
    Call<SimpleResponse> declineCheckup(@Field("id") String id);

    @FormUrlEncoded
    @POST("/mobile/user/request/decline_offer_request/")
    Call<SimpleResponse> declineRequestOffer(@Field("id") String id);

    @GET("/mobile/user/survey_after_consultation/answer/")
    Call<MineTraAnswerHolder> getMineTraAnswers();

    /**
     * request_id goes into the path, and the answers go into the form. The int recall is sent as
     * decimal text, so 1 becomes recall=1.
     */
    @FormUrlEncoded
    @POST("/mobile/user/survey_after_consultation/{request_id}/answer/")
    Call<AnswerMineTra> mineTraAnswer(@Path("request_id") String requestId,
                                                        @Field("answer_type") String answerType,
                                                        @Field("recall") int recall);

    /**
     * The free-text comment travels in the URL query of a GET, percent-encoded.
     */
    @GET("/mobile/user/send_call_resolution/")
    Call<RateDoctor> rateDoctor(@Query("request_id") String requestId,
                                @Query("resolution") String resolution,
                                @Query("comment") String comment);

    /**
     * Sends the request id as a form field and returns one RequestItemHolder.
     */
    @FormUrlEncoded
    @POST("/mobile/user/request/item/")
    Call<RequestItemHolder> getRequestItem(@Field("request_id") String requestId);

    @GET("/mobile/user/cancel_request/")
    Call<SimpleResponse> cancelRequest(@Query("request_id") String requestId);

    /**
     * Overload without location. The fields are the same as in the next overload, minus lat, lng,
     * city and country.
     */
    @FormUrlEncoded
    @POST("/mobile/send_request_for_not_working_doctor/")
    Call<SimpleResponse> sendPendingRequest(@Field("email") String email,
                                            @Field("username") String userName,
                                            @Field("phone") String phone,
                                            @Field("date") String date,
                                            @Field("doctor_id") String doctorId
    );

    /**
     * lat and lng are primitive doubles, so they are always sent and cannot be omitted. For
     * example, 55.75 is written as lat=55.75 through its string form.
     */
    @FormUrlEncoded
    @POST("/mobile/send_request_for_not_working_doctor/")
    Call<SimpleResponse> sendPendingRequest(@Field("email") String email,
                                            @Field("username") String userName,
                                            @Field("phone") String phone,
                                            @Field("date") String date,
                                            @Field("doctor_id") String doctorId,
                                            @Field("lat") double latitude,
                                            @Field("lng") double longitude,
                                            @Field("city") String city,
                                            @Field("country") String country);

    /**
     * Moves a request to another schedule slot, identified by both ids as query parameters.
     */
    @GET("/mobile/user/postpone_consultation/")
    Call<SimpleResponse> postpone(@Query("request_id") String requestId, @Query("schedule_id") String scheduleId);

    /**
     * Both copies of the new password and the old one are sent as query parameters of a GET.
     */
    @GET("/mobile/user/password/change/")
    Call<ChangePassword> changePassword(@Query("password1") String newPassword,
                                        @Query("password2") String newPasswordRepeat,
                                        @Query("old_password") String oldPassword);

    /**
     * Sends the new phone together with country_id and an sms code in one form body.
     */
    @FormUrlEncoded
    @POST("/mobile/user/change_phone/")
    Call<SimpleResponse> changePhone(@Field("phone") String phone,
                                     @Field("country_id") String country,
                                     @Field("code") String smsCode);

    /**
     * Sends the sms code and both new-password copies as form fields. No phone is sent.
     */
    @FormUrlEncoded
    @POST("/mobile/user/password/change_forgotten_and_login/")
    Call<SimpleResponse> changeForgottenPassword(@Field("code") String smsCode,
                                                 @Field("password1") String newPassword,
                                                 @Field("password2") String newPasswordRepeat);

    /**
     * Returns a ValidateCode for the sms code, which is sent as a single form field.
     */
    @FormUrlEncoded
    @POST("/mobile/user/password/validate_sms_code/")
    Call<ValidateCode> validateSmsCode(@Field("code") String smsCode);

    @GET("/mobile/user/password/send_email/")
    Call<SimpleResponse> restorePassword(@Query("email") String email);

    /**
     * Shares its endpoint with addLocationRequest. This version ties the location to user_id, and
     * the doubles are always sent.
     */
    @FormUrlEncoded
    @POST("/mobile/location/add/")
    Call<SimpleResponse> addLocationUser(@Field("lat") double latitude,
                                         @Field("lng") double longitude,
                                         @Field("city") String city,
                                         @Field("country") String country,
                                         @Field("action") String action,
                                         @Field("user_id") String userId);

    /**
     * Same fields as addLocationUser, except the last one is request_id instead of user_id.
     */
    @FormUrlEncoded
    @POST("/mobile/location/add/")
    Call<SimpleResponse> addLocationRequest(@Field("lat") double latitude,
                                            @Field("lng") double longitude,
                                            @Field("city") String city,
                                            @Field("country") String country,
                                            @Field("action") String action,
                                            @Field("request_id") String requestId);

    @GET("/mobile/user/mark_as_read/")
    Call<MarkAsRead> markAsRead(@Query("request_id") String requestId);

    /**
     * Each code in the list repeats the partner[] parameter. A null list sends no partner filter
     * at all.
     */
    @GET("/mobile/user/laboratory/cities/")
    Call<CityHolder> getCityList(@Query("partner[]") List<String> codes);

    /**
     * start and length page through laboratories as strings. codes repeats partner[] as in
     * getCityList.
     */
    @GET("/mobile/user/laboratory/laboratory/")
    Call<LaboratoryInfoHolder> getLaboratoryList(@Query("id") String id,
                                                 @Query("city") String city,
                                                 @Query("partner[]") List<String> codes,
                                                 @Query("start") String start,
                                                 @Query("length") String length,
                                                 @Query("search") String search,
                                                 @Query("schedule") String schedule);

    /**
     * Accepting an offer sends three ids in one form body: the offer, the checkup and the chosen
     * laboratory.
     */
    @FormUrlEncoded
    @POST("/mobile/user/laboratory/accept_offer_buy_checkup/")
    Call<SimpleResponse> acceptCheckup(@Field("id") String id, @Field("checkup_id") String checkupId, @Field("laboratory_id") String labId);

    @GET("/mobile/user/laboratory/get_offer_buy_checkup/")
    Call<CheckupOfferHolder> getCheckupOffer(@Query("id") String id);

    @GET("/mobile/user/laboratory/get_laboratory_order/")
    Call<LaboratoryOrderHolder> getLaboratoryOrder(@Query("id") String id);

    /**
     * The four buyProgram overloads all post to one endpoint. Java chooses among them by argument
     * list, and each adds only optional fields to product_id.
     */
    @FormUrlEncoded
    @POST("/mobile/our_programs/buy/")
    Call<SimpleResponse> buyProgram(@Field("product_id") String id);

    /**
     * lat and lng are primitive doubles here, so this overload always sends a location.
     */
    @FormUrlEncoded
    @POST("/mobile/our_programs/buy/")
    Call<SimpleResponse> buyProgram(@Field("product_id") String id,
                                    @Field("lat") double latitude,
                                    @Field("lng") double longitude,
                                    @Field("city") String city,
                                    @Field("country") String country);


    /**
     * Adds medical_card_id without location. A null card id is omitted, which gives the same body
     * as the one-argument overload.
     */
    @FormUrlEncoded
    @POST("/mobile/our_programs/buy/")
    Call<SimpleResponse> buyProgram(@Field("product_id") String id,
                                    @Field("medical_card_id") String medicalCardId);

    /**
     * Combines the card id with an always-sent location.
     */
    @FormUrlEncoded
    @POST("/mobile/our_programs/buy/")
    Call<SimpleResponse> buyProgram(@Field("product_id") String id,
                                    @Field("medical_card_id") String medicalCardId,
                                    @Field("lat") double latitude,
                                    @Field("lng") double longitude,
                                    @Field("city") String city,
                                    @Field("country") String country);

    /**
     * page is an int sent as decimal text, so page 2 gives page=2.
     */
    @GET("/mobile/get_resolutions/")
    Call<ResolutionHolder> getResolutionList(@Query("doctor_id") String doctorId, @Query("page") int page);

    /**
     * Paging values go in the form body as strings.
     */
    @FormUrlEncoded
    @POST("/mobile/user/documents/list/")
    Call<DocumentsHolder> getDocuments(@Field("start") String start, @Field("limit") String limit);

    /**
     * Fetches an icon from a URL given at call time, absolute or relative to the base URL.
     */
    @GET
    Call<ResponseBody> getIcon(@Url String url);

    /**
     * lat and lng are boxed Doubles, so null leaves them out of the query and callers can skip
     * location. The amount parameter name is spelled ammount, exactly as in the annotation.
     */
    @GET("/mobile/user/get_tinkoff_links/mob/")
    Call<PaymentInfoHolder> getPaymentInfo(@Query("type") String type,
                                           @Query("doctor_id") String doctorId,
                                           @Query("ammount") String ammount,
                                           @Query("medical_card_id") String cardId,
                                           @Query("lat") Double latitude,
                                           @Query("lng") Double longitude,
                                           @Query("city") String city,
                                           @Query("country") String country);

    /**
     * Same path as getPaymentInfo, but sends product_id instead of doctor_id and ammount.
     */
    @GET("/mobile/user/get_tinkoff_links/mob/")
    Call<PaymentInfoHolder> getProgramPaymentInfo(@Query("type") String type,
                                                  @Query("product_id") String productId,
                                                  @Query("medical_card_id") String cardId,
                                                  @Query("lat") Double latitude,
                                                  @Query("lng") Double longitude,
                                                  @Query("city") String city,
                                                  @Query("country") String country);


    /**
     * Takes the same parameters as getPaymentInfo, including the nullable location, but at a
     * different path.
     */
    @GET("/mobile/user/get_meltetra_links/mob/")
    Call<PaymentInfoHolder> getMeltetraPaymentInfo(@Query("type") String type,
                                                @Query("doctor_id") String doctorId, @Query("ammount") String ammount
            , @Query("medical_card_id") String cardId, @Query("lat") Double latitude, @Query("lng") Double longitude
            , @Query("city") String city, @Query("country") String country);

    /**
     * This and the two other group methods are parameterless GETs that each return a program list.
     */
    @GET("/mobile/our_programs/get_megafon_group/")
    Call<SubscriptionProgramHolder> getMegaFonList();

    @GET("/mobile/our_programs/get_rostelecom_group/")
    Call<SubscriptionProgramHolder> getRostelecomProgram();

    /**
     * Sends the order id and the entered code as form fields.
     */
    @FormUrlEncoded
    @POST("/mobile/user/submit_megafon_code/")
    Call<SimpleResponse> submitMegaFon(@Field("order_id") String id,
                                       @Field("code") String codeText);

    @GET("/mobile/our_programs/get_groups/")
    Call<StoreProgramListHandler> getStoreProgram();

    @GET("/mobile/user/programs/list/")
    Call<ProgramHolder> getPrograms();

    @GET("/mobile/our_programs/get_beeline_group/")
    Call<BeelineProgramHolder> getBeelineGroup();

    /**
     * Sends product_id and phone only. The location overload below shares the same endpoint.
     */
    @FormUrlEncoded
    @POST("/mobile/user/buy_beeline_program/")
    Call<BuyBeelineHolder> buyBeelineProgram(@Field("product_id") String id,
                                             @Field("phone") String phone);

    /**
     * Takes its location arguments first and product_id and phone last, unlike the other
     * overloads. The doubles are always sent.
     */
    @FormUrlEncoded
    @POST("/mobile/user/buy_beeline_program/")
    Call<BuyBeelineHolder> buyBeelineProgramWithLocation(@Field("lat") double latitude,
                                                         @Field("lng") double longitude,
                                                         @Field("city") String city,
                                                         @Field("country") String country,
                                                         @Field("product_id") String productId,
                                                         @Field("phone") String phone);

    @GET("/mobile/check_is_beeline/")
    Call<IsBeeline> checkIsBeeline(@Query("phone") String phone);

    @GET("/mobile/check_is_megafon/")
    Call<IsMegaFon> checkIsMegaFon(@Query("phone") String phone);

    /**
     * Every map entry becomes a form field. A null map, key or value makes Retrofit throw before
     * sending.
     */
    @FormUrlEncoded
    @POST("/mobile/user/buy_megafon_program/")
    Call<MegaFonOrderInfo> buyMegaFonProgram(@FieldMap Map<String, String> params);

    /**
     * Identifies the item to remove only by the codeword_id field.
     */
    @FormUrlEncoded
    @POST("/mobile/user/remove_beeline_policy/")
    Call<SimpleResponse> removeBeelineProgram(@Field("codeword_id") String codeTextId);

    @FormUrlEncoded
    @POST("/mobile/user/remove_megafon_policy/")
    Call<SimpleResponse> removeMegaFonPolicy(@Field("codeword_id") String codeTextId);

    @POST("/meltetra/mobile/remove_update")
    Call<MeltetraProgramUpgrade> removeUpgradeMeltetraProgram(@Body HashMap<String, String> params);

    /**
     * Same body form as removeUpgradeMeltetraProgram, at a sibling path.
     */
    @POST("/meltetra/mobile/update")
    Call<MeltetraProgramUpgrade> upgradeMeltetraProgram(@Body HashMap<String, String> params);

    /**
     * Sends the caller's map as the form fields, with the same null rules as buyMegaFonProgram.
     */
    @FormUrlEncoded
    @POST(" /mobile/user/policy/attach/")
    Call<SimpleResponse> attachPolicy(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/mobile/user/remove_request_attachment/")
    Call<SimpleResponse> deleteDocument(@Field("idfile") String id);

    /**
     * Returns the raw body. It must be closed even if unread, so the connection can be reused.
     */
    @FormUrlEncoded
    @POST("/mobile/user/request/delete_history/")
    Call<ResponseBody> clearRequest(@Field("request_id") String requestId);

    /**
     * switchPolicy, disablePolicy and removePolicy all send the same cw and ido pair and differ
     * only in path.
     */
    @FormUrlEncoded
    @POST("/mobile/user/policy/switch/")
    Call<SimpleResponse> switchPolicy(@Field("cw") String cw,
                                      @Field("ido") String ido);

    @FormUrlEncoded
    @POST("/mobile/user/policy/disable/")
    Call<SimpleResponse> disablePolicy(@Field("cw") String cw,
                                       @Field("ido") String ido);

    @FormUrlEncoded
    @POST("/mobile/user/policy/remove/")
    Call<SimpleResponse> removePolicy(@Field("cw") String cw,
                                      @Field("ido") String ido);

    /**
     * The promo value is sent under the field name cw.
     */
    @FormUrlEncoded
    @POST("/mobile/user/policy/attach-promo/")
    Call<SimpleResponse> activatePromo(@Field("cw") String promo);

    /**
     * Registers a device with form fields. logout and removePushDevice send the same pair as query
     * parameters instead.
     */
    @FormUrlEncoded
    @POST("/mobile/push/add_device/")
    Call<ResponseBody> addPushDevice(@Field("device_identifier") String deviceIdentifier, @Field("device_type") String deviceType);

    /**
     * Same fields as addPushDevice, posted to a separate login-device path.
     */
    @FormUrlEncoded
    @POST("/mobile/push/add_login_device/")
    Call<ResponseBody> addPushDeviceLogin(@Field("device_identifier") String deviceIdentifier,
                                          @Field("device_type") String deviceType);

    @GET("/mobile/notifications/remove_push_device/")
    Call<ResponseBody> removePushDevice(@Query("device_identifier") String deviceIdentifier, @Query("device_type") String deviceType);

    /**
     * The Cache-Control header is set per call, for example "no-cache". A null header value makes
     * Retrofit skip the header.
     */
    @GET("/mobile/user/get_request_attachment/")
    Call<ResponseBody> getAttachment(@Query("id") String id, @Query("size") String size, @Header("Cache-Control") String header);

    @FormUrlEncoded
    @POST("/mobile/user/anket/remove_attachment/")
    Call<SimpleResponse> removeAttachment(@Field("request_id") String requestId, @Field("attachment_id") String id);

    /**
     * Looks the parameters up by code with a GET. getProgramParams below uses ido in a form POST.
     */
    @GET("/mobile/user/policy/params-by-code/")
    Call<ProgramByCodeParamHolder> getProgramParamsByCode(@Query("code") String cw);

    @FormUrlEncoded
    @POST("/mobile/user/policy/params/")
    Call<ProgramParamHolder> getProgramParams(@Field("ido") String ido);

    /**
     * Paging arguments are sent in the form body, with length before start.
     */
    @FormUrlEncoded
    @POST("/mobile/user/transactions/list/")
    Call<TransactionHolder> getTransactionsList(@Field("length") String length, @Field("start") String start);

    @GET("/mobile/blurb/")
    Call<OfferHolder> offers();

    /**
     * The image id is path-encoded into the URL, and the image bytes come back raw.
     */
    @GET("/mobile/blurb/file/{imageId}/")
    Call<ResponseBody> downloadOfferImage(@Path("imageId") String imageId);

    @GET
    Call<ResponseBody> getProgramImage(@Url String imageUrl);

    @GET
    Call<ResponseBody> getProgramDiscountImage(@Url String url);

    /**
     * Multipart upload that shares its path with addAttachmentFromDocs. That method sends form
     * fields that point to an existing file instead of uploading one.
     */
    @Multipart
    @POST("/mobile/user/add_request_attachment/")
    Call<Attachment> addAttachment(@PartMap Map<String, RequestBody> params);

    /**
     * The absolute URL in the annotation replaces the base URL entirely. All values go into the
     * query, and the POST body is empty. encoded=false means Retrofit percent-encodes each value,
     * and a null value is omitted.
     */
    @POST("https://wpay.uniteller.ru/pay/")
    Call<ResponseBody> pay(@Query(value = "Shop_IDP", encoded = false) String ShopId,
                           @Query(value = "Order_IDP", encoded = false) String OrderId,
                           @Query(value = "Subtotal_P", encoded = false) String Price,
                           @Query(value = "phone", encoded = false) String Phone,
                           @Query(value = "email", encoded = false) String Email,
                           @Query(value = "Signature", encoded = false) String Signature,
                           @Query(value = "Submit", encoded = false) String Submit,
                           @Query(value = "URL_RETURN_OK", encoded = false) String ReturnUrlOk,
                           @Query(value = "URL_RETURN_NO", encoded = false) String ReturnUrlNo);

    /**
     * Every map entry becomes a form field. A null key or value throws.
     */
    @FormUrlEncoded
    @POST("/mobile/user/policy/attach-by-code/")
    Call<SimpleResponse> addProgramByCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/mobile/user/request/accept_offer_request/")
    Call<RequestOfferAcceptHolder> acceptRequestOffer(@Field("id") String id);

    @GET("/mobile/user/request/get_offer_request/")
    Call<RequestOfferHolder> getRequestOffer(@Query("id") String id);

    /**
     * Attaches an existing document by file_id, with a description, in place of uploading bytes.
     */
    @FormUrlEncoded
    @POST("/mobile/user/add_request_attachment/")
    Call<Attachment> addAttachmentFromDocs(@Field("request_id") String requestId,
                                           @Field("description") String description,
                                           @Field("file_id") String documentId);

    /**
     * The search text is sent in a form body.
     */
    @FormUrlEncoded
    @POST("/mobile/user/anket/search/")
    Call<SurveySymptomSearchHolder> searchSurveySymptoms(@Field("text") String searchString);

    @FormUrlEncoded
    @POST("/mobile/user/anket/status/")
    Call<SurveyStatusHolder> getSurveyStatus(@Field("request_id") String requestId);

    /**
     * Multipart upload that shares its path with addSurveyAttachmentFromDocs. The map's keys
     * become the part names.
     */
    @Multipart
    @POST("/mobile/user/anket/add_attachment/")
    Call<AddSurveyAttachmentResponse> addSurveyAttachment(@PartMap Map<String, RequestBody> params);

    /**
     * Identifies the question by both its own id and the request id.
     */
    @FormUrlEncoded
    @POST("/mobile/user/anket/remove-question/")
    Call<SimpleResponse> removeQuestion(@Field("question_id") String questionId,
                                        @Field("request_id") String requestId);

    @FormUrlEncoded
    @POST("/mobile/user/anket/get_attachments/")
    Call<SurveyAttachmentListHolder> getSurveyAttachments(@Field("request_id") String requestId);

    /**
     * The survey answers are sent as form fields built from the map's entries.
     */
    @FormUrlEncoded
    @POST("/mobile/user/anket/answer/")
    Call<SimpleResponse> answerSurvey(@FieldMap Map<String, String> params);

    /**
     * endAnket and createSurvey both take only request_id, and they bracket the survey calls
     * above.
     */
    @FormUrlEncoded
    @POST("/mobile/user/anket/end/")
    Call<SimpleResponse> endAnket(@Field("request_id") String requestId);

    @FormUrlEncoded
    @POST("/mobile/user/anket/create/")
    Call<SimpleResponse> createSurvey(@Field("request_id") String requestId);

    /**
     * Same fields as addAttachmentFromDocs, but posted to the survey attachment path.
     */
    @FormUrlEncoded
    @POST("/mobile/user/anket/add_attachment/")
    Call<Attachment> addSurveyAttachmentFromDocs(@Field("request_id") String requestId,
                                                 @Field("description") String description,
                                                 @Field("file_id") String documentId);

    /**
     * The prescription id is path-encoded, and downloadMedicineList reuses it with a "file/"
     * suffix.
     */
    @GET("/mobile/prescription/{id}/")
    Call<MedicationsHolder> medications(@Path("id") String id);

    /**
     * Sends the medical card id under the field name id.
     */
    @FormUrlEncoded
    @POST("/mobile/user/medical_card/get_conclusion/")
    Call<ConclusionHolder> conclusions(@Field("id") String medicalCardId);

    /**
     * Returns the file raw. The extension is sent as a separate query parameter next to the file
     * id.
     */
    @GET("/mobile/user/medical_card/download_file/")
    Call<ResponseBody> downloadConclusion(@Query("id") String fileId, @Query("extension") String extension);

    /**
     * POST with no parameters, so Retrofit sends an empty body.
     */
    @POST("/mobile/user/medical_card/get_medical_cards_list/")
    Call<MedicalCardListHolder> getMedicalCards();

    @GET("/mobile/prescription/{id}/file/")
    Call<ResponseBody> downloadMedicineList(@Path("id") String id);

    /**
     * The raw List is serialized as the request body by the Retrofit instance's converter.
     */
    @POST("/mobile/apothecary/shop/")
    Call<PharmacyAddressHolder> buyMedications(@Body List medicines);

    @GET("/mobile/project_info/")
    Call<ProjectInfoHolder> getProjectInfo();

    /**
     * Sends the name and birthday as form strings, so the caller chooses the birthday format.
     */
    @FormUrlEncoded
    @POST("/mobile/user/medical_card/create_medical_card/")
    Call<MedicalCardHolder> createMedicalCard(@Field("name") String name, @Field("birthday") String birthday);
}
