package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallatec.qualera.Idle;
import com.gallatec.qualera.Launch;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.scholarsinfojamb.R;
import com.google.android.material.tabs.TabLayout;
import com.qualera.gen.AppConfig;
import com.qualera.gen.LicenseTexts;
import com.qualera.gen.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import app.server.StandInServer;

// The home Activate card opens the activation screen; the app is never activated here (no valid key exists in the tests)
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    ProActActivity screen;

    @Before
    public void openActivation() throws Exception {
        // Set before launch, so every request the screen makes goes to the test server.
        AppConfig.serverUrl = "http://127.0.0.1:" + StandInServer.start(0);
        // Granted up front so the SMS paths send at once; lastSms depends on this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        StartActivity home = Launch.home();
        home.findViewById(R.id.activate).performClick();
        screen = Launch.follow(home, ProActActivity.class);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    // Taps the tab with this title and returns its page
    View tab(String title) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).view.performClick();
        Idle.until(() -> true);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    // Opens a payment option of the Buy tab and returns its form
    View option(String title) {
        ExpandableListView list = tab("Buy").findViewById(R.id.expandableListView);
        PayOptionsAdapter adapter = (PayOptionsAdapter) list.getExpandableListAdapter();
        // indexOf gives -1 for an unknown title.
        int group = adapter.groups.indexOf(title);
        list.expandGroup(group);
        Idle.until(() -> true);
        // Each payment option's form is the first child of its group.
        return adapter.getChildView(group, 0, true, null, list);
    }

    String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty until a dialog exists, so the contains() polls work before one opens.
        return dialog == null ? "" : Launch.texts(dialog.getWindow().getDecorView());
    }

    void type(View page, int field, String text) {
        ((TextView) page.findViewById(field)).setText(text);
    }

    ShadowSmsManager.TextSmsParams lastSms() {
        // Only the last message is kept; it is null when nothing was sent.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void wrongOrMalformedKeyIsRefusedAndTheAppStaysNotActivated() {
        View page = tab("Activation Key");
        assertEquals(AppConfig.productKey, ((TextView) page.findViewById(R.id.product_key)).getText().toString());
        // One key with the full letter count and one malformed key; both must be refused the same
        // way.
        for (String key : new String[]{"ABCDEFGHJKLM", "AB1-0O"}) {
            // Clears the previous round's dialog so dialog() reads only this round's reply.
            ShadowDialog.reset();
            type(page, R.id.activation_key, key);
            page.findViewById(R.id.proceed).performClick();
            Idle.until(() -> true);
            assertTrue(dialog(), dialog().contains("You provided an invalid activation key."));
            assertFalse(AppConfig.isActivated());
            // A refused key is never stored.
            assertEquals("", Preferences.getInstance().getActivationKey());
        }
    }

    @Test
    public void malformedPinOrPhoneIsRefusedOnTheDevice() {
        View page = tab("PIN");
        type(page, R.id.activation_pin, "ABC12");
        type(page, R.id.phone_number, "08031234567");
        page.findViewById(R.id.proceed).performClick();
        // Malformed input is reported on the screen itself, not in a dialog, and nothing reaches
        // the server.
        Idle.until(() -> Launch.texts(screen.getWindow().getDecorView()).contains("You provided an invalid PIN. Please check and retry."));
        type(page, R.id.activation_pin, "ABCDEFGH23");
        type(page, R.id.phone_number, "0803-CALL");
        page.findViewById(R.id.proceed).performClick();
        Idle.until(() -> Launch.texts(screen.getWindow().getDecorView()).contains("You provided an invalid mobile number. Please correct it."));
    }

    @Test
    public void pinRequestRefusedByTheServerShowsItsMessage() {
        View page = tab("PIN");
        type(page, R.id.activation_pin, "ABCDEFGH23");
        type(page, R.id.phone_number, "08031234567");
        page.findViewById(R.id.proceed).performClick();
        // The PIN and number are well formed, so the request reaches the server, which refuses it.
        Idle.until(() -> dialog().contains("The PIN is invalid or has already been used."));
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void offlinePinRequestGoesBySmsToTheSmsParser() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the PIN request fall back to SMS, after a confirming dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        View page = tab("PIN");
        type(page, R.id.activation_pin, "ABCDEFGH23");
        type(page, R.id.phone_number, "08031234567");
        page.findViewById(R.id.proceed).performClick();
        Idle.until(() -> dialog().contains("not connected to the internet"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> true);
        assertEquals("08000000003", lastSms().getDestinationAddress());
        // Fields are joined with " * ", the PIN last.
        assertEquals("ACTIVATE * " + AppConfig.productShortName + " * " + AppConfig.productKey + " * ABCDEFGH23", lastSms().getText());
    }

    @Test
    public void bankDepositSmsCarriesTheAmountAndDepositor() {
        View form = option("Pay By Transfer / Bank Deposit");
        ((Spinner) form.findViewById(R.id.bank_name)).setSelection(1);
        ((Spinner) form.findViewById(R.id.payment_method)).setSelection(2);
        // The depositor is sent in capitals: "Ada Obi" becomes "ADA OBI". Selections 1 and 2 give
        // GTBANK and Transfer, and 1500 is the amount sent.
        type(form, R.id.depositor_name, "Ada Obi");
        // The SMS is sent within the click, so no wait is needed.
        form.findViewById(R.id.proceed).performClick();
        assertEquals(AppConfig.getInternationalPhone(), lastSms().getDestinationAddress());
        assertEquals(AppConfig.productShortName + " * " + AppConfig.productKey + " * 1500 * Transfer * GTBANK * ADA OBI", lastSms().getText());
    }

    @Test
    public void cardAndGooglePlayPaymentsEndUnpaid() {
        option("Pay Online With Card or Bank").findViewById(R.id.proceed).performClick();
        Idle.until(() -> dialog().contains("Payment is not available at the moment."));
        option("Pay With Google Play").findViewById(R.id.buy_button).performClick();
        Idle.until(() -> dialog().contains("Your payment was not made"));
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void termsTabShowsTheLicenceTerms() {
        TextView terms = tab("Terms").findViewById(R.id.terms);
        // The help text starts the terms after its tokens are replaced, and the product key
        // appears in them.
        assertTrue(terms.getText().toString().startsWith(AppConfig.replaceTokens(LicenseTexts.licenseHelpText)));
        assertTrue(terms.getText().toString().contains(AppConfig.productKey));
    }
}
