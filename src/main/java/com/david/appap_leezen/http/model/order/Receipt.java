/*
 * Carries the invoice details of an order as Gson reads them from JSON, with String fields for the
 * identifiers and a single boolean flag, each exposed through plain accessors and not checked or
 * combined anywhere here.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class Receipt {

    /**
     * The String fields stay null when their keys are absent, so callers must check before using
     * them.
     */
    @SerializedName("npoban")
    private String npoban;
    @SerializedName("carrier_type")
    private String carrierType;
    @SerializedName("carrier")
    private String carrier;
    @SerializedName("receipt_number")
    private String receiptNumber;
    /**
     * As a primitive boolean this reads false when "take_number" is missing, which cannot be told
     * apart from an explicit false.
     */
    @SerializedName("take_number")
    private boolean takeNumber;
    @SerializedName("tax_ID_number")
    private String taxIDNumber;

    public void setNpoban(String npoban) {
        this.npoban = npoban;
    }

    public String getNpoban() {
        return npoban;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setTaxIDNumber(String taxIDNumber) {
        this.taxIDNumber = taxIDNumber;
    }

    public String getTaxIDNumber() {
        return taxIDNumber;
    }
}
