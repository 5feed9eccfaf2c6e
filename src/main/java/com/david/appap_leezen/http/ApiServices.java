/*
 * Declares the REST endpoints the app calls as a Retrofit interface, which RetrofitManager turns
 * into a working implementation bound to a base URL. Each method returns an unexecuted Call.
 * Nothing goes over the network until the caller runs execute or enqueue, and each Call runs only
 * once, so retrying needs clone. The Gson converter that the manager installs serialises request
 * bodies and parses responses, so the model classes must match the server's JSON field names.
 */
package com.david.appap_leezen.http;

import com.david.appap_leezen.http.model.AppVersionReq;
import com.david.appap_leezen.http.model.AppVersionRes;
import com.david.appap_leezen.http.model.AuthReq;
import com.david.appap_leezen.http.model.AuthRes;
import com.david.appap_leezen.http.model.AvailableTimeRes;
import com.david.appap_leezen.http.model.BannersRes;
import com.david.appap_leezen.http.model.BasicSettingRes;
import com.david.appap_leezen.http.model.ConfirmSMSVerificationCodeReq;
import com.david.appap_leezen.http.model.CreateOrderGoodStatusReq;
import com.david.appap_leezen.http.model.DonorOrganizationNameRes;
import com.david.appap_leezen.http.model.ForgetPasswordReq;
import com.david.appap_leezen.http.model.LoginReq;
import com.david.appap_leezen.http.model.LoginRes;
import com.david.appap_leezen.http.model.MemberData;
import com.david.appap_leezen.http.model.MessagesRes;
import com.david.appap_leezen.http.model.NewsRes;
import com.david.appap_leezen.http.model.PhoneReq;
import com.david.appap_leezen.http.model.RecommendedDonorOrganizationRes;
import com.david.appap_leezen.http.model.SignUpReq;
import com.david.appap_leezen.http.model.StoresRes;
import com.david.appap_leezen.http.model.Tickets;
import com.david.appap_leezen.http.model.UpdateDefaultStoreReq;
import com.david.appap_leezen.http.model.VerificationRes;
import com.david.appap_leezen.http.model.VersionRes;
import com.david.appap_leezen.http.model.creditcard.CreditCardListRes;
import com.david.appap_leezen.http.model.creditcard.DefaultCreditCardListRes;
import com.david.appap_leezen.http.model.order.CreateOrderReq;
import com.david.appap_leezen.http.model.order.CreateOrderRes;
import com.david.appap_leezen.http.model.order.GetOrdersRes;
import com.david.appap_leezen.http.model.order.StandardOrderDetailsRes;
import com.david.appap_leezen.http.model.product.Categories;
import com.david.appap_leezen.http.model.product.Products;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Two paths are shared, with the HTTP verb alone choosing the operation: /v1/user is POST for
 * generalSignUp and GET for getMemberData, and /v1/default_store is POST for updateDefaultStore
 * and GET for getDefaultStore. Every path starts with a slash, so it resolves against the host of
 * the base URL and drops any path segment the base URL carries.
 */
public interface ApiServices {
    /**
     * Most calls pass authorization as the raw Authorization header value. The caller supplies the
     * exact string, including any scheme prefix.
     */
    @POST("/v1/user")
    Call<Void> generalSignUp(@Header("Authorization") String authorization,
                                       @Body SignUpReq req);

    /**
     * Login is a PATCH, not a POST. LoginRes is parsed from the body only on a 2xx status; any
     * other status leaves it in errorBody.
     */
    @PATCH("/v1/user/login")
    Call<LoginRes> generalLogin(@Header("Authorization") String authorization,
                                @Body LoginReq req);

    /**
     * When app_type or store_id is null, Retrofit leaves that query parameter out of the URL
     * entirely instead of sending an empty value.
     */
    @GET("/v1/banners")
    Call<BannersRes> getBanners(@Header("Authorization") String authorization,
                                @Query("app_type") String app_type,
                                @Query("store_id") String store_id);

    /**
     * The filters are plain strings passed through as given, and any null argument drops that
     * parameter. For example, a null status with both dates set requests only a date-ranged list.
     */
    @GET("/v1/orders")
    Call<GetOrdersRes> getOrders(@Header("Authorization") String authorization,
                                 @Query("status") String status,
                                 @Query("client_device") String client_device,
                                 @Query("start_date") String start_date,
                                 @Query("end_date") String end_date);

    /**
     * order_id is URL-encoded into the path segment. A null value makes Retrofit throw
     * IllegalArgumentException when the request is built, before anything is sent.
     */
    @GET("/v1/order/standard/{order_id}")
    Call<StandardOrderDetailsRes> getStandardOrderDetails(@Header("Authorization") String authorization,
                                                          @Path("order_id") String order_id);


    @POST("/v1/order")
    Call<CreateOrderRes> createOrder(@Header("Authorization") String authorization,
                                     @Body CreateOrderReq req);

    /**
     * With Call<Void> the response body is discarded, so success can be judged only from the
     * status code through Response.isSuccessful.
     */
    @PATCH("/v1/verification/confirm")
    Call<Void> confirmSMSVerificationCode(@Header("Authorization") String authorization,
                                                    @Body ConfirmSMSVerificationCodeReq req);

    @PATCH("/v1/forget_password")
    Call<Void> forgetPassword(@Header("Authorization") String authorization,
                                        @Body ForgetPasswordReq req);

    /**
     * The response is a top-level JSON array that Gson reads into a List; an object at the top
     * level would fail to parse.
     */
    @GET("/v1/default_store")
    Call<List<StoresRes>> getDefaultStore(@Header("Authorization") String authorization,
                                          @Query("member_id") String member_id);

    @GET("/v1/user")
    Call<MemberData> getMemberData(@Header("Authorization") String authorization);

    @GET("/v1/messages")
    Call<MessagesRes> getMessages(@Header("Authorization") String authorization);

    @GET("/v1/tickets")
    Call<Tickets> getTickets(@Header("Authorization") String authorization,
                             @Query("type") String type,
                             @Query("order_id") String order_id);

    @GET("/v1/product/category")
    Call<Categories> getProductCategory(@Header("Authorization") String authorization,
                                        @Query("store_id") String store_id,
                                        @Query("purchase_type") String purchase_type);

    /**
     * All four filters are optional in the same way: a null store_id, category_id, id or
     * pickup_time simply removes that parameter from the query.
     */
    @GET("/v1/products")
    Call<Products> getProducts(@Header("Authorization") String authorization,
                               @Query("store_id") String store_id,
                               @Query("category_id") String category_id,
                               @Query("id") String id,
                               @Query("pickup_time") String pickup_time);

    @POST("/v1/default_store")
    Call<Void> updateDefaultStore(@Header("Authorization") String authorization,
                                  @Body UpdateDefaultStoreReq req);

    @POST("/v1/order/good_status")
    Call<Void> createOrderGoodStatus(@Header("Authorization") String authorization,
                                               @Body CreateOrderGoodStatusReq req);

    /**
     * Requests verification data for a phone number sent in the query string, while
     * sendSMSVerificationCode below carries the number in a PhoneReq body.
     */
    @GET("/v1/verification")
    Call<VerificationRes> getSMSVerificationCode(@Header("Authorization") String authorization, @Query("phone_number") String phone_number);

    /**
     * The only endpoint here with no Authorization header; the request is just the AuthReq body.
     */
    @POST("/v2/auth/login")
    Call<AuthRes> authLogin(@Body AuthReq req);

    @GET("/v1/stores")
    Call<List<StoresRes>> getStores(@Header("Authorization") String authorization,
                                    @Query("area") String area,
                                    @Query("city") String city);

    @GET("/v1/available_time")
    Call<AvailableTimeRes> getAvailableTime(@Header("Authorization") String authorization,
                                            @Query("store_id") String store_id,
                                            @Query("pickup_date") String pickup_date);

    /**
     * Posts to /v1/verification/send, which is a different path from the GET on /v1/verification,
     * so the two calls never collide.
     */
    @POST("/v1/verification/send")
    Call<Void> sendSMSVerificationCode(@Header("Authorization") String authorization,
                                                 @Body PhoneReq req);

    @GET("/v1/payment/mwd/credit_cards")
    Call<CreditCardListRes> getCreditCardList(@Header("Authorization") String authorization);

    @GET("/v1/payment/mwd/default_credit_card")
    Call<DefaultCreditCardListRes> getDeafultCreditCardList(@Header("Authorization") String authorization);

    @GET("/v1/receipt/donor_organization")
    Call<RecommendedDonorOrganizationRes> getRecommendedDonorOrganization(@Header("Authorization") String authorization);

    /**
     * donation_code is encoded into the path like order_id above, so it has the same rule against
     * null.
     */
    @GET("/v1/receipt/donor_organization/{donation_code}")
    Call<DonorOrganizationNameRes> getDonorOrganizationName(@Header("Authorization") String authorization,
                                                            @Path("donation_code") String donation_code);

    @GET("/v1/basic/settings")
    Call<BasicSettingRes> getBasicSettings(@Header("Authorization") String authorization,
                                           @Query("store_id") String store_id);

    /**
     * category_id is an Integer, so a null value omits the parameter rather than sending zero.
     */
    @GET("/v2/basic/news")
    Call<NewsRes> getNews(@Header("Authorization") String authorization,
                          @Query("category_id") Integer category_id,
                          @Query("keyword") String keyword);

    /**
     * Lies outside the versioned /v1 and /v2 trees and keeps its trailing slash. Because the path
     * starts with a slash, it still resolves to this exact path on the base URL's host.
     */
    @POST("/webservice/basic/")
    Call<AppVersionRes> getAppVersion(@Header("Authorization") String authorization,
                                      @Body AppVersionReq req);

    @GET("/v1/basic/version")
    Call<VersionRes> getVersion(@Header("Authorization") String authorization);
}
