/*
 * Presents up to three registration benefit pages in a pager and leads the user either to accept
 * the terms or to skip. Page changes from the indicator drive the cross-faded background image,
 * the button label, the terms hint and screen tracking. The next button pages forward until the
 * last page or until the terms are already accepted, then stores acceptance and finishes with
 * RESULT_OK, while skip returns RESULT_CANCELED with the current screen name. The background list
 * must be filled before the first background and button updates, since both index by page
 * position.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.models.RegistrationBenefit;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.fragments.RegistrationBenefitFragment;
import com.dradatro.android.common.ui.util.AnimationUtils;
import com.dradatro.android.common.ui.view.CenterBottomImageView;
import com.dradatro.android.common.ui.view.LinePageIndicator;
import com.dradatro.android.common.ui.view.SplashScreenUtil;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;

public class RegistrationBenefitsActivity extends DradatroBaseFragmentActivity
{
    /**
     * Indexed by pager position for tracking and the skip result, so it must have an entry for
     * every page the adapter can show.
     */
    static final String[] SCREEN_NAMES = new String[] { "1.reg_for_free_community", "2.analyze_your_progress", "3.one_account_all_apps" };

    private Button nextButton;
    private View headerView;
    private View topView;
    private View bottomView;

    ViewPager viewPager;

    private LinePageIndicator linePageIndicator;
    private TextView termsTextView;
    private TextView subtitle;

    BenefitsPagerAdapter pagerAdapter;

    private ArrayList<RegistrationBenefit> registrationBenefits;

    /**
     * The terms flag is read from this shared settings object on every click and page change, so
     * acceptance recorded elsewhere changes the label and the finishing rule at once.
     */
    final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

    private ImageView imageView;
    private final ArrayList<Drawable> backgrounds = new ArrayList();
    /**
     * Target of the last background transition, kept so the next cross-fade starts from it; null
     * until the first update.
     */
    private Drawable currentDrawable;
    private CenterBottomImageView backgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.RegistrationBenefitsTheme);
        // The window background is cleared, and the splash image set on the background view below
        // supplies the backdrop.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_registration_benefits);

        registrationBenefits = ApplicationStatus.getInstance().getProjectConfiguration().getRegistrationConfiguration().getRegistrationBenefits();
        backgroundImageView = (CenterBottomImageView) findViewById(R.id.registration_benefits_background);
        SplashScreenUtil.setSplashBackground(this, backgroundImageView, R.drawable.splash_background);

        nextButton = (Button) findViewById(R.id.registration_benefits_next);
        headerView = findViewById(R.id.registration_benefits_header);
        topView = findViewById(R.id.registration_benefits_top);
        bottomView = findViewById(R.id.registration_benefits_bottom);
        viewPager = (ViewPager) findViewById(R.id.registration_benefits_pager);
        linePageIndicator = (LinePageIndicator) findViewById(R.id.registration_benefits_indicator);
        termsTextView = (TextView) findViewById(R.id.registration_benefits_terms);
        CharSequence termsText = getText(R.string.registration_terms_hint);
        subtitle = (TextView) findViewById(R.id.registration_benefits_subtitle);
        termsTextView.setText(termsText);

        imageView = (ImageView) findViewById(R.id.registration_benefits_image);

        pagerAdapter = new BenefitsPagerAdapter(getSupportFragmentManager(), registrationBenefits);
        viewPager.setAdapter(this.pagerAdapter);
        linePageIndicator.setViewPager(viewPager);

        // The first page is reported here because onPageSelected does not run for the initial
        // position.
        CommonTrackingHelper.getInstance().reportScreenView(this, "signup_benefit_1");
        linePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            public final void onPageScrollStateChanged(int state)
            {
            }

            public final void onPageSelected(int position)
            {
                updateBackground(position);
                updateButtons(position);
                // Position 0 reports "signup_benefit_1", position 2 reports "signup_benefit_3".
                CommonTrackingHelper.getInstance().reportScreenView(RegistrationBenefitsActivity.this, "signup_benefit_" + (1 + position));
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // Sent before the flag is set below, so it reports whether the terms were still
                // unaccepted at the moment of the click.
                CommonTrackingHelper.getInstance().trackRegistrationStep(RegistrationBenefitsActivity.this, 4, false, SCREEN_NAMES[viewPager.getCurrentItem()], !user.agbAccepted.get().booleanValue());

                // finish once the terms are accepted or the last page is reached, otherwise page forward
                boolean shouldFinish = false;
                if (!user.agbAccepted.get().booleanValue())
                {
                    // With three pages, a click on index 1 pages forward to index 2, and a click
                    // on index 2 finishes.
                    if (viewPager.getCurrentItem() != pagerAdapter.getCount() - 1)
                    {
                        shouldFinish = false;
                    }
                    else
                    {
                        shouldFinish = true;
                    }
                }
                else
                {
                    shouldFinish = true;
                }
                if (shouldFinish)
                {
                    // Every finishing path marks the terms as accepted, so pressing the button on
                    // the last page counts as acceptance.
                    user.agbAccepted.set(Boolean.valueOf(true));
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    viewPager.setCurrentItem(1 + viewPager.getCurrentItem());
                }
            }
        });
        this.termsTextView.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                Intent tosIntent = new Intent(RegistrationBenefitsActivity.this, TermsOfServiceActivity.class);
                startActivity(tosIntent);
            }
        });

        findViewById(R.id.registration_benefits_skip).setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // Skipping returns RESULT_CANCELED with the name of the screen the user left
                // from.
                Intent data = new Intent();
                data.putExtra("last_shown_screen", SCREEN_NAMES[viewPager.getCurrentItem()]);
                setResult(RESULT_CANCELED, data);
                onBackPressed();
            }
        });

        // One drawable per benefit, in the same order as the pager positions that updateBackground
        // uses to index this list.
        for (RegistrationBenefit registrationBenefit : registrationBenefits)
        {
            backgrounds.add(getResources().getDrawable(registrationBenefit.imageResId));
        }

        // These run after the background list is filled; earlier, backgrounds.get would have no
        // entry to return.
        updateBackground(viewPager.getCurrentItem());
        updateButtons(viewPager.getCurrentItem());

        // These views fade in from transparent over 350 ms after a 500 ms delay when animation is
        // supported, and otherwise just become visible.
        View[] animatedViewInFront = { headerView, topView, bottomView, viewPager, linePageIndicator, imageView, subtitle };
        for (View layoutToAnimate : animatedViewInFront)
        {
            if (AnimationUtils.isAnimationSupported())
            {
                layoutToAnimate.setAlpha(0.0f);
                layoutToAnimate.setVisibility(View.VISIBLE);

                layoutToAnimate.animate().alpha(1.0f).setDuration(350).setStartDelay(350 + 150).start();
            }
            else
            {
                layoutToAnimate.setVisibility(View.VISIBLE);
            }
        }


        if (!CommonUtils.isTablet(this))
        {
            // Only non-tablets are locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The label reads "next" until the last page unless the terms are already accepted. The terms
     * hint shows only on the last page while the terms are unaccepted.
     */
    final void updateButtons(int position)
    {
        if (!user.agbAccepted.get().booleanValue() && position != pagerAdapter.getCount() - 1)
        {
            nextButton.setText(getString(R.string.next).toUpperCase());
        }
        else
        {
            nextButton.setText(getString(R.string.registration_benefits_accept).toUpperCase());
        }
        if (!user.agbAccepted.get().booleanValue() && position == pagerAdapter.getCount() - 1)
        {
            termsTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            termsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Cross-fades the image view over 350 ms from the previous page's drawable to the drawable of
     * this position. On the first call there is no previous drawable, so it fades in from a
     * transparent color.
     */
    final void updateBackground(int position)
    {
        TransitionDrawable transitionDrawable = null;
        if (currentDrawable == null)
        {
            transitionDrawable = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), backgrounds.get(position) });
        }
        else
        {
            transitionDrawable = new TransitionDrawable(new Drawable[] { currentDrawable, backgrounds.get(position) });
        }
        transitionDrawable.setCrossFadeEnabled(true);
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(350);
        // The next call starts its fade from this drawable.
        currentDrawable = backgrounds.get(position);
    }

    /**
     * Builds a new benefit fragment for each page position from the configured benefits.
     */
    private class BenefitsPagerAdapter extends FragmentPagerAdapter
    {
        private final ArrayList<RegistrationBenefit> benefits;

        public BenefitsPagerAdapter(FragmentManager fm, ArrayList<RegistrationBenefit> benefits)
        {
            super(fm);
            this.benefits = benefits;
        }

        public Fragment getItem(int position)
        {
            return RegistrationBenefitFragment.newInstance(benefits.get(position));
        }

        // at most three pages, one per entry of SCREEN_NAMES
        public int getCount()
        {
            // For example, five configured benefits give three pages, and two give two.
            return benefits.size() < 3 ? benefits.size() : 3;
        }
    }
}
