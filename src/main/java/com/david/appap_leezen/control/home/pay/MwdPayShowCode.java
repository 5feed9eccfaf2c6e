/*
 * Shows a scannable payment code for one card, taken from the launching intent's "card_data"
 * extra, and keeps that code fresh. onCreate starts a 270-second countdown and also sends a GET
 * request with the card token and a bearer key. onResponse passes the returned "QRCode" string to
 * setView, which draws it as a QR image and draws its "Barcode" and "VipId" fields as two CODE_128
 * barcodes. When the countdown reaches zero, or the refresh button is tapped, the timer restarts
 * and the code is fetched again. The fields timerBuilder and loadDialog are shared across these
 * callbacks, and each new request or timer replaces the previous one.
 */
package com.david.appap_leezen.control.home.pay;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.http.model.creditcard.CreditCardData;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.code.CreateCode;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.timer.CustomerTimer;
import com.david.appap_leezen.utill.view.CustomViewScale;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MwdPayShowCode extends ACappActivity implements View.OnClickListener, OnClientListener {
    /*start policy*/
    private RelativeLayout viewQrCode, viewBarCode;
    /**
     * Progress dialog for the request in flight. getCardPayInfo dismisses the old one before
     * creating a new one, and setView, onFailure and onResponse each dismiss it.
     */
    private LoadDialog loadDialog;
    private ImageView imQrCode, imBarcodeMember, imBarcodePay;
    private TextView txtCodeTime, txtChangeType, txtCardName, txtCardCode;
    /**
     * The running countdown. reSendCode replaces it each time, onDestroy stops it, and the refresh
     * click stops it.
     */
    private CustomerTimer.Builder timerBuilder;
    private LinearLayout btnReloadCode, ctnChangeCodeView;

    private final String TAG_BTN_BACK = "back";
    private final String TAG_RE_LOAD_CODE = "re_load_code";
    private final String TAG_BTN_CHANGE_CARD = "change_card";
    /**
     * ctnChangeCodeView's tag starts as the barcode tag in init, and changeCodeView swaps it
     * between these two values on every flip.
     */
    private final String TAG_BTN_CHANGE_VIEW_QR_CODE = "change_view_qr_code";
    private final String TAG_BTN_CHANGE_VIEW_BARCODE = "change_view_barcode";

    /**
     * Request type key given to getData. It comes back as the tag in onResponse, which uses it to
     * choose the handler.
     */
    private final String DATA_GET_CARD_PAY_INFO = "get_card_pay_info";
    /*end policy*/


   /*start activity life cycle function*/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so its callbacks no longer write to this screen's views. The field
        // is null only if onCreate never reached reSendCode.
        if (null != timerBuilder)
            timerBuilder.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_show_code);

        // init must run first, because reSendCode writes to txtCodeTime and setView uses the other
        // views.
        init();

        setTitle("麥味登 Pay 支付碼");
        // The countdown starts at once, while the code request is still running.
        reSendCode();
        getCardPayInfo();
    }

    /*end activity life cycle function*/


    /*start init widget*/
    private void init() {
        getDbHelper();

        setActionBarItem(R.id.view_mwd_pay_show_code_bar);

        btnReloadCode = findViewById(R.id.view_mwd_pay_show_code_refresh);
        txtCardCode = findViewById(R.id.txt_mwd_pay_show_code_card_num);
        txtCardName = findViewById(R.id.txt_mwd_pay_show_code_card_name);
        txtCodeTime = findViewById(R.id.txt_mwd_pay_show_code_limit_time);
        imQrCode = findViewById(R.id.im_mwd_pay_show_code_pay_qr_code);
        txtChangeType = findViewById(R.id.txt_mwd_pay_show_code_change_code_name);
        imBarcodeMember = findViewById(R.id.im_mwd_pay_show_code_pay_barcode_member);
        imBarcodePay = findViewById(R.id.im_mwd_pay_show_code_pay_barcode_pay);
        viewQrCode = findViewById(R.id.view_mwd_pay_show_code_qr);
        viewBarCode = findViewById(R.id.view_mwd_pay_show_code_barcode);
        LinearLayout btnChangeCard = findViewById(R.id.view_mwd_pay_show_code_change_card);
        ctnChangeCodeView = findViewById(R.id.view_mwd_pay_show_code_change_code);
        ImageView btnBack = getButBack();

        btnBack.setTag(TAG_BTN_BACK);
        btnReloadCode.setTag(TAG_RE_LOAD_CODE);
        btnChangeCard.setTag(TAG_BTN_CHANGE_CARD);
        ctnChangeCodeView.setTag(TAG_BTN_CHANGE_VIEW_BARCODE);

        ctnChangeCodeView.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnReloadCode.setOnClickListener(this);
        btnChangeCard.setOnClickListener(this);
    }

    /*end init widget*/
    private void getCardPayInfo() {
        // Closes any earlier dialog before the field is overwritten; otherwise that dialog would
        // stay on screen with no reference left to it.
        if (null != loadDialog)
            loadDialog.dismissAllowingStateLoss();

        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");

        getData(DATA_GET_CARD_PAY_INFO);
    }


    /*start reSend code*/
    private String createSecText(int endSec) {
        // Splits the seconds into minutes and seconds. For example, 270 gives 4 and 30, so
        // "4分30秒"; 60 gives "1分0秒"; 45 gives 0 minutes, so only "45秒".
        int minutes = endSec / 60;
        int seconds = endSec % 60;
        String countdown = "";
        if (minutes > 0)
            countdown = minutes + "分" + seconds + "秒";
        else
            countdown = seconds + "秒";

        return countdown;
    }

    private void reSendCode() {
        // The code's display window: 270 seconds, which is 4 minutes 30 seconds.
        int limitTime = 270;
        // Sets the label right away instead of waiting for the timer's first callback.
        txtCodeTime.setText(createSecText(limitTime));
        // Counts from limitTime down to 0 with an interval of 1000. timing receives the remaining
        // count, and timeUp fires at the end.
        timerBuilder = new CustomerTimer.Builder()
                .setStartNum(limitTime)
                .setEndNum(0)
                .setIntervalNum(1000)
                .setOnTimerListener(new CustomerTimer.OnTimerListener() {
                    @Override
                    public void timing(int secondsLeft) {
                        txtCodeTime.setText(createSecText(secondsLeft));
                    }

                    @Override
                    public void timeUp() {
                        // On expiry, resets the label to the full time, then starts a new
                        // countdown and requests a new code.
                        txtCodeTime.setText(createSecText(limitTime));

                         /*重新發送認證碼*/
                        reSendCode();
                        getCardPayInfo();
                    }
                });

        timerBuilder.start();
    }
    /*end reSend code*/


    /*start getIntent value*/
    private MwdCardDto.CardDto getCardData() {
        // The "card_data" extra may be a CreditCardData, which is wrapped in a CardDto, or
        // anything else, which is cast to CardDto. The intent must carry extras holding this key.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getSerializable("card_data") instanceof CreditCardData) {
            return new MwdCardDto.CardDto((CreditCardData) bundle.getSerializable("card_data"));
        } else
            return (MwdCardDto.CardDto) bundle.getSerializable("card_data");
    }
    /*end getIntent value*/


    /*start set View*/
    private void setView(String qrCodeData) {
        // The loading dialog closes whether or not usable data arrived.
        if (null != loadDialog)
            loadDialog.dismissAllowingStateLoss();

        // A null or empty QR string shows an error dialog and leaves the images as they were.
        if (null != qrCodeData && !qrCodeData.equals("")) {
            JsonToData parser = new JsonToData();
            MwdCardDto.CardDto cardData = getCardData();
            // The same string is both the QR content and a JSON object; its "Barcode" and "VipId"
            // fields are parsed out here.
            HashMap<String, String> data = parser.jsonObjectToData(qrCodeData);

            txtCardName.setText(cardData.CardName);
            txtCardCode.setText(cardData.CardNumber);

            // Size comes from CustomViewScale with ratio 0.35, and it is used for both width and
            // height, so the QR image is square.
            int codeImHeight = CustomViewScale.getViewRatioHeight(MwdPayShowCode.this, 0.35);
            Bitmap qrCode = new CreateCode.Builder()
                    .setCodeType(CreateCode.CodeType.QR_CODE)
                    .setContent(qrCodeData)
                    .setHeight(codeImHeight)
                    .setWidth(codeImHeight)
                    .createBitmap();

            imQrCode.setImageBitmap(qrCode);
            // The "Barcode" field goes to the pay barcode and "VipId" to the member barcode.
            setBarCode(data.get("Barcode"), imBarcodePay);
            setBarCode(data.get("VipId"), imBarcodeMember);
        } else {
            new InfoDialog.Builder(getSupportFragmentManager())
                    .setType("info")
                    .setTitle("提示")
                    .setMessage("取得資料錯誤，請稍候再嘗試")
                    .show();
        }

    }

    private void setBarCode(String data, ImageView im) {
        // Barcodes use ratio 0.75 for width and 0.1 for height, which gives a wide, flat CODE_128
        // image.
        int barCodeImWidth = CustomViewScale.getViewRatioWidth(MwdPayShowCode.this, 0.75);
        int barCodeImHeight = CustomViewScale.getViewRatioHeight(MwdPayShowCode.this, 0.1);
        Bitmap barCode = new CreateCode.Builder()
                .setCodeType(CreateCode.CodeType.CODE_128)
                .setContent(data)
                .setHeight(barCodeImHeight)
                .setWidth(barCodeImWidth)
                .createBitmap();

        im.setImageBitmap(barCode);
    }
    /*end set View*/


    /*start scan view change animation*/
    private void changeCodeView() {
        // Checks which panel is showing. If the barcode is visible, the QR panel flips in and the
        // barcode is hidden; otherwise the reverse happens.
        if (viewBarCode.getVisibility() == View.VISIBLE) {
            Animator cardFlipLeftInAnimation = AnimatorInflater.loadAnimator(MwdPayShowCode.this, R.animator.card_flip_left_in);
            cardFlipLeftInAnimation.setDuration(1000);
            cardFlipLeftInAnimation.setTarget(viewQrCode);
            cardFlipLeftInAnimation.setStartDelay(0);

            cardFlipLeftInAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The incoming panel is made visible only once its flip animation starts.
                    viewQrCode.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            cardFlipLeftInAnimation.start();

            // The outgoing panel is hidden at once, and the label now names the panel the next tap
            // will bring back.
            viewBarCode.setVisibility(View.GONE);
            txtChangeType.setText("顯示一維條碼");
            ctnChangeCodeView.setTag(TAG_BTN_CHANGE_VIEW_QR_CODE);
        } else {
            Animator cardFlipLeftInAnimation = AnimatorInflater.loadAnimator(MwdPayShowCode.this, R.animator.card_flip_left_in);
            cardFlipLeftInAnimation.setDuration(1000);
            cardFlipLeftInAnimation.setTarget(viewBarCode);

            cardFlipLeftInAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    viewBarCode.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            cardFlipLeftInAnimation.start();

            viewQrCode.setVisibility(View.GONE);
            ctnChangeCodeView.setTag(TAG_BTN_CHANGE_VIEW_BARCODE);
            txtChangeType.setText("顯示QR code");
        }
    }
    /*end scan view change animation*/


    @Override
    public void onClick(View v) {
        Class<?> classes = null;
        Bundle bundle = new Bundle();
        // Every view wired in init has a tag, so getTag() is non-null for these clicks.
        String tag = v.getTag().toString();

        // Dispatch is by view id. im_action_bar_pre is the action-bar back button returned by
        // getButBack.
        switch (v.getId()) {
            case R.id.view_mwd_pay_show_code_change_code:
                changeCodeView();
                break;
            case R.id.im_action_bar_pre:
                finish();
                break;
            case R.id.view_mwd_pay_show_code_change_card:
                // Opens the card list in selection mode. This screen then finishes after
                // startActivity below.
                classes = MwdPayCardLIst.class;
                bundle.putString("view_type", "mwd_card_select");
                break;
            case R.id.view_mwd_pay_show_code_refresh:
                // The old timer is stopped before reSendCode replaces timerBuilder, so two
                // countdowns never drive the label together.
                txtCodeTime.setVisibility(View.VISIBLE);
                timerBuilder.stop();
                reSendCode();
                getCardPayInfo();
                break;
        }

        // Only the change-card case sets classes; the other cases are fully handled inside the
        // switch.
        if (null != classes) {
            Intent intent = new Intent();

            intent.setClass(getApplicationContext(), classes);

            if (bundle.keySet().size() > 0) {
                intent.putExtras(bundle);
            }

            startActivity(intent);
            finish();
        }
    }


    /***** start constructed custom method(s) *****/
    /**
     * get Data from server
     **/
    private void getData(String type) {
        // For the only request type, postData stays empty, so no body is built and the request
        // goes out as a GET with query parameters.
        HashMap<String, String> postData = new HashMap<>();
        HashMap<String, String> headerData = new HashMap<>();
        HashMap<String, String> getParameters = new HashMap<>();
        RequestBody body = null;
        String url = "";
        HttpDataClient.ClintType clintType = null;

        // Every request carries the cached auth key as a bearer token.
        headerData.put("Authorization", "Bearer " + getCacheValue().getAuthKey());

        switch (type) {
            case DATA_GET_CARD_PAY_INFO:
                clintType = HttpDataClient.ClintType.GET;

                // The card token from the intent and IsRedeem=N are appended to the pay-code URL
                // as query parameters.
                getParameters.put("CardToken", getCardData().CardToken);
                getParameters.put("IsRedeem", "N");

                url = new HttpDataClient().createGetParamURL(GlobalValue.getPayCodeURL, getParameters);
                break;
        }

        try {
            // A JSON body is built only when postData has entries.
            if (postData.keySet().size() != 0) {
                String postDataForJson = new JsonToData().setMapToJson(postData);

                body = new HttpDataClient().createJsonRequestBody(postDataForJson);
            }

            Request request = new HttpDataClient().setRequestBuilder(clintType, body, url);

            if (headerData.keySet().size() != 0)
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerData);

            // The request runs asynchronously. The tag is echoed to onResponse, and this activity
            // receives onFailure or onResponse.
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(type)
                    .start();
        } catch (Exception e) {
            // Exceptions while building or starting the request are printed, and the method
            // returns.
            e.printStackTrace();
        }

    }
    /***** end constructed custom method(s) *****/


    /***** start OnClientListener listener(s) *****/
    @Override
    public void getRequest(String tag, String requestData) {
    }

    @Override
    public void onFailure(String errorData) {
        // A network failure closes the loading dialog and shows a connection error message.
        if (null != loadDialog)
            loadDialog.dismissAllowingStateLoss();

        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("網路異常，請檢查連線")
                .show();
    }

    @Override
    public void onResponse(Response response, String tag, String resultData) {
        JsonToData parser = new JsonToData();
        // The body is parsed before the status check, so a non-200 reply can still supply its
        // "message" field.
        HashMap<String, String> data = parser.jsonObjectToData(resultData);

        if (null != loadDialog)
            loadDialog.dismissAllowingStateLoss();

        // Any status other than 200 goes to LogoutHelper, along with this activity, the database
        // helper and the server message.
        if (response.code() != 200) {
            final String errMsg = data.get("message");

            new LogoutHelper.Builder()
                    .setActivity(MwdPayShowCode.this)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(errMsg)
                    .check();
        } else {
            switch (tag) {
                case DATA_GET_CARD_PAY_INFO:
                    // A missing "QRCode" field gives null, which makes setView show its error
                    // dialog.
                    setView(data.get("QRCode"));
                    break;
            }
        }
    }

    /***** end OnClientListener listener(s) *****/
}
