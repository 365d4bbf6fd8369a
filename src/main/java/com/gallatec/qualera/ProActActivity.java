package com.gallatec.qualera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.PermissionDispatcher;
import com.qualera.gen.Updatable;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import app.license.ActivationKeyFragment;
import app.license.ActivationPinFragment;
import app.license.PayMethodFragment;
import app.license.PlayBilling;
import app.license.TermsFragment;

public class ProActActivity extends BaseActivity implements Updatable {
    /**
     * pages and titles are parallel lists; only addPage writes them, which keeps each title at its
     * page's index.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_act);
        setupToolbar("Activation");

        // Tab order is the order of these calls: the key and terms tabs always show, PIN and Buy
        // only when their flags are set.
        addPage(new ActivationKeyFragment(), "Activation Key");
        if (AppConfig.allowPin) addPage(new ActivationPinFragment(), "PIN");
        if (AppConfig.allowBuy) addPage(new PayMethodFragment(), "Buy");
        addPage(new TermsFragment(), "Terms");

        ViewPager viewPager = findViewById(R.id.viewpager);
        // With this behaviour only the visible page reaches the resumed state; the others stay
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void addPage(Fragment fragment, String title){
        pages.add(fragment);
        titles.add(title);
    }

    @Override
    public void update() {
        // nothing on this screen is refreshed from outside
    }

    // The "Pay With Google Play" option
    @Override
    public void startPurchase() {
        PlayBilling.purchase(new PlayBilling.PurchaseListener() {
            @Override
            public void onPurchased(String purchaseToken) {
                new ApiClient().processGoogleBilling(AppConfig.getProductId(), purchaseToken, true, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        AppUtils.showDialog(ProActActivity.this, response.getMessage(), response.isSuccess() ? "Google Play" : "Oops...");
                    }
                });
            }

            @Override
            public void onUnpaid(String message) {
                // Shown when Play Billing reports no payment, with its message as given.
                AppUtils.showDialog(ProActActivity.this, message, "Oops...");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so whatever registered with PermissionDispatcher receives the result.
        PermissionDispatcher.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getScreenName() {
        return "activation";
    }
}
