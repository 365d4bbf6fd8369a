/*
 * Lists question search results in a RecyclerView. Row 0 is rendered as an invisible spacer, sized
 * from a HeaderOffset so that real rows start below a header. Because of this, the question at
 * list index 0 is not shown as a row. Every other row shows its position, the question id and
 * whether it is theory or objective. Tapping a row opens a dialog: it asks for activation, or
 * renders the question's HTML in a WebView. updateItems swaps the whole list and rebinds every
 * row.
 */
package app.search;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quiz.Question;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HeaderOffset;

import java.util.List;

public class QuestionSearchAdapter extends RecyclerView.Adapter<QuestionSearchAdapter.QuestionViewHolder> {
    /**
     * Captured from the inflated row layout in onCreateViewHolder and reapplied to normal rows.
     * Holders are recycled, so one that was sized as the spacer must get this height back.
     */
    private int itemHeight = 0;
    private HeaderOffset heightProvider;
    List<Question> items;

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView iconView, titleView, subtitleView;
        View root;
        /**
         * Written in onBindViewHolder and read by the click listener to find the question. It is
         * not written for the spacer row.
         */
        public int position;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            View view = itemView.findViewById(R.id.click_layout);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Indexes the adapter's current list with the position stored at bind time, so
                    // the dialog matches what the row displayed.
                    Question question = getOuter().items.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle(question.id);
                    // Without activation the dialog holds only a prompt, and the question HTML is
                    // never built or loaded.
                    if (!AppConfig.isActivated()) {
                        builder.setMessage("Please activate this app to view question");
                        builder.setPositiveButton("Okay", null);
                    } else {
                        // Inflated with no parent because the dialog, not a view group, hosts this
                        // view.
                        View browserView = LayoutInflater.from(view.getContext()).inflate(R.layout.custom_browser, null, false);
                        builder.setView(browserView);
                        WebView webView = browserView.findViewById(R.id.webview);
                        String html = question.toHtml();
                        AppUtils.loadHtml(webView, html);
                        builder.setPositiveButton(R.string.ok, null);
                    }
                    builder.show();
                }
            });
        }

        /**
         * Lets the anonymous click listener reach the enclosing adapter's items field.
         */
        QuestionSearchAdapter getOuter() {
            return QuestionSearchAdapter.this;
        }

    }

    public QuestionSearchAdapter(List<Question> items, HeaderOffset heightProvider) {
        this.items = items;
        this.heightProvider = heightProvider;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The first row is an invisible spacer sized to the header offset
        if (position == 0) {
            // The spacer takes the header offset truncated to int. It is set to INVISIBLE rather
            // than GONE, so it still takes up that height.
            ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
            lp.height = (int) heightProvider.getOffset();
            holder.root.setLayoutParams(lp);
            holder.root.setVisibility(View.INVISIBLE);
        } else {
            // Height and visibility are reset here because a recycled holder may have been the
            // hidden spacer last time.
            ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
            lp.height = itemHeight;
            holder.root.setLayoutParams(lp);
            holder.root.setVisibility(View.VISIBLE);
            Question question = items.get(position);

            holder.position = position;
            // Shows the raw adapter position, so the visible numbering starts at 1 below the
            // spacer.
            holder.iconView.setText(position + "");
            holder.titleView.setText(question.id);
            holder.subtitleView.setText(question.isTheory() ? "Theory" : "Objective");
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_search_recycler_item, parent, false);
        // Every row inflates the same layout, so the most recent inflated height serves as the
        // fixed height for normal rows.
        itemHeight = root.getLayoutParams().height;
        return new QuestionViewHolder(root);
    }

    public void updateItems(List<Question> items){
        this.items = items;
        // A full data-set change rebinds every row, including the spacer at position 0.
        notifyDataSetChanged();
    }
}
