/*
 * Lets the user pick an invoice method during checkout and hands the choice back to the calling
 * activity as a serializable map under "invoice_data". Four fixed options are listed. Picking
 * "base", tapping the action-bar back button or pressing the back key returns a preset base map at
 * once. The "company", "donate" and "phone_vehicle" options open another screen with request code
 * 0, and whatever that screen returns with RESULT_OK is forwarded unchanged, so the caller reads
 * the same extra key on every path that ends with RESULT_OK.
 */
package com.david.appap_leezen.control.home.order.chekout.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.member.MemberModifyPhoneCarrier;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderInvoiceTypeAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderInvoiceType extends ACappActivity implements View.OnClickListener,
        SimpleOrderInvoiceTypeAdapter.OnItemClickListener {

    private final String TAG_BTN_BACK = "back", TAG_BTN_SUBMIT = "submit",
            TAG_BTN_SEL_DISCOUNT = "sel_discount";

    private RecyclerView recyInvoiceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_invoice_type);

        // intit must run before setInvoiceType, because the adapter is attached to
        // recyInvoiceType, which intit assigns.
        intit();
        setInvoiceType();
        setTitle("發票方式");
    }

    private void intit(){
        setActionBarItem(R.id.view_order_invoice_type_bar);

        ImageView butBack = getButBack();
        recyInvoiceType = findViewById(R.id.recy_order_invoice_type_list);

        recyInvoiceType.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));

        butBack.setTag(TAG_BTN_BACK);
        butBack.setOnClickListener(this);
    }

    // 返回時將返回預設值
    private void backCheck(){
        // The map carries the same five keys a sub-screen result would, with empty val1, val2 and
        // content, so the caller can read it the same way as any other invoice choice.
        HashMap<String, String> value = new HashMap<>();
        value.put("type", "base");
        value.put("name", "個人發票");
        value.put("val1", "");
        value.put("val2", "");
        value.put("content", "");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("invoice_data", value);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setInvoiceType(){
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        // Each index 0 to 3 picks one key and label; these keys are the strings click() switches
        // on, so renaming one here means changing it there too.
        for(int i = 0; i < 4; i++) {
            HashMap<String, String> map = new HashMap<>();
            String key = "", name = "";

            switch (i) {
                case 0: key = "base"; name = "個人發票"; break;
                case 1: key = "company"; name = "公司戶發票"; break;
                case 2: key = "donate"; name = "捐贈發票"; break;
                case 3: key = "phone_vehicle"; name = "手機載具"; break;
            }

            map.put("key", key);
            map.put("name", name);
            maps.add(map);
        }

        int recyHeight = getItemHeight(0.07);

        SimpleOrderInvoiceTypeAdapter adapter = new SimpleOrderInvoiceTypeAdapter(maps, recyHeight);

        adapter.setOnItemClickListener(this);
        recyInvoiceType.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is forwarded; a cancelled sub-screen leaves this list open so another
        // type can be chosen. The request code is not checked, since every sub-screen is started
        // with code 0.
        if(resultCode == RESULT_OK){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("invoice_data", data.getSerializableExtra("invoice_data"));
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the base result through backCheck before the default back handling
        // runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) backCheck();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        // The branch is chosen by view id rather than by tag; only the action-bar back button is
        // handled.
        switch (view.getId()) {
            case R.id.im_action_bar_pre: backCheck(); break;

        }
    }

    @Override
    public void click(HashMap<String, String> map) {
        String type = map.get("key");
        Class<?> toClass = null;
        Bundle bundle = new Bundle();

        // For "base", backCheck finishes with the default result and toClass stays null, so no
        // screen is launched below.
        switch (type) {
            case "phone_vehicle":
                toClass = MemberModifyPhoneCarrier.class;
                bundle.putString("view_type", "order");
                break;
            case "company": toClass = OrderInvoiceCompany.class; break;
            case "donate": toClass = OrderInvoiceDonate.class; break;
            case "base": backCheck(); break;
        }

        if(toClass != null){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), toClass);
            // Only the phone-carrier option puts "view_type" into the bundle, so the other two
            // open with no extras.
            if(bundle.keySet().size() > 0) intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }
}
