/*
 * Shows the payment options that AppConfig enables as groups of an expandable list, backed by
 * PayOptionsAdapter. The adapter receives this fragment so it can reach the host through
 * getCallback. A group-expand listener keeps at most one group open at a time. The host activity
 * must implement Updatable, because onAttach casts its context to that type.
 */
package app.license;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.Updatable;

import java.util.ArrayList;
import java.util.List;

public class PayMethodFragment extends Fragment {

    private Updatable callback;

    private void setupList(View rootView){
        ExpandableListView expandableListView =  rootView.findViewById(R.id.expandableListView);
        List<String> items = new ArrayList<>();

        // The order of these checks fixes the on-screen order. A disabled flag simply omits its
        // entry, and with every flag off the list is empty.
        if (AppConfig.allowExtra) items.add("Pay With Google Play");
        if (AppConfig.allowCardPay) items.add("Pay Online With Card or Bank");
        if (AppConfig.allowBankPay) items.add("Pay By Transfer / Bank Deposit");
        if (AppConfig.allowSalesPointPay) items.add("Buy From A Physical Sales Outlet");

        // build the data source
        PayOptionsAdapter adapter = new PayOptionsAdapter(rootView.getContext(), items, PayMethodFragment.this);
        expandableListView.setAdapter(adapter);

        // handle on group expand
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Held in the anonymous listener so it persists between expansions; -1 means nothing
            // has been expanded yet. Expanding group 0 and then group 2 collapses 0 and stores 2.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition){
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

    }
    @Override

    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement Updatable.
        this.callback = (Updatable) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license_pay, container, false);
        setupList(view);
        return view;
    }

    public Updatable getCallback() {
        return callback;
    }
}
