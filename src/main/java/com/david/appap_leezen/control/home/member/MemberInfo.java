/*
 * Shows the signed-in member's stored profile in editable fields, checks them, and saves the
 * changes to the member-info endpoint. onCreate runs init, which finds the views and registers
 * each checked field in uiMap, and then setView, which fills the fields from the local member row.
 * Submit validates every uiMap entry, shows a progress dialog and sends a PATCH. Its response
 * starts a GET of the fresh profile, which is stored locally before a dialog shows the message
 * kept from the PATCH and closes the screen. The field msg and loadDialog carry state across these
 * two network callbacks.
 */
package com.david.appap_leezen.control.home.member;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberCacheDataHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.listener.EditTextChangeListener;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.ExaminString;
import com.david.appap_leezen.utill.string.StringDate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 1.會員基本資料
 */
public class MemberInfo extends ACappActivity implements View.OnClickListener, EditTextChangeListener.TextChangeListener, OnClientListener {

    /**
     * The TAG_UI_* values are the uiMap keys and also the view tags on the phone and email fields,
     * so onTextChanged can find the matching entry. onClick reads each clicked view's tag, so
     * every view given this listener has one set in init.
     */
    private final String TAG_BTN_BACK = "back", TAG_BTN_SEL_GENDER = "btn_sel_gender", TAG_BTN_SEL_DATE = "btn_sel_date"
            , TAG_BTN_SUBMIT = "btn_submit"
            , TAG_UI_PHONE = "phone", TAG_UI_NAME = "name", TAG_UI_EMAIL = "email", TAG_UI_GENDER = "gender", TAG_UI_BIRTHDAY = "birthday";

    /**
     * Each value is passed to the HTTP client as the request tag and comes back as TAG in
     * onResponse, which uses it to tell the PATCH reply from the GET reply.
     */
    private final String DATA_MODIFY_MEMBER_INFO = "modify_member_info"
            , DATA_MEMBER_INFO = "member_info";

    private TextView txtGender, txtBirthday
            , txtNameMsg, txtEmailMsg, txtPhoneMsg, txtBirthdayMsg, txtGenderMsg;

    private LinearLayout viewPhoneMsg, viewNameMsg, viewEmailMsg, viewBirthdayMsg, viewGenderMsg;

    private EditText edPhone, edName, edEmail;

    private Button btnSubmit;

    private LoadDialog loadDialog;

    private LinearLayout viewBirthday;

    /**
     * Groups the view that holds a field's value with its error text and that text's container.
     * isCheck marks a field as required: an empty value counts as an error only when it is true.
     */
    class MemberDataUI {
        View dataFromView;
        TextView txtMsg;
        LinearLayout viewMsg;
        boolean isCheck = false;
    }


    /**
     * Filled once in init and emptied in onDestroy.
     */
    HashMap<String, MemberDataUI> uiMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        // Runs before setView and onResponse, which both go through dbHelper.
        getDbHelper();
        // init has to come first, because setView writes into the views that init looks up.
        init();
        setTitle("修改會員資料");
        setView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiMap != null) {
            uiMap.clear();
            uiMap = null;
        }
    }

    private void init() {
        uiMap = new HashMap<>();
        setActionBarItem(R.id.view_member_info_bar);
        ImageView butBack = getButBack();
        txtBirthday = findViewById(R.id.txt_member_info_birthday);
        txtBirthdayMsg = findViewById(R.id.txt_member_info_birthday_msg);
        txtPhoneMsg = findViewById(R.id.txt_member_info_phone_msg);
        txtNameMsg = findViewById(R.id.txt_member_info_name_msg);
        txtEmailMsg = findViewById(R.id.txt_member_info_email_msg);
        txtGender = findViewById(R.id.txt_member_info_gender);
        txtGenderMsg = findViewById(R.id.txt_member_info_gender_msg);
        viewNameMsg = findViewById(R.id.view_member_info_name_msg);
        viewEmailMsg = findViewById(R.id.view_member_info_email);
        viewPhoneMsg = findViewById(R.id.view_member_info_phone_msg);
        viewBirthdayMsg = findViewById(R.id.view_member_info_birthday_msg);
        viewGenderMsg = findViewById(R.id.view_member_info_gender_msg);
        edPhone = findViewById(R.id.ed_member_info_phone);
        edName = findViewById(R.id.ed_member_info_name);
        edEmail = findViewById(R.id.ed_member_info_email);
        btnSubmit = findViewById(R.id.btn_member_info_submit);
        viewBirthday = findViewById(R.id.view_member_info_birthday);
        LinearLayout viewGender = findViewById(R.id.view_member_info_gender);
        butBack.setTag(TAG_BTN_BACK);
        btnSubmit.setTag(TAG_BTN_SUBMIT);
        txtGender.setTag(TAG_BTN_SEL_GENDER);
        viewGender.setTag(TAG_BTN_SEL_GENDER);
        txtBirthday.setTag(TAG_BTN_SEL_DATE);
        viewBirthday.setTag(TAG_BTN_SEL_DATE);
        edEmail.setTag(TAG_UI_EMAIL);
        edPhone.setTag(TAG_UI_PHONE);
        butBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        viewGender.setOnClickListener(this);
        viewBirthday.setOnClickListener(this);
        txtGender.setOnClickListener(this);
        txtBirthday.setOnClickListener(this);
        // Birthday picking starts disabled, and setView enables it only when no birthday is
        // stored, so a birthday that is already saved cannot be changed on this screen.
        viewBirthday.setEnabled(false);
        txtBirthday.setEnabled(false);

        // Only phone and email are checked while typing; name, gender and birthday are checked
        // only on submit.
        edPhone.addTextChangedListener(new EditTextChangeListener(edPhone, this));
        edEmail.addTextChangedListener(new EditTextChangeListener(edEmail, this));

        // Phone, name and birthday are required. Email and gender may be left empty, but a
        // non-empty email still has to pass the format check.
        addUiMap(TAG_UI_PHONE, edPhone, txtPhoneMsg, viewPhoneMsg, true);
        addUiMap(TAG_UI_NAME, edName, txtNameMsg, viewNameMsg, true);
        addUiMap(TAG_UI_EMAIL, edEmail, txtEmailMsg, viewEmailMsg, false);
        addUiMap(TAG_UI_GENDER, txtGender, txtGenderMsg, viewGenderMsg, false);
        addUiMap(TAG_UI_BIRTHDAY, txtBirthday, txtBirthdayMsg, viewBirthdayMsg, true);

    }

    private void setView() {
        // With no member row, Login is opened with this intent's data and the fields stay empty.
        Cursor cursor = MemberHelper.getMember(dbHelper);
        if (cursor.getCount() == 0) {
            cursor.close();
            Intent intent = new Intent();
            intent.setData(getIntent().getData());
            intent.setClass(this, Login.class);
            startActivity(intent);
        } else {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            String sex = cursor.getString(cursor.getColumnIndex("sex"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            cursor.close();
            String genderVal = "";
            // When no birthday is stored, the field shows the text "empty". This is non-empty, so
            // it passes the required check in checkRegisterItem unless a date is picked.
            String birthdayVal = "empty";
            if (birthday != null && !birthday.equals("empty") && !birthday.equals("")) {
                // A stored date goes through StringDate's two conversions with the pattern
                // "yyyy-mm-dd" before it is shown.
                birthday = new StringDate().dateStrToCCInSql(birthday, "yyyy-mm-dd");
                birthdayVal = new StringDate().ccToDate(birthday, "yyyy-mm-dd");
            } else {
                viewBirthday.setEnabled(true);
                txtBirthday.setEnabled(true);
                txtBirthday.setTextColor(getColor(R.color.brownish_grey));
            }

            // Any value other than "male" or "female", or none stored, leaves the gender blank.
            switch (sex == null ? "" : sex) {
                case "male":
                    genderVal = "男";
                    break;
                case "female":
                    genderVal = "女";
                    break;
            }

            edName.setText(name);
            edPhone.setText(mobile);
            txtBirthday.setText(birthdayVal);
            txtGender.setText(genderVal);
            edEmail.setText(email);
        }
    }

    /**
     * Every key is checked, even after one fails, so each field's message is refreshed in the same
     * pass. result keeps the first false it sees. Example: a bad phone and a valid name leave
     * result false, show the phone message and hide the name message.
     */
    private boolean checkRegister() {
        boolean check;
        boolean result = true;
        for (String key : uiMap.keySet()) {
            check = checkRegisterItem(key);
            if (result) {
                result = check;
            }
        }

        return result;
    }

    /**
     * Validates one field and shows or hides its message. EditText is a subclass of TextView, so
     * both branches below run for EditText and read the same text. An empty required field gets a
     * prompt, with its own wording for birthday, and an empty optional field passes. A non-empty
     * value is format-checked only for phone and email. The result is true exactly when no message
     * was set.
     */
    private boolean checkRegisterItem(String tag) {
        String msg;
        MemberDataUI memberDataUI = uiMap.get(tag);
        String data = "";
        if (memberDataUI.dataFromView instanceof TextView) {
            data = ((TextView) memberDataUI.dataFromView).getText().toString();
        }
        if (memberDataUI.dataFromView instanceof EditText) {
            data = ((EditText) memberDataUI.dataFromView).getText().toString();
        }

        if (data.equals("")) {
            if (memberDataUI.isCheck) {
                msg = tag.equals(TAG_UI_BIRTHDAY) ? "請選擇生日" : "請輸入資料";
            } else {
                msg = "";
            }
        } else {
            switch (tag) {
                case TAG_UI_PHONE:
                    msg = ExaminString.checkCellPhoneFormat(data) ? "" : "手機號碼格式錯誤！";
                    break;
                case TAG_UI_EMAIL:
                    msg = ExaminString.isValidEmail(data) ? "" : "信箱格式錯誤！";
                    break;
                default:
                    msg = "";
            }
        }
        setEditErrorMsg(tag, msg);
        return msg.equals("");
    }


    /**
     * Putting a tag that is already in the map replaces its entry.
     */
    private void addUiMap(String tag, View dataFromView, TextView txtMsg, LinearLayout viewMsg, boolean isCheck) {
        MemberDataUI memberDataUI = new MemberDataUI();
        memberDataUI.dataFromView = dataFromView;
        memberDataUI.txtMsg = txtMsg;
        memberDataUI.viewMsg = viewMsg;
        memberDataUI.isCheck = isCheck;
        uiMap.put(tag, memberDataUI);
    }


    /**
     * An empty msg hides the message row and sets the field text to black. Any other msg shows the
     * row in orange-red with that text. When the row is hidden, the old text stays in txtMsg but
     * cannot be seen.
     */
    private void setEditErrorMsg(String tag, String msg) {
        int color;
        int visibilite;
        MemberDataUI memberDataUI = uiMap.get(tag);
        if (msg.equals("")) {
            color = getResources().getColor(R.color.black);
            visibilite = View.GONE;
        } else {
            color = getResources().getColor(R.color.orange_red);
            visibilite = View.VISIBLE;
            memberDataUI.txtMsg.setText(msg);
        }

        memberDataUI.viewMsg.setVisibility(visibilite);
        if (memberDataUI.dataFromView instanceof EditText) {
            ((EditText) memberDataUI.dataFromView).setTextColor(color);
        }

        if (memberDataUI.dataFromView instanceof TextView) {
            ((TextView) memberDataUI.dataFromView).setTextColor(color);
        }
    }

    /**
     * Builds a three-row list: row 0 is "unknown" and rows 1 and 2 are the two genders. Choosing
     * "unknown" clears the field, and getDate then sends "" as sex.
     */
    private void setGender() {
        ArrayList<HashMap<String, String>> mapArrayList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> map = new HashMap<>();
            String value;
            switch (i) {
                case 1:
                    value = "男";
                    break;
                case 2:
                    value = "女";
                    break;
                default:
                    value = "unknown";
            }
            map.put("val", value);
            mapArrayList.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), mapArrayList, R.layout.custom_spinner_city_detail
                , new String[]{"val"}, new int[]{R.id.txt_list_store_detail_store_name});
        new ListDialog.Builder(getSupportFragmentManager())
                .setAdapter(adapter)
                .setOnListDialogItemListener(item -> {
                    String value = item.get("val");
                    if (value.equals("unknown")) {
                        value = "";
                    }
                    txtGender.setText(value);
                })
                .show();
    }

    /**
     * The picker opens on today's date. monthOfYear is zero-based, so 1 is added, and month and
     * day are padded to two digits. Example: year Y, monthOfYear 0, day 7 becomes "Y-01-07".
     */
    private void selDate() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener ondate = (view, year, monthOfYear, dayOfMonth) -> {
            int month = monthOfYear + 1;
            String monthStr = month < 10 ? "0" + month : "" + month;
            String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
            txtBirthday.setText(year + "-" + monthStr + "-" + dayStr);
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog = datePickerDialog.newInstance(ondate, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(getResources().getColor(R.color.sys_color));
        datePickerDialog.show(getSupportFragmentManager(), "date");
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.txt_member_info_birthday:
            case R.id.view_member_info_birthday:
                selDate();
                break;
            case R.id.txt_member_info_gender:
            case R.id.view_member_info_gender:
                setGender();
                break;
            case R.id.btn_member_info_submit:
                closeKeyboard(v);
                // The progress dialog shown here stays up through both requests. It is dismissed
                // in onFailure or when the GET reply arrives.
                if (checkRegister()) {
                    loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
                    getDate(DATA_MODIFY_MEMBER_INFO);
                }
                break;
            // The back control closes the keyboard and ends the screen without saving.
            case R.id.im_action_bar_pre:
                closeKeyboard(v);
                finish();
                break;
        }
    }

    /**
     * The live check runs only in onTextChanged; this callback and beforeTextChanged do nothing.
     */
    @Override
    public void afterTextChanged(View editText, Editable s) {

    }

    @Override
    public void beforeTextChanged(View editText, CharSequence s, int start, int count, int after) {

    }

    /**
     * Only phone and email are registered for these callbacks, so the tag is one of those two
     * keys. Clearing a field passes the empty txt as the message, which hides any error. The
     * required-field prompt therefore appears only on submit.
     */
    @Override
    public void onTextChanged(View editText, CharSequence s, int start, int before, int count) {
        String txt = s.toString();
        String tag = editText.getTag().toString();
        String msg = "";
        if (!txt.equals("")) {
            switch (tag) {
                case TAG_UI_PHONE:
                    msg = ExaminString.checkCellPhoneFormat(txt) ? "" : "手機號碼格式錯誤！";
                    break;
                case TAG_UI_EMAIL:
                    msg = ExaminString.isValidEmail(txt) ? "" : "信箱格式錯誤！";
                    break;
            }
            setEditErrorMsg(tag, msg);
        } else {
            setEditErrorMsg(tag, txt);
        }
    }

    /**
     * Builds and sends the request named by type. For DATA_MEMBER_INFO it is a GET with no body,
     * since dataStr stays "". For DATA_MODIFY_MEMBER_INFO it is a PATCH with the JSON that
     * MemberHelper builds. Both carry the bearer token from the cache.
     */
    private void getDate(String type) {
        HttpDataClient.ClintType clintType = HttpDataClient.ClintType.POST;
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        String dataStr = "", urlString = "";

        HashMap<String, String> dataHashMap = new HashMap<>();

        header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (type) {
            case DATA_MEMBER_INFO:
                clintType = HttpDataClient.ClintType.GET;
                header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                urlString = GlobalValue.memberInfoUrl;
                break;
            case DATA_MODIFY_MEMBER_INFO:
                clintType = HttpDataClient.ClintType.PATCH;
                String gender = txtGender.getText().toString();

                // The phone carrier is not editable here, so the value kept in the member cache file
                // is resent. A null or the string "null" is sent as "".
                String phoneFirm = MemberCacheDataHelper.getMemberPhoneCarrier(getApplicationContext());
                if (phoneFirm == null || phoneFirm.equals("null")) {
                    phoneFirm = "";
                }

                String genderVal;

                // Turns the displayed gender back into the value stored in setView. A blank field,
                // or any other text, is sent as "".
                switch (gender) {
                    case "男":
                        genderVal = "male";
                        break;
                    case "女":
                        genderVal = "female";
                        break;
                    default:
                        genderVal = "";
                }

                // Only name, email, birthday, sex and phone carrier come from the screen. Phone is
                // not included. The address and telephone keys are sent empty, and the newsletter
                // flag is sent as "false".
                HashMap<String, String> dataModifyMap = new HashMap<>();
                dataModifyMap.put("name", edName.getText().toString());
                dataModifyMap.put("email", edEmail.getText().toString());
                dataModifyMap.put("birthday", txtBirthday.getText().toString());
                dataModifyMap.put("sex", genderVal);
                dataModifyMap.put("area_code", "");
                dataModifyMap.put("tel", "");
                dataModifyMap.put("extension_number", "");
                dataModifyMap.put("city", "");
                dataModifyMap.put("district", "");
                dataModifyMap.put("address", "");
                dataModifyMap.put("phone_carrier", phoneFirm);
                dataModifyMap.put("edm_subscription_enabled", "false");
                dataStr = MemberHelper.createModifyMemberJson(dataModifyMap);
                urlString = GlobalValue.memberInfoUrl;
                break;
        }
        RequestBody body = null;
        try {
            // dataHashMap is never filled in this method, so the body comes from dataStr whenever
            // dataStr is non-empty.
            if (dataHashMap.keySet().size() != 0) {
                String dataJson = new JsonToData().setMapToJson(dataHashMap);
                body = new HttpDataClient().createJsonRequestBody(dataJson);
            } else if (!dataStr.equals("")) {
                body = new HttpDataClient().createJsonRequestBody(dataStr);
            }

            Request request = new HttpDataClient().setRequestBuilder(clintType, body, urlString);
            if (header.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, header);
            }

            // type is set as the tag so that onResponse can branch on it.
            new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(type).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the server message from the PATCH reply until the GET reply arrives, where it becomes
     * the final dialog's text.
     */
    private String msg = "";

    /**
     * The progress dialog is removed and a connection-error dialog is shown. The screen stays
     * open, so submit can be tried again.
     */
    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();


    }

    /**
     * Any status other than 200 goes to LogoutHelper with the server's "message" field, and
     * nothing else runs. A successful PATCH saves its message and starts the GET. A successful GET
     * closes the progress dialog, stores the returned profile through MemberHelper, and shows the
     * saved message. Tapping that dialog ends the screen.
     */
    @Override
    public void onResponse(Response response, String TAG, String responseStr) {
        JsonToData helper = new JsonToData();
        HashMap<String, String> dataHashMap = helper.jsonObjectToData(responseStr);
        if (response.code() != 200) {
            new LogoutHelper.Builder().setActivity(this).setDbHelper(dbHelper).setErrorMsg(dataHashMap.get("message")).check();
            return;
        }
        Bundle bundle = new Bundle();
        switch (TAG) {
            case DATA_MODIFY_MEMBER_INFO:
                msg = dataHashMap.get("message");
                getDate(DATA_MEMBER_INFO);
                break;
            case DATA_MEMBER_INFO:
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                // Updating the local member data here means that setView reads the edited values
                // the next time this screen opens.
                MemberHelper.addMemberData(getApplicationContext(), dbHelper, "", responseStr);
                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示")
                        .setMessage(msg)
                        .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                            @Override
                            public void onDialogClick(int type) {
                                finish();
                            }
                        })
                        .show();
                break;
        }
    }


    @Override
    public void getRequest(String TAG, String request) {

    }
}
