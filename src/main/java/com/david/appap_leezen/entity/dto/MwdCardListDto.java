/*
 * Card list response whose ResponseParams.ResultData holds MwdCardDto.CardDto items, so lists and
 * default-card results share one card type. Only RtnCode starts as an empty string; every other
 * field starts null.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class MwdCardListDto {
    public String RtnCode = "";
    public String RtnMessage;
    public String TimeStamp;
    public String Random;
    public String CheckSum;
    public MwdCardListDto.OriRequestParamsDto OriRequestParams;
    public MwdCardListDto.ResponseParamsDto ResponseParams;

    public class OriRequestParamsDto {
        public String ApiVer;
        public String ApposId;
        public String TransNo;
        public MwdCardListDto.RequestParamsDto RequestParams;
        public String TimeStamp;
        public String Random;
        public String CheckSum;
    }

    /**
     * The echoed request carries only MemberId.
     */
    public class RequestParamsDto {
        public String MemberId;
    }

    public class ResponseParamsDto {
        public String ResultCode;
        public ArrayList<MwdCardDto.CardDto> ResultData;
        public String ResultMessage;
    }
}
