package com.syleza.sdk.aideal

import java.util.Locale

/**
 * Specifies different kinds of pages.
 */
enum class AIDPageType {
    /**
    Default page type for a page in android phone
     */
    EMPTY,
    /**
    Use Top if the page or activity shown are the top or home page of the app.
     */
    TOP,
    /**
    Use Search if the page or activity is part of the search functionality of the app.
     */
    SEARCH,
    /**
    Use DetailSearch if the page or activity is part of the search functionality of the app which provides more detailed search options with multiple filters.
     */
    DETAIL_SEARCH,
    /**
    Use Category if the page or activity is part of the category/ list of items /objects
     */
    CATEGORY,
    /**
    Use ItemGroup if the page or activity shows a group of items/ objects
     */
    ITEM_GROUP,
    /**
    Use Item if the page or activity shows an item/ object
     */
    ITEM,
    /**
    Use RegistrationForm if the form is part of the registration functionality of the app
     */
    REGISTRATION_FORM,
    /**
    Use Registration if the page or activity asks for user registration.
     */
    REGISTRATION,
    /**
    Use Login if the page or activity asks for login details of the user.
     */
    LOGIN,
    /**
    Use Mypage if the page or activity is for managing the profile of the user.
     */
    MYPAGE,
    /**
    Use Cart if the page or activity is for managing the cart and the items which are placed in the cart.
     */
    CART,
    /**
    Use CartForm if the page or activity is part of the cart functionality in the app which asks for user inputs.
     */
    CART_FORM,
    /**
    Use Conversion if the purchase is successful
     */
    CONVERSION,
    /**
    Use Uninterested if you need to modify the user activity to uninterested or log empty page status.
     */
    UNINTERESTED;

    /**
     * Lowercased constant name, e.g. DETAIL_SEARCH gives "detail_search"; fromValue matches
     * against the same form.
     */
    val value: String

    /**
     * Runs per constant during enum construction; the overridden toString only needs the name,
     * which is already set.
     */
    init {
        this.value = this.toString()
    }

    override fun toString(): String {
        return super.toString().lowercase(Locale.ROOT)
    }


    companion object {

        /**
         * Case-insensitive: "Cart" and "CART" both return CART. Any unmatched string, including
         * empty, returns EMPTY.
         */
        fun fromValue(type: String): AIDPageType {
            type.lowercase(Locale.ROOT).also {
                for (value in values()) {
                    if (value.toString() == it) return value
                }
            }

            // default
            return EMPTY
        }
    }
}
