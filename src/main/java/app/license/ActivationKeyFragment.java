/*
 * Builds the screen where a user enters an activation key and wires its controls. The product key
 * from AppConfig is shown, and the Proceed button passes the typed key to ActivationManager. The
 * manager checks the key, records the outcome and shows a result dialog. Two underlined text
 * labels act as links: one opens an explanation dialog and the other a contact sheet. setupViews
 * does all of this wiring once for each view that onCreateView inflates.
 */
package app.license;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.exam.ui.ExamDialogs;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;

public class ActivationKeyFragment extends Fragment {
    private void setupViews(View rootView){
        TextView p = rootView.findViewById(R.id.product_key);
        // Shown so the user can quote it when obtaining a key; it is read from static AppConfig
        // state when the view is built.
        p.setText(AppConfig.productKey);

        Button b = rootView.findViewById(R.id.proceed);

        EditText ak = rootView.findViewById(R.id.activation_key);

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is passed on exactly as typed. The format check upper-cases its own
                // copy, but the final comparison uses this string, so letter case and surrounding
                // spaces matter.
                String key = ak.getText().toString();

                ActivationManager a = new ActivationManager(key);
                // The boolean result is ignored here. showResult reads the message and success
                // fields that activate just set, so activate must run first.
                a.activate();
                a.showResult(v.getContext());
            }
        });

        // BUILD THE TIPS AND CONTRIBUTOR
        TextView helpTips = rootView.findViewById(R.id.tips);
        // The span runs from 0 to the label's length, underlining the whole layout text so it
        // reads as a link.
        SpannableString tips = new SpannableString(helpTips.getText());
        tips.setSpan(new UnderlineSpan(), 0, helpTips.getText().length(), 0);
        helpTips.setText(tips);
        helpTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tips = "Activation key is a 12-character code that unlocks all the " +
                        "features in this app. Your activation key is your license to use this app without " +
                        "restriction. \r\n\r\nNote that an activation key is unique for each device. This means " +
                        "if you need to activate two devices you will need to purchase two activation keys. You can buy an activation key if you do not have one.";
                AppUtils.showDialog(requireContext(), tips, "What's Activation Key?");
            }
        });

        // contact
        TextView contact = rootView.findViewById(R.id.contact);
        SpannableString s = new SpannableString(contact.getText());
        s.setSpan(new UnderlineSpan(), 0, contact.getText().length(), 0);
        contact.setText(s);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ExamDialogs) null).showContactSheet(getActivity());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license_activation_key, container, false);
        // Listeners are attached again on every inflation, so a recreated view gets fresh wiring.
        setupViews(view);
        return view;
    }

}
