package app.exam.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.exam.ExamConfig;

import com.gallatec.qualera.SubjectActivity;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppState;

import java.util.List;

/**
 * The exams (content and paper type) to practise: a tap opens the subject selection.
 */
public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamHolder> {
    private List<ExamConfig> exams;
    private Context context;

    public ExamListAdapter(List<ExamConfig> exams, Context context) {
        this.exams = exams;
        this.context = context;
    }

    @Override
    public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_list_item, parent, false);
        return new ExamHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamHolder holder, int position) {
        final ExamConfig config = exams.get(position);
        holder.titleView.setText(config.contentName);
        // Only paperType 1 counts as objective; every other value shows theory.
        holder.typeView.setText(config.paperType == 1 ? R.string.objective : R.string.theory);
        // Attempts are read again on each bind, so a rebind picks up new attempts.
        holder.attemptsView.setText(context.getString(R.string.exam_attempts, config.getAttempts(context)));
        if (config.icon != null) holder.iconView.setImageBitmap(config.icon);
        // The listener is replaced on each bind so it captures this row's config.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: load the sets, publish the config in AppState, then start the
                // activity, so the subject screen finds a loaded config.
                config.loadSets(context);
                AppState.examConfig = config;
                context.startActivity(new Intent(context, SubjectActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    static class ExamHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView, typeView, attemptsView;

        ExamHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.exam_icon);
            titleView = view.findViewById(R.id.exam_title);
            typeView = view.findViewById(R.id.exam_type);
            attemptsView = view.findViewById(R.id.exam_attempts);
        }
    }
}
