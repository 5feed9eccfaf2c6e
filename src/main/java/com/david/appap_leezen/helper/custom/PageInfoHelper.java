/*
 * Loads a member's summary in a fixed chain of authorised GET requests: optional member info, then
 * usable tickets, then recent order history, then messages. Each request is sent with its tag, and
 * onResponse uses that tag to store the result and start the next request. Ticket and order counts
 * and the exchanged points amount are kept in fields across these callbacks. At the message step,
 * the member's points and name are read back from the local database, and everything is passed to
 * the listener. A connection failure at any step shows an error dialog and ends the chain.
 */
package com.david.appap_leezen.helper.custom;

import android.database.Cursor;

import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PageInfoHelper implements OnClientListener {

    /**
     * When true the chain starts with the member info request, which also saves member data and
     * reads points_exchanged_amount; when false it starts at tickets and pointsExchangedAmount
     * stays null.
     */
    private boolean loadMemberInfo = false;

    private ACappActivity activity;
    private DbHelper dbHelper;
    private LoadDialog loadDialog;

    //Data
    private final String DATA_MEMBER_INFO = "member_info";
    private final String DATA_TICKET = "ticket_data";
    private final String DATA_MESSAGE = "message_data";
    private final String DATA_ORDER_HISTORY = "DATA_ORDER_HISTORY";
    /**
     * These three values are set by earlier responses in the chain and only read in the
     * DATA_MESSAGE step, so they reflect the run in progress.
     */
    private int ticketCount;
    private int orderCount;
    private String pointsExchangedAmount;

    //Listener
    private OnInfoLoadDoneListener onInfoLoadDoneListener;

    /**
     * Each setter writes straight into one new PageInfoHelper, and start() runs it; setActivity
     * must be called, because start and getData use the activity without checks.
     */
    public static class Builder {

        PageInfoHelper pageInfoHelper;

        public Builder() {
            pageInfoHelper = new PageInfoHelper();
        }

        public Builder setLoadMemberInfo(boolean loadMemberInfo) {
            pageInfoHelper.setLoadMemberInfo(loadMemberInfo);
            return this;
        }

        public Builder setActivity(ACappActivity activity) {
            pageInfoHelper.setActivity(activity);
            return this;
        }

        public Builder setDbHelper(DbHelper dbHelper) {
            pageInfoHelper.setDbHelper(dbHelper);
            return this;
        }

        public Builder setLoadDialog(LoadDialog loadDialog) {
            pageInfoHelper.setLoadDialog(loadDialog);
            return this;
        }


        public Builder setOnInfoLoadDoneListener(OnInfoLoadDoneListener onInfoLoadDoneListener) {
            pageInfoHelper.setOnInfoLoadDoneListener(onInfoLoadDoneListener);
            return this;
        }


        public void start() {
            pageInfoHelper.start();
        }


    }

    public void setOnInfoLoadDoneListener(OnInfoLoadDoneListener onInfoLoadDoneListener) {
        this.onInfoLoadDoneListener = onInfoLoadDoneListener;
    }

    public void setActivity(ACappActivity activity) {
        this.activity = activity;
    }

    public void setLoadMemberInfo(boolean loadMemberInfo) {
        this.loadMemberInfo = loadMemberInfo;
    }

    public void setDbHelper(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void setLoadDialog(LoadDialog loadDialog) {
        this.loadDialog = loadDialog;
    }

    public void start() {
        // Any exception here is swallowed, so a missing activity means no request is sent and no
        // callback runs.
        try {
            if (loadDialog == null) {
                try {
                    //加載框不存在
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        // A dialog is only created when none was supplied and the activity is
                        // still alive; if the activity is finishing, loading goes on without one.
                        loadDialog = LoadDialog.progressShow(activity.getSupportFragmentManager(), "請稍候");
                    }
                } catch (Exception e) {

                }
            }


            if (loadMemberInfo) {
                getData(DATA_MEMBER_INFO);
            } else {
                getData(this.DATA_TICKET);
            }


        } catch (Exception e) {

        }
    }

    private void getData(String tag) {
        // Nothing is put into data, so requestBody below stays null and each request goes out
        // without a body.
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        CacheValue cacheValue = activity.getCacheValue();
        // With no cached value the header becomes "Bearer " with an empty token, and the request
        // is still sent.
        header.put("Authorization", "Bearer " + (cacheValue != null ? activity.getCacheValue().getAuthKey() : ""));//token

        HttpDataClient.ClintType requestType = null;
        String apiUrl = "";
        switch (tag) {
            case DATA_MEMBER_INFO:
                requestType = HttpDataClient.ClintType.GET;
                apiUrl = GlobalValue.memberInfoUrl;
                break;
            case DATA_TICKET:
                requestType = HttpDataClient.ClintType.GET;
                params.put("type", "USABLE");
                // type=USABLE is added as a query parameter to the ticket URL.
                apiUrl = new HttpDataClient().createGetParamURL(GlobalValue.getTicketURL, params);
                break;
            case DATA_ORDER_HISTORY:
                //取得歷史日期
                HistoryDateHelper.HistoryDateDto historyDateDto = HistoryDateHelper.getSearchHistoryDate(HistoryDateHelper.DateType.ThreeDays);
                requestType = HttpDataClient.ClintType.GET;
                params.put("status", "ALL");
                // The dates come from HistoryDateHelper for DateType.ThreeDays, and status ALL
                // asks for every order status in that range.
                params.put("start_date", historyDateDto.startDate);
                params.put("end_date", historyDateDto.endDate);
                apiUrl = new HttpDataClient().createGetParamURL(GlobalValue.getOrderHistoryURL, params);
                break;
            case DATA_MESSAGE:
                requestType = HttpDataClient.ClintType.GET;
                apiUrl = new HttpDataClient().createGetParamURL(GlobalValue.getMessageURL, params);
                break;
        }

        RequestBody requestBody = null;
        String sendStr;
        try {

            if (data.keySet().size() != 0) {
                sendStr = new JsonToData().setMapToJson(data);
                requestBody = new HttpDataClient().createJsonRequestBody(sendStr);
            }

            Request request = new HttpDataClient().setRequestBuilder(requestType, requestBody, apiUrl);
            // header always holds Authorization at this point, so this branch always runs.
            if (header.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, header);
            }

            // The tag travels with the request and comes back in onResponse, which is how the next
            // step in the chain is chosen.
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String message) {
        // A failure on any step stops the chain here, because no further getData call is made and
        // the listener is never called.
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(activity.getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    @Override
    public void onResponse(Response response, String tag, String responding) {
        JsonToData jsonToData = new JsonToData();
        // Parsed before the status check so that the logout path can pass the server's "message"
        // field.
        HashMap<String, String> responseData = jsonToData.jsonObjectToData(responding);

        boolean isLogout = false;
        //httpCode 效驗，訊息與會員資料失敗時不登出
        if (response.code() != 200) {
            // A non-200 reply logs the user out for tickets and order history only; for member
            // info and messages it falls through to the normal handling below, so the chain
            // carries on with whatever body came back.
            switch (tag) {
                case DATA_MESSAGE:
                case DATA_MEMBER_INFO:
                    break;
                default:
                    isLogout = true;
                    break;
            }
        }

        //是否登出
        if (isLogout) {
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            new LogoutHelper.Builder()
                    .setActivity(activity)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(responseData.get("message"))
                    .check();
        } else {

            switch (tag) {
                case DATA_MEMBER_INFO:
                    // Member data is saved first so the DATA_MESSAGE step can later read points
                    // and name from the database; the ticket request then starts at once.
                    MemberHelper.addMemberData(activity, dbHelper, "", responding);
                    getData(DATA_TICKET);


                    //取得儲值點數
                    try {
                        // Parse errors are ignored, which leaves pointsExchangedAmount null.
                        HashMap<String, String> memberInfo = new JsonToData().jsonObjectToData(responding);
                        pointsExchangedAmount = memberInfo.get("points_exchanged_amount");
                    } catch (Exception e) {

                    }
                    break;
                case DATA_TICKET:

                    // Example: three tickets returned, one whose end date is already past, gives
                    // ticketCount 2 after TicketHelper filtering; a reply without "tickets" gives
                    // 0.
                    if (responseData.get("tickets") != null) {
                        ArrayList<HashMap<String, String>> cardList = jsonToData.jsonArrayToArrayList(responseData.get("tickets"));

                        //刪除過期的優惠券
                        cardList = TicketHelper.delUnUseTicket(cardList);

                        ticketCount = cardList.size();
                    } else {
                        ticketCount = 0;
                    }


                    getData(DATA_ORDER_HISTORY);

                    break;
                case DATA_ORDER_HISTORY:
                    // The dialog is dismissed here and again at the message step; both checks only
                    // skip the call when no dialog exists.
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }


                    if (responseData.get("orders") != null) {
                        ArrayList<HashMap<String, String>> orderList = jsonToData.jsonArrayToArrayList(responseData.get("orders"));

                        //取得status
                        orderList = OrderHistoryHelper.searchOrderList(orderList, new String[]{"ACCEPTED", "CREATED"});
                        // Only orders whose status is ACCEPTED or CREATED are counted.
                        orderCount = orderList.size();
                    } else {
                        orderCount = 0;
                    }

                    // Messages are the last request; their reply ends the chain.
                    getData(DATA_MESSAGE);
                    break;
                case DATA_MESSAGE:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }

                    //清空資料並加入新資料
                    MessageHelper.addAndDeleteMessageData(dbHelper, responseData.get("messages"));

                    //set data
                    if (onInfoLoadDoneListener != null) {

                        //取得會員點數
                        Cursor cursor = MemberHelper.getMember(dbHelper);
                        // The points and name columns are read from the cursor that
                        // MemberHelper.getMember returns, which is then closed before the
                        // callback.
                        Double userPoint = cursor.getDouble(cursor.getColumnIndex("points"));
                        String userName = cursor.getString(cursor.getColumnIndex("name"));
                        cursor.close();

                        //進位數字
                        DecimalFormat df = new DecimalFormat("#");

                        // DecimalFormat("#") drops the fraction with half-even rounding, so 12.5
                        // points becomes "12" and 13.5 becomes "14".
                        onInfoLoadDoneListener.loadDone(df.format(userPoint), ticketCount, orderCount, userName, pointsExchangedAmount);
                    }

                    break;
            }
        }


    }

    /**
     * Required by OnClientListener; it does nothing here.
     */
    @Override
    public void getRequest(String tag, String request) {

    }


    //call back
    public interface OnInfoLoadDoneListener {
        /**
         * Called once per run, only after the message reply, and only when a listener was set.
         */
        void loadDone(String userPoint, int ticketCount, int orderCount, String userName, String pointsExchangedAmount);

    }
}
