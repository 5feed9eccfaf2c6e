/*
 * Wraps one CreditCardData under the DefaultCreditCardData key. Gson fills the field directly,
 * since the only constructor takes an argument, and the field is null when the key is absent.
 */
package com.david.appap_leezen.http.model.creditcard;

import com.google.gson.annotations.SerializedName;

public class DefaultCreditCardListRes {
    @SerializedName("DefaultCreditCardData")
    private CreditCardData defaultCreditCardData;

    public CreditCardData getDefaultCreditCardData() {
        return defaultCreditCardData;
    }

    public DefaultCreditCardListRes(CreditCardData defaultCreditCardData) {
        this.defaultCreditCardData = defaultCreditCardData;
    }

    public void setDefaultCreditCardData(CreditCardData defaultCreditCardData) {
        this.defaultCreditCardData = defaultCreditCardData;
    }
}
