/*
 * Gson maps a product listing reply onto this class. The "products" array becomes a list of
 * ProductGroup objects. Each group holds an integer product_type and its own list of Product
 * entries, read from "product_infos".
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ProductResponse extends BaseResponse {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_QUICK_BILLING = 1;

    @SerializedName("products")
    private List<ProductGroup> productGroups;

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    /**
     * getType returns the product_type number exactly as received. It is not checked against
     * TYPE_DEFAULT, TYPE_VIP or TYPE_SUBSCRIPTION.
     */
    public static class ProductGroup {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_VIP = 1;
        public static final int TYPE_SUBSCRIPTION = 2;

        @SerializedName("product_type")
        private int type;
        @SerializedName("product_infos")
        private List<Product> products;

        public List<Product> getProducts() {
            return products;
        }

        public int getType() {
            return type;
        }
    }
}
