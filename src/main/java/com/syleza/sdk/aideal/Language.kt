package com.syleza.sdk.aideal

import java.util.Locale

/**
 * Specifies language for a campaign.
 */
enum class Language {
    ENGLISH, JAPANESE, UNIVERSAL;

    companion object {

        /**
         * Get the Language enum using language code.
         * @param lang language code 
         * @return Language enum
         */
        fun fromLanguageCode(lang: String): Language {
            // Case-insensitive: "en" gives ENGLISH, "jp" gives JAPANESE, and any other code,
            // including empty, gives UNIVERSAL.
            return when(lang.lowercase(Locale.getDefault())) {
                "en" -> {
                    ENGLISH
                }
                "jp" -> {
                    JAPANESE
                }
                else -> {
                    UNIVERSAL
                }
            }
        }
    }
}
