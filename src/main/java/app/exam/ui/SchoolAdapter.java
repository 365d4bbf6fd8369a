package app.exam.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.career.CourseRequirement;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;

import java.util.List;

// lists the schools offering a course, in the order given, with the course's competitiveness or requirements
public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolHolder> {
    private List<CourseRequirement> courses;
    private Context context;

    public SchoolAdapter(List<CourseRequirement> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    @Override
    public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.school_list_item, parent, false);

        return new SchoolHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(SchoolHolder holder, int position) {
        CourseRequirement course = courses.get(position);
        holder.course = course;
        // The number comes from the list position, so it follows the order the list was given in.
        holder.schoolNameView.setText((position + 1) + ". " + course.institution.name + " (" + course.institution.abbreviation + ")");
        // Holders are recycled, so every bind resets to the competitiveness view. Otherwise a row
        // could show the toggle state of whichever course used the holder before.
        holder.showRequirements(false);
    }

    public class SchoolHolder extends RecyclerView.ViewHolder {
        public CourseRequirement course;
        public TextView schoolNameView, toggleView;
        public WebView detailsView;
        public boolean requirementsShown;

        public SchoolHolder(View itemView) {
            super(itemView);
            schoolNameView = itemView.findViewById(R.id.school_name);
            toggleView = itemView.findViewById(R.id.details_toggle);
            detailsView = itemView.findViewById(R.id.school_details);
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown state lives only in the holder, so it is lost when the row is
                    // rebound.
                    showRequirements(!requirementsShown);
                }
            });
        }

        /**
         * Relies on course having been set by onBindViewHolder.
         */
        public void showRequirements(boolean show) {
            requirementsShown = show;
            // The label names the view a tap switches to, not the one currently shown.
            toggleView.setText(show ? "Show Competitiveness" : "Show Requirements");
            AppUtils.loadHtml(detailsView, show ? course.toHtmlFull() : course.toHtml());
        }
    }
}
