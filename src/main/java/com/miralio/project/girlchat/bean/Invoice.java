/*
 * Response carrying invoice details: Gson fills the nested Info from invoice_info, mapping the
 * postal code, title, company, address, email and VAT number keys onto its public fields.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Invoice extends BaseResponse {

    @SerializedName("invoice_info")
    public Info info;

    public class Info {
        @SerializedName("postal_code")
        public String postalCode;

        @SerializedName("title")
        public String title;

        @SerializedName("company")
        public String company;

        @SerializedName("address")
        public String address;

        @SerializedName("email")
        public String email;

        @SerializedName("vat_number")
        public String vatNumber;
    }
}
