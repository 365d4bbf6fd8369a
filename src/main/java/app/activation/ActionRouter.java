/*
 * Dispatches chat actions by service name to handlers for key and PIN activation, card, bank and
 * outlet payments, price lookup, dictionary, quiz, school finder, games and math solving. Each
 * handler returns an ActionResult that tells the chat UI what text, hints, input field and flags
 * to show. Handlers that finish at once return the final result. Those that start network, loading
 * or solving work return a pending placeholder and later deliver the real result through the
 * ResultListener. buildParams and listOptions prepare a service's input values and choices before
 * handle is called, and the quiz keeps its running session in a static field between calls.
 */
package app.activation;

import android.content.Context;

import app.career.CourseRequirement;
import app.career.School;
import app.career.SchoolCatalog;
import app.exam.Dictionary;
import app.exam.Repository;
import app.license.ActivationManager;
import app.license.OnlinePayment;
import app.license.OutletPurchase;
import app.license.PaymentRequest;
import app.license.PinActivation;
import app.license.QuantityPrice;
import app.params.ParamReader;
import app.text.ParamSource;
import app.quiz.Content;
import app.quiz.Deck;
import app.quiz.Question;
import app.quiz.QuestionOrder;
import app.quiz.Subject;
import app.stats.MathSolver;
import app.stats.Topic;
import app.stats.Workings;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient.HttpCallback;
import com.qualera.gen.ItemListener;
import com.qualera.gen.ListListener;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.SmsSender;
import com.qualera.gen.ProgressListener;
import com.qualera.gen.HttpClient;
import com.qualera.gen.ResultListener;
import com.qualera.gen.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Executes the action selected by the user based on state and parameters.
 */
public class ActionRouter
{
	/**
	 * Set when a quiz subject is chosen and read by every later answer call; being static, only
	 * one quiz session exists at a time for all callers.
	 */
	static QuestionOrder quizSession;
	/**
	 * Created on first use by random() and reused afterwards.
	 */
	private static Random random;

	/**
	 * Refuses when already activated and echoes the stored key. Otherwise ActivationManager checks
	 * the upper-cased, trimmed key. Only on success is the key stored in AppConfig and an app
	 * restart requested; a rejected key gives an auto-advancing warning.
	 */
	private static ActionResult activateKey(Map<String, String> params)
	{
		ActionResult result = new ActionResult("");
		// The key parameter must be present, since a null value would throw on toUpperCase.
		String activationKey = params.get(Strings.ACTIVATION_KEY).toUpperCase().trim();

		if (AppConfig.isActivated())
		{
			result.setText(String.format(Strings.ALREADY_ACTIVATED, AppConfig.activationKey));
			return result;
		}

		ActivationManager manager = new ActivationManager(activationKey);
		if (!manager.activate())
		{
			result.setText(Strings.INVALID_KEY);
			result.setWarn(true);
			result.setAutoAdvance(true);
			return result;
		}

		// Stored only after activate() succeeds, so a failed attempt leaves the stored key
		// untouched.
		AppConfig.activationKey = activationKey;
		result.setText(Strings.ACTIVATION_SUCCESS);
		result.setRestartApp(true);

		return result;
	}

	/**
	 * Checks the PIN and phone, then activates in one of two ways. SMS mode completes at once and
	 * closes the exchange. The HTTP path returns a pending placeholder, and its callback later
	 * reports either an error or a restart request through listener.
	 */
	private static ActionResult activatePin(Map<String, String> params, final Context context, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");
		String pin = params.get(Strings.PIN).toUpperCase().trim();
		// All three parameters must be present, because each is trimmed without a null check.
		String mode = params.get(Strings.ACTIVATION_MODE).trim().toLowerCase();
		final String phone = params.get(Strings.MOBILE).trim().toLowerCase();

		if (AppConfig.isActivated())
		{
			result.setText(String.format(Strings.ALREADY_ACTIVATED, AppConfig.activationKey));
			return result;
		}

		final PinActivation pinActivation = new PinActivation(pin, phone);
		if (!pinActivation.validateInput())
		{
			result.setText(Strings.INVALID_PIN);
			result.setWarn(true);
			result.setAutoAdvance(true);
			return result;
		}

		// SMS mode sends the activation message here and shows its text along with the parser
		// number. No callback follows, so this result is final.
		if (mode.equals(Strings.SMS_MODE))
		{
			pinActivation.sendActivationSms(context);
			result.setText(String.format(Strings.PIN_SUCCESS, AppConfig.getSmsParserNumber(), pinActivation.buildActivationSms()));
			result.touch(true);
			result.setClosed(true);
			return result;
		}

		// Every other mode goes online; the result returned below is only a placeholder until one
		// of these callbacks fires.
		pinActivation.requestActivation(context, new HttpCallback()
		{
			@Override
			public void onFailure(String error)
			{
				ActionResult result = new ActionResult(error);
				result.setWarn(true);
				result.setError(true);

				listener.onResult(result);
			}

			@Override
			public void onSuccess(String response)
			{
				ActionResult result = new ActionResult(response);
				result.setRestartApp(true);

				listener.onResult(result);
			}
		});

		result.setPending(true);
		result.setText(Strings.PROCESSING);

		return result;
	}

	/**
	 * Builds the single choice list used when reading auto-filled params: the key "state" maps to
	 * AppUtils.states lower-cased and split on commas, so "X,Y" becomes ["x","y"].
	 */
	private static Map<String, String[]> buildStateMap()
	{
		Map<String, String[]> map = new HashMap<>();
		map.put("State".toLowerCase(), AppUtils.states.toLowerCase().split(","));

		return map;
	}

	/**
	 * Builds a payment request from the form. If its confirmation check fails, the status message
	 * is shown as an auto-advancing warning. Otherwise the same message is shown and the request's
	 * SMS is sent to the international phone number. No activation check is made here, and the
	 * result is final rather than pending.
	 */
	private static ActionResult bankPayment(Map<String, String> params, Context context)
	{
		String method = params.get(Strings.METHOD);
		String payerName = params.get(Strings.PAYER_NAME);
		String amount = params.get(Strings.AMOUNT);
		String bank = params.get(Strings.BANK);

		ActionResult result = new ActionResult("");
		PaymentRequest request = new PaymentRequest(method, payerName, amount, bank);

		if (!request.requestConfirmation())
		{
			result.setText(request.statusMessage);
			result.setWarn(true);
			result.setAutoAdvance(true);
		}

		else
		{
			result.setText(request.statusMessage);

			SmsSender.send(context,
					request.buildSmsMessage(), AppConfig.getInternationalPhone());
		}

		return result;
	}

	/**
	 * Answers at once when the dictionary is already loaded. Otherwise it starts loading and
	 * returns a pending loading message, and the meaning is delivered later through listener. The
	 * word is trimmed and upper-cased before lookup, so it must be present.
	 */
	private static ActionResult dictionaryLookup(Map<String, String> params, boolean isDialog, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");
		if (!AppConfig.gcontAvailable)
		{
			result.setText("Dictionary is not available on this app.");
			return result;
		}

		final String word = params.get(Strings.WORD).trim().toUpperCase();

		if(Repository.isDictionaryLoaded())
		{
			String meaning = Repository.getDictionary().lookup(word);
			return dictionaryResult(word, meaning, isDialog);
		}

		// Only the dictionary callback does work here; the school catalog callback is left empty.
		Repository.loadDictionary(new ItemListener()
		{
			@Override
			public void onSchoolCatalogLoaded(SchoolCatalog item)
			{
			}

			@Override
			public void onDictionaryLoaded(Dictionary item)
			{
				String meaning = Repository.getDictionary().lookup(word);
				ActionResult result = dictionaryResult(word, meaning, isDialog);

				listener.onResult(result);
			}
		});

		result.setText(String.format(Strings.LOOKUP_LOADING, word));
		result.setPending(true);

		return result;
	}

	/**
	 * An empty meaning is replaced with the not-found message and auto-advances. Outside a dialog
	 * the prompt is shown again. meaning must not be null, since its length is read.
	 */
	private static ActionResult dictionaryResult(String word, String meaning, boolean isDialog)
	{
		ActionResult result = new ActionResult("");

		if (meaning.length() == 0)
		{
			meaning = Dictionary.notFoundMessage(word);
			result.setAutoAdvance(true);
		}

		result.setText(meaning);
		if (!isDialog)
		{
			result.setShowPrompt(true);
		}

		return result;
	}

	/**
	 * Reads the params file twice, once plain and once with the state choice list. It copies only
	 * the fields the chosen service needs into a new map, under the keys its handler reads. For
	 * "sales_outlets", for example, the file's "address" becomes the CITY entry. Plain values win
	 * over auto-filled ones, and unlisted services get an empty map.
	 */
	public static Map<String, String> buildParams(String service, String paramsFileName, ParamSource paramSource)
	{
		Map<String, String> merged = new HashMap<>();
		Map<String, String> values = ParamReader.readParams(paramSource, paramsFileName);
		Map<String, String[]> formStates = buildStateMap();
		Map<String, String> autoFields = ParamReader.readParamsWithStates(paramSource, paramsFileName, true, formStates);

		switch (service)
		{
			case "dictionary":
				copyParam(values, autoFields, merged, "meaning", Strings.WORD);
				break;

			case "sales_outlets":
				copyParam(values, autoFields, merged, "state", Strings.STATE);
				copyParam(values, autoFields, merged, "address", Strings.CITY);
				break;

			case "activation_key":
				copyParam(values, autoFields, merged, "activation_key", Strings.ACTIVATION_KEY);
				break;

			case "quiz":
				copyParam(values, autoFields, merged, "subject", Strings.SUBJECT);
				break;

			case "school_finder":
				copyParam(values, autoFields, merged, Strings.SCHOOL, Strings.SCHOOL);
				break;
		}

		return merged;
	}

	/**
	 * Game state lives in the game classes, so each step is passed on unchanged.
	 */
	private static ActionResult gameAction(Map<String, String> action)
	{
		return LookupHelper.handleStep(action);
	}

	/**
	 * Returns the choices for a service's input. For the dictionary, if it is not yet loaded the
	 * returned list is empty and the words arrive later through listener.onLoaded. Unlisted
	 * services get an empty list.
	 */
	public static List<String> listOptions(String service, ListListener listener)
	{
		List<String> result = new ArrayList<String>();

		switch (service)
		{
			case "dictionary":
				if(Repository.isDictionaryLoaded())
				{
					result = Repository.getDictionary().getWords();
				}

				else
				{
					Repository.loadDictionary(new ItemListener()
					{
						@Override
						public void onSchoolCatalogLoaded(SchoolCatalog item)
						{ }

						@Override
						public void onDictionaryLoaded(Dictionary item)
						{
							listener.onLoaded(service,	Repository.getDictionary().getWords());
						}
					});
				}
				break;

			case "quiz":
				// Quiz subjects come only from the first content entry in the catalog.
				Content content = Repository.getCatalog().first();
				result = NumberUtils.names(content.objectiveFolder.subjects);
				break;

			case "school_finder":
				SchoolCatalog schoolCatalog = Repository.getSchoolCatalog(SchoolCatalog.SchoolCategory.Degree);
				result = schoolCatalog.allNames;
				break;

			case "game":
				result = LookupHelper.defaultOptions();
				break;

			case "mathsolver":
				result = Topic.getTopicNames();
				break;
		}

		return result;
	}

	/**
	 * Lazily creates the shared Random on first call and returns the same instance afterwards.
	 */
	private static Random random()
	{
		if (random == null)
		{
			random = new Random();
		}

		return random;
	}

	/**
	 * Main entry point, routing by service name. The returned result is either final or pending;
	 * when it is pending, listener later receives the final one. The game and quiz paths never use
	 * listener. Unlisted services get an error result carrying UNKNOWN_ACTION.
	 */
	public static ActionResult handle(final Context context, String service,
										Map<String, String> action, boolean isDialog, final ResultListener listener)
	{
		ActionResult result = null;

		switch (service)
		{
			case "credit_card_payment":
				result = creditCardPayment(action, listener);
				break;

			case "activation_key":
				result = activateKey(action);
				break;

			case "activation_pin":
				result = activatePin(action, context, listener);
				break;

			case "school_finder":
				result = schoolFinder(action, isDialog, listener);
				break;

			case "sales_outlets":
				result = salesOutlets(action, listener);
				break;

			case "dictionary":
				result = dictionaryLookup(action, isDialog, listener);
				break;

			case "game":
				result = gameAction(action);
				break;
			case "quiz":
				result = quiz(action);
				break;

			case "bank_payment":
				result = bankPayment(action, context);
				break;

			case "price":
				result = priceLookup(action, listener);
				break;

			case "mathsolver":
				result = mathSolver(action, context, listener);
				break;

			default:
				result = new ActionResult(Strings.UNKNOWN_ACTION);
				result.setError(true);
		}

		return result;
	}

	/**
	 * Works in three stages. An unknown topic gives a warning. A known topic without INPUT asks
	 * for an expression, shows the topic's first example and offers all examples as labels, so the
	 * topic needs at least one example. With INPUT present, a background SolveTask starts and a
	 * random waiting prompt is returned; the solution reaches listener through mathSolverResult.
	 */
	private static ActionResult mathSolver(Map<String, String> action, Context context, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");
		String selectedSubtopic = action.get(Strings.TOPIC);
		Topic topic = Topic.findTopic(selectedSubtopic);

		if (topic == null)
		{
			result.setText(NumberUtils.format(Strings.TOPIC_NOT_FOUND, selectedSubtopic));
			result.setAutoAdvance(true);
			result.setWarn(true);
			return result;
		}

		if (!action.containsKey(Strings.INPUT))
		{
			result.setText(NumberUtils.format(Strings.TOPIC_FOUND, topic.subtopicName,
					topic.topicName, topic.examples.get(0)));
			result.setField(new ChatResult(Strings.INPUT,
					Strings.INPUT_LABEL, "", "", ChatResult.FieldType.TEXT));
			result.setLabels(topic.examples);

			return result;
		}

		final String input = action.get(Strings.INPUT);
		// Final copy so the anonymous listener can capture the topic.
		final Topic finalTopic = topic;

		ProgressListener progressListener = new ProgressListener()
		{
			@Override
			public void onFinished(Workings solution)
			{
				listener.onResult(mathSolverResult(input, finalTopic, solution));
			}
		};

		(new MathSolver.SolveTask(context, progressListener)).execute(selectedSubtopic, input);
		// nextInt gives an index from 0 to length-1; with three prompts, for example, it returns
		// 0, 1 or 2.
		int randomIndex = random().nextInt(Strings.MATH_PROMPTS.length);

		result.setText(Strings.MATH_PROMPTS[randomIndex]);
		result.setPending(true);

		return result;
	}

	/**
	 * With a non-empty solution, shows the workings as hints and invites another problem with a
	 * random example, keeping the input field open. Without one, it looks up the first argument as
	 * a topic name; mathSolver passes the user's input here. No match gives an auto-advancing
	 * warning that lists examples. A match re-asks within that topic and stores the argument under
	 * TOPIC in values.
	 */
	private static ActionResult mathSolverResult(String selectedSubtopic, Topic topic, Workings solution)
	{
		ActionResult result = new ActionResult("");

		if (solution != null && solution.hasContent())
		{
			result.getHints().add(Strings.WORKINGS_HEADER);
			result.getHints().addAll(solution.getLines());
			result.setText(NumberUtils.format(Strings.RANDOM_EXAMPLE, topic.pickRandomExample()));
			result.setField(new ChatResult(Strings.INPUT, Strings.INPUT_LABEL,
						"", "", ChatResult.FieldType.TEXT));
			result.setLabels(topic.getSearchTerms());
			result.setRetry(true);

			return result;
		}

		Topic defaultTopic = Topic.findTopic(selectedSubtopic);
		if (defaultTopic == null)
		{
			result.setText(NumberUtils.format(Strings.SUBTOPIC_NOT_FOUND, topic.formatExamples()));
			result.setField(new ChatResult(Strings.INPUT, Strings.INPUT_LABEL, "", "", ChatResult.FieldType.TEXT));
			result.setLabels(topic.examples);
			result.setAutoAdvance(true);
			return result;
		}

		result.getValues().put(Strings.TOPIC, selectedSubtopic);
		result.setText(NumberUtils.format(Strings.TOPIC_FOUND, defaultTopic.subtopicName,
					defaultTopic.topicName,	defaultTopic.pickRandomExample()));
		result.setField(new ChatResult(Strings.INPUT, Strings.INPUT_LABEL, "", "", ChatResult.FieldType.TEXT));
		result.setLabels(defaultTopic.getSearchTerms());

		return result;
	}

	/**
	 * Only "feedback" has an effect, opening the share helper; every other action is ignored.
	 */
	public static void openFeedback(String action, Context context)
	{
		switch (action)
		{
			case "feedback":
				ShareHelper.share(context);
		}
	}

	/**
	 * Stops when the app is already activated or when the mobile and email check fails. Otherwise
	 * it starts the online payment and returns a pending result. On success the response is
	 * reported and the payment URL opened; on failure a warning is reported.
	 */
	private static ActionResult creditCardPayment(Map<String, String> params, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");
		String mobile = params.get(Strings.MOBILE).toUpperCase().trim();
		String email = params.get(Strings.EMAIL).toLowerCase().trim();

		final OnlinePayment payment = new OnlinePayment(mobile, email);

		if (AppConfig.isActivated())
		{
			result.setText(String.format(Strings.ALREADY_ACTIVATED, AppConfig.activationKey));
			return result;
		}

		if (!payment.validateInput())
		{
			result.setText(payment.message);
			result.setWarn(true);
			result.setAutoAdvance(true);
			return result;
		}

		HttpCallback callback = new HttpCallback()
		{
			@Override
			public void onFailure(String error)
			{
				ActionResult result = new ActionResult(error);
				result.setWarn(true);

				listener.onResult(result);
			}

			@Override
			public void onSuccess(String response)
			{
				ActionResult result = new ActionResult(response);
				listener.onResult(result);

				// paymentUrl is read when the callback runs, after startOnlinePayment has been
				// called, and the URL opens only after the result is delivered.
				HttpClient.openUrl(payment.paymentUrl);
			}
		};

		payment.startOnlinePayment(AppController.getInstance().getApplicationContext(), callback, true);
		result.setPending(true);
		result.setText(Strings.PROCESSING);

		return result;
	}

	/**
	 * An invalid quantity returns the validator's message at once. A valid one requests the price
	 * online and returns pending. If the request fails, the price message is also sent by SMS to
	 * the parser number before the error is reported.
	 */
	private static ActionResult priceLookup(Map<String, String> params, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");
		String qty = params.get(Strings.QUANTITY);
		final QuantityPrice quantityPrice = new QuantityPrice(qty);

		if (!quantityPrice.isValidQuantity())
		{
			result.setText(quantityPrice.message);
			result.setAutoAdvance(true);
			result.setWarn(true);

			return result;
		}

		quantityPrice.requestPrice(new HttpCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				ActionResult result = new ActionResult(response);
				listener.onResult(result);
			}

			@Override
			public void onFailure(String error)
			{
				ActionResult result = new ActionResult(error);
				result.setError(true);

				Context context = AppController.getInstance().getApplicationContext();

				SmsSender.send(context,
						quantityPrice.getPriceMessage(), AppConfig.getSmsParserNumber());

				listener.onResult(result);
			}
		});

		result.setPending(true);
		result.setText(Strings.PROCESSING);

		return result;
	}

	/**
	 * A two-step flow keyed on ANSWER_LETTER. Without that key, a new session starts for the named
	 * subject. With it, the current question is graded and the next one shown. The answer step
	 * relies on quizSession having been set by an earlier start call.
	 */
	private static ActionResult quiz(Map<String, String> params)
	{
		String subjectName = params.get(Strings.SUBJECT);

		ActionResult result = new ActionResult("");

		if (!params.containsKey(Strings.ANSWER_LETTER))
		{
			Content content = Repository.getCatalog().first();
			if (!content.objectiveFolder.hasSubject(subjectName))
			{
				result.setText(String.format(Strings.SUBJECT_NOT_FOUND, subjectName));
				result.setAutoAdvance(true);
				result.setShowPrompt(true);

				return result;
			}

			Subject quizSubject = content.objectiveFolder.getSubject(subjectName);
			quizSubject.setSelectedSubset("ALL");
			// Activated users get a count of 200 with sampling and question shuffling; everyone
			// else gets 5, unsampled and unshuffled. Option shuffling is off in both cases.
			int quizSubjectCount = AppConfig.isActivated()? 200: 5;
			quizSubject.setQuestionCount(quizSubjectCount);

			boolean useShuffling = AppConfig.isActivated();
			boolean canShuffleOptions = false;
			boolean useSampling = AppConfig.isActivated();

			Deck deck = new Deck(quizSubject, useSampling, canShuffleOptions, useShuffling);

			quizSession = new QuestionOrder(deck.getQuestions());
			Question question = quizSession.current();

			result.setText(question.toHtmlNumbered(quizSession.getCount()));
			result.setRetry(true);
			result.setLabels(question.getOptionLabels());
			result.setField(new ChatResult(Strings.ANSWER_LETTER,
					Strings.ANSWER_LETTER, NumberUtils.join(question.getOptionLabels(), ","), "", ChatResult.FieldType.COMBO));

			return result;
		}

		else
		{
			Question question = quizSession.current();
			String ans = params.get(Strings.ANSWER_LETTER).trim().toUpperCase();
			List<String> options = question.getOptionLabels();

			// A reply that is not one of the option labels re-asks the same question with a hint
			// listing the valid letters; the session does not advance.
			if (!options.contains(ans))
			{
				result.setAutoAdvance(true);
				result.getHints().add(String.format(Strings.CHOOSE_FROM, NumberUtils.join(options, ", ")));
				result.setText(question.toHtmlNumbered(quizSession.getCount()));
				result.setRetry(true);
				result.setLabels(options);
				result.setField(new ChatResult(Strings.ANSWER_LETTER,
						Strings.ANSWER_LETTER, NumberUtils.join(options, ","), "", ChatResult.FieldType.COMBO));

				return result;
			}

			// answer letters map to 1-based option indices ('A' = 1)
			int ansIndex = ans.charAt(0) - 64;
			// Advances before grading so the reply can show the next question, while question
			// still holds the one being graded.
			Question nextQuestion = quizSession.next();

			// Grades by index: 'C' is 67, so ansIndex is 3. The correct letter is rebuilt the same
			// way, so answer index 2 prints as 'B' (2+64 = 66).
			if (question.getAnswerIndex() == ansIndex)
			{
				result.getHints().add(String.format(Strings.CORRECT, (char)(question.getAnswerIndex()+64)));
			}

			else
			{
				result.getHints().add(String.format(Strings.WRONG, (char)(question.getAnswerIndex()+64)));
			}

			if (question.hasExplanation())
			{
				result.getHints().add(Strings.EXPLANATION);
				result.getHints().add(question.explanation);
			}

			result.setText(nextQuestion.toHtmlNumbered(quizSession.getCount()));
			result.setRetry(true);
			result.setLabels(nextQuestion.getOptionLabels());
			result.setField(new ChatResult(Strings.ANSWER_LETTER,
					Strings.ANSWER_LETTER, NumberUtils.join(nextQuestion.getOptionLabels(), ","), "", ChatResult.FieldType.COMBO));

			return result;
		}
	}

	/**
	 * Refuses when outlet payment is switched off in AppConfig or when the state and city check
	 * fails. Otherwise it submits the purchase and returns pending, and both callbacks report
	 * their text with the warning flag set. State and city must be present, since both are
	 * upper-cased and trimmed.
	 */
	private static ActionResult salesOutlets(Map<String, String> params, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");

		String state = params.get(Strings.STATE);
		state = state.toUpperCase().trim();
		String city = params.get(Strings.CITY);
		city = city.toUpperCase().trim();

		final OutletPurchase outletPurchase = new OutletPurchase(state, city);

		String response = Strings.OUTLET_PROMPT;

		if (!AppConfig.allowSalesPointPay)
		{
			result.setText("We do not have sales outlets at the moment.");
			result.setWarn(false);
			result.setAutoAdvance(false);

			return result;
		}

		if (!outletPurchase.validateInput())
		{
			result.setText(outletPurchase.message);
			result.setWarn(true);
			result.setAutoAdvance(true);

			return result;
		}

		HttpCallback callback = new HttpCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				ActionResult result = new ActionResult(response);
				result.setWarn(true);
				result.setError(true);

				listener.onResult(result);
			}

			@Override
			public void onFailure(String error)
			{
				ActionResult result = new ActionResult(error);
				result.setWarn(true);

				listener.onResult(result);
			}
		};

		Context context = AppController.getInstance().getApplicationContext();
		outletPurchase.submitPurchase(context, callback);
		result.setPending(true);
		result.setText(Strings.PROCESSING);

		return result;
	}

	/**
	 * The default result is the school prompt. Without data the feature reports that it is
	 * unavailable. When the app is not activated, only the prompt is returned. Otherwise the
	 * degree catalog is searched through schoolFinderResult.
	 */
	private static ActionResult schoolFinder(Map<String, String> action, boolean isDialog, final ResultListener listener)
	{
		ActionResult result = new ActionResult("");
		String message = Strings.SCHOOL_PROMPT;
		result.setText(message);

		if (!AppConfig.dataReady)
		{
			message = "School Finder is not available on this app.";
			result.setText(message);

			return result;
		}

		if (!AppConfig.isActivated())
		{
			return result;
		}

		SchoolCatalog schoolCatalog = Repository.getSchoolCatalog(SchoolCatalog.SchoolCategory.Degree);

		return schoolFinderResult(action, schoolCatalog);
	}

	/**
	 * First resolves the course name against the catalog. With FACULTY given, it looks up that
	 * school's requirement for the course. Without it, the course is found across the whole
	 * catalog and, when several schools offer it, the user is asked to pick one. Every not-found
	 * case falls through to the auto-advancing warning at the end.
	 */
	private static ActionResult schoolFinderResult(Map<String, String> params, SchoolCatalog schoolCatalog)
	{
		ActionResult result = new ActionResult("");

		String course = params.get(Strings.SCHOOL);
		course = course.trim();

		String originalCourse = course;
		course = schoolCatalog.resolveSchoolName(course);

		String message = "";

		// A did-you-mean prefix is added only when resolution changed more than letter case;
		// "physics" resolving to "Physics" adds none.
		if (!course.toLowerCase().equals(originalCourse.toLowerCase()))
		{
			message = String.format(Strings.DID_YOU_MEAN, course);
		}

		if (params.containsKey(Strings.FACULTY))
		{
			String school = params.get(Strings.FACULTY);

			School targetSchool = schoolCatalog.findSchool(school);

			if (targetSchool == null)
			{
				message = String.format(Strings.FACULTY_NOT_FOUND, school);
			}

			else
			{
				CourseRequirement requirement = targetSchool.findCourse(course);

				if (requirement == null)
				{
					message = String.format(Strings.COURSE_NOT_FOUND, school, course);
				}

				else
				{
					String detail = "";

					if (requirement.utmeSpecialConsideration.length() > 0)
					{
						detail += "\n" + requirement.utmeSpecialConsideration;
					}

					if (requirement.directEntrySpecialConsideration.length() > 0)
					{
						detail += "\n" + requirement.directEntrySpecialConsideration;
					}

					// Appended after any did-you-mean prefix and returned as a warning.
					message += requirement.buildText(true,false);

					result.setText(message);
					result.setWarn(true);

					return result;
				}
			}
		}

		else
		{
			CourseRequirement requirement = schoolCatalog.findCourse(course);

			if (requirement == null)
			{
				message = String.format(Strings.SCHOOL_NOT_FOUND, course);
			}

			else
			{
				List<School> schools = schoolCatalog.findSchoolsOffering(course);

				String detail = String.format(Strings.COURSE_DETAILS, "", course,
						requirement.utmeSubjects, requirement.oLevelRequirement, requirement.directEntryRequirement);
				message += detail;

				// With more than one school, the details move into the hints and the school names
				// become the choices for FACULTY. With exactly one school, the details are shown
				// directly.
				if (schools.size() > 1)
				{
					result.getHints().add(message);
					result.setText(String.format(Strings.SCHOOLS_OFFERING, schools.size(), course));
					result.setField(new ChatResult(Strings.FACULTY, Strings.FACULTY,
							"", "", ChatResult.FieldType.TEXT));

					List<String> schoolNames = new ArrayList<String>();
					for (School school: schools)
					{
						schoolNames.add(school.name);
					}

					result.setLabels(schoolNames);

					return result;
				}

				else
				{
					result.setText(message);
					return result;
				}
			}
		}

		result.setText(message);
		result.setAutoAdvance(true);
		result.setWarn(true);

		return result;
	}

	/**
	 * Copies fromField into params under toField, taking values ahead of autoFields. If neither
	 * map has the field, params gets no entry for it.
	 */
	private static void copyParam(Map<String, String> values, Map<String, String> autoFields,
							Map<String, String> params, String fromField, String toField)
	{
		if (values.containsKey(fromField))
		{
			params.put(toField, values.get(fromField));
		}

		else if (autoFields.containsKey(fromField))
		{
			params.put(toField, autoFields.get(fromField));
		}
	}

	/**
	 * Solves synchronously and returns only the workings as hints, or null when the solver returns
	 * null, so callers must handle null.
	 */
	public static ActionResult loadSolution(String question)
	{
		Workings solution = MathSolver.autoSolve(question);
		ActionResult actionResult = new ActionResult("");

		if (solution == null)
		{
			return null;
		}

		actionResult.getHints().add(Strings.WORKINGS_HEADER);
		actionResult.getHints().addAll(solution.getLines());
		actionResult.setRetry(true);

		return actionResult;
	}
}
