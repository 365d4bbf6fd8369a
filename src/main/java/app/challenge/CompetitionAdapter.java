/*
 * Shows Competition objects as RecyclerView rows. onCreateViewHolder inflates a row, and its
 * ViewHolder looks up the four child views once. onBindViewHolder fills them from the competition
 * at that position and stores the position in the holder. Tapping a row passes that position plus
 * one to the host's openRound. The texts depend on the clock, so they only refresh when rows are
 * bound again.
 */
package app.challenge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.DataHolder;

import java.util.ArrayList;
import java.util.List;

public class CompetitionAdapter extends RecyclerView.Adapter<CompetitionAdapter.ViewHolder> {

    private List<Competition> competitions = new ArrayList<>();

    public CompetitionAdapter(List<Competition> competitions, MockExam examData){
        // Copies the element references into the adapter's own list, so later adds or removes on
        // the caller's list are not seen, though the Competition objects are shared.
        this.competitions.addAll(competitions);
    }

    @Override
    public int getItemCount() {
        return this.competitions.size();
    }

    @Override
    public void onBindViewHolder(CompetitionAdapter.ViewHolder holder, int position) {

        Competition competition = this.competitions.get(position);
        // The click listener is created once per holder, so it reads this field at tap time to
        // open whichever row was bound last.
        holder.position = position;

        holder.roundNoView.setText("Round " + competition.getRound());
        holder.dateView.setText(competition.getStartDateText());
        holder.statusView.setText(competition.getStatus());
        holder.statusView.setFillColor(competition.getStatusColor());
        holder.actionView.setText(competition.getButtonText());
    }

    @Override
    public CompetitionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_competition_recycler, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public View view = null;
        public int position = 0;

        public TextView roundNoView;
        public TextView dateView;
        public RoundButton statusView;
        public TextView actionView;

        public ViewHolder(View view){
            super(view);
            this.view = view;
            this.roundNoView = view.findViewById(R.id.round_no_view);
            this.dateView = view.findViewById(R.id.date_view);
            this.statusView = view.findViewById(R.id.status_view);
            this.actionView = view.findViewById(R.id.action_view);

            // The listener is attached once here, and holders are recycled, so it depends on
            // onBindViewHolder keeping position current.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rounds are numbered from 1
                    DataHolder activity = (DataHolder) v.getContext();
                    // The row's context must implement DataHolder, or the cast above throws
                    // ClassCastException.
                    activity.openRound(position + 1);
                }
            });
        }


    }
}
