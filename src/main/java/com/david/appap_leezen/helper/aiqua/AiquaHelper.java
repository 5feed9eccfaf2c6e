/*
 * Turns app data (member JSON, banner, news, product, cart and order objects) into AiquaLog event
 * payloads and sends each payload through the given AiquaLog. Every method builds a map from event
 * attribute name to a CustomQgItemDto holding a value and a value type, then ends with
 * log.sendData and a fixed or caller-given event name. Input keys are renamed by switch
 * statements, and keys not listed there are dropped. addCustomVal inserts computed fields such as
 * the current date and time, which come from GetDate and are reshaped through StringDate.
 */
package com.david.appap_leezen.helper.aiqua;

import com.david.appap_leezen.helper.custom.OrderHelper;
import com.david.appap_leezen.utill.aiqua.AiquaLog;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.string.StringDate;

import java.util.ArrayList;
import java.util.HashMap;

public class AiquaHelper {


    private final String TAG = "QG_TAG";


    /**===========================會員===========================*/
    public static void QgMember(AiquaLog log,String data,String eventName){
        // The member arrives as a JSON object string and is flattened to a String map before the
        // keys are renamed.
        HashMap<String,String> hashMap = new JsonToData().jsonObjectToData(data);
        AiquaLog.CustomQgItemDto customQgItemDto;
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();

        for (String key : hashMap.keySet()){
            customQgItemDto = new AiquaLog.CustomQgItemDto();
            customQgItemDto.value = hashMap.get(key);
            customQgItemDto.valueType = AiquaLog.ValueType.String;

            switch (key){
                case "id":
                    dtoHashMap.put("user_id", customQgItemDto);
                    break;

                case "name":
                case "email":
                    dtoHashMap.put(key, customQgItemDto);
                    break;

                case "mobile":
                    dtoHashMap.put("phoneNo", customQgItemDto);
                    break;

                case "sex":
                    dtoHashMap.put("gender", customQgItemDto);
                    break;

                case "birthday":
                    // The birthday is converted by dateStrToCCInSql and then ccToDate, both with
                    // the same pattern. The result stays typed as String.
                    String date = new StringDate().dateStrToCCInSql(hashMap.get(key),"yyyy-mm-dd");
                    customQgItemDto.value = new StringDate().ccToDate(date,"yyyy-mm-dd");
                    dtoHashMap.put(key ,customQgItemDto);
                    break;
            }

        }
        log.sendData(dtoHashMap,eventName);
    }


    /**===========================Banner===========================*/
    public static void QgBanner(AiquaLog log,HashMap<String,String> hashMap){
        // Only id, image_url and redirect_url are carried over, so the event contains at most
        // three attributes.
        AiquaLog.CustomQgItemDto customQgItemDto;
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();

        for (String key : hashMap.keySet()){
            customQgItemDto = new AiquaLog.CustomQgItemDto();
            customQgItemDto.value = hashMap.get(key);
            customQgItemDto.valueType = AiquaLog.ValueType.String;

            switch (key){
                case "id":
                    dtoHashMap.put("promotion_id", customQgItemDto);
                    break;

                case "image_url":
                    dtoHashMap.put("promotion_image", customQgItemDto);
                    break;

                case "redirect_url":
                    dtoHashMap.put("promotion_link", customQgItemDto);
                    break;
            }
        }
        log.sendData(dtoHashMap,"promotion_viewed");
    }


    /**===========================News===========================*/
    public static void QgNewsClassification(AiquaLog log,String name){
        // Used on its own and also from QgNews, so viewing an article that has a category_name
        // sends this event before article_viewed.
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();

        AiquaLog.CustomQgItemDto customQgItemDto = new AiquaLog.CustomQgItemDto();
        customQgItemDto.valueType = AiquaLog.ValueType.String;
        customQgItemDto.value = name;

        dtoHashMap.put("category_name",customQgItemDto);
        log.sendData(dtoHashMap,"article_category_viewed");
    }

    /**
     * The outgoing map is empty only before the first key is handled, so article_name (taken from
     * "subject") is added exactly once for any non-empty input. An empty input map sends
     * article_viewed with no attributes.
     */
    public static void QgNews(AiquaLog log,HashMap<String,String> hashMap){
        AiquaLog.CustomQgItemDto customQgItemDto;
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();


        for (String key : hashMap.keySet()){
            customQgItemDto = new AiquaLog.CustomQgItemDto();
            customQgItemDto.value = hashMap.get(key);
            customQgItemDto.valueType = AiquaLog.ValueType.String;

            if (dtoHashMap.keySet().size() == 0){
                dtoHashMap = addCustomVal(dtoHashMap,
                        "article_name",
                        AiquaLog.ValueType.String,
                        hashMap.get("subject"));
            }

            switch (key ){
                case "category_name":
                    // The category value triggers its own event here and is also stored under
                    // promotion_id in the article payload.
                    QgNewsClassification(log,hashMap.get(key));
                    dtoHashMap.put("promotion_id", customQgItemDto);
                    break;

                case "subject":
                    // The subject therefore appears twice, as article_name and as article_topics.
                    dtoHashMap.put("article_topics", customQgItemDto);
                    break;

                case "image_url":
                    dtoHashMap.put("article_link", customQgItemDto);
                    break;

            }

        }
        log.sendData(dtoHashMap,"article_viewed");
    }


    /**===========================Product===========================*/
    public static void QgProductClassification(AiquaLog log,HashMap<String,String> hashMap){
        // Only the "name" entry is read. If it is absent, category_name is sent with a null value.
        AiquaLog.CustomQgItemDto customQgItemDto;
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();

        customQgItemDto = new AiquaLog.CustomQgItemDto();
        customQgItemDto.value = hashMap.get("name");
        customQgItemDto.valueType = AiquaLog.ValueType.String;

        dtoHashMap.put("category_name",customQgItemDto);
        log.sendData(dtoHashMap,"category_viewed");
    }

    /**
     * The event name is passed in, so one mapping serves several product events.
     */
    public static void QgProduct(AiquaLog log,HashMap<String,String> hashMap,HashMap<String,String> nameHashMap ,String eventName){
        // Price is typed Integer but keeps the string value taken from the input map, because only
        // valueType is changed.
        AiquaLog.CustomQgItemDto customQgItemDto;
        ArrayList<HashMap<String,String>> categoryList;
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();


        for (String key : hashMap.keySet()){
            customQgItemDto = new AiquaLog.CustomQgItemDto();
            customQgItemDto.value = hashMap.get(key);
            customQgItemDto.valueType = AiquaLog.ValueType.String;

            switch (key){
                case "id":
                    dtoHashMap.put("product_id", customQgItemDto);
                    break;

                case "title":
                    dtoHashMap.put("product_name", customQgItemDto);
                    break;

                case "price":
                    customQgItemDto.valueType = AiquaLog.ValueType.Integer;
                    dtoHashMap.put("product_price", customQgItemDto);
                    break;

                case "img":
                    dtoHashMap.put("product_image", customQgItemDto);
                    break;

                case "categories":
                    // "categories" holds a JSON array. Only the first element's "title" is used,
                    // and an empty array leaves category_name unset.
                    categoryList = new JsonToData().jsonArrayToArrayList(hashMap.get(key));
                    if (categoryList.size() != 0){
                        dtoHashMap.put("category_name", customQgItemDto);
                        customQgItemDto.value = categoryList.get(0).get("title");
                    }
                    break;

                case "is_combo_item":
                    dtoHashMap.put("product_link", customQgItemDto);
                    // The flag's own value is replaced by the image URL, so product_link carries
                    // the same value as product_image.
                    customQgItemDto.value = hashMap.get("img");
                    break;
            }

        }

        // A non-null nameHashMap overrides any category_name taken from "categories", because put
        // replaces the earlier entry. For example, categories [{"title":"A"}] with nameHashMap
        // {"name":"B"} sends category_name "B".
        if (nameHashMap != null){
            dtoHashMap = addCustomVal(dtoHashMap,
                    "category_name",
                    AiquaLog.ValueType.String,
                    nameHashMap.get("name"));
        }


        log.sendData(dtoHashMap,eventName);
    }

    /**
     * Mutates and returns the same map it receives, so reassigning the result in the callers keeps
     * the same object.
     */
    private static HashMap<String,AiquaLog.CustomQgItemDto> addCustomVal(HashMap<String,AiquaLog.CustomQgItemDto> hashMap, String key, AiquaLog.ValueType valueType, Object val){
        AiquaLog.CustomQgItemDto customQgItemDto = new AiquaLog.CustomQgItemDto();
        customQgItemDto.value = val;
        customQgItemDto.valueType = valueType;

        hashMap.put(key, customQgItemDto);

        return hashMap;
    }


    /**===========================Order===========================*/
    public static void QgOrderCreate(AiquaLog log,ArrayList<HashMap<String,String>> cartArr){
        // Sends one product_purchased event per cart item, each with its own map. The product
        // mapping matches QgProduct, with the timestamp fields added.
        AiquaLog.CustomQgItemDto customQgItemDto;
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap;

        for (HashMap<String, String> hashMap : cartArr){
            dtoHashMap = new HashMap<>();

            for (String key : hashMap.keySet()) {
                customQgItemDto = new AiquaLog.CustomQgItemDto();
                customQgItemDto.value = hashMap.get(key);
                customQgItemDto.valueType = AiquaLog.ValueType.String;

                // Runs only for the first key of each item, so the time fields are computed once
                // per item. An item with no keys still sends an event with an empty payload.
                if (dtoHashMap.keySet().size() == 0){
                    // The current time is formatted as "yyyy-MM-dd HH:mm", converted with
                    // dateStrToCC, and then reformatted per field by ccToDate.
                    String date = new StringDate().dateStrToCC(new GetDate().getNowTime("yyyy-MM-dd HH:mm"));

                    dtoHashMap = addCustomVal(dtoHashMap,
                            "purchased_date",
                            AiquaLog.ValueType.Integer,
                            new StringDate().ccToDate(date,"yyyyMMdd"));

                    dtoHashMap = addCustomVal(dtoHashMap,
                            "purchased_time",
                            AiquaLog.ValueType.Integer,
                            new StringDate().ccToDate(date,"HHmm"));

                    // timestamp uses the same "yyyyMMdd" pattern as purchased_date, so it carries
                    // the same value.
                    dtoHashMap = addCustomVal(dtoHashMap,
                            "timestamp",
                            AiquaLog.ValueType.Integer,
                            new StringDate().ccToDate(date,"yyyyMMdd"));

                    dtoHashMap = addCustomVal(dtoHashMap,
                            "channel",
                            AiquaLog.ValueType.String,
                            "online");
                }

                switch (key){
                    case "id":
                        dtoHashMap.put("product_id", customQgItemDto);
                        break;

                    case "title":
                        dtoHashMap.put("product_name", customQgItemDto);
                        break;

                    case "price":
                        customQgItemDto.valueType = AiquaLog.ValueType.Integer;
                        dtoHashMap.put("product_price", customQgItemDto);
                        break;

                    case "img":
                        dtoHashMap.put("product_image", customQgItemDto);
                        break;

                    case "categories":
                        ArrayList<HashMap<String,String>> categoryList = new JsonToData().jsonArrayToArrayList(hashMap.get(key));
                        if (categoryList.size() != 0){
                            dtoHashMap.put("category_name", customQgItemDto);
                            customQgItemDto.value = categoryList.get(0).get("title");
                        }
                        break;

                    case "is_combo_item":
                        dtoHashMap.put("product_link", customQgItemDto);
                        customQgItemDto.value = hashMap.get("img");
                        break;
                }

            }


            log.sendData(dtoHashMap,"product_purchased");

        }
    }

    /**
     * Overload for the member rather than the cart. It sends a single ready_to_order event with
     * the member's name as ordering_place and the current date and time.
     */
    public static void QgOrderCreate(AiquaLog log,HashMap<String,String> memberHashMap){

        String date = new StringDate().dateStrToCC(new GetDate().getNowTime("yyyy-MM-dd HH:mm"));
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();
        dtoHashMap = addCustomVal(dtoHashMap,
                "ordering_place",
                AiquaLog.ValueType.String,
                memberHashMap.get("name"));

        dtoHashMap = addCustomVal(dtoHashMap,
                "ordering_date",
                AiquaLog.ValueType.Integer,
                new StringDate().ccToDate(date,"yyyyMMdd"));

        dtoHashMap = addCustomVal(dtoHashMap,
                "ordering_time",
                AiquaLog.ValueType.Integer,
                new StringDate().ccToDate(date,"HHmm"));

        log.sendData(dtoHashMap,"ready_to_order");
    }

    /**
     * Sends checkout_completed for a confirmed order using its id, the first payment's amount, the
     * number of cart items, and the current date and time.
     */
    public static void QgOrderConfirm(AiquaLog log,OrderHelper.OrderCartDto orderCartDto){
        HashMap<String,AiquaLog.CustomQgItemDto> dtoHashMap = new HashMap<>();

        String date = new StringDate().dateStrToCC(new GetDate().getNowTime("yyyy-MM-dd HH:mm"));

        ArrayList<OrderHelper.PaymentDto> paymentArr = orderCartDto.payments;

        // A missing payments list is treated as empty, so order_price falls back to 0.0 instead of
        // failing on the lookup below.
        if (paymentArr == null){
            paymentArr = new ArrayList<>();
        }

        dtoHashMap = addCustomVal(dtoHashMap,
                "order_id", AiquaLog.ValueType.String,
                orderCartDto.id);

        // Only the first payment's amount is reported. It is passed as a double even though the
        // type is Integer.
        dtoHashMap = addCustomVal(dtoHashMap,
                "order_price",
                AiquaLog.ValueType.Integer,
                paymentArr.size() > 0 ? paymentArr.get(0).payment_amount.doubleValue() : 0.0);

        // Counts entries in cart.items, so an order with no items reports 0.
        dtoHashMap = addCustomVal(dtoHashMap,
                "number_of_products",
                AiquaLog.ValueType.Integer,
                orderCartDto.cart.items.size());

        dtoHashMap = addCustomVal(dtoHashMap,
                "purchased_date",
                AiquaLog.ValueType.Integer,
                new StringDate().ccToDate(date,"yyyyMMdd"));

        dtoHashMap = addCustomVal(dtoHashMap,
                "purchased_time",
                AiquaLog.ValueType.Integer,
                new StringDate().ccToDate(date,"HHmm"));

        log.sendData(dtoHashMap,"checkout_completed");
    }

}
