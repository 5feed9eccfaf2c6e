/*
 * Response model with a top-level code and message, plus TimeStamp, Random and CheckSum.
 * OriRequestParams echoes the sent request, and ResponseParams carries the outcome. The nesting
 * runs EcResultDto, then ResponseParams, then ResultData, then Install, Redeem and CarrierN. Every
 * string field defaults to empty, while nested objects and lists start null. Readers must
 * therefore null-check each level before going deeper.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class EcResultDto {
    public String RtnCode = "";
    public String RtnMessage = "";
    public String TimeStamp = "";
    public String Random = "";
    public String CheckSum = "";
    /**
     * OriRequestParams has its own TimeStamp, Random and CheckSum. These are separate fields from
     * the top-level ones with the same names.
     */
    public OriRequestParamsDto OriRequestParams;
    public EcResultResponseParamsDto ResponseParams;

    /**
     * This is a non-static inner class, as is every nested class in this file. Creating one
     * outside this class needs an enclosing instance, for example result.new
     * OriRequestParamsDto().
     */
    public class OriRequestParamsDto {
        public String ApiVer = "";
        public String ApposId = "";
        public EcResultRequestParamsDto RequestParams;
        public String Random = "";
        public String TimeStamp = "";
        public String CheckSum = "";
    }

    /**
     * Holds the EcBodyDto fields plus date, time, trade type and ResultUrl. Item reuses
     * EcBodyDto.EcBodyItemDto, so items have one shape on both sides. Here InstallPeriod,
     * InvoiceMark and UseRedeem default to empty strings, not the "0" and "N" that EcBodyDto uses.
     */
    public class EcResultRequestParamsDto {
        public String MerchantTradeNo = "";
        public String MerchantTradeDate = "";
        public String MerchantTradeTime = "";
        public String TradeAmount = "";
        public String CardToken = "";
        public String TradeType = "";
        public ArrayList<EcBodyDto.EcBodyItemDto> Item;
        public String Remark1 = "";
        public String Remark2 = "";
        public String Remark3 = "";
        public String InstallPeriod = "";
        public String InvoiceMark = "";
        public String UseRedeem = "";
        public String NonRedeemAmt = "";
        public String NonRedeemdescCode = "";
        public String ResultUrl = "";
    }

    /**
     * ResultCode and ResultMessage are separate from the top-level RtnCode and RtnMessage and from
     * RetCode and RetMsg inside ResultData. A status check must choose which level it reads.
     */
    public class EcResultResponseParamsDto {
        public String ResultCode = "";
        public String ResultMessage = "";
        public EcResultResponseParamsResultDataDto ResultData;
    }

    /**
     * Per-transaction result in which every amount is text: TradeAmount, PayAmount,
     * AvailableAmount, NonRedeemAmt and NonPointAmt. Install, Redeem and CarrierN start null and
     * stay null unless assigned.
     */
    public class EcResultResponseParamsResultDataDto {
        public String ApposId = "";
        public String HppUrl = "";
        public String CardHash = "";
        public String MemberId = "";
        public String CoBranded = "";
        public String CoBrandCardEventCode = "";
        public String CoBrandCardStartDate = "";
        public String CoBrandCardEndDate = "";
        public String MerchantTradeNo = "";
        public String MerchantTradeDate = "";
        public String MerchantTradeTime = "";
        public String CardToken = "";
        public String TradeAmount = "";
        public String PayAmount = "";
        public String PaymentType = "";
        public String RetCode = "";
        public String RetMsg = "";
        public String ServiceTradeNo = "";
        public String ServiceTradeDate = "";
        public String ServiceTradeTime = "";
        public String TradeType = "";
        public String Remark1 = "";
        public String Remark2 = "";
        public String Remark3 = "";
        public String ServiceInfo1 = "";
        public String ServiceInfo2 = "";
        public String ServiceInfo3 = "";
        public String InvoiceMark = "";
        public String NonRedeemAmt = "";
        public String NonRedeemdescCode = "";
        public String NonPointAmt = "";
        public String NonPointDescCode = "";
        public String RTNPosActionCode = "";
        public String RTNPosActionCodeMsg = "";
        public String AuthIdResp = "";
        public String CardNumber = "";
        public String GatewayBankNo = "";
        public String AvailableAmount = "";
        public ArrayList<EcBodyDto.EcBodyItemDto> Item;
        public EcResultResponseParamsResultDataInstallDto Install;
        public EcResultResponseParamsResultDataRedeemDto Redeem;
        public EcResultResponseParamsResultDataCarrierNDto CarrierN;
    }

    /**
     * Installment breakdown. All five figures are strings and must be parsed before any
     * calculation.
     */
    public class EcResultResponseParamsResultDataInstallDto {
        public String InstallPeriod = "";
        public String InstallDownPay = "";
        public String InstallPay = "";
        public String InstallDownPayFee = "";
        public String InstallPayFee = "";
    }

    /**
     * Redeem point and amount figures, also held as text.
     */
    public class EcResultResponseParamsResultDataRedeemDto {
        public String RedeemPt = "";
        public String RedeemAmt = "";
        public String PostRedeemPt = "";
    }

    /**
     * Two string fields, both empty by default.
     */
    public class EcResultResponseParamsResultDataCarrierNDto {
        public String Device = "";
        public String Credit = "";
    }
}
