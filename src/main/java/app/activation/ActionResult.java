/*
 * Holds what one activation action produced: the message text, flags that steer the next screen,
 * values to merge into a form, an optional field to ask for next, and hint and label lists. The
 * flags are plain state with no cross-checks. Readers combine some of them, as isAdvancing and
 * isShowPromptSet do, so callers should set them together with that in mind.
 */
package app.activation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 public class ActionResult
{
	// Packages the result of an activation action, tracking feedback, state, and follow-up steps
	boolean autoAdvance = false;
	boolean pending = false;
	boolean warn = false;
	boolean showPrompt = false;
	boolean restartApp = false;
	boolean retry = false;
	boolean complete = false;
	boolean closed = false;
	boolean error = false;

	String text = "";
	/**
	 * Entries are copied into the caller's value map when a follow-up field is requested.
	 */
	Map<String, String> values = new HashMap<String, String>();
	/**
	 * A non-null value means the next user input answers this field; see isShowPromptSet.
	 */
	ChatResult field = null;
	List<String> labels = new ArrayList<String>();
	List<String> hints = new ArrayList<String>();

	public ActionResult(String text)
	{
		this.text = text;
	}

	public boolean isRestartApp() {
		return restartApp;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Depends only on field being non-null, not on the showPrompt flag, so the two can differ.
	 */
	public boolean isShowPromptSet()
	{
		return this.field != null;
	}

	public Map<String, String> getValues() {
		return values;
	}

	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * True if either flag is set, e.g. pending=true with autoAdvance=false still counts as
	 * advancing.
	 */
	public boolean isAdvancing()
	{
		return this.autoAdvance || this.pending;
	}

	public void touch(boolean pending) {
	}

	public ChatResult getField() {
		return field;
	}

	public void setField(ChatResult field) {
		this.field = field;
	}

	public List<String> getHints() {
		return hints;
	}

	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public boolean isAutoAdvance() {
		return autoAdvance;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public boolean isRetry()
	{
		return retry;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isClosed() {
		return closed;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setShowPrompt(boolean showPrompt) {
		this.showPrompt = showPrompt;
	}

	public boolean isShowPrompt()
	{
		return showPrompt;
	}

	public void setWarn(boolean warn) {
		this.warn = warn;
	}

	public boolean isWarn() {
		return warn;
	}

	public void setRestartApp(boolean restartApp) {
		this.restartApp = restartApp;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
