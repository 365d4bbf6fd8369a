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

public class CompetitionListFragment extends b.i.a.c_2 {

    private RecyclerView recyclerView;
    private CompetitionAdapter adapter;
    private MockExam examData;

    @Override
    public void V(Context context) {
        super.V(context);
        DataHolder dataHolder = (DataHolder) context;
        this.examData = dataHolder.getData();
    }

    @Override
    public void Y(Bundle savedInstanceState) {
        super.Y(savedInstanceState);

    }

    @Override
    public View c0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_main, container, false);

        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(this.f())
        );
        this.adapter = new CompetitionAdapter(this.examData.competitions, this.examData);
        this.recyclerView.setAdapter(this.adapter);

        return view;
    }

    @Override
    public void h1(boolean isVisibleToUser) {
        super.h1(isVisibleToUser);
        if(m() != null && isVisibleToUser){
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void w0(View view, Bundle savedInstanceState) {
        super.w0(view, savedInstanceState);

    }



}
