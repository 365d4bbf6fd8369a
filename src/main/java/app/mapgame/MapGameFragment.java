/*
 * Shows an interactive SVG map in one of two modes, chosen by whether the intent's "Mode" extra
 * contains "study", ignoring case. onCreateView inflates the mode's panel layout, and a background
 * task builds the catalog, the region dataset and, in game mode only, a MapGameSession. When that
 * task finishes, setupGameMode runs on the main thread to wire the listeners, load the map and
 * start the first question. In game mode, taps toggle answers and a periodic timer spends attempts
 * until showResults colours the outcome and updateNextButton offers Next or Restart. In study
 * mode, the spinner and map taps highlight regions or groups and describe them.
 */
package app.mapgame;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotro.nicev.RoundIndicator;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.Alignment;
import com.zenvotro.svggraphics.ColorParser;
import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.TextElement;
import com.zenvotro.svggraphics.SvgDocument;
import com.zenvotro.svggraphics.SvgElement;
import com.google.android.material.snackbar.Snackbar;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.ImageShare;
import com.qualera.gen.LicenseTexts;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.PeriodicTask;
import com.qualera.gen.AssetFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapGameFragment extends androidx.fragment.app.Fragment {
	//region Constants
	static String colorBackground = "#f5f5f5";
	/**
	 * Colours are hex strings written straight into SVG "fill" attributes.
	 */
	static String colorDefaultRegion = "#455A64";
	static String colorUnselected = "#9E9E9E";
	static String colorHighlight = "#F57C00";
	static String colorCorrect = "#4CAF50";
	static String colorWrong = "#FF5722";
	static String colorNextButton = "#388E3C";
	static String colorRestartButton = "#9C27B0";

	/**
	 * These durations are passed to zoomToPaths; zoomToFullMap passes 0 instead.
	 */
	static int selectionZoomDuration = 800;
	static int listZoomDuration = 500;
	static int fullZoomDuration = 300;
	/**
	 * Padding factors for zoomToPaths: the smallest is used for a single region and the one
	 * closest to 1 for the whole set.
	 */
	static float singleRegionPadding = 0.5f;
	static float selectionPadding = 0.7f;
	static float fullMapPadding = 0.98f;

	/**
	 * Assigned on the background thread and read only after onPostExecute has called
	 * setupGameMode.
	 */
	Dataset regionSet;
	int locationIndex = 0;
	String mode = "";
	/**
	 * Holds the spinner's entries upper-cased and in the same order, so a tapped class name can be
	 * mapped to a spinner position regardless of case.
	 */
	List<String> upperCaseNames;
	/**
	 * Created only in game mode, so it stays null in study mode; it is released in onDestroyView
	 * or when the view is gone before loading finishes.
	 */
	MapGameSession session = null;
	Handler mainHandler;
	MapCatalog mapCatalog;

	//region View Variables
	ImageButton toggleButton;
	SVGView mapView;
	RoundIndicator timerView;
	LinearLayout questionContainer;
	TextView questionBox;
	SVGView questionNoBox;
	TextView solutionBox;
	SVGButtonView nextButton;
	ImageView flagView;
	ProgressBar progressBar;

	Spinner searchSpinner;
	ImageButton shareButton;
	/**
	 * Created only in the game branch of setupGameMode, which is why onDestroyView checks it for
	 * null.
	 */
	PeriodicTask questionTimer;
	//endregion

	private void showQuestion() {
		// The next button stays hidden until updateNextButton shows it after results.
		this.nextButton.setVisibility(View.GONE);
		
		Question question = session.getQuestion();
		Spanned html = Html.fromHtml(question.questionHtml);
		questionBox.setText(html);
		solutionBox.setText("");

		// show flag
		if (question.isFileAttribute()) {
			// Only the bitmap is replaced here; flagView's visibility is decided in setupGameMode.
			Bitmap bitmap = BitmapUtils.loadAssetBitmap(getContext(), question.imagePath);
			flagView.setImageBitmap(bitmap);
		}

		resetFills();
		// The ring starts full and shows the attempt count; each timer tick lowers both.
		timerView.setText("" + session.getMaxAttempts());
		timerView.setCompletionLevel(1f);
		questionTimer.start();
		// The question-number SVG must contain an element keyed "text"; it shows round and score,
		// such as "3 / 2".
		TextElement text = (TextElement) questionNoBox.getDocument().elements.get("text");

		text.text = String.format("%s / %s", session.getRound(), session.getScore());
		text.alignToRoot(Alignment.MiddleCenter);
		questionNoBox.redraw();
	}

	private void loadMapSvg() {
		// Despite its name, getFlagPath returns the map SVG for this catalog index.
		String svgPath = mapCatalog.getFlagPath(locationIndex);
		String svgData = AssetFiles.readAssetText(getContext(), svgPath);
		mapView.loadSvg(svgData);
		// The root is updated after loading, and the fills are then reset so the new document
		// starts with the default colouring.
		mapView.getDocument().getRootElement().updateAll();
		resetFills();
	}


	private void restartQuiz() {
		// This is the same gate that shows the activation dialog in setupGameMode; while it holds,
		// no question is started.
		if (!AppConfig.isActivated() && !regionSet.isCompact()) {
			return;
		}
		session.reset();
		session.playGameOn(getContext());
		showQuestion();
	}

	private void showRegionsInfo(List<Item> regions, String regionName, boolean zoom) {
		// An empty group clears the text and hides the flag instead of highlighting anything.
		if (regions.size() == 0) {
			questionBox.setText("");
			flagView.setVisibility(View.GONE);
			return;
		}

		resetFills();
		final List<String> names = new ArrayList<>();
		for (Item region : regions) {
			names.add(region.name);
		}

		fillRegions(names, colorHighlight);
		String html = regionSet.itemPluralName.toUpperCase() + " " + regionName + "<br>";
		html += "<ul>";
		// For example, names [A, B] produce "<ul><li>A</li><li>B</li></ul>" under the upper-cased
		// plural heading.
		html += "<li>" + NumberUtils.join(names, "</li><li>") + "</li></ul>";

		Spanned span = Html.fromHtml(html);
		questionBox.setText(span);
		flagView.setVisibility(View.GONE);

		if (zoom) {
			// The zoom is posted 200 ms later on the main handler, after the fills and text are in
			// place; names is final so the runnable can capture it.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zoomToRegions(names, listZoomDuration, fullMapPadding);
				}
			}, 200);
		}
	}

	private void showRegionInfo(Item region, boolean zoom) {
		// A null region restores the study prompt.
		if (region == null) {
			questionBox.setText("Click on any region on the map to learn about the location. You can also select a location from the above dropdown.");
			flagView.setVisibility(View.GONE);
			return;
		}

		String regionName = region.name;
		resetFills();
		final List<String> names = new ArrayList<>();
		names.add(regionName);
		fillRegions(names, colorHighlight);
		Spanned span = Html.fromHtml(region.describe());
		questionBox.setText(span);

		// show flag
		if (region.hasFileAttribute()) {
			flagView.setVisibility(View.VISIBLE);
			// The flag is read from mapFolder, flagFolder and the item's file attribute, for
			// example "map", "flags" and that file name.
			String flagPath = AppUtils.joinPath(mapCatalog.mapFolder, mapCatalog.flagFolder, region.getFileAttribute());
			Bitmap bitmap = BitmapUtils.loadAssetBitmap(getContext(), flagPath);
			flagView.setImageBitmap(bitmap);
		} else {
			flagView.setVisibility(View.GONE);
		}

		if (zoom) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zoomToRegions(names, listZoomDuration, singleRegionPadding);
				}
			}, 200);
		}
	}

	private void showResults() {
		Question question = session.getQuestion();

		resetFills();
		// Wrong colour is applied first and correct colour second, so correct picks and missed
		// correct regions both end green and only wrong picks stay in colorWrong.
		fillRegions(question.answers, colorWrong);
		fillRegions(question.choices, colorCorrect);

		List<SvgElement> listToZoom = mapView.getDocument().getRootElement().findByClass(question.choices);
		mapView.zoomToPaths(listToZoom, selectionZoomDuration, question.choices.size()==1 ? 0.70f : 0.95f);
		zoomToRegions(question.choices, selectionZoomDuration, question.choices.size() == 1 ? selectionPadding : fullMapPadding);

		String html = "";
		html += "<b>Your Selection</b>";
		html += "<ul>";
		// Picks that are not among the correct choices are wrapped in a red span.
		for (String answer : question.answers) {
			if (!question.choices.contains(answer)) {
				answer = String.format("<span style=\"color:#ff0000;\"> %s</span>", answer);
			}
			html += "<li>  " + answer + "</li>";
		}
		html += "</ul>";

		html += "<b>Correct Selection</b>";
		html += "<ul><li>" + NumberUtils.join(question.choices, "</li><li>") + "</li></ul>";

		Spanned span = Html.fromHtml(html);
		solutionBox.setText(span);
		// updateNextButton marks the session finished, and onRegionTapped ignores taps from then
		// on.
		updateNextButton();
		questionTimer.stop();

		// Opens the panel if it was collapsed, so the solution is visible.
		if (!isPanelOpen()) {
			toggleQuestionPanel();
		}
	}


	private void zoomToRegions(List<String> regionNames, int duration, float padding) {
		List<SvgElement> listToZoom = mapView.getDocument().getRootElement().findByClass(regionNames);
		mapView.zoomToPaths(listToZoom, duration, padding);
	}

	//region Animation Methods
	private void toggleQuestionPanel() {
		ViewPropertyAnimator animator;
		Animator.AnimatorListener animationEndListener;
		// The current state is read from the container's visibility, so each call flips between
		// collapsing and expanding.
		if (questionContainer.getVisibility() == View.VISIBLE) {
			// Collapse elements
			animator = questionContainer.animate()
					.translationX(-questionContainer.getWidth())
					.alpha(0);

			// Collapsing slides the panel left by its own width while fading it out; only at the
			// end is the button moved to the parent's start edge with the menu icon and the
			// container set to GONE.
			animationEndListener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					toggleButton.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationEnd(Animator animator) {

					// Move toggle button to the parent's start edge
					RelativeLayout.LayoutParams btnlayout = (RelativeLayout.LayoutParams) toggleButton.getLayoutParams();
					btnlayout.addRule(RelativeLayout.ALIGN_PARENT_START);
					btnlayout.removeRule(RelativeLayout.ALIGN_TOP);
					btnlayout.removeRule(RelativeLayout.ALIGN_RIGHT);
					toggleButton.setLayoutParams(btnlayout);
					toggleButton.setImageResource(R.drawable.ic_menu_three_lines);
					toggleButton.setVisibility(View.VISIBLE);
					questionContainer.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			};
		} else {
			// Expand elements
			animator = questionContainer.animate()
					.translationX(0)
					.alpha(1);

			// The container is made visible when the animation starts, so the slide-in can be
			// seen.
			animationEndListener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					questionContainer.setVisibility(View.VISIBLE);
					toggleButton.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationEnd(Animator animator) {
					// Align toggle button with the top right corner of the question panel
					RelativeLayout.LayoutParams btnlayout = (RelativeLayout.LayoutParams) toggleButton.getLayoutParams();
					btnlayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.question_container);
					btnlayout.addRule(RelativeLayout.ALIGN_TOP, R.id.question_container);
					btnlayout.removeRule(RelativeLayout.ALIGN_PARENT_START);
					toggleButton.setLayoutParams(btnlayout);
					toggleButton.setImageResource(R.drawable.ic_close);
					toggleButton.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			};
		}
		// A ViewPropertyAnimator starts by itself on the next animation frame, so the listener
		// only needs to be attached here.
		animator.setListener(animationEndListener);
	}

	private void fillRegions(List<String> regionNames, String color) {
		// Elements are matched by SVG class name, and the view is redrawn once per call.
		List<SvgElement> list = mapView.getDocument().getRootElement().findByClass(regionNames);
		for (SvgElement ele : list) {
			ele.setAttribute("fill", color);
		}
		mapView.redraw();
	}
	//endregion

	private void setupGameMode() {
		if (!mode.toLowerCase().contains("study")) {
			// This uses the session's current question before restartQuiz runs, to decide whether
			// a flag is shown at all.
			if (!this.session.getQuestion().isFileAttribute()) {
				flagView.setVisibility(View.GONE);
			}

			mapView.setTouchListener(new SVGView.TouchListener() {
				@Override
				public void onDoubleTap(View view, float x, float y) {
					zoomToFullMap();
				}
				@Override
				public void onSingleTap(View view, float x, float y) {
					onRegionTapped(x, y);
				}
			});

			// Each tick calls onTimerTick, which spends one attempt.
			questionTimer = new PeriodicTask(new Runnable() {
				@Override
				public void run() {
					onTimerTick();
				}
			}, 1000);

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onNextClicked();
				}
			});

			timerView.setVisibility(View.VISIBLE);
		} else {
			// Study list: sorted item names, then a blank entry at position 0 so nothing is
			// selected at first, then the group names in key order. For example, items [B, A] with
			// group G give ["", "A", "B", "G"].
			List<String> regionNames = regionSet.getItemNames();
			Collections.sort(regionNames);
			regionNames.add(0, "");
			regionNames.addAll(regionSet.groupMembers.keySet());

			// Built in the same order as the adapter, so an index here equals a spinner position.
			upperCaseNames = new ArrayList<>();
			for (String s : regionNames) {
				upperCaseNames.add(s.toUpperCase());
			}

			ArrayAdapter<String> regionAdapter = AppUtils.createListAdapter(getContext(), regionNames);
			searchSpinner.setAdapter(regionAdapter);
			searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					String item = adapterView.getItemAtPosition(i).toString();
					onSearchItemSelected(item);
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			mapView.setTouchListener(new SVGView.TouchListener() {
				@Override
				public void onDoubleTap(View view, float x, float y) {
					zoomToFullMap();
				}
				@Override
				public void onSingleTap(View view, float x, float y) {
					onStudyRegionTapped(x, y);
				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shareMap();
				}
			});

			shareButton.setVisibility(View.VISIBLE);
		}

		// Panel and map are revealed only now that the data has loaded.
		questionContainer.setVisibility(View.VISIBLE);
		loadMapSvg();
		progressBar.setVisibility(View.GONE);

		// session is non-null only in game mode, so this starts the first question there.
		if (session != null) {
			restartQuiz();
		}

		// The zoom is skipped when the map view is not on screen.
		if (mapView.isShown()) {
			zoomToRegions(regionSet.getItemNames(), fullZoomDuration, fullMapPadding);
		}

		// A non-activated app with a non-compact dataset gets a dialog that cannot be cancelled;
		// both buttons finish the activity, and the positive one first opens ProActActivity.
		if (!AppConfig.isActivated() && !regionSet.isCompact()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setMessage(R.string.act_for_map);
			dialog.setCancelable(false);

			dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					getActivity().finish();
				}
			});

			dialog.setPositiveButton(R.string.activate_name, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(getContext(), ProActActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});

			dialog.show();
		}
	}

	//region Core
	private boolean isPanelOpen() {
		return (questionContainer.getVisibility() == View.VISIBLE);
	}

	private void nextQuestion() {
		session.nextRound();
		session.playGameOn(getContext());
		showQuestion();
	}

	private void onNextClicked() {
		// Branches on the label that updateNextButton set, compared without regard to case.
		if (nextButton.getText().toString().equalsIgnoreCase("next")) {
			nextQuestion();
		} else {
			restartQuiz();
		}
		nextButton.setVisibility(View.GONE);
		// Each press returns the view to the dataset's full extent.
		zoomToRegions(regionSet.getItemNames(), fullZoomDuration, fullMapPadding);
	}

	private void shareMap() {
		// Only the dataset's own elements are rendered into a 1600 by 2000 bitmap, centred on the
		// background colour.
		List<SvgElement> selection = mapView.getDocument().getRootElement().findByClass(regionSet.getItemNames());
		Bitmap bitmap = SvgDocument.renderListToBitmap(selection, 1600, 2000, Alignment.MiddleCenter, null, ColorParser.parseColor(colorBackground));

		// ArrayAdapter item ids are positions, so an id greater than 0 skips the blank first
		// entry.
		String title = (searchSpinner.getSelectedItemId() > 0) ? searchSpinner.getSelectedItem().toString() : "";
		title += "\n_________\n";
		title += AppConfig.replaceTokens(LicenseTexts.generatedByText);
		ImageShare.shareImageFile(getContext(), bitmap, title);
	}

	private void onSearchItemSelected(String regionName) {
		// Ignores the blank entry, which is also delivered when the adapter is first set.
		if (regionName.trim().length() == 0) {
			return;
		}

		// The name is looked up as an item first and otherwise treated as a group name.
		Item region = regionSet.findItem(regionName);
		if (region != null) {
			showRegionInfo(region, true);
		} else {
			showRegionsInfo(regionSet.getGroupItems(regionName), regionName, true);
		}
	}

	private void onTimerTick() {
		if (session.getAttemptsLeft() == 0) {
			questionTimer.stop();
		}
		// Each tick records one wrong attempt; results appear once the count reaches zero.
		session.recordWrong();
		if (session.getAttemptsLeft() == 0) {
			showResults();
		}
		// For example, 4 attempts left out of 10 sets the ring to 0.4.
		timerView.setCompletionLevel((float) session.getAttemptsLeft() / (float) session.getMaxAttempts());
		timerView.setText("" + session.getAttemptsLeft());
	}

	private void resetFills() {
		// Every element is greyed first, then only the dataset's regions are repainted, so regions
		// outside the dataset stay grey.
		mapView.getDocument().getRootElement().setAttributeDeep("fill", colorUnselected, true);
		fillRegions(regionSet.getItemNames(), colorDefaultRegion);
	}

	private void onRegionTapped(float x, float y) {
		// Taps are ignored once the session has been marked finished.
		if (session.isFinished()) {
			return;
		}

		SvgElement tapped = mapView.elementAt(x, y, true, true);
		if (tapped == null) {
			return;
		}

		// An element's class name is the region's identifier; elements without one are ignored.
		String regionName = tapped.style.className;
		if (regionName == null) {
			return;
		}

		Question question = session.getQuestion();
		// Tapping a region a second time removes it from the answers.
		if (question.hasAnswer(regionName)) {
			question.removeAnswer(regionName);
		} else {
			question.addAnswer(regionName);
		}

		// Shown only for multi-choice questions; for example, 3 choices and 1 answer show
		// "Remaining 2".
		if (question.choices.size() > 1 && !question.hasEnoughAnswers()) {
			int remaining = question.choices.size() - question.answers.size();
			Snackbar.make(mapView, String.format("Remaining %s", remaining), Snackbar.LENGTH_SHORT).show();
		}

		if (question.hasEnoughAnswers()) {
			showResults();
		} else {
			resetFills();
			fillRegions(question.answers, colorHighlight);
		}
	}

	private void onStudyRegionTapped(float x, float y) {
		SvgElement tapped = mapView.elementAt(x, y, true, true);
		if (tapped == null) {
			return;
		}
		String regionName = tapped.style.className;

		if (regionSet.findItem(regionName) != null) {
			Snackbar.make(mapView, regionName, Snackbar.LENGTH_LONG).show();
			if (!isPanelOpen()) {
				toggleQuestionPanel();
			}

			// Selecting the spinner entry fires onItemSelected, which shows the region's
			// information and zooms to it.
			int index = upperCaseNames.indexOf(regionName.toUpperCase());
			searchSpinner.setSelection(index);
		} else {
			Snackbar.make(mapView, regionName + String.format(" (Not in %s)", regionSet.groupName.toUpperCase()), Snackbar.LENGTH_LONG).show();
		}
	}

	private void zoomToFullMap() {
		zoomToRegions(regionSet.getItemNames(), 0, fullMapPadding);
	}

	private void updateNextButton() {
		Question question = session.getQuestion();
		// Marked finished before the sounds play, so any tap after this point is ignored.
		session.setFinished(true);

		String text;
		String color;

		// Complete with the round done plays the winner sound and saves the score as true;
		// complete otherwise plays applause; incomplete plays a boo and saves the score as false.
		if (question.isComplete()) {
			if (session.isRoundComplete()) {
				session.playWinner(getContext());
				session.saveBestScore(true);
			} else {
				session.playApplause(getContext());
			}
		} else {
			session.playBoo(getContext());
			session.saveBestScore(false);
		}

		// A wrong answer or a finished round offers Restart; otherwise the button offers Next.
		// onNextClicked reads this label back.
		if (!question.isComplete() || session.isRoundComplete()) {
			text = "Restart";
			color = colorRestartButton;

		} else {
			text = "Next";
			color = colorNextButton;

		}
		nextButton.setText(text);
		nextButton.setGradientFill(color);
		nextButton.setVisibility(View.VISIBLE);
	}
	//endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//TECH: Get Country view, Bundle params

		View view = inflater.inflate(R.layout.fragment_game_map_main, container, false);
		// Both extras must be present on the launching intent: "location_index" picks the catalog
		// entry and "Mode" picks the mode.
		locationIndex = getActivity().getIntent().getExtras().getInt("location_index");
		mode = getActivity().getIntent().getExtras().getString("Mode");
		mainHandler = new Handler(Looper.getMainLooper());

		//TECH: Lookup view objects by id

		toggleButton = view.findViewById(R.id.hide_show_btn);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleQuestionPanel();
			}
		});

		mapView = view.findViewById(R.id.svg_view);
		mapView.setZoomEnabled(true);
		mapView.setPanEnabled(true);
		mapView.setFlingEnabled(true);
		mapView.setDefaultTouchHandling(false);

		timerView = view.findViewById(R.id.timer_view);
		timerView.setFillColor(getResources().getColor(R.color.whiteSmoke));
		timerView.setCompletionLevel(0.3f);
		timerView.setIndicatorThickness(0.25f);
		timerView.setIndicatorColor(Color.parseColor("#FFC107"));
		timerView.setTextColor(getResources().getColor(R.color.almostBlackColor));

		questionContainer = view.findViewById(R.id.question_container);
		shareButton = view.findViewById(R.id.share);
		shareButton.setVisibility(View.GONE);


		// Each mode's layout is inflated into the panel and supplies different views: game mode
		// adds the number box, next button and solution box, study mode adds the spinner.
		if (!mode.toLowerCase().contains("study")) {
			View gameModeView = inflater.inflate(R.layout.game_map_game_mode, questionContainer, true);
			questionNoBox = gameModeView.findViewById(R.id.question_no_box);
			questionNoBox.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/question_no_box.svg"));

			nextButton = gameModeView.findViewById(R.id.next_button);
			nextButton.loadSvg(AssetFiles.readAssetText(getContext(), "app/svg/button_round_corner.svg"));

			questionBox = gameModeView.findViewById(R.id.question_box);
			solutionBox = gameModeView.findViewById(R.id.solution_box);
			flagView = gameModeView.findViewById(R.id.flag_view);
		} else {
			timerView.setVisibility(View.GONE);
			View gameModeView = inflater.inflate(R.layout.game_map_study_mode, questionContainer, true);
			searchSpinner = gameModeView.findViewById(R.id.search_box);
			questionBox = gameModeView.findViewById(R.id.question_box);
			flagView = gameModeView.findViewById(R.id.flag_view);
			questionBox.setText("Click on any region on the map to learn about the location. You can also select a location from the above dropdown.");
		}

		progressBar = view.findViewById(R.id.progress_bar);
		// Timer and panel stay hidden until loading finishes; setupGameMode shows the panel, and
		// the timer in game mode.
		timerView.setVisibility(View.GONE);
		questionContainer.setVisibility(View.GONE);

		BackgroundRunner runner = new BackgroundRunner(new BackgroundRunner.TaskCallback() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute() {
				// If the view was destroyed while loading, a session created in the background is
				// released and setup is skipped.
				if (getView() == null || getContext() == null) {
					if (session != null) {
						session.release();
						session = null;
					}
					return;
				}
				setupGameMode();
			}

			@Override
			public void doInBackground() {
				// The catalog and dataset are decrypted here, off the main thread.
				mapCatalog = new MapCatalog(AppConfig.mapConfigPath, "flags", "map");
				regionSet = mapCatalog.loadRegion(locationIndex);
				String mediaPath = AppUtils.joinPath(mapCatalog.mapFolder, mapCatalog.flagFolder);
				if (!mode.toLowerCase().contains("study")) {
					session = new MapGameSession(regionSet, mode, mediaPath);
				}
			}
		});
		runner.runInBackground();

		return view;
	}
	//endregion

	@Override
	public void onDestroyView() {
		// Stops the timer and releases the session so neither outlives the view.
		if (questionTimer != null) {
			questionTimer.stop();
		}

		if (session != null) {
			session.release();
			session = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
