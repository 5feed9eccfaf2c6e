/*
 * Maps an order state code and a paid flag to display text. Unknown codes are returned unchanged,
 * and order_status must be non-null because switching on a null String throws.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.type.FlavorType;

/**
 * 取得訂單狀態的轉譯文字
 */

public class OrderStatusHelper {

    //訂單狀態
    public static String getOrderStatus(String order_status, boolean paid){
        switch (order_status){
            case "CREATED":
                // CREATED splits on payment: unpaid shows as not finished, and paid shows as
                // awaiting the store.
                if (!paid) order_status = "未完成";
                else order_status = "待門市接單";
                break;
            case "ACCEPTED":
                order_status = "已接受";
                break;
            case "COMPLETED":
                if (FlavorType.mwd.name().equals("mwd")) order_status = "待取餐";
                else order_status = "已完成";
                break;
            case "PICKED_UP":
                order_status = "已取餐";
                break;
            case "CANCELLED":
                order_status = "已取消";
                break;
            case "ERROR":
                order_status = "請聯繫客服";
                break;
        }

        return order_status;
    }

}
