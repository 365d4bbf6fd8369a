/*
 * Robolectric tests that drive the app from its launcher entry through the splash screen into
 * either registration or the start screen, then exercise the flashcards, the drawer and the
 * profile editor. launch() starts the splash and lets its delayed work run, and Launch.follow is
 * given the activity whose next started screen a test expects. The first test needs a completed
 * registration to be seen by a second launch in the same test. The profile test expects the
 * current user to be named Ada Obi once Launch.home returns.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;


import com.gallatec.scholarsinfojamb.R;
import com.google.android.material.navigation.NavigationView;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper clock by three seconds so that work the splash posts with a
        // delay of up to that long runs before the caller follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    // Clicks save and returns the text of the dialog it shows
    private static String save(RegisterActivity form) {
        form.findViewById(R.id.save_button).performClick();
        // Runs the work queued by the click so the validation dialog exists before it is read;
        // getLatestDialog returns whichever dialog was shown last, so a click that shows none
        // would hand back an older one.
        shadowOf(Looper.getMainLooper()).idle();
        return Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void firstLaunchRegistersThenSecondLaunchGoesStraightToStart() {
        // With no user saved yet, the splash must lead to registration rather than the start
        // screen.
        RegisterActivity register = Launch.follow(launch(), RegisterActivity.class);
        ((EditText) register.findViewById(R.id.name_box)).setText("Ada Obi");
        ((EditText) register.findViewById(R.id.email_box)).setText("ada.obi@example.com");
        register.findViewById(R.id.save_button).performClick();
        // The test waits until the register screen has queued an activity start before following
        // it.
        Idle.until(() -> shadowOf(register).peekNextStartedActivity() != null);
        StartActivity start = Launch.follow(register, StartActivity.class);
        assertEquals(AppConfig.productName, start.toolbar.getTitle().toString());
        assertTrue(User.getCurrent().isComplete());

        // A second launch finds the completed user and must open StartActivity directly, skipping
        // registration.
        Launch.follow(launch(), StartActivity.class);
    }

    @Test
    public void registrationRefusesEmptyOrMalformedFields() {
        RegisterActivity register = Launch.follow(launch(), RegisterActivity.class);
        // Both fields are still empty, and the name message is the one expected.
        assertTrue(save(register).contains(register.getString(R.string.invalid_name)));
        ((EditText) register.findViewById(R.id.name_box)).setText("Ada <b>");
        // A name containing markup characters is refused like an empty one.
        assertTrue(save(register).contains(register.getString(R.string.invalid_name)));
        ((EditText) register.findViewById(R.id.name_box)).setText("Ada Obi");
        ((EditText) register.findViewById(R.id.email_box)).setText("ada@mail");
        // The name now passes, so the message concerns the email; an address like 'ada@mail', with
        // no dot after the @, is refused.
        assertTrue(save(register).contains(register.getString(R.string.invalid_email)));
        // Gives any delayed navigation a second; getNextStartedActivity must then find nothing, so
        // none of the refused saves started a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(register).getNextStartedActivity());
        ((EditText) register.findViewById(R.id.email_box)).setText("ada-obi+jamb@example.com");   // well formed
        register.findViewById(R.id.save_button).performClick();
        // Hyphens and a plus sign in the address are accepted, so this save goes on to start the
        // next screen.
        Idle.until(() -> shadowOf(register).peekNextStartedActivity() != null);
    }

    @Test
    public void flashcardsTurnBothWays() {
        StartActivity start = Launch.home();
        TextView question = start.findViewById(R.id.question_box);
        String first = question.getText().toString();
        // Moving forward must change the shown question, and moving back must restore exactly the
        // first text.
        start.findViewById(R.id.next_info).performClick();
        assertNotEquals(first, question.getText().toString());
        start.findViewById(R.id.previous_info).performClick();
        assertEquals(first, question.getText().toString());
    }

    @Test
    public void drawerItemOpensAboutAndHeaderOpensProfileThatRefusesBadFields() {
        StartActivity start = Launch.home();
        NavigationView nav = start.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly instead of opening the drawer and tapping
        // the item.
        start.onNavigationItemSelected(nav.getMenu().findItem(R.id.aboutQualeraMenu));
        AboutActivity about = Launch.follow(start, AboutActivity.class);
        assertTrue(Launch.texts(about.getWindow().getDecorView()).contains(AppConfig.supportEmail));

        // The profile editor is opened from the drawer header's edit button, not from a menu item.
        nav.getHeaderView(0).findViewById(R.id.edit_profile).performClick();
        ProfileActivity profile = Launch.follow(start, ProfileActivity.class);
        EditText name = profile.findViewById(R.id.name_box);
        assertEquals("Ada Obi", name.getText().toString());
        ((EditText) profile.findViewById(R.id.phone_box)).setText("12ab");
        // Letters in the phone number bring up the phone message.
        assertTrue(save(profile).contains(profile.getString(R.string.invalid_phone)));
        name.setText("");
        // With the name empty and the phone still '12ab', the name message is expected, so the
        // name is checked before the phone.
        assertTrue(save(profile).contains(profile.getString(R.string.invalid_name)));
        name.setText("Ada Obi");
        ((EditText) profile.findViewById(R.id.phone_box)).setText("08012345678");
        profile.findViewById(R.id.save_button).performClick();
        // The phone is read back only once the profile screen is finishing after a valid save.
        Idle.until(profile::isFinishing);
        assertEquals("08012345678", User.getCurrent().phone);
    }
}
