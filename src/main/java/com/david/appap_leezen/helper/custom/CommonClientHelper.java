/*
 * Holds the fixed server environments the app can switch between and applies one of them to
 * GlobalValue. getClientList returns four entries, each with an API base URL and two payment base
 * URLs. modifyClient takes an API base URL, looks up its payment URLs in its own switch and writes
 * all three into GlobalValue. Its switch is kept apart from the list entries, so the URLs used
 * after a switch come from modifyClient, not from the fields of the chosen entry.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.CommonClientDto;
import com.david.appap_leezen.entity.global.GlobalValue;

import java.util.ArrayList;

public class CommonClientHelper {

    /**
     * Builds a new list on each call, in the order test, QA, customer test, production.
     */
    public static ArrayList<CommonClientDto> getClientList() {
        ArrayList<CommonClientDto> clientDtoList = new ArrayList<>();
        clientDtoList.add(getTest());
        clientDtoList.add(getQA());
        clientDtoList.add(getProductionTest());
        clientDtoList.add(getProduction());
        return clientDtoList;
    }

    public static void modifyClient(String webUrl) {
        String linePayUrl = "";
        String piPayUrl = "";
        // Null or empty input falls back to the test server address.
        if (webUrl == null || webUrl.equals("")) {
            webUrl = "http://test-api.example:8090";
        }
        // An address not in the switch leaves both payment URLs empty and is still stored as the
        // web URL. Only the production and customer-test cases set a pi pay URL; test and QA store
        // an empty one.
        switch (webUrl) {
            case "http://test-api.example:8090":  //  預設
                linePayUrl = "https://kiosk.example/kiosk/apptest/webservice/line/";
                break;
            case "http://qa-api.example":  //  qa
                linePayUrl = "https://kiosk.example/kiosk/app_qa/webservice/line/";
                break;
            case "https://pay-gateway.example":  //  正式
                linePayUrl = "https://payapp.example/app/webservice/line/";
                piPayUrl = "https://payapp.example/app/webservice/pi";
                break;
            case "http://pay-staging.example":  // 客戶測試
                linePayUrl = "https://payapp.example/apptest/webservice/line/";
                piPayUrl = "https://payapp.example/apptest/webservice/pi";
                break;
        }

        // All three globals are written on every call, so the payment URLs of the previous
        // environment are always replaced.
        GlobalValue.setWebUrl(webUrl);
        GlobalValue.setLinePayUrl(linePayUrl);
        GlobalValue.setPiPayUrl(piPayUrl);
    }

    /**
     * Each entry is a fresh CommonClientDto with its public fields set directly.
     */
    private static CommonClientDto getTest() {
        CommonClientDto clientDto = new CommonClientDto();
        clientDto.name = "測試";
        clientDto.apiBaseUrl = "http://test-api.example:8090";
        clientDto.linePayBaseUrl = "https://kiosk.example/kiosk/apptest/webservice/line/";
        clientDto.piPayUrl = "https://payapp.example/apptest/webservice/pi";
        return clientDto;
    }

    private static CommonClientDto getQA() {
        CommonClientDto clientDto = new CommonClientDto();
        clientDto.name = "QA";
        clientDto.apiBaseUrl = "http://qa-api.example";
        clientDto.linePayBaseUrl = "https://kiosk.example/kiosk/apptest/webservice/line/";
        clientDto.piPayUrl = "https://payapp.example/apptest/webservice/pi";
        return clientDto;
    }

    private static CommonClientDto getProductionTest() {
        CommonClientDto clientDto = new CommonClientDto();
        clientDto.name = "客戶測試環境";
        clientDto.apiBaseUrl = "http://pay-staging.example";
        clientDto.linePayBaseUrl = "https://kiosk.example/kiosk/apptest/webservice/line/";
        clientDto.piPayUrl = "https://payapp.example/apptest/webservice/pi";
        return clientDto;
    }

    private static CommonClientDto getProduction() {
        CommonClientDto clientDto = new CommonClientDto();
        clientDto.name = "正式";
        clientDto.apiBaseUrl = "https://pay-gateway.example";
        clientDto.linePayBaseUrl = "https://payapp.example/app/webservice/line/";
        clientDto.piPayUrl = "https://payapp.example/app/webservice/pi";
        return clientDto;
    }
}
