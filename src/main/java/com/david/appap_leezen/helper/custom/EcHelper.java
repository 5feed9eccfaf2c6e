/*
 * Builds the JSON body for a card payment from a cached order and its history info: the card
 * token, order number, total, pickup time, and one item per cart line. Unlike EasyWalletHelper,
 * each money value is multiplied by 100 and sent as a string.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.EcBodyDto;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EcHelper {

    public String createOrderJson(OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        EcBodyDto ecBodyDto = createEcBodyDto(orderCacheDto, orderHistoryInfoDto);
        return new Gson().toJson(ecBodyDto);
    }


    private EcBodyDto createEcBodyDto(OrderCacheDto orderCacheDto, OrderHistoryInfoDto orderHistoryInfoDto) {
        EcBodyDto ecBodyDto = new EcBodyDto();
        OrderHelper orderHelper = new OrderHelper();
        // A full cart DTO is built only to read its pickup_at, which is sent as the meal time.
        OrderHelper.OrderCartDto orderCartDto = orderHelper.createCartDto(orderCacheDto);
        ecBodyDto.CardToken = orderCacheDto.cardToken;
        ecBodyDto.Item = createItemList(orderHistoryInfoDto.cart.items);
        ecBodyDto.MerchantTradeNo = orderCacheDto.orderNumber;
        ecBodyDto.TradeAmount = changePriceFormat(orderHistoryInfoDto.charges.total_fee.amount);
        ecBodyDto.MealTime = orderCartDto.pickup_at;
        return ecBodyDto;
    }

    private ArrayList<EcBodyDto.EcBodyItemDto> createItemList(ArrayList<OrderHelper.CartDto> cartDtoList) {
        ArrayList<EcBodyDto.EcBodyItemDto> ecItemList = new ArrayList<>();
        for (OrderHelper.CartDto cartDto : cartDtoList) {
            EcBodyDto.EcBodyItemDto ecBodyItemDto = new EcBodyDto.EcBodyItemDto();
            ecBodyItemDto.Amount = changePriceFormat(cartDto.price.get("total_price").amount);
            ecBodyItemDto.Name = cartDto.title;
            // The quantity is sent as text, by string concatenation.
            ecBodyItemDto.Quantity = cartDto.quantity + "";
            ecBodyItemDto.Price = changePriceFormat(cartDto.price.get("unit_price").amount);
            ecItemList.add(ecBodyItemDto);
        }
        return ecItemList;
    }

    /**
     * Turns an amount into hundredths with no decimal point, rounded half-even: 35.0 gives "3500"
     * and 35.5 gives "3550".
     */
    private String changePriceFormat(Double price) {
        DecimalFormat df = new DecimalFormat("##0");
        return df.format(price * 100);
    }
}
