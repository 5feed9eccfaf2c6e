package com.david.appap_leezen.model.scan;

/**
 * 掃描結果回調介面
 */
public interface OnScanResultListener {
    /**
     * 回傳掃碼結果
     */
    void scanResult(boolean success, String contents);
}
