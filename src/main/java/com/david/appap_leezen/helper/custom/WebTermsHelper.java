/*
 * Returns the first web page whose URL contains "pg=" plus the key, for example key "privacy" in
 * "...?pg=privacy". If none match, it returns a new empty WebPagesDto, never null.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.TermsDto;

/**
 * 條款處理
 */
public class WebTermsHelper {
    public static TermsDto.WebPagesDto findTermsURL(TermsDto termsDto, String key){
        TermsDto.WebPagesDto result = new TermsDto.WebPagesDto();
        for (TermsDto.WebPagesDto item : termsDto.web_pages) {
            if (item.url.lastIndexOf("pg=" + key) != -1) {
                result = item;
                //結束
                break;
            }
        }
        return result;
    }
}
