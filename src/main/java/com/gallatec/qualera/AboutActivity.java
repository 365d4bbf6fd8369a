package com.gallatec.qualera;

import android.os.Bundle;
import android.widget.TextView;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;

public class AboutActivity extends BaseActivity {

    @Override
    public String getScreenName() {
        return "about";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar("About " + AppConfig.productName);

        ((TextView) findViewById(R.id.about_text)).setText(AppConfig.aboutText);
        ((TextView) findViewById(R.id.contact_text)).setText(getString(R.string.about_contacts,
                AppConfig.supportEmail, AppConfig.formatPhoneNumbers(false), AppConfig.office,
                AppConfig.facebookPage, AppConfig.productVersion));
    }
}
