/*
 * Shows a one-time language chooser. A NumberPicker spins over seven labels, and onValueChange
 * records the chosen label in selectedLang. The click handler maps that label to a locale and
 * applies it to the app resources. It then stores the language index and a done flag, and restarts
 * the splash screen. On later launches onCreate sees the done flag and goes straight to splash
 * without showing the picker.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LanguageSelectorActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener {

    private NumberPicker languagePicker;
    /**
     * The array order is the picker order, and each label's position is the index stored in
     * GoToMainActivityOnClick, so the labels, the switch cases and the stored numbers must change
     * together.
     */
    private String[] languages = {"English","Español","Russian","Portuguese(BR)","Turkish","Greek","Chinese (Simplified)"};
    private String selectedLang;
    private StorageUtil storageUtil;




    /**
     * Returns true once the first EditText child is recoloured. Returns false if there is no such
     * child, or if every reflective attempt throws, because the catch swallows the error and the
     * loop moves on.
     */
    private boolean changeLangPickerColor(NumberPicker langPiceker, int color) {

        int childCount = langPiceker.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = langPiceker.getChildAt(i);

            if (child instanceof EditText) {
                try {
                    // The wheel paint is private, so it is reached through reflection
                    Field selectorWheelPaintField = langPiceker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");

                    // The field is private, so it cannot be read without setAccessible.
                    selectorWheelPaintField.setAccessible(true);

                    ((Paint) selectorWheelPaintField.get(langPiceker)).setColor(color);

                    ((EditText) child).setTextColor(color);
                    // Forces a redraw so the wheel picks up the new paint colour.
                    langPiceker.invalidate();
                    return true;
                } catch (Exception e) {

                }
            }
        }
        return false;

    }

    /**
     * Sets both the JVM default locale and the resource configuration, then restarts splash with
     * CLEAR_TOP and NEW_TASK and finishes this screen. For example, ("ru","RU") yields locale
     * ru_RU, while ("en","") has no country.
     */
    private void setLanguage(String lang, String country) {
        Locale locale = new Locale(lang,country);
        Locale.setDefault(locale);

        Resources resources = getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        android.content.res.Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration,displayMetrics);
        Intent intent = new Intent(this,splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * setLanguage only queues the splash start and finishes this activity. It does not leave this
     * method, so the storage writes after it still run.
     */
    public void GoToMainActivityOnClick(View view) {
        if(selectedLang!=null && !selectedLang.isEmpty()) {
            switch (selectedLang) {
                case "English":
                    setLanguage("en", "");
                    storageUtil.setLanguage(0);
                    break;
                case "Español":
                    setLanguage("es", "");
                    storageUtil.setLanguage(1);
                    break;
                case "Russian":
                    setLanguage("ru", "RU");
                    storageUtil.setLanguage(2);
                    break;
                case "Portuguese(BR)":
                    setLanguage("pt", "BR");
                    storageUtil.setLanguage(3);
                    break;
                case "Turkish":
                    setLanguage("tr", "");
                    storageUtil.setLanguage(4);
                    break;
                case "Greek":
                    setLanguage("el", "");
                    storageUtil.setLanguage(5);
                    break;
                case "Chinese (Simplified)":
                    setLanguage("zh", "");
                    storageUtil.setLanguage(6);
                    break;
            }
        }else {
            setLanguage("en", "");
            storageUtil.setLanguage(0);
        }
        // This flag makes onCreate skip the picker on every later launch.
        storageUtil.setLangActivityStatus(true);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language to the base context first, then wraps that context for
        // Calligraphy fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_selector_layout);
        storageUtil = new StorageUtil(this);
        // Returns right after finish() so the picker setup below never runs on a screen that is
        // closing.
        if(storageUtil.getLanguageActivityStatus()){
            startActivity(new Intent(this, splash.class));
            finish();
            return;
        }
        languagePicker = (NumberPicker) findViewById(R.id.language_picker);
        changeLangPickerColor(languagePicker,Color.parseColor("#ffffff"));
        languagePicker.setMinValue(0);
        // A range of 0 to 6 gives seven positions, one for each entry in languages.
        // setDisplayedValues needs at least that many strings.
        languagePicker.setMaxValue(6);
        languagePicker.setDisplayedValues(languages);
        languagePicker.setOnValueChangedListener(this);
        // The full-screen preference decides whether the screen hides the status bar or shows it
        // black on Lollipop and later.
        if (new StorageUtil(this).getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // newVal stays within 0 to 6 because of the picker's range, so it indexes languages
        // directly.
        selectedLang = languages[newVal];
    }
}
