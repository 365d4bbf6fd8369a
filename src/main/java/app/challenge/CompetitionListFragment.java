/*
 * Shows the mock exam's competitions as a vertical list. onAttach takes the MockExam from the
 * host, which must implement DataHolder. onCreateView then builds the adapter from that exam's
 * competitions, so it depends on onAttach having run first. When the fragment becomes visible, all
 * rows are bound again, so each row's status and button text are recomputed against the current
 * clock.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.DataHolder;

public class CompetitionListFragment extends androidx.fragment.app.Fragment {

    private RecyclerView recyclerView;
    private CompetitionAdapter adapter;
    private MockExam examData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DataHolder dataHolder = (DataHolder) context;
        // Cached here because onCreateView needs examData to build the adapter.
        this.examData = dataHolder.getMockExam();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_main, container, false);

        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(this.getActivity())
        );
        this.adapter = new CompetitionAdapter(this.examData.competitions, this.examData);
        this.recyclerView.setAdapter(this.adapter);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the fragment is attached, and the getContext check
        // skips those.
        if(getContext() != null && isVisibleToUser){
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



}
