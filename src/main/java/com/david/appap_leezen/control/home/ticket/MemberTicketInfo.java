/*
 * Shows one of the member's tickets from the "data_info" map and "view_type" string in the
 * launching Intent, and lets the member redeem it. setView shows the ticket number, dates and HTML
 * remark, draws a QR code and a Code 128 barcode of the same number, and hides parts the ticket
 * may not use. Pressing the submit button checks the ticket again, shows a progress dialog and
 * sends a PATCH request. onResponse or onFailure then closes that dialog and reports the result.
 * The loadDialog field is what carries the progress dialog from the click to those callbacks.
 */
package com.david.appap_leezen.control.home.ticket;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.TicketHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.code.CreateCode;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.view.CustomViewScale;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 我的票券 - 票券資訊
 */
public class MemberTicketInfo extends ACappActivity implements View.OnClickListener, OnClientListener {


    private ImageView imPic ;
    private ImageView imBarCode ;
    private ImageView imCode ;
    private TextView txtNumber ;
    private TextView txtName ;
    private TextView txtContent ;
    private TextView txtStartDate ;
    private TextView txtEndDate ;
    private TextView txtUseDate ;
    private Button btnUseTicket ;
    private WebView webRemark ;
    private LinearLayout viewSubmit    ;
    private LinearLayout viewTicketNum ;
    private LinearLayout viewUseDate ;

    private final String TAG_BTN_BACK = "tag_btn_back" ;
    private final String TAG_USE_TICKET = "tag_btn_use_ticket" ;

    /**
     * Serves as the request tag and as a switch case label in getData and onResponse; it stays a
     * compile-time constant only while it is final and set to a literal.
     */
    final String DATA_USE_TICKET = "data_use_ticket" ;

    /**
     * Set only on the redeem path in onClick and dismissed by onResponse or onFailure, so those
     * callbacks check it for null.
     */
    private LoadDialog loadDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_ticket_info);
        init();
        setView();
        setTitle("我的票券");
    }

    private void init(){

        setActionBarItem(R.id.view_member_ticket_info_bar);

        ImageView butBack            = getButBack();
        btnUseTicket = findViewById(R.id.btn_member_ticket_info_submit);
        txtNumber    = findViewById(R.id.txt_member_ticket_info_number);
        txtName      = findViewById(R.id.txt_member_ticket_info_name);
        txtContent   = findViewById(R.id.txt_member_ticket_info_content);
        webRemark    = findViewById(R.id.web_member_ticket_info_remark);
        txtStartDate = findViewById(R.id.txt_member_ticket_info_start_date);
        txtEndDate   = findViewById(R.id.txt_member_ticket_info_end_date);
        imCode       = findViewById(R.id.im_member_ticket_info_code);
        imPic        = findViewById(R.id.im_member_ticket_info_pic);
        imBarCode    = findViewById(R.id.im_member_ticket_info_bar_code);
        viewSubmit   = findViewById(R.id.view_member_ticket_info_submit);
        viewTicketNum= findViewById(R.id.view_member_ticket_info_number);
        txtUseDate   = findViewById(R.id.txt_member_ticket_info_use_date);
        viewUseDate  = findViewById(R.id.view_member_ticket_info_use_date);

        butBack.setTag(TAG_BTN_BACK);
        btnUseTicket.setTag(TAG_USE_TICKET);
        // JavaScript is enabled so the ticket's HTML description can run its scripts in the remark
        // view.
        webRemark.getSettings().setJavaScriptEnabled(true);
        butBack.setOnClickListener(this);
        btnUseTicket.setOnClickListener(this);

    }

    /**
     * Returns the "data_info" map from the extras; without extras it calls finish and still
     * returns an empty map, so callers get a map instead of null.
     */
    private HashMap<String, String  > getDataMap(){
        HashMap<String, String > data_info = new HashMap<>();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ){
            data_info = (HashMap<String, String>) bundle.getSerializable("data_info");
        }else{
            finish();
        }
        return data_info;
    }

    /**
     * Returns "view_type" from the extras, "" when there are none; it can also return null if the
     * key is absent.
     */
    private String  getViewType(){
        String viewType = "";
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ){
            viewType = bundle.getString("view_type");
        }else{
            finish();
        }
        return viewType;
    }

    private void setView(){
        HashMap<String, String> dataMap = getDataMap();

        String externalId = dataMap.get("external_id");
        boolean isHiddenTicketNum = false ;
        // Shows the number only when the flag is present and not "true": null gives hidden, "true"
        // gives hidden, "false" gives shown.
        if(dataMap.get("is_hidden_ticket_no") != null && !dataMap.get("is_hidden_ticket_no").equals("true")){
            isHiddenTicketNum = false ;
        }else{
            isHiddenTicketNum = true ;
        }

        // 無外部編號時以票券 id 顯示
        String ticketNo = externalId;
        if(ticketNo == null || ticketNo.isEmpty()){
            ticketNo = dataMap.get("id");
        }
        txtNumber.setText(ticketNo);
        txtName.setText(dataMap.get("name"));
        txtContent.setText(dataMap.get("product_name"));
        txtStartDate.setText(dataMap.get("begin_date"));
        txtEndDate.setText(dataMap.get("end_date"));
        webRemark.loadDataWithBaseURL(null, dataMap.get("description"), "text/html", "UTF-8", null);

        // 票券編號隱藏
        if(isHiddenTicketNum){
            viewTicketNum.setVisibility(View.GONE);
        }else{
            viewTicketNum.setVisibility(View.VISIBLE);
        }

        // 已使用票券
        String viewType = getViewType();
        // "un_use" turns the button into a confirm button and hides the use date; "use" disables
        // it and shows "use_time". Any other value leaves the layout defaults.
        switch (viewType){
            case "un_use" :
                btnUseTicket.setText("確認");
                viewUseDate.setVisibility(View.GONE);
                break;
            case "use" :
                btnUseTicket.setEnabled(false);
                btnUseTicket.setText("已使用");
                viewUseDate.setVisibility(View.VISIBLE);
                txtUseDate.setText(dataMap.get(("use_time")));
                break;
        }


        // Screen-ratio sizes: the QR code is a square of side h (ratio 0.4 of height), and the
        // barcode is h_c high (0.1 of height) by w_c wide (0.7 of width).
        int h    = CustomViewScale.getViewRatioHeight(MemberTicketInfo.this , 0.4);
        int h_c  = CustomViewScale.getViewRatioHeight(MemberTicketInfo.this , 0.1);
        int w_c  = CustomViewScale.getViewRatioWidth(MemberTicketInfo.this  , 0.7);
        String imgUrl = dataMap.get("image_url");

        // The QR code and the Code 128 barcode encode ticketNo, the same text shown in txtNumber,
        // so external id takes priority over id here as well.
        Bitmap qrCodeBitmap = new CreateCode.Builder()
                .setCodeType(CreateCode.CodeType.QR_CODE)
                .setContent(ticketNo)
                .setHeight(h)
                .setWidth(h)
                .createBitmap();

        Bitmap bar128CodeBitmap = new CreateCode.Builder()
                .setCodeType(CreateCode.CodeType.CODE_128)
                .setContent(ticketNo)
                .setHeight(h_c)
                .setWidth(w_c)
                .createBitmap();


        imCode.setImageBitmap(qrCodeBitmap);
        imBarCode.setImageBitmap(bar128CodeBitmap);

        // An empty image_url hides the picture; otherwise Picasso loads it at the full
        // screen-ratio width with 0 as the height and centre-crops it into imPic.
        if(!imgUrl.equals("")){
            Picasso.get().load(Uri.parse(imgUrl)).resize(CustomViewScale.getViewRatioWidth(MemberTicketInfo.this  , 1.0) , 0).centerCrop().into(imPic);
        }else{
            imPic.setVisibility(View.GONE);
        }

        // A ticket with an external id hides the redeem section, so only tickets without one can
        // be used from here.
        if( externalId != null && !externalId.isEmpty()){
            viewSubmit.setVisibility(View.GONE);
        }

        // 如果票券不能使用，後續視圖隱藏
        if(!TicketHelper.checkTicketCanUse(dataMap)){
            imCode.setVisibility(View.GONE);
            imBarCode.setVisibility(View.GONE);
            viewSubmit.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        v.getTag().toString();
        int id = v.getId();
        if (id == R.id.im_action_bar_pre ) {
            this.finish();
        } else if (id == R.id.btn_member_ticket_info_submit) {

            // 先判斷是否可以使用
            if(!TicketHelper.checkTicketCanUse(getDataMap())){
                new InfoDialog.Builder( MemberTicketInfo.this.getSupportFragmentManager() )
                        .setType("info")
                        .setTitle("提示")
                        .setMessage("本票券尚未能使用")
                        .show();
            }else{
                loadDialog = LoadDialog.progressShow(MemberTicketInfo.this.getSupportFragmentManager() , "請稍候");
                getData(DATA_USE_TICKET);
            }


        }
    }

    /**
     * Builds and starts an async request whose tag is type, so onResponse can tell which call
     * returned. For DATA_USE_TICKET it sends a PATCH with a JSON body holding the ticket id to
     * useTicketURL, and a Bearer Authorization header made from the cached auth key.
     */
    private void getData( final String type){
        Request request = null;
        HashMap<String , String>     body       = new HashMap<>();
        HashMap<String , String>     header     = new HashMap<>();
        HttpDataClient.ClintType clientType = null ;

        String api = "";


        header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());

        switch (type){
            case DATA_USE_TICKET :
                clientType   = HttpDataClient.ClintType.PATCH ;
                Bundle bundle = getIntent().getExtras();
                HashMap<String, String > dataMap = (HashMap<String, String>) bundle.getSerializable("data_info");
                body.put("ticket_id" , dataMap.get("id"));
                api = GlobalValue.useTicketURL;
                break;
        }
        RequestBody bodyBuilder = null;
        String json = null;
        try {

            // A body is created only when there are fields; an empty map leaves bodyBuilder null
            // for the request builder.
            if(body.keySet().size() != 0){
                json = new JsonToData().setMapToJson(body);
                bodyBuilder = new HttpDataClient().createJsonRequestBody(json);
            }

            request = new HttpDataClient().setRequestBuilder(clientType ,bodyBuilder , api );

            // 加上 Header
            if(header .keySet().size() != 0){
                request = new HttpDataClient().addRequestMultiExtraHeader( request , header);
            }

            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(MemberTicketInfo.this)
                    .setTag(type)
                    .start();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    @Override
    public void getRequest(String tag, String data) {

    }

    @Override
    public void onFailure(String message) {

        if(loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder( MemberTicketInfo.this.getSupportFragmentManager() , "info" )
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    @Override
    public void onResponse(Response response, String tag, String data) {
        JsonToData jsonToData = new JsonToData();
        HashMap<String , String > dataMap   = jsonToData.jsonObjectToData(data);

        if(loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }

        if(!response.isSuccessful()){
            new LogoutHelper.Builder()
                    .setActivity(MemberTicketInfo.this)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(dataMap.get("message"))
                    .check();
        }else{
            switch (tag){
                case DATA_USE_TICKET :
                    new InfoDialog.Builder( MemberTicketInfo.this.getSupportFragmentManager() , "info" )
                            .setType("info")
                            .setTitle("提示")
                            .setMessage("票券使用成功")
                            .show();


                    break;
            }
        }
    }
}
