/*
 * Splash screen that asks for read and write storage permission on Android 6.0 and later. Once
 * both are held, or after a granted request, DisplaySplashScreen waits 500 ms and then opens
 * Opening with a fade. The permission result comes back through onRequestPermissionsResult,
 * matched by request code 123.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

public class splash extends AppCompatActivity {

    private String [] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void checkUserPermission(){

        // Below Android 6.0 permissions are granted at install, so the splash continues at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks again if either of the two is missing, even when one is already granted.
            if(ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED ){

                // Request code 123 is the value onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

            }else{
                DisplaySplashScreen();
            }
        }else {
            DisplaySplashScreen();
        }

    }

    public void DisplaySplashScreen(){
        // The Handler is created on the main thread, so the Runnable runs there after the 500 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(splash.this, Opening.class);
                startActivity(intent);
                // Finishing the splash keeps it out of the back stack.
                finish();

                // Called after startActivity and finish so the fade replaces the default
                // transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Runs before the window flags below; the delayed launch does not depend on them.
        checkUserPermission();

        StorageUtil storageUtil = new StorageUtil(this);
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode == 123){

            // Only the first result, read permission, is checked. On denial the request is
            // repeated at once, so the app stays on the splash until permission is granted. After
            // "don't ask again" the system denies every request at once, so it is not repeated.
            if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                DisplaySplashScreen();
            }else {
                Toast.makeText(this, "Needs permission to go ahead", Toast.LENGTH_SHORT).show();

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]))
                    checkUserPermission();

            }

        }else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
