/*
 * Builds the JSON body for placing an order from a cached checkout held in OrderCacheDto.
 * createOrderJson and createCheckOrderJson fill an OrderCartDto through createCartDto or
 * createCheckCartDto. Those call private builders for customer, store, charges, cart items,
 * payments, receipt and tickets. Gson turns the DTO into a tree, emptyArraysToNull rewrites every
 * empty array as null, and the tree is written with nulls kept. The nested DTO classes fix the
 * JSON key names, and CartDto, PriceDto and ItemExtraDto can also be built from the http order
 * models. The helper has no fields, so every call builds fresh objects.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.david.appap_leezen.http.model.order.Item;
import com.david.appap_leezen.http.model.order.ModifierGroup;
import com.david.appap_leezen.http.model.order.Money;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.json.JsonToData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 製作建立訂單的json資料
 */

public class OrderHelper {

    /**
     * 建立訂單json字串
     */
    public String createOrderJson(OrderCacheDto cacheDto){
        //建立OrderCartDto
        OrderCartDto cartDto = createCartDto(cacheDto);

        //orderCartDto轉json
        JsonElement tree = emptyArraysToNull(new Gson().toJsonTree(cartDto));
        // serializeNulls keeps the JsonNull values made by emptyArraysToNull in the output text.
        // DTO fields that were already null were dropped from the tree by the plain Gson above, so
        // keys such as payments or tickets are left out rather than written as null.
        String result = new GsonBuilder().serializeNulls().create().toJson(tree);

        // Every empty array in the Gson output becomes null, so empty lists such as removed_items
        // or an empty selected_modifier_groups are sent as null instead of an empty array.
        return result;
    }

    /**
     * 建立訂單OrderCartDto
     */
    public OrderCartDto createCartDto(OrderCacheDto cacheDto){
        // takeMealType must be non-null because equals is called on it. orderSubtotalPrice and
        // orderDiscountPrice are unboxed for arithmetic, so both must be set.
        OrderCartDto cartDto = new OrderCartDto();

        //訂購時間
        cartDto.placed_at = new GetDate().getNotNowTime("yyyy-MM-dd HH:mm:ss",0);

        //取餐時間
        if (cacheDto.takeMealType.equals("DEFAULT")){
            // A DEFAULT order takes its pickup time from the same GetDate call as placed_at, and
            // its device is fixed to RETAIL, so cacheDto.clientDevice is ignored.
            cartDto.pickup_at = new GetDate().getNotNowTime("yyyy-MM-dd HH:mm:ss",0);
            cartDto.client_device = "RETAIL";
        } else {
            // orderTime is expected to end at minutes. Appending ":00" supplies the seconds of the
            // yyyy-MM-dd HH:mm:ss layout, so a time ending 12:30 becomes 12:30:00.
            cartDto.pickup_at = cacheDto.orderTime + ":00";//指定時間
            cartDto.client_device = cacheDto.clientDevice;
        }

        //訂單號碼
        cartDto.id = cacheDto.orderNumber;

        //桌號
        cartDto.table_number = cacheDto.tableNumber;

        //取餐方式 - 內用、外帶，其他直接使用原值
        switch (cacheDto.takeMealType){
            // Only the dine-in and take-out labels are mapped. Any other value, including
            // "DEFAULT", passes through unchanged, so a DEFAULT order is sent with type DEFAULT.
            case "內用":
                cartDto.type = "DINE_IN";
                break;
            case "外帶":
                cartDto.type = "PICK_UP";
                break;
            default:
                cartDto.type = cacheDto.takeMealType;
        }

        //客戶名字 使用記錄在會員資料的名字
        cartDto.customer = createCustomMap(cacheDto.memberName, cacheDto.memberPhone);

        //店家
        cartDto.store = createStoreMap(cacheDto.storeMap);

        //訂單總額的資料
        cartDto.charges = createChargesDto(cacheDto.itemsSubtotalPrice,
                cacheDto.orderSubtotalPrice, cacheDto.orderDiscountPrice);

        //餐點清單
        cartDto.cart = createCartDto(cacheDto.mealList, cacheDto.orderRemark);

        //備註
        cartDto.special_instructions = cacheDto.orderRemark;

        //付款方式
        cartDto.payments = createPaymentsList(cacheDto.payments,
                cacheDto.orderSubtotalPrice-cacheDto.orderDiscountPrice);

        //統編
        cartDto.receipt = createReceiptDto(cacheDto.taxIdNumber,cacheDto.npoban,
                cacheDto.carrier, cacheDto.carrierType);

        //優惠券
        cartDto.tickets = createOrderUseTicket(cacheDto.selTicketDataMap);

        //使用點數折抵
        cartDto.exchang_points_for_cash = cacheDto.usePoint;

        return cartDto;
    }

    //檢查是否付款後訂單
    public OrderCartDto createCheckCartDto(OrderCacheDto cacheDto, OrderHistoryInfoDto orderInfoDto){
        // Compared with createCartDto, this path copies takeMealType into type without mapping and
        // does not set table_number. Its payment amount is total_fee from the order history record
        // rather than subtotal minus discount, so orderInfoDto.charges.total_fee must be non-null.
        OrderCartDto cartDto = new OrderCartDto();

        //訂購時間
        cartDto.placed_at = new GetDate().getNotNowTime("yyyy-MM-dd HH:mm:ss",0);

        //取餐時間
        cartDto.pickup_at = cacheDto.orderTime + ":00";

        //客戶端(透過QRcode掃碼下訂)
        if ("掃碼下單".equals(cacheDto.clientDevice)){
            cartDto.client_device = cacheDto.clientDevice;
        } else {
            cartDto.client_device = "APP";
        }

        if (cacheDto.takeMealType.equals("DEFAULT")){
            cartDto.pickup_at = new GetDate().getNotNowTime("yyyy-MM-dd HH:mm:ss",0);
            cartDto.client_device = "RETAIL";
        } else {
            cartDto.pickup_at = cacheDto.orderTime + ":00";//指定時間
            cartDto.client_device = cacheDto.clientDevice;
        }

        //訂單號碼
        cartDto.id = cacheDto.orderNumber;

        //取餐方式
        cartDto.type = cacheDto.takeMealType;

        //客戶名字 使用記錄在會員資料的名字
        cartDto.customer = createCustomMap(cacheDto.memberName, cacheDto.memberPhone);

        //店家
        cartDto.store = createStoreMap(cacheDto.storeMap);

        //訂單總額的資料
        cartDto.charges = createChargesDto(cacheDto.itemsSubtotalPrice,
                cacheDto.orderSubtotalPrice, cacheDto.orderDiscountPrice);

        //餐點清單
        cartDto.cart = createCartDto(cacheDto.mealList, cacheDto.orderRemark);

        //備註
        cartDto.special_instructions = cacheDto.orderRemark;

        //付款方式
        cartDto.payments = createPaymentsList(cacheDto.payments, orderInfoDto.charges.total_fee.amount);

        //統編
        cartDto.receipt = createReceiptDto(cacheDto.taxIdNumber,cacheDto.npoban,
                cacheDto.carrier, cacheDto.carrierType);

        //優惠券
        cartDto.tickets = createOrderUseTicket(cacheDto.selTicketDataMap);

        //使用點數折抵
        cartDto.exchang_points_for_cash = cacheDto.usePoint;

        return cartDto;
    }

    /**
     * Same empty-array to null rewrite as createOrderJson.
     */
    public String createCheckOrderJson(OrderCacheDto cacheDto, OrderHistoryInfoDto orderInfoDto){
        //建立OrderCartDto
        OrderCartDto cartDto = createCheckCartDto(cacheDto, orderInfoDto);

        //orderCartDto轉json
        JsonElement tree = emptyArraysToNull(new Gson().toJsonTree(cartDto));
        String result = new GsonBuilder().serializeNulls().create().toJson(tree);
        return result;
    }

    /**
     * Rebuilds the tree recursively. An empty array becomes JsonNull, while arrays and objects are
     * copied with each child converted, and primitives and nulls are returned as they are.
     * Example: {"a":[],"b":[[]],"c":1} becomes {"a":null,"b":[null],"c":1}. Object keys are
     * re-added in iteration order, so their order is kept.
     */
    private JsonElement emptyArraysToNull(JsonElement element){
        if (element.isJsonArray()){
            JsonArray array = element.getAsJsonArray();
            if (array.size() == 0) return JsonNull.INSTANCE;
            JsonArray converted = new JsonArray();
            for (JsonElement item : array) converted.add(emptyArraysToNull(item));
            return converted;
        }
        if (element.isJsonObject()){
            JsonObject converted = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()){
                converted.add(entry.getKey(), emptyArraysToNull(entry.getValue()));
            }
            return converted;
        }
        return element;
    }

    /**
     * 建立store
     */
    private HashMap<String,String> createStoreMap(HashMap<String,String> store){
        //店家
        HashMap<String,String> storeMap = new HashMap<>();
        // store must be non-null. Only its id and name entries are copied, and a missing key gives
        // a null value.
        storeMap.put("id", store.get("id"));
        storeMap.put("name", store.get("name"));

        return storeMap;
    }

    /**
     * 建立customer
     */
    private HashMap<String,String> createCustomMap(String memberName, String memberPhone){
        //客戶資料
        HashMap<String,String> custom = new HashMap<>();
        custom.put("name", memberName);
        custom.put("mobile", memberPhone);
        // address is always an empty string here.
        custom.put("address", "");

        return custom;
    }

    /**
     * 建立payments
     */
    private ArrayList<PaymentDto> createPaymentsList(String paymentType, Double totalMoney){
        //付款方式
        if (paymentType == null || paymentType.equals("")) return null;

        // Reached only with a non-empty payment type. A single entry carries the whole amount
        // passed in.
        ArrayList<PaymentDto> paymentDtoArrayList = new ArrayList<>();
        PaymentDto paymentDto = new PaymentDto();

        paymentDto.type = paymentType;
        paymentDto.payment_amount = totalMoney;
        paymentDtoArrayList.add(paymentDto);

        return paymentDtoArrayList;
    }

    /**
     * 產生 charges
     *
     * @param subTotalMoney - 未折扣前的小計
     * @param discountMoney - 折扣金額
     */
    private ChargesDto createChargesDto(Double totalMoney, Double subTotalMoney,
                                        Double discountMoney){
        ChargesDto charges = new ChargesDto();

        //折扣後金額
        Double totalFeeMoney = subTotalMoney-discountMoney;
        // Example: sub total 100 and discount 30 give total_fee 70. A discount of 120 gives -20,
        // which is raised to 0.0. All three Double arguments are unboxed, so none may be null.
        if (totalFeeMoney < 0) totalFeeMoney = 0.0;

        // total takes the first argument as given, which both callers fill from
        // itemsSubtotalPrice. Only total_fee is derived.
        charges.total = createPriceDto(totalMoney);
        charges.sub_total = createPriceDto(subTotalMoney);
        charges.discount = createPriceDto(discountMoney);
        charges.total_fee = createPriceDto(totalFeeMoney);

        return charges;
    }

    /**
     * 產生 PriceDto
     */
    private PriceDto createPriceDto(Double money){
        PriceDto price = new PriceDto();

        // discount keeps its default of 0. formatted_amount is plain Double string conversion:
        // 70.0 gives "70.0", ten million gives "1.0E7", and a null money gives "null".
        price.amount = money;
        price.currency_code = "TWD"; //currency_code
        price.formatted_amount = money+"";

        return price;
    }

    /**
     * 建立訂單餐點項目
     *
     */
    private OrderCartItemDto createCartDto(ArrayList<HashMap<String,String>> arrayList, String remarkInfo){
        // Entries are handled in list order, so a package's contents appear where the package sat
        // in the cart. arrayList must be non-null.
        OrderCartItemDto orderCartItem = new OrderCartItemDto();

        /* 建立訂單清單 */
        ArrayList<CartDto> itemArrayList = new ArrayList<>();

        for (HashMap<String, String> hashMap : arrayList){
            String is_package = hashMap.get("is_package"); //商品套餐
            // An entry with no meal_type is kept. The filter below drops an entry only when
            // meal_type is present and differs from "quantity".
            String meal_type = hashMap.get("meal_type"); //餐點類型

            //非 quantity 類型的商品不輸出
            if (meal_type != null && !meal_type.equals("quantity")) continue;

            //商品
            if (is_package == null || is_package.equals("false") || is_package.equals("")){
                //商品本身
                CartDto itemCartDto = createCartDto(hashMap);
                // is_package that is null, "false" or "" means a plain item. Any other value, such
                // as "true", is treated as a package and expanded below.
                itemArrayList.add(itemCartDto);
            } else {
                //商品套餐
                ArrayList<HashMap<String,String>> sel_package_arrayList =
                        new JsonToData().jsonArrayToArrayList(hashMap.get("sel_package_list"));
                // A package adds no line of its own. Each chosen group in sel_package_list adds
                // one CartDto for every item in that group's package_list.
                for (HashMap<String,String> package_map : sel_package_arrayList){
                    // createPackageCartDto appends to the list it is given and returns that same
                    // list, so this reassignment keeps the same object.
                    itemArrayList = createPackageCartDto(itemArrayList, hashMap, package_map);
                }
            }
        }

        orderCartItem.items = itemArrayList;
        return orderCartItem;
    }

    /**
     * 建立訂單--餐點項目
     *
     * @param hashMap - 項目本身
     */
    private CartDto createCartDto(HashMap<String,String> hashMap){
        //宣告選取數量、餐點單價、總金額
        int mealCount = Integer.parseInt(hashMap.get("now_quantity"));
        // now_quantity, price and subtotal must hold numbers, or Integer.parseInt and
        // Double.valueOf throw. total_price is the stored subtotal, not recomputed as price times
        // quantity.
        Double mealPrice = Double.valueOf(hashMap.get("price"));
        Double mealSubTotal = Double.valueOf(hashMap.get("subtotal"));

        //total price and unit price
        HashMap<String, PriceDto> priceMap = new HashMap<>();
        priceMap.put("unit_price", createPriceDto(mealPrice));
        priceMap.put("total_price", createPriceDto(mealSubTotal));

        //產生 items
        CartDto itemCart = new CartDto();
        /* 購物車項目基本資料 */
        itemCart.id = hashMap.get("id");
        itemCart.title = hashMap.get("title");
        itemCart.quantity = mealCount;
        itemCart.special_instructions = hashMap.get("meal_remark");
        //是否為加購商品(折抵商品)
        itemCart.is_additional_product = hashMap.get("is_additional_product");
        // This builder fills is_additional_product, which the package-item builder leaves null.
        itemCart.price = priceMap;

        //加購商品(加選附屬商品) selected_modifier_groups-數量; selected_items-加選項目
        itemCart.selected_modifier_groups = createItemExtraList(new JsonToData()
                .jsonArrayToArrayList(hashMap.get("sel_extra_list")));

        return itemCart;
    }

    /**
     * 建立訂單--套餐內容
     *
     * @param datalist - 原本資料
     * @param hashMap - 原套餐資料
     * @param hashMap02 - 套餐內項目資料
     */
    private ArrayList<CartDto> createPackageCartDto(ArrayList<CartDto> datalist,
                                                    HashMap<String,String> hashMap,
                                                    HashMap<String,String> hashMap02){
        //將套餐內的項目數量乘上原套餐的選取數量
        ArrayList<HashMap<String,String>> sel_item_data = new JsonToData()
                .jsonArrayToArrayList(hashMap02.get("package_list"));

        for (HashMap<String,String> item_map : sel_item_data){
            //產生單一項目的資料
            CartDto itemCart = createPackageCartDto(hashMap, hashMap02, item_map);
            datalist.add(itemCart); //加入原始資料
        }

        return datalist;
    }

    /**
     * 建立訂單--套餐內容
     *
     * @param hashMap - 原套餐資料
     * @param hashMap02 - 套餐內項目資料
     * @param item_map - 套餐內的商品資料
     */
    private CartDto createPackageCartDto(HashMap<String,String> hashMap,
                                         HashMap<String,String> hashMap02,
                                         HashMap<String,String> item_map){
        //宣告選取數量、單價、總金額
        int package_mealCount = Integer.parseInt(item_map.get("now_quantity")); //項目點選份數
        // The package's own now_quantity multiplies every item inside it.
        int mealCount = Integer.parseInt(hashMap.get("now_quantity")); //總選取數量
        String pack_price_type = hashMap02.get("pack_price_type"); //套餐類型(原始價格、商品原價、另外訂價)

        //原始價格及總金額的資料
        String original_price = item_map.get("original_price");
        // The unit price is the item's original_price, falling back to the package's cache_price
        // when the item has none.
        Double mealPrice = Double.valueOf(original_price != null ? original_price
                : hashMap.get("cache_price"));
        // Example: unit price 45, chosen 2 times inside the package, with the package ordered 3
        // times, gives quantity 6 and total 45 × 2 × 3 = 270.0.
        Double mealSubTotal = mealPrice * package_mealCount * mealCount;

        //total price and unit price
        HashMap<String, PriceDto> priceMap = new HashMap<>();
        priceMap.put("unit_price", createPriceDto(mealPrice));
        priceMap.put("total_price", createPriceDto(mealSubTotal));

        //產生 items
        CartDto itemCart = new CartDto();
        /* 購物車項目基本資料 */
        itemCart.id = item_map.get("product_id");
        itemCart.title = item_map.get("title");
        itemCart.quantity = package_mealCount * mealCount;
        itemCart.special_instructions = item_map.get("meal_remark");
        itemCart.price = priceMap;

        //加購商品(加選附屬商品) selected_modifier_groups-數量; selected_items-加選項目
        itemCart.selected_modifier_groups = createItemExtraList(new JsonToData()
                .jsonArrayToArrayList(item_map.get("sel_extra_list")));

        return itemCart;
    }

    /**
     * 建立訂單--附屬餐點
     *
     */
    private ArrayList<ItemExtraDto> createItemExtraList(ArrayList<HashMap<String,String>> arrayList){
        /* 購物車-餐點附屬項目 */
        ArrayList<ItemExtraDto> extraDtoList = new ArrayList<>();

        // Each modifier group keeps its id and title, and its items JSON becomes selected_items.
        // removed_items stays the default empty list, which emptyArraysToNull later sends as null.
        // An empty group list is likewise sent as null.
        for (HashMap<String,String> hashMap : arrayList){
            JsonToData jsonToData = new JsonToData();

            //附屬項目清單
            ItemExtraDto itemExtra = new ItemExtraDto();
            itemExtra.id = hashMap.get("id");
            itemExtra.title = hashMap.get("title");

            //附屬項目的內容
            ArrayList<HashMap<String,String>> extraItemList = jsonToData
                    .jsonArrayToArrayList(hashMap.get("items"));

            //產生附屬餐點項目
            ArrayList<CartDto> selected_items = new ArrayList<>();
            for (HashMap<String,String> extra_map : extraItemList){
                //產生 items
                CartDto itemCart = new CartDto();
                /* 購物車項目基本資料 */
                itemCart.id = extra_map.get("id");
                itemCart.title = extra_map.get("title");
                // Each extra counts once, so total_price equals unit_price, e.g. price 10 gives
                // 10.0 for both. price must be numeric or Double.valueOf throws.
                itemCart.quantity = 1;

                //total price and unit price
                HashMap<String, PriceDto> priceMap = new HashMap<>();
                Double price = Double.valueOf(extra_map.get("price"));
                priceMap.put("unit_price", createPriceDto(price));
                priceMap.put("total_price", createPriceDto(price*itemCart.quantity));
                itemCart.price = priceMap;

                // Extras do not nest. This null field is left out of the tree by the plain Gson
                // used for serialization.
                itemCart.selected_modifier_groups = null;

                selected_items.add(itemCart);
            }

            //將附屬項目放入訂單項目
            itemExtra.selected_items = selected_items;

            //放入附屬項目清單中
            extraDtoList.add(itemExtra);
        }

        return extraDtoList;
    }

    /**
     * 建立receipt data
     */
    private ReceiptDto createReceiptDto(String tax_ID_number,
                                         String npoban,
                                         String carrier,
                                         String carrier_type){
        ReceiptDto receipt = new ReceiptDto();

        // A null argument replaces the "" default, so that receipt key is then omitted from the
        // JSON.
        receipt.tax_ID_number = tax_ID_number;
        receipt.npoban = npoban;
        receipt.carrier = carrier;
        receipt.carrier_type = carrier_type;

        return receipt;
    }

    /**
     * 建立checkpayments
     */
    private ArrayList<CheckOrderPaymentDto> createCheckOrderPaymentsList(String paymentType,
                                                                                String transaction_id,
                                                                                Double totalMoney){
        //付款方式
        ArrayList<CheckOrderPaymentDto> checkOrderPaymentDtos = new ArrayList<>();
        CheckOrderPaymentDto checkOrderPaymentDto = new CheckOrderPaymentDto();

        checkOrderPaymentDto.type = paymentType;
        checkOrderPaymentDto.transaction_id = transaction_id;
        checkOrderPaymentDto.payment_amount = totalMoney;
        checkOrderPaymentDtos.add(checkOrderPaymentDto);

        return checkOrderPaymentDtos;
    }

    /**
     * 建立使用優惠券
     */
    private ArrayList<OrderUseTicketDto> createOrderUseTicket(HashMap<String, String> selTicketMap){
        // Only the selected ticket's id is sent, as number, in a single-entry list. With no
        // selection it returns null, and tickets is left out of the JSON.
        if (selTicketMap != null) {
            ArrayList<OrderUseTicketDto> orderUseTicketDtos = new ArrayList<>();
            OrderUseTicketDto orderUseTicketDto = new OrderUseTicketDto();
            orderUseTicketDto.number = selTicketMap.get("id");
            orderUseTicketDtos.add(orderUseTicketDto);
            return orderUseTicketDtos;
        }
        return null;
    }

    /**
     * 訂單Dto
     */
    public class OrderCartDto{

        //原參數
        public String id = "";
        public String placed_at = ""; //YYYY-MM-DD HH:II:SS
        public String pickup_at = ""; //YYYY-MM-DD HH:II:SS
        public String type = ""; //PICK_UP-外帶 DINE_IN-內用 等
        public String client_device = ""; //客戶端
        public String special_instructions = ""; //訂單備註
        /**
         * display_id and kiosk_id are not assigned by the builders in this class, so they go out
         * as empty strings. table_number also stays empty on the check path.
         */
        public String display_id = "";
        public String table_number = "";
        public String kiosk_id = "";

        //新加參數及類別
        public HashMap<String,String> customer;
        public HashMap<String,String> store;
        public ChargesDto charges;
        public OrderCartItemDto cart;
        public ArrayList<PaymentDto> payments;
        /**
         * As a primitive boolean it is always written, false when no points are used.
         */
        public boolean exchang_points_for_cash = false;
        public ReceiptDto receipt; //統編
        public ArrayList<OrderUseTicketDto> tickets; //優惠券
    }

    /**
     * 使用優惠券
     */
    public class OrderUseTicketDto{
        public String number;
    }

    /**
     * 發票及統編資料 {
     *     "tax_ID_number": 統一編號
     *     "npoban": 捐贈愛心碼
     *     "carrier_type": 電子發票歸戶方式
     *     "carrier": 載具號碼
     *  }
     */
    public class ReceiptDto{
        public String tax_ID_number = "";
        public String npoban = "";
        public String carrier_type = "";
        public String carrier = "";
    }

    /**
     * 付款資料
     */
    class CheckOrderDto{
        String id = "";
        ArrayList<CheckOrderPaymentDto> payments;
    }

    public class CheckOrderPaymentDto{
        public String type; //支付類型
        public String transaction_id; //支付單號
        public Double payment_amount; //支付金額
    }

    /**
     * 訂單付款資料
     */
    public class PaymentDto{
        /* "payments":[
            {
                "type": "string",
                "payment_amount": 0
            }] */

        /** 付款類型 */
        public String type = "";

        //付款金額 payment_amount
        public Double payment_amount;
    }

    /**
     * 訂單內的餐點{items:[]}
     */
    public class OrderCartItemDto{

        /* 購物車項目內容 */
        public ArrayList<CartDto> items;
    }

    /**
     * Static so it can be built without an OrderHelper instance. Its public fields map one to one
     * onto JSON keys.
     */
    public static class CartDto{

        /* 購物車項目基本資料 */
        public String id;
        public String title;
        public int quantity;
        public String special_instructions;
        public HashMap<String , PriceDto> price;
        /**
         * Only the Item constructor fills ticket_no; the builders in this class leave it "".
         */
        public String ticket_no = "";

        //是否為加購商品(折抵商品)
        public String is_additional_product;

        /* 購物車-餐點附屬項目 */
        public ArrayList<ItemExtraDto> selected_modifier_groups;

        public CartDto() {

        }

        /**
         * Copies an http Item. Price entries are added only when the item has a price, leaving an
         * empty map otherwise. The modifier list is always created and null groups are skipped, so
         * an item with no groups yields an empty list, which is sent as null.
         */
        public CartDto(final Item item) {
            this.id = item.getId();
            this.title = item.getTitle();
            this.quantity = item.getQuantity();
            this.special_instructions = item.getSpecialInstructions();

            this.price = new HashMap<>();
            if (null != item.getPrice()) {
                this.price.put("total_price", new PriceDto(item.getPrice().getTotalPrice()));
                this.price.put("unit_price", new PriceDto(item.getPrice().getUnitPrice()));
            }

            this.ticket_no = item.getTicketNo();

            this.selected_modifier_groups = new ArrayList<>();
            if (null != item.getSelectedModifierGroups()) {
                for (final ModifierGroup modifierGroup : item.getSelectedModifierGroups()) {
                    if (null != modifierGroup) {
                        this.selected_modifier_groups.add(new ItemExtraDto(modifierGroup));
                    }
                }
            }
        }
    }

    public static class PriceDto{

        /* 價格細節 */
        public Double amount = 0D;
        public String currency_code;
        public Double discount = 0D; //單品折扣
        public String formatted_amount;

        public PriceDto() {

        }

        /**
         * money must be non-null. discount keeps its default of 0.
         */
        public PriceDto(final Money money) {
            this.amount = money.getAmount();
            this.currency_code = money.getCurrencyCode();
            this.formatted_amount = money.getFormattedAmount();
        }
    }

    public static class ItemExtraDto{

        /* 附屬項目大項 */
        public String id;
        public String title;
        public ArrayList<CartDto> selected_items;
        /**
         * Starts as an empty list, so builders that never fill it produce an empty array, which
         * the JSON methods turn into null.
         */
        public ArrayList<CartDto> removed_items = new ArrayList<>();

        public ItemExtraDto() {

        }

        /**
         * Both lists are always replaced by fresh ones, which stay empty when the source list is
         * null. Null items are skipped.
         */
        public ItemExtraDto(final ModifierGroup modifierGroup) {
            this.id = modifierGroup.getId();
            this.title = modifierGroup.getTitle();

            this.selected_items = new ArrayList<>();
            if (null != modifierGroup.getSelectedItems()) {
                for (final Item item : modifierGroup.getSelectedItems()) {
                    if (null != item) {
                        this.selected_items.add(new CartDto(item));
                    }
                }
            }

            this.removed_items = new ArrayList<>();
            if (null != modifierGroup.getRemovedItems()) {
                for (final Item item : modifierGroup.getRemovedItems()) {
                    if (null != item) {
                        this.removed_items.add(new CartDto(item));
                    }
                }
            }
        }
    }

    public class ChargesDto{
        public PriceDto total; //訂單全部總金額
        public PriceDto sub_total; //購物車商品總金額
        public PriceDto discount; //折扣金額
        public PriceDto total_fee; //實際支付金額
    }

}
