/*
 * Drives the member sign-up screen: it collects phone, name, email, gender, birthday, password and
 * an optional referral code, checks them, asks the server whether the phone number is free, and
 * then passes the entered data on to PhoneVerification. init binds the views, gives click targets
 * and inputs string tags, and registers six checked fields in uiMap. checkRegister,
 * checkRegisterItem, onTextChanged and setEditErrorMsg all share uiMap to find each field's input
 * view, error text and error row. Tapping the bottom button checks every field and requires the
 * terms checkbox, then shows a loading dialog and calls getDate. The HTTP client reports back
 * through onResponse or onFailure, and both of them dismiss that dialog.
 */
package com.david.appap_leezen.control.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.dialog.WebDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.WebTermsHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.listener.EditTextChangeListener;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.ExaminString;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own click, text-change and HTTP-client listener, so the form callbacks and the
 * server callbacks below all run on this one activity instance and share its fields.
 */
public class Registered extends ACappActivity implements View.OnClickListener, EditTextChangeListener.TextChangeListener, OnClientListener {

    private final String TAG_BTN_BACK = "back"  ;//退出按鈕
    private final String TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS = "btn_change_password_show_status"  ;//改變密碼顯示狀態按鈕
    private final String TAG_BTN_CHANGE_RE_PASSWORD_SHOW_STATUS = "btn_change_re_password_show_status"  ;//改變重新輸入密碼顯示狀態按鈕
    private final String TAG_BTN_CHANE_TERMS_CHECK_STATUS = "btn_change_terms_status"  ;//改變是否閱讀條款狀態按鈕
    private final String TAG_BTN_SEL_GENDER = "btn_sel_gender"  ;//選擇性別按鈕
    private final String TAG_BTN_SEL_DATE = "btn_sel_date"  ;//選擇日期
    private final String TAG_BTN_SHOW_TERMS = "btn_show_terms"  ;//秀出條款內容
    private final String TAG_BTN_NEXT = "btn_next"  ;//最下方按鈕

    /**
     * Keys of uiMap. The email, phone and password keys are also set as view tags in init, so a
     * text-change callback can find its uiMap entry from the view alone.
     */
    private final String TAG_UI_PHONE = "phone"  ;//電話號碼的UI
    private final String TAG_UI_NAME = "name"  ;//姓名的UI
    private final String TAG_UI_EMAIL = "email"  ;//信箱的UI
    private final String TAG_UI_GENDER = "gender"  ;//性別的UI
    private final String TAG_UI_BIRTHDAY = "birthday"  ;//生日的UI
    private final String TAG_UI_PW = "pw"  ;
    private final String TAG_UI_RE_PW = "re_pw"  ;

    /**
     * Request tag passed to getDate and on to the HTTP client, then matched again in onResponse to
     * tell which call answered.
     */
    private final String DATA_CHECK_MEMBER_STATUS = "check_member_status"  ;

    private Button btnNext  ;//最下方按鈕
    private CheckBox ckAgreeTerms  ;//是否同意條款
    private EditText edPhone, edName, edEmail, edPw, edRePw, edReferralCode  ;//個人資料資訊
    private TextView txtTerms, txtBirthday, txtBirthdayMsg, txtPhoneMsg, txtNameMsg, txtEmailMsg, txtPwMsg, txtRePwMsg, txtAgreeTermsTitle, txtGender, txtGenderMsg  ;//條款,生日  ,錯誤訊息
    private LinearLayout viewNameMsg, viewEmailMsg, viewPwMsg, viewRePwMsg, viewPhoneMsg, viewBirthdayMsg, viewGenderMsg  ;//錯誤訊息

    /**
     * Field registry filled by addUiMap in init and keyed by the TAG_UI_ strings; birthday and
     * referral code are not in it, so they are never checked.
     */
    HashMap<String, RegisteredDataUI> uiMap  ;
    /**
     * Progress dialog shown while the member-status request runs; null until the first request,
     * then dismissed in onResponse or onFailure.
     */
    private LoadDialog loadDialog  ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        init()  ;
        setTitle("會員註冊")  ;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Empties and drops the field registry so its view references go away with the activity.
        if (uiMap != null) {

            uiMap.clear();
            uiMap = null  ;
        }
    }

    /**
     * Binds every view once after setContentView, so it must run before any click or text
     * callback. It sets the tags and listeners and fills uiMap.
     */
    private void init() {

        uiMap = new HashMap<>()  ;
        setActionBarItem(R.id.view_login_registered_bar)  ;
        ImageView butBack = getButBack()   ;
        ImageView imgPwShowStatus = findViewById(R.id.im_login_registered_change_pw_show_status)  ;
        ImageView imgRePwShowStatus = findViewById(R.id.im_login_registered_change_re_pw_show_status)  ;
        LinearLayout viewGender = findViewById(R.id.view_login_registered_gender)  ;
        LinearLayout viewBirthday = findViewById(R.id.view_login_registered_birthday)  ;

        txtTerms = findViewById(R.id.txt_login_registered_terms)  ;
        txtBirthday = findViewById(R.id.txt_login_registered_birthday)  ;
        txtBirthdayMsg = findViewById(R.id.txt_login_registered_birthday_msg)  ;
        txtPhoneMsg = findViewById(R.id.txt_login_registered_phone_msg)  ;
        txtNameMsg = findViewById(R.id.txt_login_registered_name_msg)  ;
        txtEmailMsg = findViewById(R.id.txt_login_registered_email_msg)  ;
        txtPwMsg = findViewById(R.id.txt_login_registered_pw_msg)  ;
        txtRePwMsg = findViewById(R.id.txt_login_registered_re_pw_msg)  ;
        txtAgreeTermsTitle = findViewById(R.id.txt_login_registered_agree_terms_title)  ;
        txtGender = findViewById(R.id.txt_login_registered_gender)  ;
        txtGenderMsg = findViewById(R.id.txt_login_registered_gender_msg)  ;

        viewNameMsg = findViewById(R.id.view_login_registered_name_msg)  ;
        viewEmailMsg = findViewById(R.id.view_login_registered_email)  ;
        viewPwMsg = findViewById(R.id.view_login_registered_pw_msg)  ;
        viewRePwMsg = findViewById(R.id.view_login_registered_re_pw_msg)  ;
        viewPhoneMsg = findViewById(R.id.view_login_registered_phone_msg)  ;
        viewBirthdayMsg = findViewById(R.id.view_login_registered_birthday_msg)  ;
        viewGenderMsg = findViewById(R.id.view_login_registered_gender_msg)  ;

        edPhone = findViewById(R.id.ed_login_registered_phone)  ;
        edName = findViewById(R.id.ed_login_registered_name)  ;
        edEmail = findViewById(R.id.ed_login_registered_email)  ;
        edPw =  findViewById(R.id.ed_login_registered_password)  ;
        edRePw = findViewById(R.id.ed_login_registered_re_pw)  ;
        // Both password boxes start hidden; changeEdPwStatus compares against exactly this type,
        // so the first tap on an eye icon reveals the text.
        edPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)  ;
        edRePw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)  ;
        edReferralCode = findViewById(R.id.ed_login_registered_referral_code)  ;
        ckAgreeTerms = findViewById(R.id.ck_login_registered_agree_terms)  ;
        btnNext = findViewById(R.id.btn_login_registered_next)  ;

        // setFlags replaces all paint flags with just the underline flag, which is why
        // anti-aliasing is switched back on in the next line.
        txtTerms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)  ;
        txtTerms.getPaint().setAntiAlias(true)  ;


        butBack.setTag(TAG_BTN_BACK)  ;
        imgPwShowStatus.setTag(TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS)  ;
        imgRePwShowStatus.setTag(TAG_BTN_CHANGE_RE_PASSWORD_SHOW_STATUS)  ;
        btnNext.setTag(TAG_BTN_NEXT)  ;
        txtTerms.setTag(TAG_BTN_SHOW_TERMS)  ;
        txtAgreeTermsTitle.setTag(TAG_BTN_CHANE_TERMS_CHECK_STATUS)  ;
        txtGender.setTag(TAG_BTN_SEL_GENDER)  ;
        viewGender.setTag(TAG_BTN_SEL_GENDER)  ;
        txtBirthday.setTag(TAG_BTN_SEL_DATE)  ;
        viewBirthday.setTag(TAG_BTN_SEL_DATE)  ;
        // These tags must equal uiMap keys, because onTextChanged uses the view's tag to look up
        // the entry that setEditErrorMsg reads.
        edEmail.setTag(TAG_UI_EMAIL)  ;
        edPhone.setTag(TAG_UI_PHONE)  ;
        edPw.setTag(TAG_UI_PW)  ;
        edRePw.setTag(TAG_UI_RE_PW)  ;

        butBack.setOnClickListener(this)  ;
        imgPwShowStatus.setOnClickListener(this)  ;
        imgRePwShowStatus.setOnClickListener(this)  ;
        viewGender.setOnClickListener(this)  ;
        viewBirthday.setOnClickListener(this)  ;
        btnNext.setOnClickListener(this)  ;
        txtTerms.setOnClickListener(this)  ;
        txtAgreeTermsTitle.setOnClickListener(this)  ;
        txtGender.setOnClickListener(this)  ;
        txtBirthday.setOnClickListener(this)  ;
        // Only the email box gets live checking; its changes arrive in onTextChanged with edEmail
        // as the view.
        edEmail.addTextChangedListener(new EditTextChangeListener(edEmail, this))  ;

        // The last argument marks a field as required: phone, name and both passwords must be
        // filled, while email and gender may stay empty.
        addUiMap(TAG_UI_PHONE, edPhone, txtPhoneMsg, viewPhoneMsg, true)  ;
        addUiMap(TAG_UI_NAME, edName, txtNameMsg, viewNameMsg, true)  ;
        addUiMap(TAG_UI_EMAIL, edEmail, txtEmailMsg, viewEmailMsg, false);
        addUiMap(TAG_UI_GENDER, txtGender, txtGenderMsg  ,viewGenderMsg, false)  ;
        addUiMap(TAG_UI_PW, edPw, txtPwMsg, viewPwMsg, true);
        addUiMap(TAG_UI_RE_PW, edRePw, txtRePwMsg, viewRePwMsg, true);
    }

    /**
     * Runs checkRegisterItem on every field instead of stopping at the first failure, so all error
     * rows update in one tap. isPass only ever turns from true to false; e.g. a bad phone and a
     * good name still give false. HashMap order is unspecified, which is harmless since each check
     * only sets its own row.
     */
    private boolean checkRegister() {

        boolean isPass=  true  ;
        for (String key: uiMap.keySet()) {

            boolean checkOK = checkRegisterItem(key)  ;
            if (isPass) {

                isPass = checkOK  ;
            }
        }
        return isPass  ;
    }

    /**
     * Checks one field by key, shows or clears its error through setEditErrorMsg, and returns true
     * only when no message was set.
     */
    private boolean checkRegisterItem(String key) {

        String errorMsg = ""  ;
        RegisteredDataUI ui = uiMap.get(key)  ;
        String data = ""  ;

        // EditText extends TextView, so for an edit box both branches run and read the same text;
        // the gender TextView matches only the first.
        if (ui.dataFromView instanceof TextView) {

            data = ((TextView)ui.dataFromView).getText().toString()  ;
        }
        if (ui.dataFromView instanceof EditText) {

            data = ((EditText)ui.dataFromView).getText().toString()  ;
        }
        // An empty value is an error only for required fields; an empty email or gender passes
        // without any format check.
        if (data.equals("")) {
            if (ui.isCheck) {

                errorMsg = "請輸入資料"  ;
            }

        } else {
            // Name and gender have no case here, so any non-empty value for them passes.
            switch (key) {

                case TAG_UI_PW:
                    if (!ExaminString.isValidBasePassword(data, 6)) {

                        errorMsg = "請輸入6碼英數字組合（不含特殊字元）！";
                    }

                    break;

                case TAG_UI_RE_PW:
                    // Compares with the password box as it is at submit time; since only email is
                    // checked live, this field is rechecked only on the next submit.
                    if (!data.equals(edPw.getText().toString())) {

                        errorMsg = "兩次密碼輸入不同！";
                    }
                    break;

                case TAG_UI_EMAIL:
                    if (!ExaminString.isValidEmail(data)) {

                        errorMsg = "信箱格式錯誤！";
                    }
                    break;

                case TAG_UI_PHONE:
                    if (!ExaminString.checkCellPhoneFormat(data)) {

                        errorMsg = "手機號碼格式錯誤！";
                    }
                    break;
            }
        }
        setEditErrorMsg(key, errorMsg) ;
        return errorMsg.equals("")  ;

    }

    /**
     * Live form of the format checks for one field, keyed by the view's tag, and with the wiring
     * in init it runs for the email box. Unlike checkRegisterItem it never flags an empty value:
     * clearing the box hides any error, even for a required field.
     */
    @Override
    public void onTextChanged(View view, CharSequence charSequence, int start, int before, int count) {

        String data = charSequence.toString()  ;
        String failMsg = ""  ;
        // The tag must be set and be a uiMap key, since setEditErrorMsg reads the matching entry
        // directly.
        String tag = view.getTag().toString()  ;
        if (data.equals("")) {

            setEditErrorMsg(tag, data) ;

        } else {

            switch (tag) {
                case TAG_UI_PW:
                    if (!ExaminString.isValidBasePassword(data, 6)) {

                        failMsg = "請輸入6碼英數字組合（不含特殊字元）！";
                    }
                    break;

                case TAG_UI_RE_PW:
                    if (!data.equals(edPw.getText().toString())) {

                        failMsg = "兩次密碼輸入不同！";
                    }
                    break;

                case TAG_UI_EMAIL:
                    if (!ExaminString.isValidEmail(data)) {

                        failMsg = "信箱格式錯誤！";
                    }
                    break;

                case TAG_UI_PHONE:
                    if (!ExaminString.checkCellPhoneFormat(data)) {

                        failMsg = "手機號碼格式錯誤！";
                    }
                    break;

            }
            setEditErrorMsg(tag, failMsg) ;

        }
    }

    /**
     * Registers one checked field under its key; adding the same key again replaces the earlier
     * entry.
     */
    private void addUiMap(String key, View view, TextView txt, LinearLayout viewMsg, boolean isCheck) {

        RegisteredDataUI ui = new RegisteredDataUI()  ;
        ui.dataFromView = view  ;
        ui.txtMsg = txt  ;
        ui.viewMsg = viewMsg  ;
        ui.isCheck = isCheck  ;
        uiMap.put(key, ui)  ;
    }
    private void checkSubmit() {

        for (String key: uiMap.keySet()) {

            RegisteredDataUI ui = uiMap.get(key)  ;
            if (!ui.txtMsg.getText().toString().equals("")) {

                break;
            }
            String data = ""  ;
            if (ui.dataFromView instanceof EditText) {

                data = ((EditText)ui.dataFromView).getText().toString()  ;
            }
            if (ui.dataFromView instanceof TextView) {

                data = ((TextView)ui.dataFromView).getText().toString()  ;
            }
            if (data.equals("")) {
                if (ui.isCheck==true) {

                    break;
                }
            }
        }
    }

    /**
     * An empty message hides the error row, clears its text and paints the input black. Any other
     * message fills and shows the row and paints the input orange-red. The key must be in uiMap
     * because the entry is used directly.
     */
    private void setEditErrorMsg (String key, String errorMsg) {

        RegisteredDataUI ui = uiMap.get(key)  ;
        int visibility = View.VISIBLE  ;
        int color = getResources().getColor(R.color.orange_red)  ;
        if (errorMsg.equals("")) {

            visibility = View.GONE  ;
            color = getResources().getColor(R.color.black)  ;
            ui.txtMsg.setText("");
        } else {

            ui.txtMsg.setText(errorMsg);
        }
        ui.viewMsg.setVisibility(visibility);

        if (ui.dataFromView instanceof EditText) {

            ((EditText)ui.dataFromView).setTextColor(color);
        }

        if (ui.dataFromView instanceof TextView) {

            ((TextView)ui.dataFromView).setTextColor(color);
        }
    }

    /**
     * Flips one box between hidden and visible password input and swaps the eye icon to match: the
     * hidden type becomes visible with the open eye, and any other type goes back to hidden with
     * the closed eye.
     */
    private void changeEdPwStatus(ImageView imageView, EditText edPw) {

        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD  ;
        int imgRes = R.drawable.ic_eye_close  ;
        if (edPw.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD  ;
            imgRes = R.drawable.ic_eye_open  ;
        }
        imageView.setImageResource(imgRes);
        edPw.setInputType(inputType);
    }

    /**
     * Offers a three-row list where row 0 is a placeholder and rows 1 and 2 are the two genders.
     * Picking the placeholder blanks txtGender, which passes since gender is optional and later
     * maps to an empty sex value.
     */
    private void setGender() {

        ArrayList<HashMap<String, String>> genderArray = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hashMap;
        String select;
        for (int i = 0; i < 3; i++) {
            hashMap = new HashMap<String, String>();
            switch (i) {

                case 1:
                    select = "男";
                    break;

                case 2:
                    select = "女";
                    break;

                default:
                    select = "---請選擇性別---";
                    break;
            }
            hashMap.put("val", select);
            genderArray.add(hashMap);
        }

        // The adapter maps each row's "val" entry onto the row layout's text view, and the click
        // listener gets that same map back.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), genderArray, R.layout.custom_spinner_city_detail
                , new String[]{"val"}, new int[]{R.id.txt_list_store_detail_store_name});

        new ListDialog.Builder(getSupportFragmentManager()).setAdapter(simpleAdapter).setOnListDialogItemListener(
                new ListDialog.OnListDialogItemListener() {

                    @Override
                    public void listItemClick(HashMap<String, String> map) {

                        String gender = map.get("val");
                        if (gender.equals("---請選擇性別---")) {

                            gender = "";
                        }
                        txtGender.setText(gender);
                    }
                }).show();
    }

    /**
     * Opens the date picker on today's date and writes the chosen day into txtBirthday as
     * year-month-day with two-digit month and day.
     */
    private void selDate() {

        DatePickerDialog datePickerDialog;
        Calendar calendar = Calendar.getInstance();
        datePickerDialog    = new DatePickerDialog();
        datePickerDialog    = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // The picker's month is zero-based; e.g. year 1990, month 2, day 5 becomes
                        // "1990-03-05" after the +1 and the zero padding.
                        month = month + 1;
                        String m = month < 10 ? "0" + month : month + "";     //月改換格式
                        String d = day < 10 ? "0" + day : day + "";     //日改換格式
                        String date = year + "-" + m + "-" + d;

                        txtBirthday.setText(date);
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setAccentColor(getResources().getColor(R.color.sys_color));
        datePickerDialog.show(getSupportFragmentManager(), "date");
    }

    /**
     * Dispatches on the view id. The tags set in init are not used to choose a branch here, but
     * every view sent here must have one, since toString is called on it.
     */
    @Override
    public void onClick(View view) {

        final String tag = view.getTag().toString()  ;
        Intent intent = new Intent()  ;
        Bundle bundle = new Bundle()  ;

        switch (view.getId()) {

            case R.id.btn_login_registered_next:

                closeKeyboard(view);
                // checkRegister has already shown each field's error, so a failed check just stops
                // here; the terms checkbox is only looked at once all fields pass.
                if (checkRegister()) {

                    if (ckAgreeTerms.isChecked()) {

                        // The dialog stays up until onResponse or onFailure dismisses it.
                        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
                        getDate(DATA_CHECK_MEMBER_STATUS);

                    } else {

                        new InfoDialog.Builder(getSupportFragmentManager(), "info").setType("info").setTitle("提示").setMessage("請同意會員條款").show();
                        return;
                    }
                }

                break;

            case R.id.im_action_bar_pre:
                closeKeyboard(view);
                finish();
                break;

            case R.id.im_login_registered_change_pw_show_status:
                changeEdPwStatus((ImageView)view, edPw);
                break;

            case R.id.im_login_registered_change_re_pw_show_status:
                changeEdPwStatus((ImageView)view, edRePw);
                break;

            case R.id.txt_login_registered_terms:
                // The page URL comes from the cached terms list looked up with the PRIVACY key.
                new WebDialog.Builder(getSupportFragmentManager())
                        .setTitleStr("會員條款")
                        .setUrlStr(WebTermsHelper.findTermsURL(getCacheValue().termsDto , "PRIVACY").url)
                        .show();
                break;

            case R.id.txt_login_registered_agree_terms_title:
                // Tapping the label toggles the checkbox the same way tapping the box does.
                if(ckAgreeTerms.isChecked()) {

                    ckAgreeTerms.setChecked(false);
                } else {

                    ckAgreeTerms.setChecked(true);
                }
                break;

            case R.id.txt_login_registered_birthday:
            case R.id.view_login_registered_birthday:
                selDate();
                break;

            case R.id.txt_login_registered_gender:
            case R.id.view_login_registered_gender:
                setGender();
                break;

        }//switch

    }//onClick

    /**
     * Builds and starts one HTTP call named by tag; the tag goes to the client and comes back in
     * onResponse. Every call carries the cached auth key as a Bearer header. The member-status
     * check is a GET with phone_number in the query, so paramsMap stays empty.
     */
    private void getDate(String tag) {

        Request request = null  ;
        String url = ""  ;

        HashMap<String, String> paramsMap    = new HashMap<String, String>();
        HashMap<String, String> headerMap    = new HashMap<String, String>();

        HashMap<String, String> queryMap    = new HashMap<String, String>();
        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        HttpDataClient.ClintType clintType = HttpDataClient.ClintType.POST;
        switch (tag) {

            case DATA_CHECK_MEMBER_STATUS:
                queryMap.put("phone_number", edPhone.getText().toString());
                clintType = HttpDataClient.ClintType.GET  ;
                url = new HttpDataClient().createGetParamURL(GlobalValue.checkMemberStatusURL, queryMap)  ;
                break;
        }
        RequestBody requestBody = null  ;
        try {
            // A JSON body is built only when params were added; with an empty map requestBody
            // stays null.
            if (paramsMap.keySet().size() != 0) {

                String param = new JsonToData().setMapToJson(paramsMap)  ;
                requestBody = new HttpDataClient().createJsonRequestBody(param)  ;
            }

            request = new HttpDataClient().setRequestBuilder(clintType, requestBody, url) ;
            if (headerMap.keySet().size() != 0) {

                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap)  ;
            }
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Network failure: removes the loading dialog and shows a connection error, leaving the form
     * as it was so the user can retry.
     */
    @Override
    public void onFailure(String message) {

        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager() , "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查連線")
                .show() ;
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onResponse(Response response, String tag, String responseData) {

        // The body is parsed before the status check so the error branch can read its message
        // field.
        HashMap<String, String> responseMsgMap = new JsonToData().jsonObjectToData(responseData)  ;
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }

        boolean errorFlag = false  ;
        Class classNext = null  ;
        String msg  ;
        int status = response.code()  ;
        Bundle bundle = new Bundle()  ;

        // 檢查會員狀態時，204 代表手機號碼已註冊
        if (status != 200) {

            if (tag.equals(DATA_CHECK_MEMBER_STATUS)) {

                // For the member-status check, 204 means the phone is already registered and any
                // code outside 200–299 is an error, while another 2xx code such as 201 goes on as
                // success. For any other tag, every code but 200 is an error.
                if (status == 204 || !response.isSuccessful()) {

                    errorFlag = true  ;
                }
            } else {

                errorFlag = true  ;
            }
        }

        if (errorFlag) {

            // The server's message is shown when present; for the status check a missing one falls
            // back to the already-registered text, e.g. on a 204 whose body has no message field.
            msg = responseMsgMap.get("message")  ;
            if (tag.equals(DATA_CHECK_MEMBER_STATUS)) {
                if (msg == null) {

                    msg = "您輸入的手機號碼已註冊"   ;
                }
            }
            new InfoDialog.Builder(getSupportFragmentManager() , "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(msg)
                    .show() ;
        } else {

            switch (tag) {

                case DATA_CHECK_MEMBER_STATUS:
                    classNext = PhoneVerification.class  ;
                    String sex = ""  ;
                    // Maps the displayed gender to the value sent on: 男 to male, 女 to female, and
                    // an empty or other text to an empty string.
                    switch (txtGender.getText().toString()) {

                        case "男":
                            sex = "male"  ;
                            break;

                        case "女":
                            sex = "female"  ;
                            break;

                        default:
                            break;
                    }

                    // view_type marks the verification screen as opened from registration; the
                    // other entries carry the form values, including the password and referral
                    // code.
                    bundle.putString("view_type", "verification_type_registered");
                    bundle.putString("name", edName.getText().toString());
                    bundle.putString("birthday", txtBirthday.getText().toString());
                    bundle.putString("email", edEmail.getText().toString());
                    bundle.putString("sex", sex);
                    bundle.putString("invitation_code", edReferralCode.getText().toString());//邀請碼
                    bundle.putString("phone", edPhone.getText().toString()); //手機
                    bundle.putString("password", edPw.getText().toString());
                    break;
            }
            if (classNext != null) {

                Intent intent = new Intent()  ;
                intent.setClass(getApplicationContext(), classNext);
                intent.putExtras(bundle)  ;
                startActivity(intent);
                // finish removes the form from the back stack, so going back from the verification
                // screen does not return here.
                finish();
            }

        }
    }

    @Override
    public void beforeTextChanged(View view, CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(View view, Editable editable) {

    }

    /**
     * Per-field record in uiMap: the view whose text is checked, the text view and row that show
     * its error, and isCheck, true when an empty value is an error.
     */
    class RegisteredDataUI  {

        View dataFromView  ;
        TextView txtMsg  ;
        LinearLayout viewMsg  ;
        boolean isCheck = false  ;
    }
}
