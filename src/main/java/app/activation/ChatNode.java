package app.activation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of the chat definition (app/vad.txt): a service, its prompt, menu and form fields.
 */
public class ChatNode
{
	String key;
	String name;
	String title;
	String prompt;
	boolean isDefault;
	Map<String, String> mapping = new LinkedHashMap<String, String>();
	List<ChatResult> fields = new ArrayList<ChatResult>();

	public ChatResult pendingField;
	public Map<String, String> pendingValues;

	/**
	 * "mapping" and "fields" must be present, or putAll and the loop throw. "type" must be exactly
	 * TEXT or COMBO, or valueOf throws IllegalArgumentException.
	 */
	public ChatNode(Map map)
	{
		this.key = (String) map.get("key");
		this.name = (String) map.get("name");
		this.title = (String) map.get("title");
		this.prompt = (String) map.get("prompt");
		// Only a Boolean true counts; the string "true" or a missing value gives false.
		this.isDefault = Boolean.TRUE.equals(map.get("isDefault"));

		this.mapping.putAll((Map<String, String>) map.get("mapping"));

		for (Map field: (List<Map>) map.get("fields"))
		{
			this.fields.add(new ChatResult((String) field.get("key"), (String) field.get("label"),
					(String) field.get("options"), (String) field.get("value"),
					ChatResult.FieldType.valueOf((String) field.get("type"))));
		}
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPrompt()
	{
		return prompt;
	}

	public boolean isDefaultEntry()
	{
		return isDefault;
	}

	public Map<String, String> getMapping()
	{
		return mapping;
	}

	public List<ChatResult> getFields()
	{
		return fields;
	}
}
