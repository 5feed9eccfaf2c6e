package com.david.appap_leezen.model.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 自訂 Scan Activity
 */
public class ScanActivity extends CaptureActivity{
}
