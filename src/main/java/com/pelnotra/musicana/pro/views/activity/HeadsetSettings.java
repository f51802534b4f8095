/*
 * Lets the user turn headset button handling on or off and choose what a double, triple or long
 * press does, each saved through StorageUtil. The switch state makes the three action rows
 * clickable or not and brightens or dims their labels. Each of the three dialogs saves the index
 * of the tapped row as the action, using one shared order: 0 None, 1 next, 2 play or pause.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HeadsetSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase));
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headset_settings);
        storageUtil = new StorageUtil(this);

        Switch headset = findViewById(R.id.headset_switch);
        // The listener is attached before setChecked, so restoring the saved state fires
        // onCheckedChanged when it differs from the layout default; that writes the same value
        // back and styles the rows.
        headset.setOnCheckedChangeListener(this);
        headset.setChecked(storageUtil.getHeadsetEnableSwitch());

        // Styles the rows for the restored state in every case, because setChecked fires the
        // listener only on a change.
        if (headset.isChecked()) {
            headsetSwitchChecked();
        } else {
            headsetSwitchUnchecked();
        }



        // Same window setup as GeneralSettings: fullscreen, or a visible status bar painted black
        // on API 21 and later.
        if (storageUtil.getFullScreenCheck()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }


    }

    public void goBackHeadset(View view) {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The saved flag follows the switch on every change, before the rows are restyled.
        storageUtil.setHeadsetEnableSwitch(isChecked);


        if (isChecked) {
            Log.e("Layout", "Enabled");
            headsetSwitchChecked();
        } else {
            Log.e("Layout", "Disabled");
            headsetSwitchUnchecked();
        }

    }

    /**
     * Makes the three rows respond to taps and draws their labels in opaque white.
     */
    private void headsetSwitchChecked(){
        LinearLayout doubleClick, tripleClick, longClick;
        TextView doubleClickLabel, tripleClickLabel, longClickLabel;
        doubleClick = findViewById(R.id.double_click_ll);
        doubleClick.setClickable(true);
        tripleClick = findViewById(R.id.triple_click_ll);
        tripleClick.setClickable(true);
        longClick = findViewById(R.id.long_click_ll);
        longClick.setClickable(true);
        doubleClickLabel = findViewById(R.id.double_click);
        doubleClickLabel.setTextColor(Color.parseColor("#ffffff"));
        tripleClickLabel = findViewById(R.id.triple_click);
        tripleClickLabel.setTextColor(Color.parseColor("#ffffff"));
        longClickLabel = findViewById(R.id.long_click);
        longClickLabel.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Makes the rows ignore taps and draws their labels in translucent white, so the options look
     * and act disabled while headset control is off.
     */
    private void headsetSwitchUnchecked(){
        LinearLayout doubleClick, tripleClick, longClick;
        TextView doubleClickLabel, tripleClickLabel, longClickLabel;
        doubleClick = findViewById(R.id.double_click_ll);
        doubleClick.setClickable(false);
        tripleClick = findViewById(R.id.triple_click_ll);
        tripleClick.setClickable(false);
        longClick = findViewById(R.id.long_click_ll);
        longClick.setClickable(false);
        doubleClickLabel = findViewById(R.id.double_click);
        doubleClickLabel.setTextColor(Color.parseColor("#8affffff"));
        tripleClickLabel = findViewById(R.id.triple_click);
        tripleClickLabel.setTextColor(Color.parseColor("#8affffff"));
        longClickLabel = findViewById(R.id.long_click);
        longClickLabel.setTextColor(Color.parseColor("#8affffff"));
    }

    public void doubleOnClick(View view) {

        // The row index is the value saved: 0 None, 1 next, 2 play or pause.
        final String[] items = {"None", getString(R.string.next_dialog), getString(R.string.play_pause_dialog)};


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDatePickerDialogTheme);
        // The saved action preselects its row; tapping a row saves it at once and closes the
        // dialog, so OK only closes.
        builder.setSingleChoiceItems(items, storageUtil.getDoubleClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                storageUtil.setDoubleClickAction(item);

                dialog.dismiss();

            }
        });
        builder.setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_box);
        dialog.show();


    }

    public void tripleOnClick(View view) {
        // Same rows and index meaning as doubleOnClick, saved as the triple-press action.
        final String[] items = {"None", getString(R.string.next_dialog), getString(R.string.play_pause_dialog)};


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDatePickerDialogTheme);
        builder.setSingleChoiceItems(items, storageUtil.getTripleClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                storageUtil.setTripleClickAction(item);

                dialog.dismiss();

            }
        });
        builder.setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_box);
        dialog.show();
    }

    public void longClick(View view) {
        // Same rows and index meaning again, saved as the long-press action.
        final String[] items = {"None", getString(R.string.next_dialog), getString(R.string.play_pause_dialog)};


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDatePickerDialogTheme);
        builder.setSingleChoiceItems(items, storageUtil.getLongClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                storageUtil.setLongClickAction(item);

                dialog.dismiss();

            }
        });
        builder.setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_box);
        dialog.show();
    }

}
