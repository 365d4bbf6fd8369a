/*
 * Static helpers that build and show pieces of exam UI: a spinner dialog that cannot be cancelled,
 * SVG markup for a bordered rounded rectangle, button styling, a bottom sheet of support contacts
 * and a form summarising a leaderboard entry. Each method creates its own views. The methods that
 * return a dialog hand back the one already shown, so the caller can dismiss it.
 */
package app.exam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.exam.LeaderboardEntry;

import com.zenvotro.nicev.FormBuilder;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.HttpClient;
import com.qualera.gen.ScreenScaler;

import java.util.Locale;
import java.util.Map;

/**
 * Utility class containing static dialog and UI helper methods for exam-related dialogs.
 */
public class ExamDialogs {

    public static android.app.AlertDialog showProgressDialog(Context ctx) {
        ProgressBar bar = new ProgressBar(ctx);
        float screenWidth = ScreenScaler.getScreenWidth();
        ScreenScaler.getScreenHeight();
        // The spinner gets a square a quarter of the screen width. On a screen 1080 pixels wide
        // that is 270, and the left margin set below is (1080 - 270) / 2 = 405, which centres it.
        float dimension = screenWidth / 4;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        builder.setView(bar);
        // Back presses and outside touches cannot dismiss this dialog, so the caller must dismiss
        // the returned dialog itself.
        builder.setCancelable(false);
        android.app.AlertDialog dialog = builder.show();
        // Layout params are read only after show(), once the dialog has attached the bar to its
        // container. The cast relies on that container being a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
        params.width = params.height = (int)dimension;
        params.leftMargin = (int)((screenWidth - dimension)/2);
        bar.setLayoutParams(params);
        // A transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static String createDefaultSvg() {
        // The default is a 200 by 200 square in the standard background colour.
        return createSvgWithColor(200, 200, "#0D1435");
    }
    public static String createSvg(int width, int height) {
        return createSvgWithColor(width, height, "#0D1435");
    }
    public static String createSvgWithColor(int width, int height, String backgroundAndBorder) {
        // Locale.US keeps the decimal separator a dot on every device locale, so %f writes 200 as
        // 200.000000 and the SVG numbers stay parseable. The rectangle starts at the origin and
        // has a white stroke 4 units wide and corner radii of 10.
        String rect = String.format(Locale.US, "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" stroke=\"#FFFFFF\" stroke-width=\"4\" rx=\"10\" ry=\"10\" />",
                backgroundAndBorder, 0f, 0f, (float) width, (float) height);
        return String.format(Locale.US, "<svg width=\"%f\" height=\"%f\">%s %s</svg>", (float) width, (float) height, rect, "");
    }

    public static RoundButton styleButton(RoundButton roundButton, int iconRes, int colorRes) {
        // The icon is tinted white and the fill comes from colorRes. The same button is returned
        // so calls can be chained.
        roundButton.setIcon(BitmapUtils.tintResourceBitmap(roundButton.getContext(), iconRes, Color.WHITE));
        int color = roundButton.getContext().getResources().getColor(colorRes);
        roundButton.setFillColor(color);
        roundButton.setRadiusRelativeSize(0.5f);
        roundButton.setIconGravity(Gravity.LEFT);
        return roundButton;
    }

    public static BottomSheetDialog showContactSheet(Activity activity) {
        return showContactSheetWithText(activity, true);
    }

    public static BottomSheetDialog showContactSheetWithText(Activity activity, boolean enable) {
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.billing_contact_layout, null);
        TextView textView = view.findViewById(R.id.text_view);
        // Passing false hides the introductory text, while the contact rows stay visible.
        if(!enable){ textView.setVisibility(View.GONE); }
        TextView call = view.findViewById(R.id.call_number);
        call.setText(AppConfig.formatPhoneNumbers(true));
        TextView whatsapp = view.findViewById(R.id.whatsapp_number);
        whatsapp.setText(AppConfig.formatInternationalPhone(true));
        TextView email = view.findViewById(R.id.email_address);
        email.setText(AppConfig.supportEmail);
        // Only the second number view is clickable; a tap opens the URL from AppConfig through
        // HttpClient.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpClient.openUrl(AppConfig.getWhatsAppUrl());
            }
        });
        sheet.setContentView(view);
        sheet.setCancelable(true);
        sheet.show();
        return sheet;
    }

    public static void showSummaryDialog(Context context, LeaderboardEntry result, boolean isOpened) {
        FormBuilder formBuilder = new FormBuilder(context);

        Map<String, String> summary = result.toDisplayMap(isOpened);

        // Each labelled box is a tenth of the screen height tall.
        int height = ScreenScaler.getScreenHeight() / 10;

        int primaryColor = context.getResources().getColor(R.color.colorPrimary);

        formBuilder.setFocusColor(primaryColor);
        // One labelled box is added per map entry, in the map's iteration order. The key serves
        // both as the label and as the last argument.
        for(String key: summary.keySet()){
            formBuilder.addLabeledBox(key, 1f, height, summary.get(key),
                    true, key);
        }

        formBuilder.setNegativeButton("Close", null);
        formBuilder.show();
    }
}
