/*
 * Main pay screen that loads the user's default card from the server and shows its name and
 * number, or moves to the no-card screen when the reply has no card name. Its buttons open the
 * card list, history, options and the pay-code screen, which gets the loaded card. The card list
 * is started for a result: RESULT_OK makes this screen reload the default card, and any other
 * result closes it. A static field exposes the live instance so the card list can close it when no
 * card remains.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.button.ImageButton;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MwdPayCardMain extends ACappActivity implements View.OnClickListener, OnClientListener {
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_HISTORY = "btn_history";
    private final String TAG_BTN_CARD_LIST = "btn_card_list";
    private final String TAG_BTN_OPTION = "btn_option";
    private final String TAG_BTN_SHOW_PAY_CODE = "btn_show_pay_code";

    /**
     * Request tag passed to HttpDataClient and matched again in onResponse.
     */
    private final String DATA_GET_DEFAULT_CARD = "get_default_card";

    /**
     * Holds the latest instance so MwdPayCardLIst can close this screen when the last card is
     * gone. It is cleared when that instance is destroyed.
     */
    public static MwdPayCardMain mwdPayCardMain;
    private TextView txtCardName,txtCardNum;
    /**
     * Replaced on each successful default-card reply and passed on to the pay-code screen.
     */
    private MwdCardDto.CardDto cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_card_main);
        // Set before loading so the card-list screen can reach this instance.
        mwdPayCardMain = this;
        intit();
        setTitle("好日子 Pay");
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so destroying an older instance
        // does not wipe a newer one's reference.
        if( mwdPayCardMain == this ){
            mwdPayCardMain = null;
        }
        super.onDestroy();
    }

    private void loadData(){
        getData( DATA_GET_DEFAULT_CARD );
    }

    private void intit(){
        getDbHelper();
        setActionBarItem(R.id.view_mwd_pay_card_main_bar);
        LinearLayout llOther = findViewById(R.id.view_mwd_pay_card_main_btn_view);
        ImageView imBack = getButBack();
        Button btnPayCode =  findViewById(R.id.btn_mwd_pay_card_main_pay_code);
        ImageButton btnHistory = findViewById(R.id.btn_mwd_pay_card_main_order_history);
        ImageButton btnCardList = findViewById(R.id.btn_mwd_pay_card_main_card_list);
        ImageButton btnSetting = findViewById(R.id.btn_mwd_pay_card_main_option);

        View viewCardInfo = findViewById( R.id.view_mwd_pay_card_main_info);
        txtCardName = viewCardInfo.findViewById(R.id.txt_card_info_name);
        txtCardNum = viewCardInfo.findViewById(R.id.txt_card_info_num);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llOther.getLayoutParams();
        // The button row's height comes from getItemHeight(0.1).
        params.height = getItemHeight( 0.1 );
        llOther.setLayoutParams(params);

        imBack.setTag( TAG_BTN_BACK);
        btnPayCode.setTag( TAG_BTN_SHOW_PAY_CODE);
        btnHistory.setTag( TAG_BTN_HISTORY );
        btnCardList.setTag( TAG_BTN_CARD_LIST );
        btnSetting.setTag( TAG_BTN_OPTION );

        imBack.setOnClickListener(this);
        btnPayCode.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnCardList.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
    }

    /**
     * A null CardName is taken to mean no default card: this screen is replaced by MwdPayNoCard.
     * The number is shown only together with a name.
     */
    private void setView(){
        if( cardInfo.CardName != null ){
            txtCardName.setText( cardInfo.CardName);
            txtCardNum.setText( cardInfo.CardNumber);
        }else{
            Intent intent = new Intent();
            intent.setClass( getApplicationContext() , MwdPayNoCard.class );
            startActivity( intent );
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the card-list screen is started for a result here. It returns RESULT_OK when cards
        // remain, and the default may have changed, so the card is fetched again.
        if( resultCode == RESULT_OK ){
            loadData();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        Class _class = null;
        Bundle bundle = new Bundle();
        // Back closes this screen; the other buttons open their screen on top and keep this one.
        switch ( view.getId() ){
            case R.id.im_action_bar_pre:
                finish();
                break;
            case R.id.btn_mwd_pay_card_main_card_list:
                _class = MwdPayCardLIst.class;
                break;
            case R.id.btn_mwd_pay_card_main_order_history:
                _class = MwdPayCardUseHistory.class;
                break;
            case R.id.btn_mwd_pay_card_main_option:
                _class = MwdOption.class;
                break;
            case R.id.btn_mwd_pay_card_main_pay_code:
                bundle.putSerializable( "card_data" , cardInfo);
                _class = MwdPayShowCode.class;
                break;
        }

        if( _class != null ){
            Intent intent = new Intent();
            intent.setClass( getApplicationContext() , _class );
            if( bundle.keySet().size() > 0 ){
                intent.putExtras( bundle);
            }

            // Only the card list uses startActivityForResult (request code 0), so its outcome
            // reaches onActivityResult.
            if( view.getId() == R.id.btn_mwd_pay_card_main_card_list ){
                startActivityForResult(intent, 0);
            }else{
                startActivity( intent );
            }
        }

    }

    /**
     * Only the default-card tag is handled: a GET with an empty parameter map, no body, and a
     * bearer Authorization header.
     */
    private void getData( String apiUrlTag ) {
        HashMap<String, String> postParam = new HashMap<>();
        HashMap<String, String> httpHeader = new HashMap<>();
        HashMap<String, String> httpParam = new HashMap<>();
        httpHeader.put("Authorization", "Bearer " + getCacheValue().getAuthKey() );

        String url = "";
        RequestBody body = null;
        HttpDataClient.ClintType type = null;
        Request request ;

        switch ( apiUrlTag ){
            case DATA_GET_DEFAULT_CARD:
                type = HttpDataClient.ClintType.GET;
                url = new HttpDataClient().createGetParamURL( GlobalValue.getMwdCardDefaultCardURL , httpParam );
                break;
        }

        try {
            if( postParam.keySet().size() != 0 ){
                String json = new JsonToData().setMapToJson( postParam);
                body = new HttpDataClient().createJsonRequestBody( json );
            }
            request = new HttpDataClient().setRequestBuilder(  type , body , url );

            if( httpHeader.keySet().size() != 0 ){
                request = new HttpDataClient().addRequestMultiExtraHeader( request , httpHeader );
            }

            new HttpDataClient.Builder()
                    .setRequest( request )
                    .setOnClientListener( this )
                    .setTag( apiUrlTag )
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String oriData) {}

    @Override
    public void onFailure(String message) {}

    @Override
    public void onResponse(Response response, String tag, String data) {
        JsonToData j = new JsonToData();
        HashMap<String, String> map = j.jsonObjectToData( data );

        if( response.code() != 200 ){
            new LogoutHelper.Builder()
                    .setActivity( MwdPayCardMain.this )
                    .setDbHelper( dbHelper )
                    .setErrorMsg( map.get("message"))
                    .check();
        }else{
            switch (tag){
                case DATA_GET_DEFAULT_CARD:
                    MwdCardDto cardData = new Gson().fromJson( data , MwdCardDto.class );
                    cardInfo = cardData.DefaultCreditCardData;
                    setView();
                    break;
            }
        }
    }
}
