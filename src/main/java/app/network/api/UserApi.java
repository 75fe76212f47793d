/*
 * Retrofit endpoints to review a user's account and picture status and to read or update invoice
 * details, with reading and writing sharing one path.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.Invoice;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserApi {


    /**
     * Both flags are boxed Integers, and a null one is left out of the form.
     */
    @FormUrlEncoded
    @POST("v1/user/reviewUser")
    Observable<BaseResponse> reviewUser(@Field("user_id") String userId,
                                                 @Field("account_suspended") Integer accountSuspended,
                                                 @Field("profile_picture_rejected") Integer profilePictureRejected);

    @GET("v1/user/InvoiceInfo")
    Observable<Invoice> getInvoice();

    /**
     * This posts to the same path as getInvoice, sending zipCode as postal_code and vatNo as
     * vat_number, and the reply is parsed as an Invoice.
     */
    @FormUrlEncoded
    @POST("v1/user/InvoiceInfo")
    Observable<Invoice> updateInvoice(@Field("title") String title,
                                      @Field("address") String address,
                                      @Field("postal_code") String zipCode,
                                      @Field("vat_number") String vatNo,
                                      @Field("company") String company,
                                      @Field("email") String email);
}
