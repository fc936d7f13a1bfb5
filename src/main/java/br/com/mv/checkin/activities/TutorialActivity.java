/*
 * Shows a four-page swipeable tutorial with a row of page dots, a skip text and a next arrow. A
 * ViewPager is fed by the inner adapter, which builds each page from parallel image, title and
 * subtitle arrays. The page listener redraws the dots and swaps skip for the arrow on the last
 * page. Skipping, or pressing next on the last page, clears firstAccess in the stored
 * ApplicationData. It then reopens SplashActivity with SHOWED_TUTORIAL_VARAIBLE set to true.
 */
package br.com.mv.checkin.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.ApplicationData;

public class TutorialActivity extends AppCompatActivity {
    public static final String SHOWED_TUTORIAL_VARAIBLE = "SHOWED_TUTORIAL_VARAIBLE";
    private ViewPager viewPager;
    private CustomPagerAdapter pagerAdapter;
    /**
     * This count drives both the adapter and the dots. The adapter arrays hold four entries each
     * and instantiateItem indexes them by position, so the count must not exceed four.
     */
    private int NumberOfPages = 4;
    private LinearLayout linearLayout;
    private ImageView[] dots;
    private TextView skip;
    private ImageView nextPageButton;

    /**
     * Rebuilds every dot rather than updating one. Old views are removed, then NumberOfPages new
     * ImageViews are added, and the one at mPosition gets the selected drawable. For mPosition 2,
     * dots 0, 1 and 3 are unselected. The null check covers the first call, before the container
     * has been looked up.
     */
    private void drawPageSelectionIndicators(int mPosition) {
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        linearLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        dots = new ImageView[NumberOfPages];

        for (int i = 0; i < NumberOfPages; i++) {
            dots[i] = new ImageView(getApplicationContext());
            if (i == mPosition)
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.pageview_indicator_selected));
            else
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.pageview_indicator_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 10 on the left and 10 on the right, so neighbouring dots sit
            // 20 apart.
            params.setMargins(10, 0, 10, 0);
            linearLayout.addView(dots[i], params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        skip = (TextView)findViewById(R.id.skip_tutorial);
        nextPageButton = (ImageView)findViewById(R.id.tutorial_next_page);
        initButtons();
        viewPager = (ViewPager) findViewById(R.id.view_pager_tutorial);
        initViewPager();
    }

    private void initButtons(){
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSplash();
            }
        });

        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });
    }

    private void initViewPager(){
        pagerAdapter = new CustomPagerAdapter();
        // Page 0 is drawn up front, before any selection event arrives.
        drawPageSelectionIndicators(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int newPagerPosition) {
                drawPageSelectionIndicators(newPagerPosition);
                // With four pages the last index is 3. There the skip text is hidden and the arrow
                // shown, and every other page does the reverse. Visibility before the first
                // selection comes from the layout.
                if(newPagerPosition == NumberOfPages - 1){
                    skip.setVisibility(View.INVISIBLE);
                    nextPageButton.setVisibility(View.VISIBLE);
                }
                else{
                    skip.setVisibility(View.VISIBLE);
                    nextPageButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
    }

    private void gotoSplash(){
        SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);
        // Only firstAccess is cleared. canShowTutorial is written back exactly as it was read.
        applicationData.firstAccess = false;
        SharedPreferences.Editor editor = prefApplication.edit();
        applicationData.save(editor);
        Intent intent = new Intent(this, SplashActivity.class);
        // The extra makes the new SplashActivity's onResume go straight to the token request
        // instead of returning here.
        intent.putExtra(SHOWED_TUTORIAL_VARAIBLE, true);
        startActivity(intent);
        finish();
    }

    private void nextPage(){
        // From page 2, pageToGo is 3, which is below 4, so the pager moves. From page 3 it is 4,
        // so the tutorial ends through gotoSplash.
        int pageToGo = viewPager.getCurrentItem() + 1;
        if(pageToGo < NumberOfPages){
            viewPager.setCurrentItem(pageToGo);
        }
        else {
            gotoSplash();
        }
    }

    private class CustomPagerAdapter extends PagerAdapter {

        /**
         * These are parallel arrays indexed by page position. Their field initializers call
         * getString, so the adapter can only be built once the activity has resources, as
         * initViewPager does from onCreate.
         */
        int[] images = { R.drawable.img_tutorial1, R.drawable.img_tutorial2, R.drawable.img_tutorial3, R.drawable.img_tutorial4};
        String[] titles = { getString(R.string.tutorial_title_1), getString(R.string.tutorial_title_2), getString(R.string.tutorial_title_3), getString(R.string.tutorial_title_4)};
        String[] subtitles = { getString(R.string.tutorial_subtitle_1), getString(R.string.tutorial_subtitle_2), getString(R.string.tutorial_subtitle_3), getString(R.string.tutorial_subtitle_4)};

        @Override
        public int getCount() {
            return NumberOfPages;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page layout itself as the key, so an identity comparison
            // matches a view to its key.
            return view==o;
        }

        /**
         * Builds each page as a vertical LinearLayout holding the image, a bold title and a plain
         * subtitle. It adds the page to the pager and returns it as the key that destroyItem later
         * removes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(TutorialActivity.this);
            imageView.setImageResource(images[position]);
            imageView.setLayoutParams(getImageLayout());
            TextView titleTextView = new TextView(TutorialActivity.this);
            setTextLayout(titleTextView, true);
            titleTextView.setText(titles[position]);
            TextView subtitleTextView = new TextView(TutorialActivity.this);
            setTextLayout(subtitleTextView, false);
            subtitleTextView.setText(subtitles[position]);

            LinearLayout layout = new LinearLayout(TutorialActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_RIGTH, MARGIN_BOTTOM);
            layout.setLayoutParams(layoutParams);
            layout.addView(imageView);
            layout.addView(titleTextView);
            layout.addView(subtitleTextView);
            container.addView(layout);
            return layout;
        }

        /**
         * These are pixel values used for setMargins and for the image's fixed 250 by 250 size.
         */
        private final static int IMAGE_SIZE = 250;
        private final static int MARGIN_LEFT = 30;
        private final static int MARGIN_TOP = 200;
        private final static int MARGIN_RIGTH = 50;
        private final static int MARGIN_BOTTOM = 30;

        private LinearLayout.LayoutParams getImageLayout() {
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.setMargins(MARGIN_LEFT, MARGIN_TOP, 0, MARGIN_BOTTOM);
            imageParams.width = IMAGE_SIZE;
            imageParams.height = IMAGE_SIZE;
            return imageParams;
        }

        private void setTextLayout(TextView textView, boolean isBold){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(MARGIN_LEFT, 0, MARGIN_RIGTH, MARGIN_BOTTOM);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.WHITE);
            // setTextSize with a plain float uses scaled pixels, so 16 follows the user's font
            // size setting.
            textView.setTextSize(16);
            if(isBold) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else{
                textView.setTypeface(Typeface.DEFAULT);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}
