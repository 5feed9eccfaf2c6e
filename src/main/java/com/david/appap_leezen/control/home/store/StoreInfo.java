/*
 * Shows one store's details passed in the launching Intent under "store_info": name, phone, an
 * address taken from a JSON "location" string, an HTML profile in a WebView, and a map marker at
 * the store's coordinates. onCreate binds the views in init before setView fills them, so setView
 * can rely on every field being set. The map is filled later in an async callback, which reads the
 * extras again. The call button opens the phone dialer with the store's number.
 */
package com.david.appap_leezen.control.home.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * 門市資訊
 */
public class StoreInfo extends ACappActivity implements View.OnClickListener{


    private WebView webStoreInfo;
    private TextView txtStoreName , txtPhone , txtAddress ;
    private SupportMapFragment mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        init();
        setView();
        setTitle("門市資訊");
    }


    /**
     * With no extras, or an empty bundle, the activity finishes without filling any view;
     * otherwise "store_info" must hold a HashMap whose "location" value is a JSON object string.
     */
    private void setView(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null || bundle.keySet().size()<= 0){
            finish();
        }
         else{
            HashMap<String, Object> storeInfo = (HashMap<String, Object>) bundle.getSerializable("store_info");
            HashMap<String , String > locationData = new JsonToData().jsonObjectToData( (String) storeInfo.get("location"));

            txtStoreName.setText( (String) storeInfo.get("name"));
            txtPhone.setText( (String) storeInfo.get("phone"));
            txtAddress.setText(locationData.get("address"));

             // The profile is HTML text, loaded with an empty base URL and UTF-8 encoding instead
             // of being fetched from a URL.
             webStoreInfo.loadDataWithBaseURL("" , (String)storeInfo.get("profile") , "text/html" , "UTF-8" , "" );

             // The map is filled only once the fragment hands over a GoogleMap, so the marker
             // appears after the text views are already set.
             mapView.getMapAsync(new OnMapReadyCallback() {
                 @Override
                 public void onMapReady(GoogleMap googleMap) {
                     Bundle bundle = getIntent().getExtras();
                     HashMap<String, Object> storeInfo = (HashMap<String, Object>) bundle.getSerializable("store_info");
                     HashMap<String , String > locationData = new JsonToData().jsonObjectToData( (String) storeInfo.get("location"));
                     String latString = locationData.get("latitude");
                     String lngString = locationData.get("longitude");
                     // A missing or empty latitude or longitude falls back to "0.0", so
                     // parseDouble gets a number instead of throwing on null or "".
                     if(latString == null || latString.equals("")){
                         latString = "0.0";
                     }

                     if(lngString == null || lngString.equals("")){
                         lngString = "0.0";
                     }

                     double lat = Double.parseDouble(latString);
                     double lng = Double.parseDouble(lngString);
                     LatLng department_store = new LatLng(lat, lng);
                     googleMap.addMarker(new MarkerOptions()
                             .position(department_store)
                             .title( (String) storeInfo.get("name"))
                     );
                     // Zoom 16 centres the camera close in on the single marker, at street level.
                     googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(department_store, 16f));

                 }
             });

        }
    }


    /**
     * Wires the action-bar back view and the call button to this activity's onClick; it must run
     * before setView, which writes to the fields set here.
     */
    private void init(){

        final String TAG_BTN_BACK = "back";
        final String TAG_BTN_CALL = "btn_call";

        setActionBarItem(R.id.view_store_info_bar);

        ImageView butBack            = getButBack();
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.view_store_info_map );
        txtStoreName                 = findViewById(R.id.txt_store_info_store_name);
        txtPhone                     = findViewById(R.id.txt_store_info_phone);
        txtAddress                   = findViewById(R.id.txt_store_info_address);
        webStoreInfo                 = findViewById(R.id.web_store_info_content);
        Button btnCall               = findViewById(R.id.btn_store_info_call);

        butBack.setTag(TAG_BTN_BACK);
        btnCall.setTag(TAG_BTN_CALL);
        butBack.setOnClickListener(this);
        btnCall.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        v.getTag().toString();
        int id = v.getId();
        if (id == R.id.im_action_bar_pre ) {
            StoreInfo.this.finish();
        } else if (id == R.id.btn_store_info_call) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null && bundle.keySet().size()> 0){
                HashMap<String, Object> storeInfo = (HashMap<String, Object>) bundle.getSerializable("store_info");
                Intent dial = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in as a "tel:" URI; the
                // user still places the call, so no call permission is needed.
                dial.setAction(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:" + (String) storeInfo.get("phone")));
                startActivity(dial);

            }

        }
    }



}
