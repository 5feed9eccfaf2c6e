/*
 * Lists the user's bound cards and lets them manage or pick one, in one of two modes read from the
 * launching intent. In the manage mode the list can be switched to an edit state to delete a card
 * or make one the default, and the bottom button opens the add-card screen. In the select mode the
 * bottom button sends the chosen card to the pay-code screen. Every server call goes through
 * getData, which picks the method and URL from a tag, and onResponse branches on that same tag.
 * cardTokenStr carries the card picked in an adapter callback over to the request sent after the
 * user confirms.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.dto.MwdCardListDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleMwdCardAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MwdPayCardLIst extends ACappActivity implements View.OnClickListener, OnClientListener, SimpleMwdCardAdapter.OnCardDelListener,SimpleMwdCardAdapter.OnCardDefaultChangeListener {
    /**
     * These TAG_BTN values are only stored as view tags; onClick chooses its branch by view id.
     */
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_ADD_CARD = "btn_add_card";
    private final String TAG_BTN_LIST_EDIT = "btn_edit";
    private final String TAG_BTN_SEL_CARD = "btn_sel_card";
    private final String TAG_BTN_LIST_CANCEL = "btn_cancel";
    /**
     * Each DATA value is both the tag given to HttpDataClient and the switch key in getData and
     * onResponse, so the three must stay distinct.
     */
    private final String DATA_SET_DEFAULT_CARD_URL = "set_card_default";
    private final String DATA_GET_BIND_CARD_LIST = "get_bind_card_list";
    private final String DATA_DEL_CARD = "del_card";

    private RecyclerView recyCard;
    TextView btnChangeView;
    /**
     * Cached by every getViewType call; onClick reads this field, which intit has already filled.
     */
    private SimpleMwdCardAdapter.ViewType viewType;
    /**
     * Token of the card from the latest delete or set-default callback, read by getData only after
     * the user confirms; a second callback before confirming overwrites it.
     */
    String cardTokenStr;

    /**
     * Only loadCard creates this dialog; onResponse and onFailure dismiss it.
     */
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_card_list);
        // intit must run before loadCard because setCardData later uses recyCard and
        // btnChangeView, which intit looks up.
        intit();
        setTitle("我的信用卡");
        loadCard();
    }

    private void intit(){
        getDbHelper();
        setActionBarItem(R.id.view_mwd_pay_card_list_bar);
        ImageView imBack = getButBack();

        btnChangeView = findViewById( R.id.txt_mwd_pay_card_list_action);
        Button btnAddCard = findViewById( R.id.btn_mwd_pay_card_list_add_card);
        recyCard =  findViewById( R.id.recy_mwd_pay_card_list);
        recyCard.setLayoutManager( new LinearLayoutManager( getApplicationContext() , RecyclerView.VERTICAL, false));

        String actionTag = "";
        // The mode decides both the bottom button's label and the tag set on it.
        SimpleMwdCardAdapter.ViewType type = getViewType();

        switch ( type ){
            case DEFAULT:
                btnAddCard.setText("+ 新增卡片");
                actionTag = TAG_BTN_ADD_CARD;
                break;
            case SELECT:
                btnAddCard.setText("確認");
                actionTag = TAG_BTN_SEL_CARD;
                break;
        }
        btnAddCard.setTag( actionTag );
        imBack.setTag( TAG_BTN_BACK);
        btnChangeView.setTag( TAG_BTN_LIST_EDIT );

        imBack.setOnClickListener(this);
        btnChangeView.setOnClickListener( this);
        btnAddCard.setOnClickListener( this);
    }

    private void loadCard(){
        String title = "載入中...";
        // The progress dialog stays up until the list request reaches onResponse or onFailure.
        loadDialog = LoadDialog.progressShow( getSupportFragmentManager()  , title );
        getData( DATA_GET_BIND_CARD_LIST );
    }

    /**
     * No extras, or an empty bundle, gives DEFAULT; a "view_type" of "mwd_card_edit" also gives
     * DEFAULT, and any other value (for example "select") gives SELECT. The result is also cached
     * in viewType.
     */
    private SimpleMwdCardAdapter.ViewType getViewType(){
        Bundle bundle = getIntent().getExtras();
        if( bundle != null && bundle.keySet().size() > 0 ){
            String s = bundle.getString( "view_type");
            if( s.equals( "mwd_card_edit") ){
                viewType = SimpleMwdCardAdapter.ViewType.DEFAULT;
            }else{
                viewType = SimpleMwdCardAdapter.ViewType.SELECT;
            }
        }else{
            viewType = SimpleMwdCardAdapter.ViewType.DEFAULT;
        }
        return viewType;
    }

    private void setCardData( ArrayList<MwdCardDto.CardDto> list ){
        SimpleMwdCardAdapter adapter = (SimpleMwdCardAdapter) recyCard.getAdapter();

        SimpleMwdCardAdapter.ViewType vType = getViewType();

        // The edit toggle appears only in DEFAULT mode, since SELECT rows are only picked, not
        // edited.
        if( vType == SimpleMwdCardAdapter.ViewType.DEFAULT ){
            btnChangeView.setVisibility( View.VISIBLE );
        }else{
            btnChangeView.setVisibility( View.GONE );
        }

        if (adapter != null) {
            recyCard.swapAdapter(adapter, true);
        }

        // A new adapter is built for every loaded list, with row height from getItemHeight(0.35),
        // and this activity is registered for both its delete and set-default events.
        SimpleMwdCardAdapter newAdapter = new SimpleMwdCardAdapter( vType , getApplicationContext() , list , getItemHeight( 0.35) ) ;
        newAdapter.setOnCardDelListener( this);
        newAdapter.setOnCardDefaultChangeListener( this);
        recyCard.setAdapter( newAdapter);
    }

    /**
     * In SELECT mode back just closes. In DEFAULT mode, if cards remain, RESULT_OK tells
     * MwdPayCardMain to reload its default card. With no adapter or zero cards, the main pay
     * screen is closed too, through its static reference, so the user does not land on it with no
     * card.
     */
    private void backCheck(){
        if( getViewType() == SimpleMwdCardAdapter.ViewType.SELECT ) {
            finish();
        }else {
            SimpleMwdCardAdapter adapter = (SimpleMwdCardAdapter) recyCard.getAdapter();
            if (adapter != null && adapter.getItemCount() != 0) {
                this.setResult(RESULT_OK);
                finish();
            } else {
                if (MwdPayCardMain.mwdPayCardMain != null)
                    MwdPayCardMain.mwdPayCardMain.finish();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 攔截Back鍵
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs backCheck, and the key event is still handed to the superclass afterwards.
            backCheck();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void changeListViewType( View v ){
        TextView txt = (TextView) v;
        // The label toggles between "修改" and "取消" while the adapter flips its own mode, so the
        // label and the adapter state change together and must stay in step.
        String text = txt.getText().equals("修改") ? "取消" : "修改";

        SimpleMwdCardAdapter adapter = ( SimpleMwdCardAdapter ) recyCard.getAdapter();
        // Needs an adapter, which exists only once the card list has loaded.
        adapter.changeViewType();

        txt.setText( text );
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        Class _class = null;
        Bundle bundle = new Bundle();
        switch ( view.getId() ){
            case R.id.im_action_bar_pre:
                backCheck();
                break;
            case R.id.btn_mwd_pay_card_list_add_card:
                // Uses the mode cached by getViewType during intit.
                switch ( viewType ){
                    case DEFAULT:
                        _class = MwdPayNoCard.class;
                        break;
                    case SELECT:
                        SimpleMwdCardAdapter adapter = (SimpleMwdCardAdapter) recyCard.getAdapter();
                        if( adapter != null  ) {
                            // The selected card goes under "card_data", the same key
                            // MwdPayCardMain uses when it opens MwdPayShowCode.
                            bundle.putSerializable("card_data", adapter.getSelCardData());
                            _class = MwdPayShowCode.class;
                        }
                        break;
                }

                break;

            case R.id.txt_mwd_pay_card_list_action:
                changeListViewType( view );
                break;


        }

        // Opening any other screen also closes this list.
        if( _class != null ){
            Intent intent = new Intent();
            intent.setClass( getApplicationContext() , _class );
            if( bundle.keySet().size() > 0 ){
                intent.putExtras( bundle);
            }
            startActivity( intent );
            finish();
        }

    }

    @Override
    public void setCardDefault( MwdCardDto.CardDto card) {
        // Tapping a card that is already the default shows no dialog and sends no request.
        if( !card.IsDefault ) {
            cardTokenStr = card.CardToken;
            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setTitle("提示")
                    .setMessage("確認改變已綁定的卡片？")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int clickType) {
                            switch (clickType) {
                                // Only BUTTON_POSITIVE sends the request; any other click closes the
                                // dialog with no call.
                                case DialogInterface.BUTTON_POSITIVE:
                                    getData( DATA_SET_DEFAULT_CARD_URL );
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void cardDel(MwdCardDto.CardDto card) {
        // Stored before the dialog so getData can read it if the positive button is pressed.
        cardTokenStr = card.CardToken;
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setTitle("提示")
                .setMessage("確認刪除已綁定的卡片？")
                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                    @Override
                    public void onDialogClick(int clickType) {
                        switch (clickType) {
                            case DialogInterface.BUTTON_POSITIVE:
                                getData( DATA_DEL_CARD );
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * DELETE and PATCH send a JSON body of {"CardToken": cardTokenStr}. The list GET has no body,
     * and its URL is built from an empty parameter map. Every request carries a bearer
     * Authorization header and is tagged with apiUrlTag so the reply can be routed in onResponse.
     */
    private void getData( String apiUrlTag ) {
        HashMap<String, String> postParam = new HashMap<>();
        HashMap<String, String> httpHeader = new HashMap<>();
        HashMap<String, String> httpParam = new HashMap<>();
        // The bearer token comes from the cached auth key.
        httpHeader.put("Authorization", "Bearer " + getCacheValue().getAuthKey() );

        String url = "";
        RequestBody body = null;
        HttpDataClient.ClintType type = null;
        Request request ;

        switch ( apiUrlTag ){
            case DATA_DEL_CARD:
                type = HttpDataClient.ClintType.DELETE;
                postParam.put( "CardToken" , cardTokenStr );
                url = GlobalValue.delMwdCardURL ;
                break;
            case DATA_GET_BIND_CARD_LIST:
                type = HttpDataClient.ClintType.GET;
                url = new HttpDataClient().createGetParamURL( GlobalValue.getMwdCardListURL , httpParam );
                break;
            case DATA_SET_DEFAULT_CARD_URL:
                type = HttpDataClient.ClintType.PATCH;
                postParam.put( "CardToken" , cardTokenStr );
                url = GlobalValue.setDefaultMwdCardURL ;
                break;
        }

        try {
            // A body is built only when there are parameters, so the GET request is sent with a
            // null body.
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
            // An exception while building or starting the request is only printed; no request goes
            // out and no listener callback follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String message) {
        // A network failure dismisses the progress dialog and shows a connection-error message.
        if( loadDialog != null ){
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    @Override
    public void getRequest(String tag, String oriData) {}

    @Override
    public void onResponse(Response response, String tag, String data) {
        JsonToData j = new JsonToData();
        // The body is parsed before the status check so the error message is at hand on failure.
        HashMap<String, String> map = j.jsonObjectToData( data );
        boolean errorStatus = false;

        if( loadDialog != null ){
            loadDialog.dismissAllowingStateLoss();
        }

        if( response.code() != 200 ){
            switch ( tag ){
                case DATA_SET_DEFAULT_CARD_URL:
                    if( response.code( ) != 204 ){
                        errorStatus = true;
                    }
                    break;
                default:
                    errorStatus = true;
                    break;
            }
        }

        if( errorStatus ){
            new LogoutHelper.Builder()
                    .setActivity( MwdPayCardLIst.this )
                    .setDbHelper( dbHelper )
                    .setErrorMsg( map.get("message"))
                    .check();
        }else{
            switch ( tag ){
                case DATA_DEL_CARD:
                case DATA_SET_DEFAULT_CARD_URL:
                    // After a delete or a default change the list is reloaded and the edit toggle
                    // is flipped back. The flip acts on the adapter still attached, before the
                    // reloaded list arrives.
                    loadCard();
                    changeListViewType( btnChangeView );
                    break;

                case DATA_GET_BIND_CARD_LIST:
                    // Gson maps the whole body onto MwdCardListDto, and only
                    // ResponseParams.ResultData reaches the adapter.
                    MwdCardListDto cardList = new Gson().fromJson( data , MwdCardListDto.class );
                    setCardData( cardList.ResponseParams.ResultData );
                    break;
            }
        }
    }
}
