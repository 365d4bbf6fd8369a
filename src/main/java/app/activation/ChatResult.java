package app.activation;

/**
 * A form field of a chat node (also the field an action asks for next).
 */
public class ChatResult
{
	/**
	 * ChatAdapter shows a Spinner for COMBO and an EditText for any other type.
	 */
	public enum FieldType { TEXT, COMBO }

	public String key;
	public String label;
	/**
	 * A comma-separated list; it is only read for COMBO fields.
	 */
	public String options;
	public String value;
	public FieldType type;

	public ChatResult(String key, String label, String options, String value, FieldType type)
	{
		this.key = key;
		this.label = label;
		this.options = options;
		this.value = value;
		this.type = type;
	}
}
