/*
 * Turns a map of typed values into a JSONObject and passes it with an event key to QG's logEvent.
 * init must run first, because it stores the activity and sets the qg field that sendData uses.
 * The ValueType of each CustomQgItemDto decides whether its value is stored in the JSON as text or
 * as a whole number.
 */
package com.david.appap_leezen.utill.aiqua;

import android.app.Activity;

import com.syleza.sdk.QG;

import java.util.HashMap;

import org.json.JSONObject;

public class AiquaLog {

    private final String APP_ID = "YOUR_QG_APP_ID";
    private final String SENDER_ID = "YOUR_FCM_SENDER_ID";

    private QG qg;
    public Activity activity;
    public enum ValueType {
        Integer,
        String
    }

    public static class CustomQgItemDto {
        public ValueType valueType;
        public Object value;

    }

    public void init(Activity activity) {

        this.activity = activity;

        QG.initializeSdk(activity.getApplication(), APP_ID,SENDER_ID);
        qg = QG.getInstance(activity.getApplicationContext());
        qg.onStart();

    }

    /**
     * The data is built even when keyCode is null or empty, but in that case no event is sent.
     */
    public void sendData(HashMap<String,CustomQgItemDto> map, String keyCode){

        JSONObject creatdData = createData(map);

        if(keyCode!= null && keyCode.equals("") == false){
            qg.logEvent(keyCode, creatdData);
        }


    }

    /**
     * Any exception, such as a null DTO, a null valueType or a null value, stops the loop and is
     * only printed. The keys added up to that point are still returned.
     */
    public JSONObject createData(HashMap<String,CustomQgItemDto> map) {

        JSONObject object = new JSONObject();
        try {

            for (String setKey : map.keySet()) {
                CustomQgItemDto info = map.get(setKey);

                switch (info.valueType) {
                    case String:
                        object.put(setKey, info.value.toString());
                        break;
                    case Integer:
                        // The value is parsed from its text as a number and cut to a whole one, so
                        // "90.0" gives 90, but "abc" throws and ends the loop.
                        object.put(setKey, (int) Double.parseDouble(info.value.toString()) );
                        break;
                    default:
                        break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }



}
