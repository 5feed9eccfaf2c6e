/*
 * Describes one catalog product as Gson reads it from JSON, binding each field to the key in its
 * annotation and offering a getter and setter per field with no logic between them. The field
 * types decide how absent or odd values show up: boxed Double price can be null, primitive numbers
 * and booleans fall back to 0 or false, and specHtml is untyped. Nothing here validates sale
 * dates, prices or flags against each other.
 */
package com.david.appap_leezen.http.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Product {

    /**
     * Fields appear in the order of the JSON keys; that order does not matter to Gson, which
     * matches keys by name.
     */
    @SerializedName("element")
    private String element;
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("second_title")
    private String secondTitle;
    @SerializedName("description")
    private String description;
    @SerializedName("memo")
    private String memo;
    @SerializedName("brand")
    private String brand;
    @SerializedName("introduction")
    private String introduction;
    @SerializedName("origin")
    private String origin;
    @SerializedName("spec")
    private String spec;
    @SerializedName("tags")
    private String tags;
    /**
     * Boxed Double, so a missing or null "price" stays null and unboxing it into a double throws
     * NullPointerException.
     */
    @SerializedName("price")
    private Double price;
    /**
     * Held as a String while price is numeric, so comparing the two needs an explicit parse by the
     * caller.
     */
    @SerializedName("special_price")
    private String specialPrice;
    @SerializedName("enable")
    private boolean enable;

    /**
     * A primitive int, so a payload value such as 12.5 makes Gson fail to parse the product, while
     * a missing key yields 0.
     */
    @SerializedName("spend_points")
    private int spendPoints;
    @SerializedName("spec_url")
    private String specUrl;
    /**
     * The JSON key is "EC_url" with capitals, and the accessors are named geteCUrl and seteCUrl
     * after the field.
     */
    @SerializedName("EC_url")
    private String eCUrl;
    /**
     * Sale window bounds arrive as raw strings; no parsing or range check is done here.
     */
    @SerializedName("sale_start")
    private String saleStart;
    @SerializedName("sale_end")
    private String saleEnd;
    @SerializedName("barcode")
    private String barcode;
    @SerializedName("abbreviated_title")
    private String abbreviatedTitle;
    @SerializedName("app_product_name")
    private String appProductName;
    @SerializedName("unit")
    private String unit;
    /**
     * Typed as Object, so Gson picks the runtime type from the JSON: a string becomes String, a
     * number Double, an object a map and an array a list.
     */
    @SerializedName("spec_html")
    private Object specHtml;
    @SerializedName("tax_sign")
    private String taxSign;
    @SerializedName("can_redeemed")
    private boolean canRedeemed;
    @SerializedName("can_get_points")
    private boolean canGetPoints;
    /**
     * Booleans prefixed with "is" get accessors without the prefix, such as isPackage and
     * setPackage, and all read false when their keys are absent.
     */
    @SerializedName("is_package")
    private boolean isPackage;
    @SerializedName("is_combo")
    private boolean isCombo;
    @SerializedName("is_combo_item")
    private boolean isComboItem;
    @SerializedName("is_stop_sale")
    private boolean isStopSale;
    @SerializedName("is_hidden")
    private boolean isHidden;
    @SerializedName("caloric")
    private String caloric;
    /**
     * Null when "categories" is absent; the setter keeps the passed list by reference.
     */
    @SerializedName("categories")
    private List<Category> categories;
    @SerializedName("description_url")
    private String descriptionUrl;
    @SerializedName("promotion_content")
    private String promotionContent;
    /**
     * Unlike price this is a primitive double, so a missing "tax" reads as 0.0 rather than null.
     */
    @SerializedName("tax")
    private double tax;
    /**
     * An int, so a decimal combo price in the JSON cannot be read into it.
     */
    @SerializedName("combo_price")
    private int comboPrice;
    @SerializedName("img")
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isCanRedeemed() {
        return canRedeemed;
    }

    public void setCanRedeemed(boolean canRedeemed) {
        this.canRedeemed = canRedeemed;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public String getSaleEnd() {
        return saleEnd;
    }

    public void setSaleEnd(String saleEnd) {
        this.saleEnd = saleEnd;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isComboItem() {
        return isComboItem;
    }

    public void setComboItem(boolean comboItem) {
        isComboItem = comboItem;
    }

    public boolean isStopSale() {
        return isStopSale;
    }

    public void setStopSale(boolean stopSale) {
        isStopSale = stopSale;
    }

    public String getSaleStart() {
        return saleStart;
    }

    public void setSaleStart(String saleStart) {
        this.saleStart = saleStart;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String geteCUrl() {
        return eCUrl;
    }

    public void seteCUrl(String eCUrl) {
        this.eCUrl = eCUrl;
    }
    /**
     * Declaring this constructor removes the implicit no-argument one, so code in the program must
     * supply a title to create a Product, and every other field starts at its default (null, 0 or
     * false).
     */
    public Product(String title){
        this.title = title;
    }
    /**
     * Can return null; see the price field.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getAbbreviatedTitle() {
        return abbreviatedTitle;
    }

    public void setAbbreviatedTitle(String abbreviatedTitle) {
        this.abbreviatedTitle = abbreviatedTitle;
    }

    public String getAppProductName() {
        return appProductName;
    }

    public void setAppProductName(String appProductName) {
        this.appProductName = appProductName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Callers must test the runtime type with instanceof before casting the returned value.
     */
    public Object getSpecHtml() {
        return specHtml;
    }

    public void setSpecHtml(Object specHtml) {
        this.specHtml = specHtml;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean aPackage) {
        isPackage = aPackage;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getPromotionContent() {
        return promotionContent;
    }

    public void setPromotionContent(String promotionContent) {
        this.promotionContent = promotionContent;
    }

    /**
     * Returns 0.0 both for a zero tax and for a payload without "tax", since the field is
     * primitive.
     */
    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getSpendPoints() {
        return spendPoints;
    }

    public void setSpendPoints(int spendPoints) {
        this.spendPoints = spendPoints;
    }

    public String getTaxSign() {
        return taxSign;
    }

    public void setTaxSign(String taxSign) {
        this.taxSign = taxSign;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSpecUrl() {
        return specUrl;
    }

    public void setSpecUrl(String specUrl) {
        this.specUrl = specUrl;
    }

    public boolean isCombo() {
        return isCombo;
    }

    public void setCombo(boolean combo) {
        isCombo = combo;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isCanGetPoints() {
        return canGetPoints;
    }

    public void setCanGetPoints(boolean canGetPoints) {
        this.canGetPoints = canGetPoints;
    }

    /**
     * Returns the raw string with no conversion to a number.
     */
    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    /**
     * Returns 0 when "combo_price" was absent, so a zero price and a missing one look the same.
     */
    public int getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(int comboPrice) {
        this.comboPrice = comboPrice;
    }

    /**
     * Kept as text, so any numeric use of the calorie value needs parsing by the caller.
     */
    public String getCaloric() {
        return caloric;
    }

    public void setCaloric(String caloric) {
        this.caloric = caloric;
    }


}
