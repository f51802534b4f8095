/*
 * Lets the user toggle three appearance preferences and choose a cropped background image. Stored
 * values from StorageUtil are copied into the switches in onCreate before the listener is
 * attached. onCheckedChanged writes each change back and applies the fullscreen choice to the
 * window at once. A theme image takes two activity round trips: the Crop picker returns an image,
 * begin_crop launches a crop matched to the screen's aspect ratio, and handle_crop stores and
 * broadcasts the result. attachBaseContext wraps the context with the saved language and then with
 * Calligraphy.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PersonalizeSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    private Switch fullscreenSwitch;
    /**
     * Created in onCreate and then used by onCheckedChanged and handle_crop, so both of those rely
     * on onCreate having run first.
     */
    private StorageUtil storageUtil;
    private LinearLayout selectThemes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_settings);

         fullscreenSwitch = (Switch) findViewById(R.id.fullscreen_switch);
        selectThemes = (LinearLayout) findViewById(R.id.select_themes);
        final Switch lockscreenArt = (Switch) findViewById(R.id.art_in_lockscreen_switch);
         final Switch blurCover = (Switch) findViewById(R.id.blur_cover_switch);
         storageUtil=new StorageUtil(PersonalizeSettings.this);

        // The switches are restored before their listeners are attached further down. Restoring
        // them therefore neither writes the same values back nor triggers the window changes in
        // onCheckedChanged.
        if(storageUtil.getFullScreenCheck())
            fullscreenSwitch.setChecked(true);
        else
            fullscreenSwitch.setChecked(false);
        if(storageUtil.getShowArtLockscreenSwitch())
            lockscreenArt.setChecked(true);
        else
            lockscreenArt.setChecked(false);
        if(storageUtil.getBlurCoverSwitch())
            blurCover.setChecked(true);
        else
            blurCover.setChecked(false);

        fullscreenSwitch.setOnCheckedChangeListener(this);
        lockscreenArt.setOnCheckedChangeListener(this);
        blurCover.setOnCheckedChangeListener(this);

        //go fullscreen, otherwise make the status bar black
        if(storageUtil.getFullScreenCheck()) {
            // LAYOUT_NO_LIMITS is cleared before FULLSCREEN is set, so only the fullscreen layout
            // is in force.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           // setStatusBarColor exists only from Lollipop (API 21), so older devices keep their
           // default status bar.
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);
       }
    }

    public void makeFullScreen()
    {
        // Sets FLAG_FULLSCREEN without clearing LAYOUT_NO_LIMITS, so after turning the switch off
        // and on again both flags can be set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Leaving fullscreen: on KitKat and later it swaps FULLSCREEN for LAYOUT_NO_LIMITS. Below
     * KitKat it does nothing, so the window stays fullscreen until onCreate runs again.
     */
    public void noLimitsLayout(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            Window w=getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }



    public void goBackPersonalize(View view){
        onBackPressed();
    }

    public void nowPlayingScreenClick(View view) {
        startActivity(new Intent(this,SelectNowPlayingScreens.class));
    }


    public void selectThemesClick(View view) {
        // Starts the first round trip; the picked image comes back to onActivityResult with
        // Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    private void begin_crop(Uri image_uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Uri destination_uri = Uri.fromFile(new File(getCacheDir(), "Theme_" + timeStamp));
        // The crop frame takes the screen's pixel ratio, e.g. a 1080 by 1920 display gives a
        // portrait 1080:1920 frame. The output file sits in the cache directory, named Theme_ plus
        // a timestamp to the second.
        Crop.of(image_uri, destination_uri).withAspect(width, height).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A pick continues only when it is OK and carries data. Every crop result goes to
        // handle_crop whatever its code, so the cancel toast shows only for a cancelled pick or
        // some other request.
        if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_PICK) {
            if (result != null) {
                begin_crop(result.getData());
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handle_crop(resultCode, result);
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), R.string.cancelled_gallery, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The URI is saved first so it persists, then broadcast locally with extra
     * "background_uri" so listening screens can swap their background at once.
     */
    private void handle_crop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            storageUtil.setWallpaperStatus(String.valueOf(uri));
            Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND");
            intent.putExtra("background_uri",uri.toString());
            LocalBroadcastManager.getInstance(PersonalizeSettings.this).sendBroadcast(intent);

        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's own error message; any other result code is ignored
            // silently.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three ids are distinct, so at most one branch runs per change. The fullscreen value
        // is stored before the window changes, so onCreate on a later visit applies the same
        // choice.
        if(buttonView.getId() == R.id.fullscreen_switch){
            storageUtil.setFullScreenCheck(isChecked);
            if(fullscreenSwitch.isChecked())
                makeFullScreen();
            else
                noLimitsLayout();
        }

       if(buttonView.getId() == R.id.art_in_lockscreen_switch){
           storageUtil.setShowArtLockscreenSwitch(isChecked);
       }

       if(buttonView.getId() == R.id.blur_cover_switch){
           storageUtil.setBlurCoverSwitch(isChecked);
       }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }
}
