package app.activation;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the chat: a bot or user message, a form or a row of choices.
 */
public class ChatEntry
{
	String text;
	boolean isBot;
	/**
	 * Only bot entries reach BOT_HTML. A non-bot entry is shown as USER_TEXT even when terminal is
	 * set.
	 */
	boolean terminal = false;
	List<ChatResult> nodes = new ArrayList<ChatResult>();
	/**
	 * In ChatAdapter, showNodes takes precedence over showChoices.
	 */
	boolean showNodes = false;
	List<String> choices = new ArrayList<String>();
	boolean showChoices = false;

	public ChatEntry(String text, boolean isBot)
	{
		this.text = text;
		this.isBot = isBot;
	}

	public void setNodes(List<ChatResult> nodes)
	{
		this.nodes = nodes;
	}

	public void setShowNodes(boolean showNodes)
	{
		this.showNodes = showNodes;
	}

	// the text is HTML
	public void setTerminal(boolean terminal)
	{
		this.terminal = terminal;
	}

	public void setChoices(List<String> choices)
	{
		this.choices = choices;
	}

	public void setShowChoices(boolean showChoices)
	{
		this.showChoices = showChoices;
	}
}
