package app.exam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BookmarkActivity;
import com.google.android.material.navigation.NavigationView;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Calculator;
import com.qualera.gen.HttpClient;
import com.qualera.gen.ShareHelper;

/**
 * Handles the items of the home screen's navigation drawer.
 */
public class MainMenuHandler {

    public static void handleMenuItem(NavigationView navigationView, MenuItem menuItem) {
        Context context = navigationView.getContext();
        // Item ids not listed below are ignored.
        int id = menuItem.getItemId();

        if (id == R.id.bookmarksMenu) {
            context.startActivity(new Intent(context, BookmarkActivity.class));
        } else if (id == R.id.calculatorMenu) {
            Calculator.show(context);
        } else if (id == R.id.contactMenu) {
            // The navigation view's context must be an Activity itself, or this cast throws
            // ClassCastException.
            ExamDialogs.showContactSheet((Activity) context);
        } else if (id == R.id.shareMenu) {
            ShareHelper.share(context);
        } else if (id == R.id.rateMenu) {
            AppUtils.rateApp(context);
        } else if (id == R.id.likeusMenu) {
            HttpClient.openUrl(context, AppConfig.facebookPage);
        } else if (id == R.id.aboutQualeraMenu) {
            context.startActivity(new Intent(context, AboutActivity.class));
        }
    }
}
