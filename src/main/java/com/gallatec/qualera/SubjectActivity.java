/*
 * Hosts a two-page pager for starting an exam from the configuration stored in AppState: page 0
 * picks subjects and page 1 sets time and options. The single bottom button either moves from page
 * 0 to page 1 or, on page 1, checks that a subject is chosen, then builds a session, stores it in
 * AppState and opens the exam screen. The selected page index, kept current by the pager listener,
 * decides the button label, the button action and what the back key does.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.exam.ExamConfig;
import app.exam.ExamSession;
import app.exam.ui.ExamSettingsFragment;
import app.exam.ui.SubjectSelectFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppState;
import com.qualera.gen.PageTransformer;

import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button startButton;

    /**
     * Index of the page on screen, updated by the pager listener. 0 means subjects and 1 means
     * time and options.
     */
    int selectedPage = 0;

    @Override
    public String getScreenName() {
        return "select_subject";
    }

    /**
     * On page 0 the button only scrolls to page 1. On page 1, an empty subject selection shows a
     * dialog and stops. If buildSession then returns null, the method stops without a message;
     * otherwise the session is stored and started before ExamActivity opens.
     */
    private void startSelectedSubject(){

        if(selectedPage==0){
            viewPager.setCurrentItem(1, true);
            return;
        } else {
            if(!AppState.examConfig.currentSet.hasSelected()){

                AlertDialog.Builder dialogDm = new AlertDialog.Builder(this);
                dialogDm.setMessage(R.string.no_subject_selected);
                dialogDm.setPositiveButton(R.string.got_it, null);
                dialogDm.show();

                return;
            }
        }

        ExamConfig examConfig = AppState.examConfig;
        ExamSession session = examConfig.buildSession(this);
        if(session==null) return;
        AppState.session = session;
        AppState.start();
        Intent intent = new Intent(this, ExamActivity.class);
        startActivity(intent);
    }

    /**
     * Without an exam configuration the screen closes at once. The fragments are added in this
     * order so their positions match the meaning of selectedPage.
     */
    private void setupPager(ViewPager pager){
        if(AppState.examConfig==null){ finish(); return; }

        SubjectPagerAdapter adapter = new SubjectPagerAdapter(getSupportFragmentManager());

        SubjectSelectFragment subjectCatActivity = new SubjectSelectFragment();
        ExamSettingsFragment examSettingsFragment = new ExamSettingsFragment();


        adapter.addFragment(subjectCatActivity, "Subjects");
        adapter.addFragment(examSettingsFragment, "Time & Options");

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;

                // Page 0 labels the button Continue; any other page labels it Start.
                if(position == 0){
                   startButton.setText(R.string.continue_name);
                } else {
                    startButton.setText(R.string.start);
                }
            }
        });

    }

    /**
     * Keeps fragments and titles in two parallel lists filled only by addFragment, so index i in
     * one always matches index i in the other.
     */
    class SubjectPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SubjectPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }




    @Override
    protected void setupToolbar(String title){
        Toolbar toolbar = findViewById(R.id.toolbar);

        AppBarLayout.LayoutParams params =(AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        // A scroll flag of 0 keeps the toolbar fixed instead of letting it scroll away.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);

        ExamConfig examConfig = AppState.examConfig;
        String titleText = examConfig.contentName;
        boolean hasSet = examConfig.hasBothSets();
        // The subtitle is the content name, with " - Objective" added for paper type 1 or " -
        // Theory" for any other type, but only when the config has both sets.
        if(hasSet){
            titleText += AppState.examConfig.paperType==1 ? " - Objective" : " - Theory";
        }
        getSupportActionBar().setSubtitle(titleText);



        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



    @Override
    public void onBackPressed(){
        // Back on page 1 returns to page 0 instead of leaving the screen.
        if(selectedPage==1){
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);



        setupToolbar(getString(R.string.select_subjects));



        viewPager = findViewById(R.id.viewpager);
        // The first argument draws pages in reverse order, and the transformer is applied to the
        // pages while they are swiped.
        viewPager.setPageTransformer(true, new PageTransformer());

        setupPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Tabs take their labels from the adapter's page titles, so this must come after
        // setupPager has set the adapter.
        tabLayout.setupWithViewPager(viewPager);

        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectedSubject();
            }
        });

    }


}
