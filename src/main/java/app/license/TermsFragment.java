/*
 * Shows the license help text, with AppConfig tokens filled in, in a single TextView of the terms
 * layout.
 */
package app.license;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.LicenseTexts;

public class TermsFragment extends Fragment {

    private void setupTerms(View rootView){
        TextView terms = rootView.findViewById(R.id.terms);
        // Trailing blank lines add empty space after the end of the text.
        terms.setText(AppConfig.replaceTokens(LicenseTexts.licenseHelpText)  +
                "\n\n\n\n\n\n\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license_terms_and_conditions, container, false);
        setupTerms(view);
        return view;
    }
}
