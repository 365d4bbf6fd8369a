/*
 * Chat screen for an offline assistant. onCreate builds a ScreenView callback that turns the
 * flow's output into chat entries and autocomplete hints, then starts LoadChatTask. That task
 * reads and decrypts a bundled asset off the main thread, parses it with Gson into nodes, messages
 * and meta, and wraps them in an ActivationFlow that holds the callback. The send button gets its
 * listener, and sessionReady becomes true, only after onPostExecute stores that flow, so typing
 * and the menu reset both wait for loading to finish. Typed text reaches the flow through the
 * callback's delayed runOnUiThread, and a notify parameter from the launching intent is sent as
 * the first message.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activation.ActivationFlow;
import app.activation.ChatAdapter;
import app.activation.ChatEntry;
import app.activation.ChatNode;
import app.activation.ChatResult;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.ChatMessage;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;
import com.qualera.gen.PermissionDispatcher;
import com.qualera.gen.ScreenView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualAssistantActivity extends BaseActivity {

    RecyclerView recyclerView;
    AutoCompleteTextView textBox;
    ImageButton sendButton;
    ProgressBar progressBar;
    ChatAdapter chatAdapter;
    ActivationFlow chatSession;
    ScreenView chatListener;
    /**
     * Becomes true only in onPostExecute. It gates the reset menu item until chatSession exists.
     */
    boolean sessionReady = false;

    /**
     * Both callers, the send button listener and onPostExecute, run after LoadChatTask has
     * assigned chatSession.
     */
    private void sendMessage() {
        if(chatSession.isEnabled()){
            return;
        }
        final String text = textBox.getText().toString().trim();
        // Input that is all whitespace trims to empty and is ignored, and the text box keeps what
        // was typed.
        if(text.length()==0){
            return;
        }
        // The user's text is shown and saved at once, and the box is cleared. The flow receives
        // the text about one second later, through the callback's delayed runOnUiThread.
        chatListener.showMessage(text);
        textBox.setText("");
        chatListener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatSession.onInput(text, false);
            }
        });
    }

    private Context getActivityContext() {
        return VirtualAssistantActivity.this;
    }
    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(VirtualAssistantActivity.this));
        List<ChatEntry> chatMessageList = new ArrayList<>();
        // The adapter starts empty and grows only through addEntry calls from the callback. It
        // also receives chatListener, so this must run after chatListener is built.
        chatAdapter = new ChatAdapter(chatMessageList, VirtualAssistantActivity.this, chatListener);
        recyclerView.setAdapter(chatAdapter);
    }

    @Override
    public String getScreenName() {
        return "virtual_assistant";
    }

    @Override
    protected void setupToolbar(String activityTitle) {
        Toolbar toolBar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolBar.getLayoutParams();
        params.setScrollFlags(0);
        toolBar.setLayoutParams(params);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activityTitle);
        toolBar.setTitle(activityTitle);
        toolBar.setSubtitle("Offline Virtual Assistant");
        toolBar.setNavigationIcon(R.drawable.ic_back);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_assistant);
        // Must come after setContentView, because setupToolbar looks up the toolbar inside that
        // layout.
        setupToolbar("Clara");

        recyclerView = findViewById(R.id.recyclerView);
        textBox = findViewById(R.id.text_box);
        sendButton = findViewById(R.id.send_button);
        progressBar = findViewById(R.id.progress_bar);

        // Each callback that adds an entry then scrolls to index getItemCount() - 1, so the newest
        // entry is visible. For example, with 4 entries it scrolls to position 3.
        chatListener = new ScreenView(){

            @Override
            public void showItems(List<ChatResult> items) {
                // An empty result list adds nothing, so no blank entry appears.
                if(items.size()==0){
                    return;
                }
                ChatEntry chatEntry = new ChatEntry("", false);
                chatEntry.setNodes(items);
                chatEntry.setShowNodes(true);
                chatAdapter.addEntry(chatEntry);
                recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public Context getContext() {
                return getActivityContext();
            }

            @Override
            public void showMessage(String text) {
                // Saved with no callback; the insert runs in the background and its ids are not
                // used.
                ChatMessage.saveUserText(text, null);
                ChatEntry chatEntry = new ChatEntry(text, false);
                chatAdapter.addEntry(chatEntry);
                recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void showDialog(String message, boolean isTerminal) {
                ChatEntry chatEntry = new ChatEntry(message, true);
                chatEntry.setTerminal(isTerminal);
                chatAdapter.addEntry(chatEntry);
                recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public ActivationFlow getPresenter() {
                return chatSession;
            }

            // Runs the task after a one second delay
            @Override
            public void runOnUiThread(Runnable task) {
                new Handler().postDelayed(task, 1000);
            }

            @Override
            public void showErrors(List<String> errorMessages) {
                if(errorMessages.size()==0){
                    return;
                }
                ChatEntry chatEntry = new ChatEntry("", false);
                chatEntry.setChoices(errorMessages);
                chatEntry.setShowChoices(true);
                chatAdapter.addEntry(chatEntry);
                recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void showEmpty() {
                // An empty adapter clears the autocomplete suggestions. showWarnings replaces them
                // with the given hints.
                textBox.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
            }

            @Override
            public void showWarnings(List<String> hints) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, hints);
                textBox.setAdapter(arrayAdapter);
            }
        };

        // setupRecyclerView runs just after this call, yet the adapter is ready in time.
        // onPostExecute is posted to the main thread and cannot run until onCreate returns.
        new VirtualAssistantActivity.LoadChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatListener);
        setupRecyclerView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.leaderboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // chatSession is still null if the activity is destroyed before loading finishes.
        if(chatSession!=null) {
            chatSession.clearEntries();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The item does nothing until loading finishes. After that it clears the visible entries,
        // resets the flow and shows its start again.
        if (id == R.id.updateMenu && sessionReady) {
            chatAdapter.clear();
            chatSession.reset();
            chatSession.showStart("");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to PermissionDispatcher, which a flow step may have used
        // to ask for them.
        PermissionDispatcher.handleResult(requestCode, permissions, grantResults);

    }

    /**
     * Builds the ActivationFlow off the main thread from the encrypted asset at AppConfig.vadPath,
     * then hands it to the activity on the main thread.
     */
    private class LoadChatTask extends AsyncTask<ScreenView, Void, ActivationFlow> {
        @Override
        protected ActivationFlow doInBackground(ScreenView... views) {
            String qnsText = null;
            Gson gson = new Gson();
            List<ChatNode> allNodes = new ArrayList<>();
            try {
                // If reading or decrypting throws, the exception is caught and qnsText stays null.
                qnsText = Crypto.decrypt(AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), AppConfig.vadPath, true));
            }catch(Exception ex){
            }

            // The values under "nodes" and "message" are JSON strings themselves, so each is
            // parsed a second time. LinkedHashMap keeps the key order of the source.
            Map qnsMap = gson.fromJson(qnsText, new LinkedHashMap().getClass());
            List<String> nodeList = gson.fromJson((String) qnsMap.get("nodes"), new ArrayList().getClass());
            Map messageMap = gson.fromJson((String) qnsMap.get("message"), new LinkedHashMap().getClass());
            Map meta = new LinkedHashMap();
            meta.put("classifier", qnsMap.get("classifier"));
            meta.put("entity", qnsMap.get("entity"));
            // Each element of the nodes list is a JSON object string of its own. Each becomes one
            // map and one ChatNode, in list order.
            for(String jsonNode : nodeList){
                Map jsonMap = gson.fromJson(jsonNode, new LinkedHashMap<>().getClass());
                allNodes.add(new ChatNode(jsonMap));
            }
            // views[0] is the chatListener passed to executeOnExecutor, so the flow reports back
            // through the same callback the activity built.
            return new ActivationFlow(allNodes, messageMap, views[0], meta);
        }

        @Override
        protected void onPostExecute(ActivationFlow session) {
            // Runs on the main thread, so assigning chatSession here needs no locking against
            // sendMessage or the menu handler.
            chatSession = session;
            chatSession.showStart("");
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendMessage();
                }
            });
            progressBar.setVisibility(View.GONE);
            sessionReady = true;
            // For example, if the intent carried notify_parameter "fees", the text box is filled
            // with "fees" and sendMessage shows it and passes it to the flow.
            if(hasNotifyParameter()){
                textBox.setText(notifyParameter);
                sendMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts; onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
