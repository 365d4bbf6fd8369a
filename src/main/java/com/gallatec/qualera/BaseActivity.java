/*
 * Base for the app's screens. On creation, each subclass records one view of its screen name in
 * the usage counts and reads an optional "notify_parameter" string from the intent that launched
 * it. startActivityByName is the matching launcher: it finds a class in this package by its simple
 * name and passes that string along, so a screen opened through it can check hasNotifyParameter
 * once super.onCreate has run. setupToolbar looks up the toolbar view, so it needs the content
 * view to be set first.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.Usage;
import com.qualera.gen.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Defaults to empty, so hasNotifyParameter is false when the launching intent sent no such
     * extra.
     */
    protected String notifyParameter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logScreenView calls the abstract getScreenName here, before the subclass's own onCreate
        // body runs, so getScreenName must not depend on fields that the subclass sets later.
        logScreenView();
        loadNotifyParameter();
    }

    public abstract String getScreenName();

    private void loadNotifyParameter(){
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("notify_parameter")){
            notifyParameter = extras.getString("notify_parameter");
        }

    }

    public static void startActivityByName(Context context, String activityName, String notifyParameter){
        // Only this package is searched: "VirtualAssistantActivity" resolves to
        // com.gallatec.qualera.VirtualAssistantActivity. If the class cannot be loaded or started,
        // the exception is caught and nothing is launched.
        String className = "com.gallatec.qualera." + activityName;
        try {
            Class currentClass = Class.forName(className);
            Intent intent = new Intent(context, currentClass);
            intent.putExtra("notify_parameter", notifyParameter);
            context.startActivity(intent);
        }catch (Exception ex){
        }

    }

    protected boolean hasNotifyParameter(){
        return !AppUtils.isNullOrEmpty(notifyParameter);
    }


    public void logScreenView() {
        Usage.incrementCount(getScreenName());
    }

    protected void setupToolbar(String activityTitle) {
        Toolbar toolBar = findViewById(R.id.toolbar);
        // The cast needs the toolbar's parent to be an AppBarLayout. Scroll flags of 0 keep the
        // toolbar fixed while content scrolls.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolBar.getLayoutParams();
        params.setScrollFlags(0);
        toolBar.setLayoutParams(params);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activityTitle);
        toolBar.setTitle(activityTitle);
        toolBar.setNavigationIcon(R.drawable.ic_back);
        // The navigation icon acts as Up and simply finishes this activity.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }
}
