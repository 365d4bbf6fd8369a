package com.gallatec.qualera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.challenge.ChallengeRoundFragment;
import app.challenge.CompetitionListFragment;
import app.challenge.MockExam;
import app.exam.Repository;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.CustomViewPager;
import com.qualera.gen.DataHolder;

// The challenge rounds: page 0 lists the rounds, page 1 shows the round picked there (numbered from 1)
public class ChallengeActivity extends BaseActivity implements DataHolder
{
    CustomViewPager viewPager;
    /**
     * Stays 0 until a round is opened from page 0.
     */
    int round = 0;

    @Override
    public String getScreenName() {
        return "challenge";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        setupToolbar(getString(R.string.challenge_name));
        viewPager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through openRound() and Back.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new CompetitionListFragment() : new ChallengeRoundFragment();
            }
        });
    }

    @Override
    public MockExam getMockExam() {
        return Repository.getMockExam();
    }

    @Override
    public void openRound(int round) {
        // Stored before switching page, so getRound() returns it once page 1 shows.
        this.round = round;
        viewPager.setCurrentItem(1);
    }

    @Override
    public int getRound() {
        return round;
    }

    @Override
    public void onBackPressed() {
        // Back on the round page returns to the list instead of leaving.
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(0);
        else
            finish();
    }
}
