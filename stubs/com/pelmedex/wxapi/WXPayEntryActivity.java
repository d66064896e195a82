// Stand-in for the WeChat pay screen (billing is not rebuilt): it answers unpaid, i.e. it finishes
// without calling AdInstanceImpl.onNoAdsPayd.
package com.pelmedex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXPayEntryActivity", "pay_type " + getIntent().getStringExtra("pay_type") + ": unpaid");
        finish();
    }
}
