package com.david.appap_leezen.helper.custom;

import com.google.gson.Gson;

public class PiHelper {


    /**
     * Gson writes these field names unchanged as the JSON keys.
     */
    public static class PiPayDto {
        public String authkey = "";
        public String worder_id = "";
        public int money = 0;
        public String return_url = "";
    }

    /**
     * 產生pi pay json
     */
    public static String createPiPayJson(String authkey, String scheme, String worder_id, int money) {
        PiPayDto piPayDto = new PiPayDto();
        piPayDto.authkey = authkey;
        piPayDto.worder_id = worder_id;
        piPayDto.money = money;
        piPayDto.return_url = scheme + "://order_info?order_id=" + worder_id;
        Gson gson = new Gson();
        return gson.toJson(piPayDto);
    }
}
