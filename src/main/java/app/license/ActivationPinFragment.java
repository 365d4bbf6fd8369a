/*
 * Builds the screen for activating with a purchased PIN. setupViews underlines two help labels:
 * one opens an explanation dialog and the other opens AboutActivity. It also shows the product
 * key, pre-fills the phone field from the current User, and attaches a PinSubmitListener to the
 * Proceed button. That listener runs the rest of the flow: it validates the PIN and phone, then
 * either shows an offline dialog or sends a request whose result PinCallback displays.
 */
package app.license;

import android.content.Context;
import android.content.Intent;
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

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AboutActivity;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;

public class ActivationPinFragment extends Fragment {


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license_activation_pin, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View rootView){
        // BUILD THE TIPS AND CONTRIBUTOR
        TextView helpTips = rootView.findViewById(R.id.tips);
        SpannableString tips = new SpannableString(helpTips.getText());
        // The underline covers the whole label, from index 0 to the end of its text.
        tips.setSpan(new UnderlineSpan(), 0, helpTips.getText().length(), 0);
        helpTips.setText(tips);
        helpTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tips = "A PIN is a 10-character code that is typically purchased from a sales " +
                        "outlet. PINs are sold by sales outlets in form of scratch cards or paper cards. Your PIN " +
                        "is meant to be used to generate an activation key. " +
                        "\r\n\r\nYou will need to send your PIN, Product Key, and Phone Number to us before we can " +
                        "generate your activation key. If you choose to send those details via internet, you will " +
                        "get a response automatically. If your device cannot be connected to the internet, send " +
                        "your details via text message; you will also get an automated response. A PIN can be used once.";
                // requireContext is evaluated at click time and throws if the fragment is no
                // longer attached.
                AppUtils.showDialog(requireContext(), tips, "What's PIN?");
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
                Intent intent  = new Intent(requireContext(), AboutActivity.class);
                // Contact on this screen opens AboutActivity, unlike the key screen, which shows a
                // contact sheet.
                startActivity(intent);
            }
        });

        // APPLY SUBMIT BUTTON EVENTS
        TextView p = rootView.findViewById(R.id.product_key);
        p.setText(AppConfig.productKey);

        EditText pi = rootView.findViewById(R.id.activation_pin);

        EditText pn = rootView.findViewById(R.id.phone_number);
        // User.getCurrent() must return a user here, because its phone field is read straight
        // away.
        pn.setText(User.getCurrent().phone);

        Button b = rootView.findViewById(R.id.proceed);
        // The listener keeps both input fields and the button so it can read input at click time
        // and put the button into a processing state. It receives the fragment but does not store
        // it.
        PinSubmitListener listener = new PinSubmitListener(this, pi, pn, b);
        b.setOnClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
