/*
 * List of pages, each with title, url and open_method as text. The list starts null.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class TermsDto {
    public ArrayList<WebPagesDto> web_pages;

    public static class WebPagesDto {
        public String title = "";
        public String url = "";
        public String open_method = "";
    }
}
