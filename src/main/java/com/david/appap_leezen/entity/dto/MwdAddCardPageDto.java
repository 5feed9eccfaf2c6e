/*
 * Response model nesting RequestParams inside OriRequestParams and ResultData inside
 * ResponseParams. Only RtnCode starts as an empty string; every other field starts null, so check
 * each one before reading it.
 */
package com.david.appap_leezen.entity.dto;

public class MwdAddCardPageDto {
    public String RtnCode = "";
    public String RtnMessage;
    public String TimeStamp;
    public String Random;
    public String CheckSum;
    public OriRequestParamsDto OriRequestParams;
    public ResponseParamsDto ResponseParams;

    /**
     * Non-static inner classes: creating one from outside needs an enclosing MwdAddCardPageDto,
     * for example page.new ResultDataDto().
     */
    public class OriRequestParamsDto {
        public String ApiVer;
        public String ApposId;
        public String TransNo;
        public RequestParamsDto RequestParams;
        public String TimeStamp;
        public String Random;
        public String CheckSum;
    }

    public class RequestParamsDto {
        public String MemberId;
        public String OrderNo;
        public String PaymentType;
        public String SuccessUrl;
        public String FailUrl;
        public String ResultUrl;
    }

    public class ResponseParamsDto {
        public String ResultCode;
        public ResultDataDto ResultData;
        public String ResultMessage;
    }

    /**
     * Reading CardAuthUrl needs two null checks first, on ResponseParams and then on ResultData.
     */
    public class ResultDataDto {
        public String CardAuthUrl;
    }
}
