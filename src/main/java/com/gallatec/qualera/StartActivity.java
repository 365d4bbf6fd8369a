/*
 * Builds the home screen. After loading the app configuration, it fills a container with menu
 * cards, some of which appear only when a configuration flag is set. Every card, the notification
 * icon and the activation card share one click handler that opens the matching screen. It also
 * sets up the toolbar, the navigation drawer with its profile header, and a browsable
 * question-and-answer box. A view model's count drives the notification badge, and each resume
 * re-reads activation state and the profile header.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import app.quiz.ContentList;
import app.exam.ExamConfig;
import app.exam.ExamStatsViewModel;
import app.exam.FlashcardDeck;
import app.exam.ui.ExamDialogs;
import app.exam.ui.MainMenuHandler;
import app.exam.ui.MenuRowBuilder;

import com.google.android.material.navigation.NavigationView;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.ColorCycler;
import com.qualera.gen.NumberUtils;

import java.io.File;

public class StartActivity extends BaseActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener
{

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * A card field stays null when its feature flag keeps it off the screen. onClick relies on
     * this, because a null field never equals the clicked view.
     */
    View headerView, practiceCard=null, activateCard=null, dictionaryCard=null, literatureCard=null,
            challengeCard=null, virtualAgentCard=null, searchCard=null, analysisCard=null,
            examinerCard=null, careerCard=null, gameCard=null, leaderboardCard=null;
    Menu menu;
    ImageView notifyIcon;
    ExamStatsViewModel viewModel;

    /**
     * The deck is read from an asset in setupInfoCards and cleared in onDestroy. Its current,
     * previous and next calls each give an array holding the question at index 0 and the answer at
     * index 1.
     */
    FlashcardDeck questionBank;


    /**
     * This needs activateCard to be assigned, which onCreate does first. It only ever hides the
     * card and never shows it again.
     */
    private void hideActivateButton() {
        if(AppConfig.isActivated(this)){
            activateCard.setVisibility(View.GONE);
        }
    }
    /**
     * Resets NumberUtils before closing this screen. It is reached from the back key when the
     * drawer is shut.
     */
    private void exitApp(){
        NumberUtils.reset();
        finish();
    }

    /**
     * Reloads the drawer header from the stored photo file and the current user's display name. It
     * needs headerView, so setupDrawer calls it first, and onResume calls it again so profile
     * changes show on return.
     */
    private void refreshProfileHeader(){
        File file = AssetFiles.createFilesFile(this,
                getString(R.string.photo_file_name));
        ImageView imgView = headerView.findViewById(R.id.profile_picture);
        // File.length returns 0 both for an empty file and for a missing one, so in either case
        // the layout's default picture is kept.
        if(file.length()>0){
            imgView.setImageBitmap(BitmapUtils.decodeFile(file));
        }

        String name = User.getCurrent().getDisplayName();

        TextView userNameView = headerView.findViewById(R.id.user_name);
        userNameView.setText(name);

        // Tapping the photo opens the profile screen, just as the edit link does.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    /**
     * The help icon and the underlined contact text both open the same contact sheet. The final
     * activity reference lets the anonymous listeners pass this screen to it.
     */
    private void setupHelpContact() {
        final Activity activity = this;
        View helpIcon = findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // static call made through a typed null reference
                ExamDialogs dialogs = null;
                dialogs.showContactSheetWithText(activity, false);
            }
        });


        TextView contact = findViewById(R.id.contact);

        // When the app is activated the contact link is hidden, but it still gets its underline
        // and listener below.
        if(AppConfig.isActivated()){
            contact.setVisibility(View.GONE);
        }

        // Underlines the whole current text by spanning from 0 to its length.
        SpannableString cBar = new SpannableString(contact.getText());
        cBar.setSpan(new UnderlineSpan(), 0, contact.getText().length(), 0);

        contact.setText(cBar);


        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // static call made through a typed null reference
                ExamDialogs dialogs = null;
                dialogs.showContactSheetWithText(activity, false);
            }
        });



    }

    /**
     * Reads the info asset into the deck; its path is the app folder string followed by the
     * content name. The current card is shown first, and the previous and next buttons fill both
     * boxes with the card the deck moves to.
     */
    private void setupInfoCards(){

        String qnl = AssetFiles.readAssetText(this,  getString(R.string.asset_app_folder)
                + getString(R.string.info_content_name));

        questionBank = new FlashcardDeck(qnl);



        View previousButton = findViewById(R.id.previous_info);
        View nextButton = findViewById(R.id.next_info);
        final TextView questionBox = findViewById(R.id.question_box);
        final TextView answerBox = findViewById(R.id.answer_box);


        String[] qData = questionBank.current();
        questionBox.setText(qData[0]);
        // Index 0 is shown as the question, and index 1 is shown after an "Ans: " prefix.
        answerBox.setText("Ans: "+qData[1]);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] qData = questionBank.previous();
                questionBox.setText(qData[0]);
                answerBox.setText("Ans: "+qData[1]);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] qData = questionBank.next();
                questionBox.setText(qData[0]);
                answerBox.setText("Ans: "+qData[1]);
            }
        });

    }


    /**
     * Must run after setupToolbar, because the toggle binds to the toolbar field. The header is
     * inflated before refreshProfileHeader and the menu is read before setupMenu, since both use
     * these fields.
     */
    private void setupDrawer(){
        drawerLayout = findViewById(R.id.nav_drawer);
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,  drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer );

        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.inflateHeaderView(R.layout.nav_drawer_header);
        refreshProfileHeader();

        menu = navigationView.getMenu();
        setupMenu();

        headerView.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

    }

    /**
     * Draws the count as a badge on the notification icon. Counts above 9 show "+9", counts from 1
     * to 9 show the number, and zero or a negative count shows empty text. For example, 12 gives
     * "+9" and 3 gives "3".
     */
    private void updateNotificationBadge(int notificationCount){
        String txt = "";

        if(notificationCount>9){
            txt = "+9";
        } else if(notificationCount > 0){
            txt = notificationCount+"";
        }

        int txtColor = getResources().getColor(R.color.darkColorAccent);
        Drawable icon = getDrawable(R.drawable.ic_notifications);

        Bitmap bm = BitmapUtils.createTextBadge(icon, txt, Color.WHITE, txtColor, 20);
        notifyIcon.setImageBitmap(bm);
    }

    /**
     * Hides the like-us drawer item when the configured page value is empty, and puts the product
     * name in the about item's title.
     */
    private void setupMenu(){
        String appName = AppConfig.productShortName.toLowerCase();
        MenuItem likeus = this.menu.findItem(R.id.likeusMenu);

        if(AppConfig.facebookPage.length()==0){
            likeus.setVisible(false);
        }

        MenuItem aboutThisApp = menu.findItem(R.id.aboutQualeraMenu);
        aboutThisApp.setTitle("About "+AppConfig.productName);

    }

    /**
     * Closes the drawer after starting the profile screen, so it is shut when the user returns.
     */
    private void openProfile(){
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }



    @Override
    public String getScreenName() {
        return "start";
    }



    /**
     * Makes the toolbar the action bar, then sets both the activity title and the toolbar's own
     * title.
     */
    @Override
    protected void setupToolbar(String title){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);

        toolbar.setTitle(title);
    }



    /**
     * Passes drawer item actions to MainMenuHandler. The drawer closes in every case, and
     * returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MainMenuHandler.handleMenuItem(navigationView, menuItem);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Back closes the drawer first if it is open; only when the drawer is shut does it leave the
     * app.
     */
    @Override
    public void onBackPressed(){
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        } else{
            exitApp();
        }
    }



    /**
     * Finds the target screen by comparing the clicked view to each card field by reference. A
     * view that matches none returns without starting anything.
     */
    @Override
    public void onClick(View v) {
        //check if which button was clicked and then perform the necessary action
        Intent intent = null;
        if(v == practiceCard){

            int numOfPaperTypes = AppConfig.holdValues.length;

            // With exactly one content entry that lacks both paper kinds, exam selection is
            // skipped. An ExamConfig is built for the first hold value and set to paper type 1 if
            // it has objective questions, or 2 otherwise; the subject screen then opens directly.
            // Every other case goes to the exam selection screen first.
            if(ContentList.getInstance().count()==1
                    && !ContentList.getInstance().first().hasBoth()){
                final String currentHold = AppConfig.holdValues[0];
                ExamConfig config = new ExamConfig(this, currentHold);
                if(config.hasObjective()){
                    config.paperType = 1;

                } else {
                    config.paperType = 2;
                }
                // SubjectActivity reads AppState.examConfig and finishes if it is null, so the
                // config must be stored, with its sets loaded, before the intent starts.
                AppState.examConfig = config;
                config.loadSets(this);
                intent = new Intent(this, SubjectActivity.class);
            }

            else {
                intent = new Intent(this, SelectExamActivity.class);
            }


        } else if(v == careerCard){
            intent = new Intent(this, CareerInstitutionActivity.class);
        } else if(v == dictionaryCard){
            intent = new Intent(this, DictionaryActivity.class);
        } else if(v == literatureCard){
            intent = new Intent(this, LiteratureActivity.class);
        } else if(v == activateCard){
            intent = new Intent(this, ProActActivity.class);
        }else if(v == challengeCard){
            intent = new Intent(this, ChallengeActivity.class);
        }else if(v == virtualAgentCard){
            intent = new Intent(this, VirtualAssistantActivity.class);
        }else if(v == searchCard){
            intent = new Intent(this, QuestionSearchActivity.class);
        }else if(v == analysisCard){
            intent = new Intent(this, AnalysisActivity.class);
        }else if(v == examinerCard){
            intent = new Intent(this, ExaminerActivity.class);
        }else if(v == gameCard){
            intent = new Intent(this, GameActivity.class);
        }else if(v == notifyIcon){
            intent = new Intent(this, NotificationActivity.class);
        }else if(v == leaderboardCard){
            intent = new Intent(this, LeaderboardActivity.class);
        }

        else { return; }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Configuration loads before any card is built, because the titles, counts and feature
        // flags below come from AppConfig. A failed load only shows a toast, and the screen still
        // builds.
        AppConfig.loadConfig();

        if(!AppConfig.configLoaded){
            Toast.makeText(getApplicationContext(), R.string.failed_to_start,
                    Toast.LENGTH_LONG).show();
        }

        notifyIcon =findViewById(R.id.notify_icon);
        notifyIcon.setOnClickListener(this);
        // Starts with an empty badge until the view model reports a count.
        updateNotificationBadge(0);


        ViewGroup itemContainer = findViewById(R.id.start_page_item_container);

        activateCard = findViewById(R.id.activate);
        activateCard.setOnClickListener(this);

        // Each added card takes the next color in turn, so card colors follow the order of the
        // addMenuItem calls below.
        ColorCycler colorCycler = new ColorCycler();
        MenuRowBuilder builder = new MenuRowBuilder();

        // The title and description are format strings filled with the exam name and the formatted
        // question count.
        practiceCard = builder.addMenuItem(itemContainer,
                String.format(getString(R.string.practice_exam_title), AppConfig.examName),
                String.format(getString(R.string.with_no_question),
                        NumberUtils.formatNumber(Integer.valueOf(AppConfig.questionCount))),
                R.drawable.practice, colorCycler.nextColor());
        practiceCard.setOnClickListener(this);



        // Optional cards are added only when their AppConfig flag is set; otherwise their field
        // stays null and the card is absent.
        if(AppConfig.vadAvailable) {
            examinerCard = builder.addMenuItem(itemContainer, AppConfig.replaceTokens("Examiners' Report"),
                    "Important observations from the chief examiners",
                    R.drawable.ic_report_white, colorCycler.nextColor());
            examinerCard.setOnClickListener(this);
        }



        searchCard = builder.addMenuItem(itemContainer, getString(R.string.search_title),
                getString(R.string.search_desc),
                R.drawable.ic_search, colorCycler.nextColor());
        searchCard.setOnClickListener(this);

        analysisCard = builder.addMenuItem(itemContainer, getString(R.string.performance_analysis_title),
                getString(R.string.performance_analysis_desc),
                R.drawable.ic_trending_up, colorCycler.nextColor());
        analysisCard.setOnClickListener(this);

        gameCard = builder.addMenuItem(itemContainer, getString(R.string.educatioal_game_title),
                getString(R.string.educatioal_game_desc),
                R.drawable.games, colorCycler.nextColor());
        gameCard.setOnClickListener(this);

        leaderboardCard = builder.addMenuItem(itemContainer, getString(R.string.leaderboard_name),
                getString(R.string.leaderboard_desc),
                R.drawable.ic_leaderboard, colorCycler.nextColor());
        leaderboardCard.setOnClickListener(this);

        gameCard.setOnClickListener(this);



        if(AppConfig.literatureAvailable){
            literatureCard = builder.addMenuItem(itemContainer,
                    String.format(getString(R.string.literature_title), AppConfig.examName),
                    "Summary of prescribed literature textbooks",
                    R.drawable.literature, colorCycler.nextColor());
            literatureCard.setOnClickListener(this);
        }

        if(AppConfig.ducAvailable){
            challengeCard = builder.addMenuItem(itemContainer,
                    AppConfig.replaceTokens("[ExamName] Challenge"),
                    "Compete in real time with your peers and win prizes",
                    R.drawable.cup, colorCycler.nextColor());
            challengeCard.setOnClickListener(this);
        }

        if(AppConfig.dataReady) {
            careerCard = builder.addMenuItem(itemContainer, getString(R.string.career_and_institutions),
                    getString(R.string.career_institution_desc),
                    R.drawable.school_adviser, colorCycler.nextColor());
            careerCard.setOnClickListener(this);
        }

        if(AppConfig.gcontAvailable){
            dictionaryCard = builder.addMenuItem(itemContainer, getString(R.string.dictionary_title),
                    getString(R.string.dictionary_desc),
                    R.drawable.dictionary, colorCycler.nextColor());
            dictionaryCard.setOnClickListener(this);
        }



        // The virtual agent card, like the activate card, comes from the layout rather than from
        // the row builder.
        virtualAgentCard = findViewById(R.id.virtual_agent);
        virtualAgentCard.setOnClickListener(this);

        // Runs after activateCard is found, so the activation check can hide it.
        hideActivateButton();

        // Order matters: setupDrawer uses the toolbar set here, and the header inside it needs the
        // user data already available.
        setupToolbar(AppConfig.productName);
        setupDrawer();
        setupInfoCards();

        NumberUtils.speak(" ", null);


        viewModel = ViewModelProviders.of(this).get(ExamStatsViewModel.class);
        // The observer is tied to this activity's lifecycle, so the badge follows the view model's
        // count while the screen is active.
        viewModel.getCount().observe(this, value -> updateNotificationBadge(value));

        setupHelpContact();
    }

    @Override
    protected void onDestroy(){
        // Clears the deck before the activity's own teardown.
        questionBank.clear();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        hideActivateButton();
        refreshProfileHeader();
    }
}
