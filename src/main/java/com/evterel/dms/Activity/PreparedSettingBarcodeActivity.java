/*
 * Starts a barcode scan as soon as it is created, then forwards the scanned text as
 * "productNumber" to PreparedPlusSettingActivity and finishes itself. Scanning goes through
 * ZXing's IntentIntegrator, with PreparedSettingActivity as the capture screen and a beep on each
 * read.
 */
package com.evterel.dms.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evterel.dms.R;

public class PreparedSettingBarcodeActivity extends AppCompatActivity {

    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepared_setting);
        mContext = this;

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(PreparedSettingActivity.class);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, starts a new scan, so this screen
        // keeps scanning until a code is read.
        if (resultCode == RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            String productNumber = result.getContents();
            Log.d("onActivityResult", "onActivityResult: ." + productNumber);
            // timerFlag is set on both paths, before leaving for the next screen or before
            // scanning again.
            PreparedSettingActivity.timerFlag = true;
            Intent mIntent = new Intent(getApplicationContext(), PreparedPlusSettingActivity.class);
            mIntent.putExtra("productNumber", productNumber);


            startActivity(mIntent);
            finish();

        } else {
            PreparedSettingActivity.timerFlag = true;
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(PreparedSettingActivity.class);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
        }
    }
}
