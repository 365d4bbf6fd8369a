package app.core.literature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.gallatec.scholarsinfojamb.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the books (title and author) from LiteratureStore; tapping a row shows its summary in a
 * dialog.
 */
public class LiteratureAdapter extends RecyclerView.Adapter<LiteratureAdapter.BookHolder> {
    private ArrayList<Map.Entry<String, LinkedHashTreeMap<String, String>>> items;
    private Context context;

    public LiteratureAdapter(ArrayList<Map.Entry<String, LinkedHashTreeMap<String, String>>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_literature_recycler, parent, false);
        return new BookHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        Map.Entry<String, LinkedHashTreeMap<String, String>> book = items.get(position);
        holder.titleView.setText(book.getKey());
        // A book without an "author" entry shows an empty line.
        holder.authorView.setText(book.getValue().get("author"));
        // The click listener is set once per holder and reads book at click time, so this must be
        // updated on every bind for recycled rows.
        holder.book = book;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BookHolder extends RecyclerView.ViewHolder {
        public TextView titleView, authorView;
        public Map.Entry<String, LinkedHashTreeMap<String, String>> book;

        public BookHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_box);
            authorView = itemView.findViewById(R.id.author_box);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show the summary of the text
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(book.getKey());
                    builder.setMessage(book.getValue().get("summary"));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            });
        }
    }
}
