/*
 * Maps a JSON settings response onto nine fields that Gson fills through the implicit no-argument
 * constructor, and the setters can change any value after parsing. The two boolean and four int
 * fields fall back to false and 0 when a key is absent or null, so a missing setting looks the
 * same as a real false or 0.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class BasicSettingRes {

    /**
     * use_points and has_points fill two separate flags, and nothing in this class keeps them in
     * step.
     */
    @SerializedName("use_points")
    private boolean usePoints;

    @SerializedName("available_days")
    private int availableDays;

    @SerializedName("register_url")
    private String registerUrl;

    /**
     * Any string is accepted here and for kiosk_product_name_type; no check limits either to a set
     * of values.
     */
    @SerializedName("table_no_type")
    private String tableNoType;

    @SerializedName("preparation_time")
    private int preparationTime;

    @SerializedName("kiosk_product_name_type")
    private String kioskProductNameType;

    /**
     * Gson also accepts a numeric JSON string such as "500" for this int, but a fraction like 12.5
     * or plain text fails the whole parse with a JsonSyntaxException.
     */
    @SerializedName("maximum_order_amount")
    private int maximumOrderAmount;

    @SerializedName("time_interval")
    private int timeInterval;

    @SerializedName("has_points")
    private boolean hasPoints;

    public boolean isUsePoints() {
        return usePoints;
    }

    public void setUsePoints(boolean usePoints) {
        this.usePoints = usePoints;
    }

    public void setAvailableDays(int availableDays) {
        this.availableDays = availableDays;
    }

    public int getAvailableDays() {
        return availableDays;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setTableNoType(String tableNoType) {
        this.tableNoType = tableNoType;
    }

    public String getTableNoType() {
        return tableNoType;
    }

    public void setPreparationTime(int preparationTime) {
        this.preparationTime = preparationTime;
    }

    public int getPreparationTime() {
        return preparationTime;
    }

    public void setKioskProductNameType(String kioskProductNameType) {
        this.kioskProductNameType = kioskProductNameType;
    }

    public String getKioskProductNameType() {
        return kioskProductNameType;
    }

    public void setMaximumOrderAmount(int maximumOrderAmount) {
        this.maximumOrderAmount = maximumOrderAmount;
    }

    public int getMaximumOrderAmount() {
        return maximumOrderAmount;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
    }

    public boolean isHasPoints() {
        return hasPoints;
    }
}
