/*
 * Holds a product list parsed by Gson: the top-level "products" array becomes a list of
 * ProductsDTO entries, each carrying one product's price, tax, sale window, points and category
 * data. Gson fills every public field by reflection through its @SerializedName key, so a renamed
 * JSON key must change the annotation, not the Java name.
 */
package com.david.appap_leezen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Products {
    /**
     * Stays null when the response has no "products" key, so callers must check it before
     * iterating.
     */
    @SerializedName("products")
    public List<ProductsDTO> products;
    /**
     * One product entry. Boxed types (Double, Boolean, Integer) are used instead of primitives, so
     * an absent or JSON-null value arrives as null rather than as zero or false.
     */
    public static class ProductsDTO {
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;
        @SerializedName("img")
        public String img;
        @SerializedName("price")
        public Double price;
        /**
         * Declared as Object, so Gson keeps whatever JSON value arrives: a number becomes a
         * Double, a string a String, an object a map, and null stays null. Readers must check the
         * runtime type before casting, as with every Object field here.
         */
        @SerializedName("special_price")
        public Object specialPrice;
        @SerializedName("tax")
        public Double tax;
        @SerializedName("tax_sign")
        public String taxSign;
        @SerializedName("description")
        public String description;
        @SerializedName("memo")
        public String memo;
        @SerializedName("spec")
        public String spec;
        @SerializedName("spec_html")
        public Object specHtml;
        @SerializedName("unit")
        public String unit;
        @SerializedName("origin")
        public String origin;
        @SerializedName("can_redeemed")
        public Boolean canRedeemed;
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("element")
        public String element;
        @SerializedName("categories")
        public List<CategoriesDTO> categories;
        @SerializedName("combo_price")
        public Object comboPrice;
        @SerializedName("is_package")
        public Boolean isPackage;
        @SerializedName("is_stop_sale")
        public Boolean isStopSale;
        @SerializedName("promotion_content")
        public Object promotionContent;
        @SerializedName("tags")
        public Object tags;
        @SerializedName("description_url")
        public Object descriptionUrl;
        @SerializedName("spec_url")
        public Object specUrl;
        @SerializedName("introduction")
        public Object introduction;
        @SerializedName("EC_url")
        public Object ecUrl;
        /**
         * The sale start and end are kept as raw strings, and nothing in this class parses them
         * into dates.
         */
        @SerializedName("sale_start")
        public String saleStart;
        @SerializedName("sale_end")
        public String saleEnd;
        @SerializedName("is_combo")
        public Boolean isCombo;
        @SerializedName("barcode")
        public String barcode;
        @SerializedName("spend_points")
        public Integer spendPoints;
        @SerializedName("can_get_points")
        public Boolean canGetPoints;
        @SerializedName("app_product_name")
        public Object appProductName;
        @SerializedName("brand")
        public String brand;
        @SerializedName("is_combo_item")
        public Boolean isComboItem;
        @SerializedName("caloric")
        public String caloric;
        /**
         * Category reference nested in each product. Only its id and title are mapped.
         */
        public static class CategoriesDTO {
            @SerializedName("id")
            public String id;
            @SerializedName("title")
            public String title;
        }
    }
}
