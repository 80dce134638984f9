/*
 * Offers up to three recharge options for the device passed in the intent. Each option opens
 * RechargeView with that device and its own ObjType code. Which options appear depends on the
 * device model string: R_time only for models 150, 701, 75 and 76, and R_sms only for 90, 75 and
 * 76. R_flow keeps whatever visibility the layout gives it.
 */
package com.fw.xc.xkhl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fw.gps.model.Device;
import com.fw.xc.xkhl.R;

public class Recharge extends BaseActivity implements View.OnClickListener {

    Device device;

    @Override
    public void onClick(View v) {
        Intent intent;
        // ObjType is sent as a string code. Each branch also forwards the device extra this screen
        // received, so RechargeView gets the same device data.
        switch (v.getId()) {
            case R.id.R_time:
                intent = new Intent(this, RechargeView.class);
                intent.putExtra("ObjType", "6");
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            case R.id.R_flow:
                intent = new Intent(this, RechargeView.class);
                intent.putExtra("ObjType", "8");
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            case R.id.R_sms:
                intent = new Intent(this, RechargeView.class);
                intent.putExtra("ObjType", "7");
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            case R.id.backButton:
                finish();
                break;
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.R_time).setOnClickListener(this);
        findViewById(R.id.R_sms).setOnClickListener(this);
        findViewById(R.id.R_flow).setOnClickListener(this);
        // The device extra must be present, because its model is read right away. The model is
        // compared as exact text, so "075" would not match "75".
        device = (Device) getIntent().getSerializableExtra("device");
        if (device.model.equals("150") || device.model.equals("701") || device.model.equals("75")
                || device.model.equals("76"))
            findViewById(R.id.R_time).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.R_time).setVisibility(View.GONE);
        if (device.model.equals("90") || device.model.equals("75") || 
                device.model.equals("76"))
            findViewById(R.id.R_sms).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.R_sms).setVisibility(View.GONE);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
