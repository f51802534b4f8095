/*
 * Lets the user page through four preview images of now-playing screen layouts and choose one. The
 * pager shows the drawables through an inner PagerAdapter that loads each image with Glide. The
 * select button stores the current page index through StorageUtil and also passes it straight to
 * the listener taken from BaseActivity.baseActivity. On each resume, the stored fullscreen setting
 * decides between fullscreen and a black status bar.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.presenters.ScreenChangeInterface;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectNowPlayingScreens extends AppCompatActivity {
    private ViewPager selectScreensViewpager;
    private ImageView selectButton;
    private SelectScreenViewPagerAdapter pagerAdapter;
    /**
     * Page order is the screen index that screenSelectButton saves: page 0 stores 0, page 3 stores
     * 3.
     */
    private static final Integer[] viewPagerSelectScreensList = {R.drawable.screen_1,
                                                                R.drawable.screen_2,
                                                                R.drawable.screen_3,
                                                                R.drawable.screen_4};
    private ArrayList<Integer> viewPagerArraylist = new ArrayList<>();
    private StorageUtil storageUtil;
    private ScreenChangeInterface screenChangeInterface;
    private boolean isChecked = true;

    /**
     * The base context is wrapped first by ContextWrapper for the stored language, then by
     * Calligraphy, before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_now_playing_screens);
        selectScreensViewpager = (ViewPager) findViewById(R.id.selectScreensViewpager);
        selectButton = (ImageView) findViewById(R.id.selectButton);
        storageUtil = new StorageUtil(this);
        viewPagerArraylist.addAll(Arrays.asList(viewPagerSelectScreensList));
        pagerAdapter = new SelectScreenViewPagerAdapter(this, viewPagerArraylist, this);
        selectScreensViewpager.setAdapter(pagerAdapter);
        // Read from a static field on BaseActivity, so this is whichever instance was stored there
        // when this screen was created.
        screenChangeInterface = BaseActivity.baseActivity;


    }

    public void goBAckToSettings(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a fullscreen change made elsewhere applies when the user
        // returns here.
        isChecked = storageUtil.getFullScreenCheck();

        if (isChecked) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // setStatusBarColor exists only from Lollipop onward. Older versions keep their
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);

            }
        }
    }

    public void screenSelectButton(View view) {

        // The page index is stored and also sent straight to the listener, so both the saved
        // choice and the live screen get the same value.
        Integer currentScreen = selectScreensViewpager.getCurrentItem();
        storageUtil.setSelectScreen(currentScreen);
        screenChangeInterface.updateNowPlayingScreen(currentScreen);
        Toast.makeText(this, R.string.updated, Toast.LENGTH_SHORT).show();

    }

    /**
     * Both the screens and context arguments are this activity when built in onCreate. Glide uses
     * the activity's application context.
     */
    class SelectScreenViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private ArrayList<Integer> images;
        private Context context;
        private SelectNowPlayingScreens screens;

        public SelectScreenViewPagerAdapter(SelectNowPlayingScreens screens, ArrayList<Integer> images, Context context) {
            this.screens = screens;
            this.images = images;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.select_screens_viewpager_single_view, container, false);
            ImageView screenImageView = (ImageView) view.findViewById(R.id.screenImageView);

            // The images list holds drawable resource ids, which Glide loads as bitmaps.
            Glide.with(screens.getApplicationContext())
                    .asBitmap()
                    .load(images.get(position))
                    .into(screenImageView);

            // The returned key is the view itself. That is why isViewFromObject can compare with
            // equals and destroyItem can remove the object directly.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }
    }
}
