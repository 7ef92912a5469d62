/*
 * Splash screen that sends the user to MainActivity, showing a user agreement dialog first on a
 * fresh install. onResume reads the "first_install" preference. If it is set, the dialog is shown;
 * otherwise a start of MainActivity is posted to run after one second. Either dialog button clears
 * "first_install", records whether the user agreed, and then opens MainActivity. Tapping text in
 * the dialog opens the agreement or policy HTML in a language picked from the system locale.
 */
package com.belrelin.rxdrone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.Util.PreferencesHelper;
import com.belrelin.dialog.PdfDialog;
import com.belrelin.dialog.UserAgreementDialog;

import java.util.Locale;

public class FlashActivity extends Activity {
    private final static String TAG = "FlashActivity";

    /**
     * Created on the first showUserDialog call and reused after that, so its listener is attached
     * only once.
     */
    private UserAgreementDialog userAgreementDialog;

    boolean isOncreate = true;

    /**
     * Created in onCreate on the main thread, so the delayed launch runs on the UI thread; onPause
     * and onDestroy clear it.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        mHandler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default of true makes a fresh install with no stored key show the dialog. Because
        // onResume runs on every return to the foreground, the check repeats until a dialog button
        // writes false.
        boolean isFirstLaunched = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("first_install", true);
        if(isFirstLaunched) {
            showUserDialog();
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing the splash screen removes it from the back stack, so Back in
                    // MainActivity does not return here.
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume posts the delayed start again, so a pause drops the pending one.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (mHandler != null) {
            // Drops a launch that is still pending, so it cannot start MainActivity after this
            // activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }


        super.onDestroy();
    }

    private void showUserDialog() {
        if (userAgreementDialog == null) {
            userAgreementDialog = new UserAgreementDialog(this, new UserAgreementDialog.OnUserAgreementListener() {
                @Override
                public void onPositiveClick() {
                    // Both buttons write "first_install" as false, so the dialog appears only
                    // once; the two paths differ only in the agreement flag.
                    PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "has_agreed_with_agreement", true);
                    PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "first_install", false);
                    userAgreementDialog.dismiss();
                    Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onNegativeClick() {
                    userAgreementDialog.dismiss();
                    // Declining still continues into MainActivity, with
                    // "has_agreed_with_agreement" stored as false.
                    PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "has_agreed_with_agreement", false);
                    PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "first_install", false);
                    Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @SuppressLint({"NewApi", "LocalSuppress"})
                @Override
                public void onTextClick(int userChoice) {
                    String language;
                    // API 24 added getLocales(); older builds read the single locale field. Both
                    // paths build "language-COUNTRY", for example "zh-CN" or "en-US".
                    if (Build.VERSION.SDK_INT >= 24) {
                        language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage() + "-" + Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
                    } else {
                        language = Resources.getSystem().getConfiguration().locale.getLanguage() + "-" + Resources.getSystem().getConfiguration().locale.getCountry();
                    }

                    boolean isZh = false;
                    // The match is a substring test, so "zh-TW" matches on "zh" and "en-CN"
                    // matches on "CN"; both get the Chinese files, while "en-US" gets the _en
                    // files.
                    if (language.contains("zh") || language.contains("CN")) {
                        isZh = true;
                    }

                    if (userChoice == 1) {
                        String html = "user_agreement.html";

                        if (!isZh) {
                            html = "user_agreement_en.html";
                        }

                        // A new PdfDialog is created on each tap.
                        PdfDialog pdfDialog = new PdfDialog(FlashActivity.this, html);
                        pdfDialog.show();

                    } else if (userChoice == 2) {
                        String html = "user_policy.html";
                        if (!isZh) {
                            html = "user_policy_en.html";
                        }
                        PdfDialog pdfDialog = new PdfDialog(FlashActivity.this, html);
                        pdfDialog.show();
                    }
                }
            });

        }

        userAgreementDialog.show();
    }
}
