/*
 * Holds one payment card record as Gson reads it from JSON and writes it back. Each field is bound
 * to a capitalised key through @SerializedName, so a Java field can be renamed without changing
 * the wire format as long as its annotation stays. Every value except the default flag is kept as
 * the raw string the JSON carries; amounts and dates are neither parsed nor checked here. It
 * implements Serializable, so a whole record can pass through Java serialization, and it is the
 * element type of the list in CreditCardListRes and the single card in DefaultCreditCardListRes.
 */
package com.david.appap_leezen.http.model.creditcard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreditCardData implements Serializable {

    /**
     * Kept as a string, so any arithmetic or comparison on the amount needs the caller to parse it
     * first.
     */
    @SerializedName("AvailableAmount")
    private String availableAmount;
    @SerializedName("BankNo")
    private String bankNo;
    @SerializedName("CardHash")
    private String cardHash;
    @SerializedName("CardName")
    private String cardName;
    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("CardStatus")
    private String cardStatus;
    @SerializedName("CardToken")
    private String cardToken;
    @SerializedName("CardType")
    private String cardType;
    @SerializedName("CoBrandCardEndDate")
    private String coBrandCardEndDate;
    @SerializedName("CoBrandCardEventCode")
    private String coBrandCardEventCode;
    @SerializedName("CoBrandCardStartDate")
    private String coBrandCardStartDate;
    @SerializedName("CoBranded")
    private String coBranded;
    @SerializedName("ExpDate")
    private String expDate;
    /**
     * A boxed Boolean, so it has three states: null when the key is absent or JSON null, otherwise
     * true or false; unboxing a null into a boolean throws a NullPointerException.
     */
    @SerializedName("IsDefault")
    private Boolean isDefault;
    @SerializedName("PaymentType")
    private String paymentType;

    public String getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getCardHash() {
        return cardHash;
    }

    public void setCardHash(String cardHash) {
        this.cardHash = cardHash;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCoBrandCardEndDate() {
        return coBrandCardEndDate;
    }

    public void setCoBrandCardEndDate(String coBrandCardEndDate) {
        this.coBrandCardEndDate = coBrandCardEndDate;
    }

    public String getCoBrandCardEventCode() {
        return coBrandCardEventCode;
    }

    public void setCoBrandCardEventCode(String coBrandCardEventCode) {
        this.coBrandCardEventCode = coBrandCardEventCode;
    }

    public String getCoBrandCardStartDate() {
        return coBrandCardStartDate;
    }

    public void setCoBrandCardStartDate(String coBrandCardStartDate) {
        this.coBrandCardStartDate = coBrandCardStartDate;
    }

    public String getCoBranded() {
        return coBranded;
    }

    public void setCoBranded(String coBranded) {
        this.coBranded = coBranded;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    /**
     * Returns the boxed value as is, so a caller testing it in an if should compare with
     * Boolean.TRUE or check for null first.
     */
    public Boolean getIsDefault() {
        return isDefault;
    }

    /**
     * Assigns without a this prefix because the parameter is named aDefault, not isDefault.
     */
    public void setIsDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }


}
