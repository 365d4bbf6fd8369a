/*
 * Lists saved bookmarks as rows that show a breadcrumb and a date. Tapping a row's header expands
 * it and renders the bookmarked question as HTML, and a menu deletes the bookmark. Expansion works
 * as an accordion: the adapter remembers the one expanded holder and collapses it by replaying its
 * header click before another row opens. Opening a row looks the question up through the shared
 * ContentList instance, narrows the bookmark's subject to its season, builds a deck and fetches
 * the question by number. Collapsing hides the content area and blanks the web view.
 */
package app.exam.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.ContentList;
import app.quiz.Deck;
import app.quiz.Question;
import app.quiz.Subject;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.Bookmark;
import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkHolder> {
    /**
     * The list passed in is kept by reference rather than copied, and getItemCount and binding
     * read it directly.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();
    private Context context;
    /**
     * The row most recently opened, or null before any row has been opened. Collapsing does not
     * reset it, so it can point at a closed row, which is why its expanded flag is checked before
     * use.
     */
    private BookmarkHolder expandedHolder = null;

    public BookmarkAdapter(List<Bookmark> bookmarks, Context context) {
        this.bookmarks = bookmarks;
        this.context = context;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public BookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_bookmarks_list_items, parent, false);

        return new BookmarkHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public void onBindViewHolder(BookmarkHolder holder, int position) {
        Bookmark bookmark = bookmarks.get(position);
        // performClick runs the header listener, which takes its collapse branch because an
        // expanded row has its content visible. This happens before the holder's bookmark and
        // position are replaced below.
        if(holder.expanded){
            // collapse a recycled row so it does not show the previous bookmark's content
            holder.upperLayer.performClick();
        }
        holder.bookmarkIdView.setText(bookmark.getBreadcrumb());
        holder.bookmarkDateView.setText(bookmark.getFormattedDate());
        // The menu and header listeners read this field when tapped, so it must be refreshed on
        // every bind.
        holder.bookmark = bookmark;
        holder.position = position;
    }

    public class BookmarkHolder extends RecyclerView.ViewHolder {
        public Bookmark bookmark;
        public ImageView menuButton, pointerIcon;
        public TextView bookmarkDateView, bookmarkIdView;
        public View upperLayer = null, contentLayout;
        public WebView bookmarkContentView;
        public int position;
        public boolean expanded;

        public BookmarkHolder(View itemView) {
            super(itemView);
            upperLayer = itemView.findViewById(R.id.upper_layer);
            pointerIcon = itemView.findViewById(R.id.pointer_icon);
            bookmarkIdView = itemView.findViewById(R.id.bookmark_id);
            bookmarkDateView = itemView.findViewById(R.id.bookmark_date);
            bookmarkContentView = itemView.findViewById(R.id.bookmark_content);
            contentLayout = itemView.findViewById(R.id.content_layout);
            menuButton = itemView.findViewById(R.id.item_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(R.array.menu_action, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The bookmark is deleted whichever menu item is chosen,
                                    // because the item index i is not read. With two or more
                                    // bookmarks only this one's id is removed; when it is the last
                                    // one, the whole store is cleared.
                                    if(bookmarks.size() > 1){
                                        // delete just current bookmark
                                        List<Long> idList = new ArrayList<>();
                                        idList.add(bookmark.id);
                                        Bookmark.deleteByIds(idList,null);
                                    }else{
                                        // delete all bookmarks since user is on the last
                                        Bookmark.clearAll(null);
                                    }
                                    // The snackbar is anchored to the menu button that was tapped.
                                    Snackbar.make(v, context.getString(R.string.bookmark_deleted), Snackbar.LENGTH_LONG).show();
                                }
                            });
                    builder.show();
                }
            });
            // Kept so the inner listener can record this holder as the expanded one.
            final BookmarkHolder thisHolder = this;
            upperLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(contentLayout.getVisibility() == View.GONE){
                        // expand item, collapsing the previously expanded one first
                        if(expandedHolder != null && expandedHolder.expanded){
                            expandedHolder.upperLayer.performClick();
                        }
                        expanded = true;
                        contentLayout.setVisibility(View.VISIBLE);
                        // The theme-aware getDrawable overload exists only from API 21, so older
                        // devices use the single-argument form.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            pointerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less, context.getTheme()));
                        }else{
                            pointerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less));
                        }
                        expandedHolder = thisHolder;
                        // The question is resolved in a chain: content by contentName, then the
                        // folder for examType, then the subject.
                        ContentList contentList = ContentList.getInstance();
                        // use the bookmark's filter to filter accordingly
                        Subject filter = contentList.findContent(bookmark.contentName).getFolder(bookmark.examType)
                                .getSubject(bookmark.subject);
                        // setSelectedSubset changes the Subject taken from the shared ContentList,
                        // so this season stays set on it after the row is shown.
                        filter.setSelectedSubset(bookmark.season);
                        // create a deck from the filter
                        Deck deck = new Deck(filter, false, false, true);
                        // now read the question and display it...
                        Question qn = deck.getQuestion(Integer.valueOf(bookmark.questionNo));
                        // The question's HTML replaces whatever the web view showed last.
                        AppUtils.loadHtml(bookmarkContentView, qn.toHtml());
                    }else{
                        // Clearing the flag keeps it matching the hidden content, which
                        // onBindViewHolder and the accordion check both rely on.
                        expanded = false;
                        contentLayout.setVisibility(View.GONE);
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            pointerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more, context.getTheme()));
                        }else{
                            pointerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more));
                        }
                        // clear the content view
                        AppUtils.loadHtml(bookmarkContentView, "");
                    }
                }
            });
        }
    }
}
