package com.syleza.sdk.aideal

/**
 * Conversion item
 */
class ConversionItem {
    private var id: String? = null
    private var name: String? = null
    private var url: String? = null
    private var price: Double? = null
    private var count: Int? = null

    /**
     * Get count of the conversion item purchased
     */
    fun getCount() = count

    /**
     * Get ID of the conversion item purchased
     */
    fun getId() = id

    /**
     * Get name of the conversion item purchased
     */
    fun getName() = name

    /**
     * Get price of the conversion item purchased
     */
    fun getPrice() = price

    /**
     * Get url of the conversion item purchased
     */
    fun getUrl() = url

    /**
     * Two items are equal only when all five fields match, with null equal to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ConversionItem) return false

        if (id != other.id ||
            name != other.name ||
            url != other.url ||
            (price as Any?) != (other.price as Any?) ||
            count != other.count) {
            return false
        }

        return true
    }

    /**
     * Combines the same five fields as equals with multiplier 31; null fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (count?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AIDConversionItem(id=$id, name=$name, url=$url, price=$price, count=$count)"
    }


}
