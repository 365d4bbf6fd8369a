package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;

/**
 * The base form; ProfileActivity extends it through getLayoutId, setupForm, validate, fillUser and
 * onSaved.
 */
public class RegisterActivity extends BaseActivity {

    EditText nameBox, emailBox;
    Spinner countrySelect, stateSelect;
    View stateRow;
    User user;

    @Override
    public String getScreenName() {
        return "register";
    }

    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Reads user, so it must run after user is loaded in onCreate.
     */
    protected void setupForm() {
        nameBox = findViewById(R.id.name_box);
        emailBox = findViewById(R.id.email_box);
        countrySelect = findViewById(R.id.country_select);
        stateSelect = findViewById(R.id.state_select);
        stateRow = findViewById(R.id.state_row);

        nameBox.setText(user.name);
        emailBox.setText(user.email);

        countrySelect.setAdapter(AppUtils.createListAdapter(this, AppConfig.countryNames));
        // A country not in the list gives indexOf -1, which falls back to the first entry.
        countrySelect.setSelection(Math.max(0, AppConfig.countryNames.indexOf(user.country)));
        stateSelect.setAdapter(AppUtils.createArrayAdapter(this, AppUtils.getStates()));
        // States are matched by exact, case-sensitive equality; no match selects the first state.
        stateSelect.setSelection(Math.max(0, AppUtils.indexOf(AppUtils.getStates(), user.state)));

        countrySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for the initial selection, so the state row starts hidden for other
                // countries.
                stateRow.setVisibility(isNigeria() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });
    }

    private boolean isNigeria() {
        // The country name is compared without regard to case.
        return "NIGERIA".equalsIgnoreCase((String) countrySelect.getSelectedItem());
    }

    // the message for the first field the app's validators refuse, or null when all pass
    protected String validate() {
        String name = nameBox.getText().toString().trim();
        // A one-letter name fails even when the characters are valid.
        if (name.length() <= 1 || !AppUtils.isValidName(name)) {
            return getString(R.string.invalid_name);
        }
        if (!AppUtils.isValidEmail(emailBox.getText().toString().trim())) {
            return getString(R.string.invalid_email);
        }
        return null;
    }

    protected void fillUser() {
        user.name = nameBox.getText().toString().trim();
        user.email = emailBox.getText().toString().trim();
        user.country = (String) countrySelect.getSelectedItem();
        // Outside Nigeria the state is stored as an empty string, so a stale state is not kept.
        user.state = isNigeria() ? (String) stateSelect.getSelectedItem() : "";
    }

    private void saveUser() {
        // Only the first failing field is reported; on failure the user object is left unchanged.
        String message = validate();
        if (message != null) {
            AppUtils.showDialog(this, message, getString(R.string.invalid_input));
            return;
        }
        fillUser();
        User.save(user, new AppDB.Callback() {
            @Override
            public void onResult(Object result) {
                // Runs from the save callback, only after User.save reports back.
                onSaved();
            }
        });
    }

    protected void onSaved() {
        startActivity(new Intent(getApplicationContext(), StartActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Loaded before setupForm, which fills the boxes from it.
        user = User.getCurrent();
        setupForm();
    }
}
