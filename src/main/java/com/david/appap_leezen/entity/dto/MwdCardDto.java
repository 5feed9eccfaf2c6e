/*
 * Converts a default-card response into a local card object. The outer constructor copies the
 * default card's data into a CardDto, then marks that copy as the default. CardDto copies its
 * fields from CreditCardData one to one. It implements Serializable, so it can travel wherever
 * Java serialization is used.
 */
package com.david.appap_leezen.entity.dto;

import com.david.appap_leezen.http.model.creditcard.CreditCardData;
import com.david.appap_leezen.http.model.creditcard.DefaultCreditCardListRes;

import java.io.Serializable;

public class MwdCardDto {
    public CardDto DefaultCreditCardData;

    /**
     * Order matters here: CardDto's constructor resets IsDefault to false, so the flag must be set
     * after construction. A null response, or null default-card data, throws NullPointerException.
     */
    public MwdCardDto(DefaultCreditCardListRes defaultCreditCardListRes) {
        DefaultCreditCardData = new CardDto(defaultCreditCardListRes.getDefaultCreditCardData());
        DefaultCreditCardData.IsDefault = true;
    }

    /**
     * Fields are strings copied as returned; values such as ExpDate and AvailableAmount are never
     * parsed. The empty-string defaults are overwritten by whatever the getters return, including
     * null.
     */
    public static class CardDto implements Serializable {
        public String AvailableAmount = "";
        public String BankNo = "";
        public String CardHash = "";
        public String CardName = "";
        public String CardNumber = "";
        public String CardStatus = "";
        public String CardToken = "";
        public String CardType = "";
        public String CoBrandCardEndDate = "";
        public String CoBrandCardEventCode = "";
        public String CoBrandCardStartDate = "";
        public String CoBranded = "";
        public String ExpDate = "";
        public boolean IsDefault = false;

        /**
         * Copies fields one by one, so a new field on CreditCardData needs a matching line here.
         * IsDefault is always reset to false.
         */
        public CardDto(CreditCardData creditCardData) {
            this.AvailableAmount = creditCardData.getAvailableAmount();
            this.BankNo = creditCardData.getBankNo();
            this.CardHash = creditCardData.getCardHash();
            this.CardName = creditCardData.getCardName();
            this.CardNumber = creditCardData.getCardNumber();
            this.CardStatus = creditCardData.getCardStatus();
            this.CardToken = creditCardData.getCardToken();
            this.CardType = creditCardData.getCardType();
            this.CoBrandCardEndDate = creditCardData.getCoBrandCardEndDate();
            this.CoBrandCardEventCode = creditCardData.getCoBrandCardEventCode();
            this.CoBrandCardStartDate = creditCardData.getCoBrandCardStartDate();
            this.CoBranded = creditCardData.getCoBranded();
            this.ExpDate = creditCardData.getExpDate();
            this.IsDefault = false;
        }
    }
}
