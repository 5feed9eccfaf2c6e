/*
 * Models a JSON reply that lists payment cards: an envelope with its own CheckSum, Random,
 * TimeStamp, RtnCode and RtnMessage around two nested objects. ResponseParams carries a
 * ResultCode, a ResultMessage and the list of CreditCardData records. OriRequestParams holds
 * ApiVer, ApposId, CheckSum, Random, TimeStamp, TransNo and a RequestParams with the MemberId.
 * Gson maps each key to its field through @SerializedName and follows the nesting by the declared
 * field types, so a reader goes from the envelope through getResponseParams() and then
 * getResultData() to reach the cards.
 */
package com.david.appap_leezen.http.model.creditcard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditCardListRes {

    /**
     * The envelope and OriRequestParams each have their own CheckSum, Random and TimeStamp keys,
     * held in separate fields of separate classes.
     */
    @SerializedName("CheckSum")
    private String checkSum;
    @SerializedName("OriRequestParams")
    private OriRequestParams oriRequestParams;
    @SerializedName("Random")
    private String random;
    @SerializedName("ResponseParams")
    private ResponseParams responseParams;
    @SerializedName("RtnCode")
    private String rtnCode;
    @SerializedName("RtnMessage")
    private String rtnMessage;
    @SerializedName("TimeStamp")
    private String timeStamp;

    /**
     * The only constructor takes every top-level field. Since there is no no-argument constructor,
     * Gson builds instances without calling it and sets the fields directly, so this constructor
     * is for creating a response in code. Nested objects passed here are stored by reference.
     */
    public CreditCardListRes(String checkSum, OriRequestParams oriRequestParams, String random, ResponseParams
            responseParams, String rtnCode, String rtnMessage, String timeStamp) {
        this.checkSum = checkSum;
        this.oriRequestParams = oriRequestParams;
        this.random = random;
        this.responseParams = responseParams;
        this.rtnCode = rtnCode;
        this.rtnMessage = rtnMessage;
        this.timeStamp = timeStamp;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public OriRequestParams getOriRequestParams() {
        return oriRequestParams;
    }

    public void setOriRequestParams(OriRequestParams oriRequestParams) {
        this.oriRequestParams = oriRequestParams;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public ResponseParams getResponseParams() {
        return responseParams;
    }

    public void setResponseParams(ResponseParams responseParams) {
        this.responseParams = responseParams;
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(String rtnCode) {
        this.rtnCode = rtnCode;
    }

    public String getRtnMessage() {
        return rtnMessage;
    }

    public void setRtnMessage(String rtnMessage) {
        this.rtnMessage = rtnMessage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public static class ResponseParams {

        @SerializedName("ResultCode")
        private String resultCode;
        /**
         * Gson builds this list from the JSON array, turning each element into a CreditCardData.
         * When the key is missing or null the field stays null rather than an empty list, so
         * iterate only after a null check.
         */
        @SerializedName("ResultData")
        private List<CreditCardData> resultData;
        @SerializedName("ResultMessage")
        private String resultMessage;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public List<CreditCardData> getResultData() {
            return resultData;
        }

        /**
         * Stores the given list itself, so later changes to that list show through
         * getResultData().
         */
        public void setResultData(List<CreditCardData> resultData) {
            this.resultData = resultData;
        }

        public String getResultMessage() {
            return resultMessage;
        }

        public void setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
        }


    }

    /**
     * Used only inside OriRequestParams, where it carries the single MemberId key.
     */
    public static class RequestParams {

        @SerializedName("MemberId")
        private String memberId;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }
    }

    /**
     * Gson fills it from the OriRequestParams object with the same key-to-field binding as the
     * envelope, including the RequestParams object nested one level further down.
     */
    public static class OriRequestParams {

        @SerializedName("ApiVer")
        private String apiVer;
        @SerializedName("ApposId")
        private String apposId;
        @SerializedName("CheckSum")
        private String checkSum;
        @SerializedName("Random")
        private String random;
        @SerializedName("RequestParams")
        private RequestParams requestParams;
        @SerializedName("TimeStamp")
        private String timeStamp;
        @SerializedName("TransNo")
        private String transNo;

        public String getApiVer() {
            return apiVer;
        }

        public void setApiVer(String apiVer) {
            this.apiVer = apiVer;
        }

        public String getApposId() {
            return apposId;
        }

        public void setApposId(String apposId) {
            this.apposId = apposId;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(String checkSum) {
            this.checkSum = checkSum;
        }

        public String getRandom() {
            return random;
        }

        public void setRandom(String random) {
            this.random = random;
        }

        public RequestParams getRequestParams() {
            return requestParams;
        }

        public void setRequestParams(RequestParams requestParams) {
            this.requestParams = requestParams;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getTransNo() {
            return transNo;
        }

        public void setTransNo(String transNo) {
            this.transNo = transNo;
        }


    }
}
