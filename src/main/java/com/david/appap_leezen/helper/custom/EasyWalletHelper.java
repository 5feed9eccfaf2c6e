/*
 * Builds the payment request body for the EasyWallet flow from a cached order and its history
 * info. createEasyWalletDto stamps the request time, takes the store id, and builds a callback URL
 * to the app's order_confirm link that carries the order-confirm JSON, the payment type and the
 * store id. The order block copies the total and the cart lines, with amounts rounded to whole
 * numbers, and createEasyWalletJson serializes the result with Gson.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.EasyWalletDto;
import com.david.appap_leezen.entity.dto.EasyWalletOrderDto;
import com.david.appap_leezen.entity.dto.EasyWalletOrderItemDto;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.david.appap_leezen.utill.date.GetDate;
import com.google.gson.Gson;

import android.net.Uri;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EasyWalletHelper {

    public static String createEasyWalletJson(String scheme, OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        EasyWalletDto easyWalletDto = createEasyWalletDto(scheme, orderCacheDto, orderHistoryInfoDto);
        return new Gson().toJson(easyWalletDto);
    }


    public static EasyWalletDto createEasyWalletDto(String scheme, OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        OrderConfirmHelper orderConfirmHelper = new OrderConfirmHelper();
        // The order-confirm JSON is built here, before payment, so it travels inside the callback
        // URL.
        String json = orderConfirmHelper.createOrderConfirmJson(null, orderCacheDto, orderHistoryInfoDto);
        EasyWalletDto easyWalletDto = new EasyWalletDto();
        easyWalletDto.requestDateTime = new GetDate().getNotNowTime("yyyy-MM-dd HH:mm:ss", 0);
        easyWalletDto.store_id = orderCacheDto.storeMap.get("id");
        // Uri.encode escapes the JSON so its braces, quotes and ampersands can't split the query
        // string; the pay type and store id are appended as they are.
        easyWalletDto.callBackUrl = scheme + "://order_confirm?order_data=" + Uri.encode(json) + "&pay_type=" + orderCacheDto.payments+"&store_id="+orderCacheDto.storeMap.get("id");
        easyWalletDto.order = createOrderItem(orderCacheDto, orderHistoryInfoDto);
        return easyWalletDto;
    }

    private static EasyWalletOrderDto createOrderItem(OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        EasyWalletOrderDto easyWalletOrderDto = new EasyWalletOrderDto();
        easyWalletOrderDto.merchantOrderNo = orderCacheDto.orderNumber;
        easyWalletOrderDto.tradeType = "IMMEDIATE";
        easyWalletOrderDto.currency = "TWD";
        // The order amount is the charges total, not a sum of the item subtotals.
        easyWalletOrderDto.orderAmount = changePriceFormat(orderHistoryInfoDto.charges.total_fee.amount);
        easyWalletOrderDto.rebateNotApplicableAmount = 0;
        easyWalletOrderDto.orderItems = createItemList(orderHistoryInfoDto.cart.items);
        return easyWalletOrderDto;
    }

    private static ArrayList<EasyWalletOrderItemDto> createItemList(ArrayList<OrderHelper.CartDto> cartDtoList) {
        ArrayList<EasyWalletOrderItemDto> easyItemList = new ArrayList<>();
        // Each cart line becomes one order item, with its subtotal and unit price read from the
        // price map.
        for (OrderHelper.CartDto cartDto : cartDtoList) {
            EasyWalletOrderItemDto easyWalletOrderItemDto = new EasyWalletOrderItemDto();
            easyWalletOrderItemDto.subtotal = changePriceFormat(cartDto.price.get("total_price").amount);
            easyWalletOrderItemDto.item = cartDto.title;
            easyWalletOrderItemDto.qty = cartDto.quantity;
            easyWalletOrderItemDto.unitPrice = changePriceFormat(cartDto.price.get("unit_price").amount);
            easyItemList.add(easyWalletOrderItemDto);
        }
        return easyItemList;
    }

    /**
     * Rounds to a whole number with DecimalFormat, whose default mode is half-even, then parses it
     * back: 120.5 gives 120 and 121.5 gives 122.
     */
    private static int changePriceFormat(Double price) {
        return Integer.parseInt(new DecimalFormat("##0").format(price));
    }
}
