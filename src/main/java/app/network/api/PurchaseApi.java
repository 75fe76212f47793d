/*
 * Retrofit endpoint that fetches purchasable products, passing display_type and is_basic as
 * integer query parameters.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.ProductResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PurchaseApi {

    /**
     * @param isBasic 是否获取基础产品列表
     */
    @GET("/v1/purchase/getPurchaseProducts")
    Observable<ProductResponse> getPurchaseProducts(@Query("display_type") int display_type,@Query("is_basic") int isBasic);

}
