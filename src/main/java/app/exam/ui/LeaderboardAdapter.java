package app.exam.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.exam.LeaderboardEntry;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.HeaderOffset;

import java.util.List;

// Ranked entries below a spacer row (position 0) as tall as the sliding header; a tap shows the entry's summary
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.EntryViewHolder> {
    private List<LeaderboardEntry> items;
    private Context context;
    private HeaderOffset heightProvider;
    private boolean overall;

    public class EntryViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView positionView, nameView, locationView, scoreView, timeView;
        ImageView avatarView, platformView;
        LeaderboardEntry entry;

        public EntryViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            positionView = itemView.findViewById(R.id.position_view);
            nameView = itemView.findViewById(R.id.name_view);
            locationView = itemView.findViewById(R.id.location_view);
            scoreView = itemView.findViewById(R.id.score_view);
            timeView = itemView.findViewById(R.id.time_view);
            avatarView = itemView.findViewById(R.id.avatar_view);
            platformView = itemView.findViewById(R.id.platform_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spacer holder never gets an entry, so a tap on it does nothing.
                    if (entry != null)
                        ExamDialogs.showSummaryDialog(context, entry, overall);
                }
            });
        }
    }

    public LeaderboardAdapter(List<LeaderboardEntry> items, Context context, HeaderOffset heightProvider, boolean overall) {
        this.items = items;
        this.context = context;
        this.heightProvider = heightProvider;
        this.overall = overall;
    }

    @Override
    public int getItemCount() {
        // One extra row for the spacer at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the spacer. onCreateViewHolder relies on the same number.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        if (position == 0) {
            ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
            // Read only when row 0 binds, so a changed header offset needs row 0 to be rebound.
            // The cast truncates fractions.
            lp.height = (int) heightProvider.getOffset();
            holder.root.setLayoutParams(lp);
            return;
        }
        // Positions are shifted by one for the spacer, so position 1 shows items[0].
        LeaderboardEntry entry = items.get(position - 1);
        holder.entry = entry;
        // Concatenation makes a String. setText with an int would look up a string resource
        // instead.
        holder.positionView.setText(entry.rank + "");
        holder.nameView.setText(entry.getDisplayName());
        holder.locationView.setText(entry.getDisplayCountry());
        holder.scoreView.setText(entry.formatScore(overall));
        holder.timeView.setText(entry.timeSpent);
        holder.avatarView.setImageBitmap(entry.getAvatar());
        holder.platformView.setImageResource(entry.getPlatformIcon());
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            View spacer = new View(parent.getContext());
            // Zero height until onBindViewHolder sets the header offset.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // A spacer holder's views are all null. onBindViewHolder returns for position 0 before
            // touching them.
            return new EntryViewHolder(spacer);
        }
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_recycler_item, parent, false);
        return new EntryViewHolder(root);
    }

    /**
     * Keeps the given list itself and rebinds every row, spacer included.
     */
    public void replaceItems(List<LeaderboardEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
