package app.activation;

/**
 * Field keys, command words and reply texts used by the chat assistant.
 */
public class Strings
{
	// field keys (the "key" of the fields in app/vad.txt)
	public static final String ACTIVATION_KEY = "activation_key";
	public static final String ACTIVATION_MODE = "mode";
	public static final String AMOUNT = "amount";
	public static final String ANSWER_LETTER = "Answer";
	public static final String BANK = "bank";
	public static final String CITY = "city";
	public static final String EMAIL = "email";
	/**
	 * The definition matches the key strings, not the constant names: FACULTY is "Institution",
	 * SCHOOL is "course", and case matters.
	 */
	public static final String FACULTY = "Institution";
	public static final String GAME_TYPE = "game";
	public static final String INPUT = "input";
	public static final String METHOD = "method";
	public static final String MOBILE = "mobile";
	public static final String PAYER_NAME = "payer_name";
	public static final String PIN = "pin";
	public static final String QUANTITY = "quantity";
	public static final String SCHOOL = "course";
	public static final String STATE = "state";
	public static final String SUBJECT = "subject";
	public static final String TOPIC = "topic";
	public static final String WORD = "word";

	// field values
	public static final String SMS_MODE = "sms";
	public static final String HANGMAN = "Hangman";
	public static final String WORD_CHAIN = "Word Chain";

	// commands
	public static final String BACK_COMMAND = "Back";
	public static final String RETRY_COMMAND = "Retry";
	public static final String START_COMMAND = "What else can I do for you?";

	public static final String ACTIVATION_SUCCESS = "Congratulations! Your app has been activated successfully.";
	public static final String INVALID_KEY = "Oops... You provided an invalid activation key.";
	public static final String INVALID_PIN = "Oops... The PIN or phone number you provided is not valid.";
	public static final String PROCESSING = "Processing... please wait.";
	public static final String RESTART_MESSAGE = "Please restart the application to complete the activation.";
	public static final String UNKNOWN_ACTION = "Sorry, I cannot do that yet.";
	public static final String UNKNOWN_GAME = "I don't know that game. Please choose Hangman or Word Chain.";
	public static final String WORKINGS_HEADER = "Here is how I solved it:";
	public static final String EXPLANATION = "Explanation:";
	public static final String OUTLET_PROMPT = "Tell me your state and city and I will find the sales outlets near you.";
	public static final String SCHOOL_PROMPT = "You need to activate this app to find schools and their course requirements.";
	public static final String INPUT_LABEL = "Question";

	// String.format templates
	public static final String ALREADY_ACTIVATED = "This app is already activated. Your activation key is %s.";
	/**
	 * Each template needs exactly as many arguments as placeholders. String.format throws when
	 * there are too few.
	 */
	public static final String LOOKUP_LOADING = "Looking up %s... please wait.";
	public static final String SUBJECT_NOT_FOUND = "Sorry, I have no questions on %s.";
	public static final String CHOOSE_FROM = "Please choose one of %s.";
	/**
	 * The trailing newline lets several suggestions be appended one per line.
	 */
	public static final String DID_YOU_MEAN = "Did you mean %s?\n";
	public static final String FACULTY_NOT_FOUND = "Sorry, I could not find the institution %s.";
	public static final String SCHOOL_NOT_FOUND = "Sorry, I could not find the course %s.";
	/**
	 * Takes two arguments, the number first and then the message text.
	 */
	public static final String PIN_SUCCESS = "Send the SMS to %s with the text: %s\nYour activation key will be sent to you by SMS.";
	public static final String CORRECT = "Correct! The answer is %s.";
	public static final String WRONG = "Wrong! The answer is %s.";
	public static final String COURSE_NOT_FOUND = "Sorry, %s does not offer %s.";
	/**
	 * %d needs an integer count and comes before the %s.
	 */
	public static final String SCHOOLS_OFFERING = "%d institutions offer %s. Which one do you want?";
	/**
	 * Takes five arguments. The first two are joined with no separator between them.
	 */
	public static final String COURSE_DETAILS = "%s%s\nUTME subjects: %s\nO-level requirement: %s\nDirect entry requirement: %s";

	// NumberUtils.formatMessage templates
	public static final String TOPIC_NOT_FOUND = "Sorry, I could not find the topic {0}. Please choose a topic from the list.";
	/**
	 * Placeholders are matched by number, not by their order in the text, so {1} is printed before
	 * {0}.
	 */
	public static final String TOPIC_FOUND = "{1}: {0}. Type your question, for example: {2}";
	public static final String RANDOM_EXAMPLE = "Type another question, for example: {0}";
	public static final String SUBTOPIC_NOT_FOUND = "Sorry, I could not solve that. Try a question like: {0}";

	public static final String[] MATH_PROMPTS = { "Let me work that out...", "Solving it, give me a moment...", "Working on it..." };
}
