/*
 * Builds the order-confirmation payload, an order id plus a list of payments, and serializes it
 * with Gson. One path derives the payments from the cached order: one entry per cart payment, then
 * a CASH_TICKET entry for a selected coupon and a POINT_DISCOUNT_AMOUNT entry for points used, in
 * that order. The other paths take a ready payment list and either pass it through or stamp a
 * transaction id on the payments of one type.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.EcResultDto;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderConfirmDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrderConfirmHelper {

    /**
     * Each createOrderConfirmJson overload only builds the matching DTO and serializes it, so the
     * JSON keys are the field names of OrderConfirmDto.
     */
    public String createOrderConfirmJson(EcResultDto ecResultDto, OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        OrderConfirmDto orderConfirmDto = createOrderConfirmDto(ecResultDto, orderCacheDto, orderHistoryInfoDto);

        Gson gson = new Gson();
        return gson.toJson(orderConfirmDto);
    }

    public String createOrderConfirmJson(EcResultDto ecResultDto, String orderNumber, ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> payments) {
        OrderConfirmDto orderConfirmDto = createOrderConfirmDto(ecResultDto, orderNumber, payments);

        Gson gson = new Gson();
        return gson.toJson(orderConfirmDto);
    }

    public String createOrderConfirmJson(String orderNumber, String transactionId, String type, ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> payments) {

        OrderConfirmDto orderConfirmDto = createOrderConfirmDto(orderNumber, transactionId, type, payments);

        Gson gson = new Gson();
        return gson.toJson(orderConfirmDto);
    }

    /**
     * Sets transactionId on every payment whose type equals type and leaves the rest as they are;
     * with CARD and CASH_TICKET payments and type CARD, only the CARD entry changes. The payment
     * objects are changed in place, so the caller's list sees the new ids too, and every payment
     * must have a non-null type.
     */
    public OrderConfirmDto createOrderConfirmDto(String orderNumber, String transactionId, String type, ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> payments) {

        OrderConfirmDto orderConfirmDto = new OrderConfirmDto();
        orderConfirmDto.id = orderNumber;

        for (int i = 0; i < payments.size(); i++) {
            OrderConfirmDto.OrderConfirmPaymentsDto p = payments.get(i);

            if (p.type.equals(type)) {
                p.transaction_id = transactionId;
                payments.set(i, p);
            }
        }

        orderConfirmDto.payments = payments;

        return orderConfirmDto;
    }

    public OrderConfirmDto createOrderConfirmDto(EcResultDto ecResultDto, OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        OrderConfirmDto orderConfirmDto = new OrderConfirmDto();
        orderConfirmDto.id = orderCacheDto.orderNumber;
        orderConfirmDto.payments = createPayments(ecResultDto, orderCacheDto, orderHistoryInfoDto);
        return orderConfirmDto;
    }

    public OrderConfirmDto createOrderConfirmDto(EcResultDto ecResultDto, String orderNumber, ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> orderPayments) {
        OrderConfirmDto orderConfirmDto = new OrderConfirmDto();
        orderConfirmDto.id = orderNumber;
        orderConfirmDto.payments = createPayments(ecResultDto, orderPayments);
        return orderConfirmDto;
    }

    public static ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> createPayments(EcResultDto ecResultDto, OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {

        ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> payments = new ArrayList<>();

        // Cart payments come from OrderHelper.createCartDto on the same cached order.
        ArrayList<OrderHelper.PaymentDto> paymentList = new OrderHelper().createCartDto(orderCacheDto).payments;
        // 1. 實際付款
        if (paymentList != null) {
            for (OrderHelper.PaymentDto payment : paymentList) {
                OrderConfirmDto.OrderConfirmPaymentsDto orderConfirmPayments = new OrderConfirmDto.OrderConfirmPaymentsDto();

                orderConfirmPayments.type = (payment.type == null) ? "" : payment.type;
                // Every cart payment gets the order's whole total fee, parsed as a double and
                // truncated, so an amount of "150.7" becomes 150.
                orderConfirmPayments.payment_amount = Double.valueOf(orderHistoryInfoDto.charges.total_fee.amount).intValue();


                // Without an EC result, the transaction id and card number are empty strings. With
                // one, ResponseParams and ResultData must be present.
                orderConfirmPayments.transaction_id = (ecResultDto != null) ? ecResultDto.ResponseParams.ResultData.AuthIdResp : "";

                OrderConfirmDto.OrderConfirmDetailDto orderConfirmDetailDto = new OrderConfirmDto.OrderConfirmDetailDto();
                orderConfirmDetailDto.resource_number = (ecResultDto != null) ? ecResultDto.ResponseParams.ResultData.CardNumber : "";
                orderConfirmDetailDto.terminal_data = "";
                orderConfirmDetailDto.auth_code = "";

                orderConfirmPayments.detail = orderConfirmDetailDto;

                payments.add(orderConfirmPayments);
            }
        }

        // 2. 折價券付款
        if (orderCacheDto.selTicketDataMap != null && orderCacheDto.selTicketDataMap.keySet().size() > 0) {

            int price = 0;

            // A missing or non-integer price, such as "50.5", leaves price at 0, and no coupon
            // payment is added.
            try {
                price = Integer.parseInt(orderCacheDto.selTicketDataMap.get("price"));
            } catch (Exception e) {

            }

            if (price > 0) {
                // For a price of 50 this appends a CASH_TICKET payment of 50 whose detail carries
                // the ticket id as resource_number.
                payments = addExtraPayment(payments, "CASH_TICKET", orderCacheDto.selTicketDataMap.get("id"), price);
            }

        }

        // 3. 使用點數範圍內補點扣除
        if (orderCacheDto.usePoint && orderCacheDto.canUsePoint > 0) {
            // Points are added only when the user chose them and canUsePoint is positive; this
            // entry gets no detail object.
            payments = addExtraPayment(payments, "POINT_DISCOUNT_AMOUNT", "", orderCacheDto.canUsePoint);
        }

        return payments;
    }

    /**
     * Appends to the given list and returns that same list; only CASH_TICKET entries get a detail
     * object.
     */
    private static ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> addExtraPayment(ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> oPayments, String type, String resource_number, int price) {

        OrderConfirmDto.OrderConfirmPaymentsDto orderConfirmPayments = new OrderConfirmDto.OrderConfirmPaymentsDto();
        orderConfirmPayments.payment_amount = price;
        orderConfirmPayments.type = type;

        if (type.equals("CASH_TICKET")) {
            OrderConfirmDto.OrderConfirmDetailDto orderConfirmDetailDto = new OrderConfirmDto.OrderConfirmDetailDto();
            orderConfirmDetailDto.resource_number = resource_number;
            orderConfirmPayments.detail = orderConfirmDetailDto;
        }

        oPayments.add(orderConfirmPayments);

        return oPayments;
    }

    // 是否產生發票
    private boolean createReceiptStatus(OrderHistoryInfoDto orderHistoryInfoDto) {
        orderHistoryInfoDto.receipt.receipt_number.equals("");
        return true;
    }

    /**
     * Returns the given list itself, so the DTO built from it shares that list with the caller.
     */
    public static ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> createPayments(EcResultDto ecResultDto, ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> orderPayments) {
        return orderPayments;
    }

}
