/*
 * Shows a "提示" info dialog with a given error message. When that message is exactly the "must log
 * in again" text, a tap on the dialog logs the member out and gets a new token. The Builder
 * collects the activity, the message and the DbHelper on one new instance, and check() runs
 * checkResult. setActivity must be called first, because every dialog and every navigation step
 * uses aCappActivity. After local member and message data are cleared, authLogin asks the server
 * for a token through Retrofit. On success it stores the token in the activity's cache value,
 * starts MainActivity and finishes the current activity. The OkHttp path (getData feeding
 * onResponse or onFailure through OnClientListener) handles the same login tag in the same way.
 */
package com.david.appap_leezen.helper.custom;

import android.content.Intent;
import android.os.Bundle;

import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.AuthReq;
import com.david.appap_leezen.http.model.AuthRes;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutHelper implements OnClientListener {
    /**
     * Request tag shared by getData, which sends it, and onResponse, which switches on it to
     * choose what to do with the result.
     */
    private final String DATA_AUTH_LOGIN = "authLogin";

    private String errorMsg = "";
    private ACappActivity aCappActivity;
    private DbHelper dbHelper;

    @Override
    public void onFailure(String msg) {
        // Called by the OkHttp client when no response arrives. It only shows a generic connection
        // error and does not retry.
        new InfoDialog.Builder(aCappActivity.getSupportFragmentManager(), "info").setType("info")
                .setTitle("提示").setMessage("連線錯誤，請檢查網路連線").show();
    }

    @Override
    public void onResponse(okhttp3.Response response, String tag, String result) {
        JsonToData jsonToData = new JsonToData();
        // The response body is parsed into a flat map. For a non-200 status its "message" entry
        // becomes the dialog text.
        HashMap<String, String> dataHash = jsonToData.jsonObjectToData(result);

        Bundle bundle = new Bundle();
        // Stays null for any tag other than DATA_AUTH_LOGIN, so an unknown tag gets no navigation.
        Class intentClass = null;
        if(response.code()!=200) {
            new InfoDialog.Builder(aCappActivity.getSupportFragmentManager(), "info").setType("info")
                    .setTitle("提示").setMessage(dataHash.get("message")).show();
        }else {
            switch (tag) {
                case DATA_AUTH_LOGIN: {//重新登入
                    // The returned "token" becomes the new auth key before MainActivity starts, so
                    // the next screen already uses it.
                    aCappActivity.getCacheValue().setAuthKey(dataHash.get("token"));
                    intentClass = MainActivity.class;
                }
            }

            //跳頁
            if (intentClass != null) {
                Intent intent = new Intent();
                intent.setClass(aCappActivity.getApplicationContext(), intentClass);
                // The bundle is empty here, so MainActivity receives no extras.
                intent.putExtras(bundle);
                aCappActivity.startActivity(intent);
                // The current activity is finished so the user cannot go back to it once logged in
                // again.
                aCappActivity.finish();
            }
        }
    }

    @Override
    public void getRequest(String tag, String json) {

    }

    public void setActivity(ACappActivity aCappActivity){
        this.aCappActivity = aCappActivity;
    }

    public void setErrorMsg(String errorMsg){
        this.errorMsg = errorMsg;
    }

    public void setDbHelper(DbHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    /**
     * The dialog is always shown. Only the exact re-login message gets a click listener, so any
     * other message is purely informative.
     */
    public void checkResult(){
        //跳提示訊息
        InfoDialog.Builder builder = new InfoDialog.Builder(aCappActivity.getSupportFragmentManager());
        builder.setType("info");
        builder.setTitle("提示");
        builder.setMessage(errorMsg);

        // The null check comes first so a null message, which the Builder allows, does not throw
        // in equals.
        if(errorMsg!=null && errorMsg.equals("無法識別會員身份，需重新登入")){
            builder.setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                @Override
                public void onDialogClick(int which) {
                    // Clears the member table, the member file and the stored accKey, then the
                    // message data, and only then requests a new token.
                    MemberHelper.clearMemberTable(aCappActivity, dbHelper);
                    MessageHelper.clearMessageData(dbHelper);
                    authLogin();
                }
            });
        }

        builder.show();
    }

    /**
     * Each Builder owns a single LogoutHelper. Setters return the Builder for chaining, and
     * check() ends the chain.
     */
    public static class Builder{
        private final LogoutHelper logoutHelper = new LogoutHelper();

        public Builder setActivity(ACappActivity activity){
            logoutHelper.setActivity(activity);
            return this;
        }

        public Builder setErrorMsg(String errorMsg){
            logoutHelper.setErrorMsg(errorMsg);
            return this;
        }

        public Builder setDbHelper(DbHelper dbHelper){
            logoutHelper.setDbHelper(dbHelper);
            return this;
        }

        public void check(){
            logoutHelper.checkResult();
        }
    }

    /**
     * 重新登入
     * 重新取得token
     */
    private void authLogin(){
        // Requests a token with the app key and an empty acckey, which matches the member data
        // cleared just before.
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL).authLogin(
                new AuthReq(GlobalValue.appKey, "")).enqueue(new Callback<AuthRes>() {
            @Override
            public void onResponse(Call<AuthRes> call, Response<AuthRes> response) {
                if(!response.isSuccessful()){
                    showError(response);
                    return;
                }

                // A successful response with no body ends quietly, with no dialog and no
                // navigation.
                if(response.body()==null){
                    return;
                }

                aCappActivity.getCacheValue().setAuthKey(response.body().getToken());

                aCappActivity.startActivity(new Intent(aCappActivity.getApplicationContext(), MainActivity.class));
                aCappActivity.finish();
            }

            @Override
            public void onFailure(Call<AuthRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Shown when the Retrofit call fails without any response.
     */
    private void httpFailure(){
        new InfoDialog.Builder(aCappActivity.getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示").setMessage("連線錯誤，請檢查連線")
                .show();
    }

    /**
     * The error body is expected to be JSON that maps to ErrorMessage. If reading it throws
     * IOException, the error is only logged and no dialog appears.
     */
    private void showError(Response response){
        if(response.errorBody()!=null){
            Gson gson = new Gson();
            try{
                ErrorMessage errorMessage = gson.fromJson(response.errorBody().string(), ErrorMessage.class);

                new InfoDialog.Builder(aCappActivity.getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示").setMessage(errorMessage.getMessage())
                        .show();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends an OkHttp request for the given tag. For DATA_AUTH_LOGIN it POSTs the app
     * key with an empty "acckey" to authLoginURL. Any other tag leaves url as "" and clintType as
     * null.
     */
    private void getData(String tag) {
        //url
        String url = "";
        //网路的method
        HttpDataClient.ClintType clintType = null;

        HashMap<String, String> postHash = new HashMap<>();
        HashMap<String, String> headerHash = new HashMap<>();
        HashMap<String, String> putHash = new HashMap<>();

        switch (tag) {
            case DATA_AUTH_LOGIN: {
                postHash.put("authkey", GlobalValue.appKey);
                postHash.put("acckey", "");

                url = GlobalValue.authLoginURL;

                clintType = HttpDataClient.ClintType.POST;
            }
            break;
        }

        try {
            RequestBody requestBody = null;
            //post
            if(postHash.keySet().size()!=0) {
                JsonToData jsonToData = new JsonToData();

                String json = jsonToData.setMapToJson(postHash);
                HttpDataClient httpDataClient = new HttpDataClient();
                requestBody = httpDataClient.createJsonRequestBody(json);//send json
            }
            HttpDataClient httpDataClient = new HttpDataClient();
            Request request = httpDataClient.setRequestBuilder(clintType, requestBody, url);
            //extra header
            if(headerHash.keySet().size()!=0) {
                request = httpDataClient.addRequestMultiExtraHeader(request, headerHash);
            }
            // Registers this helper as the listener, so the result comes back to onResponse or
            // onFailure with the same tag.
            HttpDataClient.Builder builder = new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag);

            builder.start();
        } catch (Exception e) {
            // Any failure while building or starting the request is only logged, and no dialog is
            // shown.
            e.printStackTrace();
        }
    }

}
