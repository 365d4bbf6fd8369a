/*
 * Shows stored notifications in a RecyclerView and runs their buttons. Each row has up to two
 * buttons bound to action indexes 0 and 1. A click looks up the ActionItem and dispatches on its
 * ActionType. INFO actions either show stored info, or show a form and call ActionItem.execute()
 * behind a progress dialog before showing the reply. Binding a row marks its notification read.
 * The read dot instead follows pendingIds, an unread snapshot taken when items are first supplied,
 * so the dot survives the first bind.
 */
package app.alerts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.FormBuilder;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.BaseActivity;
import com.qualera.db.Notification2;
import com.qualera.db.Usage;
import com.qualera.fbase.FirebaseTracker;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;
import com.qualera.gen.ScreenScaler;
import com.qualera.gen.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private List<Notification2> items = new ArrayList<>();
    /**
     * Ids that were unread when collected; rows whose id is here show the read indicator.
     */
    private List<Long> pendingIds;

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated on every bind, so the click listeners read the row's current position at click
         * time, not the one at creation.
         */
        public int position = 0;
        public ImageView icon;
        public TextView title;
        public TextView body;
        public TextView date;
        public View readIndicator;
        public RoundButton actionButton;
        public RoundButton detailButton;

        public NotificationViewHolder(View view){
            super(view);
            icon = view.findViewById(R.id.icon_box);
            title = view.findViewById(R.id.title_box);
            body = view.findViewById(R.id.body_box);
            date = view.findViewById(R.id.date_box);
            readIndicator = view.findViewById(R.id.read_indicator);

            actionButton = view.findViewById(R.id.action_btn);
            detailButton = view.findViewById(R.id.detail_btn);

            int color = view.getContext().getResources().getColor(R.color.colorSecondary);
            actionButton.setFillColor(color);
            detailButton.setFillColor(color);

            // Button 0 runs the first action of the bound notification and button 1 the second;
            // onBindViewHolder hides a button when that action is missing or NONE.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(view.getRootView(), actionButton.getContext(), position, 0);
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(view.getRootView(), detailButton.getContext(), position, 1);
                }
            });
        }
    }

    public NotificationAdapter(List<Notification2> items){
        this.items = items;
        pendingIds = new ArrayList<>();
        collectUnreadIds();
    }

    /**
     * Runs only while the set is empty. For example, with ids 3 and 4 unread at first, a later
     * setItems that adds unread id 5 keeps [3, 4]. A first list with nothing unread lets the next
     * list be collected.
     */
    private void collectUnreadIds(){
        if (pendingIds.size() > 0){
            return;
        }

        for(Notification2 n : items){
            if (!n.read){
                pendingIds.add(n.id);
            }
        }
    }

    private void performAction(View view, Context context, int position, final int btnIndex){
        final Notification2 n = items.get(position);
        final ActionItem actionItem = n.getActions().get(btnIndex);
        final FormBuilder builder = new FormBuilder(context);
        builder.setFocusColor(context.getResources().getColor(R.color.colorPrimary));

        // Every click is counted under the action's key and logged before dispatch, including
        // action types the switch does not handle.
        Usage.incrementCount(actionItem.getKey());
        FirebaseTracker.logAction(n.hash, actionItem.getType().name(), position);

        switch(actionItem.getType()){
            case INTENT:
                BaseActivity.startActivityByName(context, actionItem.data, actionItem.parameter);
                break;

            case REDIRECT_URL:
                HttpClient.openUrl(context, actionItem.data);
                break;

            case PLAYSTORE:
                // An empty data value opens the store listing of this app's own package.
                String id = AppUtils.isNullOrEmpty(actionItem.data) ? context.getPackageName() : actionItem.data;
                AppUtils.openStoreListing(context, id);
                break;

            case INAPP_URL:
                openInAppUrl(view, context, actionItem.data);
                break;

            case INFO:
                handleInfo(context, actionItem);
                break;

            case SHARE:
                ShareHelper.share(view.getContext(), actionItem.data, AppConfig.productName);
                break;

            case RESTART:
                // Ends the whole process immediately; nothing after this in the app runs.
                System.exit(0);
                break;
        }
    }

    /**
     * Stored info is shown at once without a request. Otherwise data is read as a form
     * description. A non-empty form is shown first and submitted on Proceed, while an empty one is
     * fetched directly with no values.
     */
    private void handleInfo(Context context, ActionItem actionItem){
        if (actionItem.hasInfo()){
            showInfoDialog(context, actionItem.getInfo(), actionItem.getInfoType());
        }else{
            FormList form = new FormList(actionItem.data);
            if (form.hasItems()){
                final FormBuilder builder = new FormBuilder(context);
                builder.setFocusColor(context.getResources().getColor(R.color.colorPrimary));

                // Row height is a tenth of the screen height, capped at 200. For example, 2400 px
                // gives 200 (240 capped) and 1280 px gives 128.
                int height = Math.min(200, ScreenScaler.getScreenHeight() / 10);
                builder.setTextSize(16);

                for(FormField f : form.getFields()){
                    // Field types not listed here are skipped and get no view; they still take
                    // part in the submitted values if named.
                    switch (f.getType()){
                        case "label":
                            builder.addTextView(1f, f.getValue(), true, f.getName());
                            break;

                        case "text":
                            builder.addEditText(f.getLabel(), 1, height, f.getValue(), true, f.getName());
                            break;

                        case "select":
                            builder.addSpinner(f.getLabel(), 1, height, f.getItems(), f.getValue(), true, f.getName());
                            break;

                        case "check":
                            // Only "true", in any letter case, starts the box checked; any other
                            // value, including empty, starts it unchecked.
                            builder.addCheckBox(f.getLabel(), 1, height, Boolean.valueOf(f.getValue()), true, f.getName());
                            break;
                    }
                }

                builder.setTitle(R.string.provide_info);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.proceed_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> values = builder.collectValues();
                        // Collected values are copied back by name so FormList.getValues() returns
                        // what the user entered.
                        for(FormField f : form.getFields()){
                            if (!f.hasName()){
                                continue;
                            }

                            f.setValue(values.get(f.getName()));
                        }

                        fetchInfo(context, actionItem, form);
                    }
                });

                builder.show();
            }else{
                fetchInfo(context, actionItem, form);
            }
        }
    }

    /**
     * With no form fields the values serialize to an empty JSON object. The progress dialog cannot
     * be cancelled and closes only when execute() calls back. That happens synchronously when
     * offline.
     */
    private void fetchInfo(final Context context, final ActionItem actionItem, final FormList fields){
        String params = new Gson().toJson(fields.getValues());

        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is a square a quarter of the screen width on each side.
        int w = ScreenScaler.getScreenWidth() / 4;
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(w, w));

        AlertDialog.Builder pdBuilder = new AlertDialog.Builder(context);
        pdBuilder.setView(progressBar);
        pdBuilder.setCancelable(false);
        final AlertDialog pd = pdBuilder.create();
        pd.show();

        actionItem.execute(params, new Runnable() {
            @Override
            public void run() {
                pd.dismiss();

                // After a success, info is always non-empty, because execute() falls back to
                // "Successful". A failure leaves no info here, so the server message in result is
                // shown instead. An empty result shows nothing.
                if (actionItem.hasInfo()){
                    showInfoDialog(context, actionItem.getInfo(), actionItem.getInfoType());
                }else if (actionItem.getResult().length() > 0){
                    showInfoDialog(context, actionItem.getResult(), "text");
                }
            }
        });
    }

    private void showInfoDialog(Context context, String info, String infoType){
        // Only "text", in any letter case, shows a plain message. Any other type, including empty,
        // is rendered as HTML in a WebView.
        if (infoType.equalsIgnoreCase("text")){
            AlertDialog.Builder pdBuilder = new AlertDialog.Builder(context);
            pdBuilder.setMessage(info);
            pdBuilder.setNegativeButton(R.string.close, null);
            pdBuilder.show();
        }else{
            WebView webView = new WebView(context);
            AppUtils.loadHtml(webView, info);

            webView.setHorizontalScrollBarEnabled(false);

            AlertDialog.Builder pdBuilder = new AlertDialog.Builder(context);
            pdBuilder.setView(webView);
            pdBuilder.setNegativeButton(R.string.close, null);
            pdBuilder.show();
        }
    }

    /**
     * Opens the URL in a WebView inside a dialog with JavaScript enabled. When offline, only a
     * snackbar is shown.
     */
    private void openInAppUrl(View view, Context context, String url){
        if (!HttpClient.isConnected()){
            Snackbar.make(view, R.string.no_access_to_internet, Snackbar.LENGTH_LONG).show();
            return;
        }

        final WebView webView = new WebView(context){
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (HttpClient.isConnected()){
                    view.loadUrl(url);
                }else{
                    Snackbar.make(view, R.string.no_access_to_internet, Snackbar.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        AlertDialog.Builder pdBuilder = new AlertDialog.Builder(context);
        pdBuilder.setView(webView);
        webView.loadUrl(url);
        pdBuilder.show();

        // Read only after show(), once the dialog has placed the view in its layout and it has
        // layout params. The height is then stretched to the full screen height.
        ViewGroup.LayoutParams webParams = webView.getLayoutParams();
        webParams.height = ScreenScaler.getScreenHeight();
        webView.setLayoutParams(webParams);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder notificationViewHolder, int position) {
        Notification2 item = items.get(position);

        notificationViewHolder.position = position;
        notificationViewHolder.title.setText(item.title);
        notificationViewHolder.body.setText(item.body);
        notificationViewHolder.date.setText(item.formatEntryDate());
        // Uses pendingIds rather than item.read, because the lines below mark the item read on its
        // first bind.
        notificationViewHolder.readIndicator.setVisibility(pendingIds.contains(item.id) ? View.VISIBLE : View.INVISIBLE);

        List<ActionItem> actions = item.getActions();
        int size = actions.size();

        // Only the first two actions can get buttons. An action of type NONE hides its button just
        // as a missing one does.
        if (size > 0 && actions.get(0).hasAction()){
            notificationViewHolder.actionButton.setVisibility(View.VISIBLE);
            notificationViewHolder.actionButton.setText(actions.get(0).getName());
        }else{
            notificationViewHolder.actionButton.setVisibility(View.GONE);
        }

        if (size > 1 && actions.get(1).hasAction()){
            notificationViewHolder.detailButton.setVisibility(View.VISIBLE);
            notificationViewHolder.detailButton.setText(actions.get(1).getName());
        }else{
            notificationViewHolder.detailButton.setVisibility(View.GONE);
        }

        // Marking read happens on display, so scrolling a row into view is enough to mark it read.
        if (!item.read){
            item.read = true;
            Notification2.update(item, null);
        }

        NotificationCategory category;
        try{
            // Category names are matched in upper case. A null or unknown category throws and
            // falls back to OTHER, which takes the default icon.
            category = NotificationCategory.valueOf(item.category.toUpperCase());
        }catch (Exception ex){
            category = NotificationCategory.OTHER;
        }

        int imgResId;
        switch (category){
            case CHALLENGE:
                imgResId = R.drawable.cup; break;
            case YOUTUBE:
                imgResId = R.drawable.ic_video; break;
            case PLAYSTORE:
                imgResId = R.drawable.ic_google_play_gray; break;
            case LEADERBOARD:
                imgResId = R.drawable.challenge; break;
            case DOWNLOAD:
                imgResId = R.drawable.ic_download; break;
            case UPDATE:
                imgResId = R.drawable.ic_update; break;
            case CAMPAIGN:
                imgResId = R.drawable.ic_campaign; break;
            case CHATBOT:
                imgResId = R.drawable.ic_chat; break;
            case WHATSAPP:
                imgResId = R.drawable.ic_whatsapp; break;
            case NEW_SCORE:
                imgResId = R.drawable.new_score; break;
            case GAME:
                imgResId = R.drawable.games; break;
            case SHARE:
                imgResId = R.drawable.ic_share_white; break;
            default:
                imgResId = R.drawable.ic_info; break;
        }

        notificationViewHolder.icon.setImageResource(imgResId);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.adapter_notification_recycler, viewGroup, false);

        return new NotificationViewHolder(view);
    }

    /**
     * Replaces the list and refreshes every row. Unread ids are only added when pendingIds is
     * still empty.
     */
    public void setItems(List<Notification2> items) {
        this.items = items;
        collectUnreadIds();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
