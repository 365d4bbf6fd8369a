package app.activation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.scholarsinfojamb.R;
import com.google.android.flexbox.FlexboxLayout;
import com.qualera.gen.AppUtils;
import com.qualera.gen.ScreenView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the chat: bot and user messages (HTML answers in a WebView), rows of choices and the forms of chat nodes.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.EntryHolder>
{
	/**
	 * These values index the layouts array in onCreateViewHolder, so the two must stay in the same
	 * order.
	 */
	static final int BOT_TEXT = 0;
	static final int USER_TEXT = 1;
	static final int BOT_HTML = 2;
	static final int CHOICES = 3;
	static final int FORM = 4;

	List<ChatEntry> entries;
	Context context;
	ScreenView view;

	public ChatAdapter(List<ChatEntry> entries, Context context, ScreenView view)
	{
		this.entries = entries;
		this.context = context;
		this.view = view;
	}

	public void addEntry(ChatEntry entry)
	{
		this.entries.add(entry);
		notifyItemInserted(this.entries.size() - 1);
	}

	public void clear()
	{
		this.entries.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return this.entries.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		ChatEntry entry = this.entries.get(position);

		// Precedence is form, then choices, then user text, then bot text or HTML. An entry with
		// both showNodes and showChoices renders as a form.
		if (entry.showNodes)
			return FORM;

		if (entry.showChoices)
			return CHOICES;

		if (!entry.isBot)
			return USER_TEXT;

		return entry.terminal ? BOT_HTML : BOT_TEXT;
	}

	@Override
	public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The position in this array is the view type, so BOT_TEXT (0) inflates chat_item_bot and
		// FORM (4) inflates chat_item_form.
		int[] layouts = { R.layout.chat_item_bot, R.layout.chat_item_user, R.layout.chat_item_html, R.layout.chat_item_choices, R.layout.chat_item_form };

		return new EntryHolder(LayoutInflater.from(this.context).inflate(layouts[viewType], parent, false));
	}

	@Override
	public void onBindViewHolder(EntryHolder holder, int position)
	{
		ChatEntry entry = this.entries.get(position);

		// The default branch covers both BOT_TEXT and USER_TEXT, so both of their layouts need a
		// chat_text view.
		switch (getItemViewType(position))
		{
			case BOT_HTML:
				AppUtils.loadHtml(holder.itemView.findViewById(R.id.chat_web), entry.text);
				break;

			case CHOICES:
				bindChoices(holder.itemView.findViewById(R.id.chat_choices), entry.choices);
				break;

			case FORM:
				bindForm(holder.itemView, entry.nodes);
				break;

			default:
				((TextView) holder.itemView.findViewById(R.id.chat_text)).setText(entry.text);
		}
	}

	// Sends the text as if the user typed it
	private void send(final String text)
	{
		// The text is echoed in the chat first; the presenter call is then posted to the UI
		// thread.
		this.view.showMessage(text);
		this.view.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.getPresenter().onInput(text, true);
			}
		});
	}

	private void bindChoices(FlexboxLayout layout, List<String> choices)
	{
		// Recycled holders still carry the chips of the entry they showed before, so they are
		// cleared first.
		layout.removeAllViews();

		for (final String choice: choices)
		{
			TextView chip = (TextView) LayoutInflater.from(this.context).inflate(R.layout.chat_item_chip, layout, false);
			chip.setText(choice);
			chip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(choice);
				}
			});
			layout.addView(chip);
		}
	}

	private void bindForm(View itemView, final List<ChatResult> fields)
	{
		LinearLayout container = itemView.findViewById(R.id.form_fields);
		final List<View> inputs = new ArrayList<View>();

		// The fields of a recycled form are cleared for the same reason. The inputs list is
		// rebuilt on every bind.
		container.removeAllViews();

		for (ChatResult field: fields)
		{
			TextView label = new TextView(this.context);
			label.setText(field.label);
			container.addView(label);

			View input;

			if (field.type == ChatResult.FieldType.COMBO)
			{
				Spinner spinner = new Spinner(this.context);
				List<String> options = new ArrayList<String>();

				// Options are comma-separated and trimmed, so "Yes, No" gives ["Yes", "No"]. A
				// COMBO field needs a non-null options string.
				for (String option: field.options.split(","))
					options.add(option.trim());

				spinner.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_dropdown_item, options));
				// indexOf is -1 when the preset value is not among the options (or is null), and
				// that falls back to the first option.
				spinner.setSelection(Math.max(0, options.indexOf(field.value)));
				input = spinner;
			}
			else
			{
				EditText editText = new EditText(this.context);
				editText.setHint(field.label);
				editText.setText(field.value);
				input = editText;
			}

			container.addView(input);
			inputs.add(input);
		}

		Button submit = itemView.findViewById(R.id.form_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map<String, String> values = new LinkedHashMap<String, String>();

				// inputs and fields line up by index because the bind loop fills both in the same
				// order.
				for (int i = 0; i < fields.size(); i++)
				{
					View input = inputs.get(i);
					String value = input instanceof Spinner ? String.valueOf(((Spinner) input).getSelectedItem())
							: ((EditText) input).getText().toString().trim();

					// LinkedHashMap keeps form order for the echoed text. A duplicate key keeps
					// its first position but takes the last value.
					values.put(fields.get(i).key, value);
				}

				view.showMessage(TextUtils.join(", ", values.values()));
				view.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.getPresenter().submitInput(values);
					}
				});
			}
		});
	}

	static class EntryHolder extends RecyclerView.ViewHolder
	{
		EntryHolder(View itemView)
		{
			super(itemView);
		}
	}
}
