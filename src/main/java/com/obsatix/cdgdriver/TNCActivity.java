package com.obsatix.cdgdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.utils.Utils;

/**
 * Terms and conditions shown after login when Constants.IS_BYPASS_TNC is false. The terms are the
 * same text as in TNCFragment (activity_tnc includes fragment_tnc). Agreeing records it and goes
 * on to VehicleSelectionActivity, as the bypass branch of LoginActivity does; back returns to the
 * login screen.
 */
public class TNCActivity extends Activity implements View.OnClickListener {

    private AppPreferences appPrefs;
    private TextView tvContent;
    private Button btnAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Utils.updateActionBar(this, getString(R.string.title_tnc), true, false, false, null);

        setContentView(R.layout.activity_tnc);

        appPrefs = new AppPreferences(this);

        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setTypeface(Utils.getFontDINProRegular(this));

        btnAgree = (Button) findViewById(R.id.btn_agree);
        btnAgree.setTypeface(Utils.getFontDINProRegular(this));
        btnAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnAgree) {
            appPrefs.setIsAgreedTNC(true);
            Intent intent = new Intent(TNCActivity.this, VehicleSelectionActivity.class);
            startActivity(intent);
            // Finished, so back from the vehicle selection does not show the terms again.
            finish();
        }
    }
}
