/*
 * Shows a member's tickets in a vertical RecyclerView, either the usable ones or the used history,
 * chosen by the "view_type" argument. On creation it shows a progress dialog and sends a GET
 * request. The reply comes back through onResponse, which parses the "tickets" field and gives the
 * filtered list to a SimpleMemberTicketAdapter. The adapter calls back into ticketInfo to open a
 * detail screen, or into ticketUse, which stores the ticket id in a field and sends a PATCH
 * request. Every request carries the cached auth key as a bearer token and is tagged with its
 * request kind, so each reply can be routed.
 */
package com.david.appap_leezen.control.home.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.TicketHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleMemberTicketAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves as both the HTTP listener and the adapter's row listener, so every network result and
 * every row action arrives in this one object.
 */
public class MemberTicketPage extends ACFragment implements OnClientListener,
        SimpleMemberTicketAdapter.OnTicketClickListener, SimpleMemberTicketAdapter.OnTicketUseListener {
    private View view;
    private LoadDialog loadDialog;

    //ui物件
    private RecyclerView recyTicket;

    //固定參數
    private final String TAG_BTN_GET_TICKET = "get_ticket";
    /**
     * Request kinds, also used as the HTTP tag. DATA_GET_TICKET equals TAG_BTN_GET_TICKET, so the
     * call in loadData lands in the DATA_GET_TICKET case. Their constant initializers let them
     * serve as switch labels.
     */
    final String DATA_GET_TICKET = TAG_BTN_GET_TICKET,
            DATA_USE_TICKET = "data_use_ticket",
            DATA_HISTORY_TICKET = "use_ticket_history";

    //變數
    private String ticketNumberStr = "", viewType = "";

    //常數
    public static final String VIEW_TYPE_UN_USE = "un_use",
            VIEW_TYPE_USE = "use";

    /**
     * init runs before loadData because the reply handled later in setTicket needs recyTicket and
     * its layout manager to exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_member_ticket_page,container,false);

        init();
        loadData();

        return view;

    }

    private void init(){
        recyTicket = view.findViewById(R.id.recy_member_ticket_list);
        getDbHelper();

        recyTicket.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL,false));
    }

    private void loadData(){
        loadDialog = LoadDialog.progressShow(getParentFragmentManager(),"請稍候");

        // A missing "view_type" gives null, and a switch on a null String throws
        // NullPointerException.
        viewType = getArguments().getString("view_type");
        // Any value other than "un_use" loads the used-ticket history.
        switch (viewType){
            case VIEW_TYPE_UN_USE:
                getData(TAG_BTN_GET_TICKET);
                break;
            case VIEW_TYPE_USE:
            default:
                getData(DATA_HISTORY_TICKET);
                break;
        }

    }

    private void setTicket(String data){
        // The "tickets" value is a JSON array string; each element becomes one map of string
        // fields.
        ArrayList<HashMap<String,String>> ticketList = new JsonToData().jsonArrayToArrayList(data);
        // An unknown viewType falls into the unused branch here, whereas in loadData it goes to
        // history.
        switch (viewType){
            case VIEW_TYPE_UN_USE:
            default:
                ticketList = TicketHelper.delUnUseTicket(ticketList);
                break;
            case VIEW_TYPE_USE:
                ticketList = TicketHelper.addHistoryTicket(ticketList);
                break;
        }

        // viewType is passed so the adapter renders rows for the same mode this page loaded.
        SimpleMemberTicketAdapter adapter = new SimpleMemberTicketAdapter(viewType,ticketList,getItemHeight(0.25));
        adapter.setOnTicketClickListener(this);
        adapter.setOnTicketUseListener(this);

        recyTicket.setAdapter(adapter);
    }

    /**
     * Opens MemberTicketInfo with the clicked row's map under "data_info" and the mode under
     * "view_type". HashMap is Serializable, which lets it go into the Bundle.
     */
    @Override public void ticketInfo(String type, HashMap<String, String> info) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            intent.setClass(getActivity().getApplicationContext(),MemberTicketInfo.class);
            bundle.putSerializable("data_info",info);
            bundle.putString("view_type",type);
            intent.putExtras(bundle);
        getActivity().startActivity(intent);

    }

    @Override public void ticketUse(String type, HashMap<String, String> info) {
        // The id is kept in a field because getData reads it when it builds the PATCH body. A
        // second use before the reply arrives replaces it.
        ticketNumberStr = info.get("id");
        loadDialog = LoadDialog.progressShow(getParentFragmentManager(),"請稍候");
        getData(DATA_USE_TICKET);

    }

    /**
     * Builds and sends one request of the given kind. A body is made only when data has entries,
     * so both GETs go out without one. Only the use request sends JSON of the form {"ticket_id":
     * id}.
     */
    private void getData(String type){
        HashMap<String,String> data = new HashMap<>(),
            headers = new HashMap<>(),
            params =new HashMap<>();

        String tokenStr = getCacheValue().getAuthKey();
        headers.put("Authorization","Bearer " + tokenStr);

        RequestBody requestBody = null;
        HttpDataClient.ClintType requestType = null;
        String requestURL = "";

        switch (type){
            case DATA_GET_TICKET:
                requestType = HttpDataClient.ClintType.GET;
                // Only the usable list gets a query parameter; the history request passes an empty
                // parameter map.
                params.put("type","USABLE");

                HttpDataClient client = new HttpDataClient();
                requestURL = client.createGetParamURL(GlobalValue.getTicketURL,params);
                break;
            case DATA_HISTORY_TICKET:
                requestType = HttpDataClient.ClintType.GET;

                HttpDataClient historyClient = new HttpDataClient();
                requestURL = historyClient.createGetParamURL(GlobalValue.useTicketHistoryURL,params);
                break;
            case DATA_USE_TICKET:
                requestType = HttpDataClient.ClintType.PATCH;
                data.put("ticket_id",ticketNumberStr);
                requestURL = GlobalValue.useTicketURL;
                break;
        }

        try{
            // Only the DATA_USE_TICKET case puts anything into data.
            if(data.keySet().size() != 0){
                String dataStr = new JsonToData().setMapToJson(data);

                HttpDataClient client = new HttpDataClient();
                requestBody =client.createJsonRequestBody(dataStr);
            }

            HttpDataClient client = new HttpDataClient();
            Request request = client.setRequestBuilder(requestType,requestBody,requestURL);

            // headers always holds the Authorization entry at this point, so this branch runs for
            // every request.
            if(headers.keySet().size() != 0){
                HttpDataClient headerClient = new HttpDataClient();
                request = headerClient.addRequestMultiExtraHeader(request,headers);
            }

            // The tag set here returns in onResponse, which is how each reply is matched to its
            // request kind.
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(type)
                    .start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * errorMsg is ignored; the user always sees the same connection message.
     */
    @Override public void onFailure(final String errorMsg) {
        if(loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
        String msgTtl = "提示", msgStr = "連線錯誤，請檢查網路狀態";
            new InfoDialog.Builder(getChildFragmentManager(),"info")
                    .setType("info")
                    .setTitle(msgTtl)
                    .setMessage(msgStr)
                    .show();

    }

    @Override public void getRequest(String tag, String requestData) {

    }

    @Override public void onResponse(final Response response, String tag, final String result) {
        // The body is parsed before the status check so that an error reply's "message" field can
        // be passed to LogoutHelper.
        HashMap<String,String> resultMap = new JsonToData().jsonObjectToData(result);
        Bundle bundle = new Bundle();

        int code = response.code();

        // The progress dialog is closed for every reply, successful or not.
        if(loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
        if(!response.isSuccessful()){
            new LogoutHelper.Builder()
                    .setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper)
                    .setErrorMsg(resultMap.get("message"))
                    .check();
        }else{
            // The two list tags share one path, since setTicket chooses the filter from viewType
            // rather than from the tag.
            switch (tag){
                case DATA_HISTORY_TICKET:
                case DATA_GET_TICKET:
                    // A reply without a "tickets" field leaves the current list unchanged.
                    if(resultMap.get("tickets") != null){
                        setTicket(resultMap.get("tickets"));
                    }
                    break;
                // Confirms a successful PATCH with a fixed message.
                case DATA_USE_TICKET:
                    String msgTtl = "提示", msgStr = "票券使用成功";
                    new InfoDialog.Builder(getChildFragmentManager(),"info")
                            .setType("info")
                            .setTitle(msgTtl)
                            .setMessage(msgStr)
                            .show();

                    break;
            }
        }

    }
}
