/*
 * Help screen that shows a PDF bundled in the app's assets, choosing the Chinese or English file
 * from the saved language and showing the current page as "page/count". onCreate sets the
 * orientation from MainApplication.portraitCodec, binds the views through ButterKnife and then
 * loads the document. The activity registers itself as page, load and draw listener, but only the
 * page listener does any work. On a configuration change, the resource locale is rebuilt from
 * MainApplication.languageMode.
 */
package com.belrelin.rxdrone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.util.Locale;

public class PdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener{
    /**
     * Set only by display when updateTitle is true.
     */
    String pdfName;
    @Bind(R.id.pdfView)
    PDFView pdfView;
    @Bind(R.id.text)
    TextView text;
    @Bind(R.id.exit)
    ImageButton exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainApplication.getApplication().portraitCodec == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else if (MainApplication.getApplication().portraitCodec == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_pdf_help);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        int i = AppUtils.getAppLanguage();
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The languageMode stored in the "data" preferences wins, and the language from AppUtils
        // is used only when nothing is stored. Only 0 selects help.pdf; every other value selects
        // help_en.pdf.
        int language = sharedPreferences.getInt("languageMode", i);
        if (language == 0) {
            displayFromAssets("help.pdf");
        } else  {
            displayFromAssets("help_en.pdf");
        }
        // Closes on the first touch event of any kind, so a press-down already finishes the
        // screen. Returning false lets the button handle the event as well.
        exit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        Dbug.e("et","pdf");
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();
        // Starts from US English, so languageMode values outside 0 to 6, including the default -1,
        // keep English; for example, 6 gives ru_RU.
        configuration.locale = Locale.US;
        if (MainApplication.getApplication().languageMode == 0) {
            configuration.locale = Locale.CHINESE;
        }else if (MainApplication.getApplication().languageMode == 1){

            configuration.locale = Locale.ENGLISH;
        }else if (MainApplication.getApplication().languageMode == 2){
            configuration.locale = Locale.GERMAN;

        }else if (MainApplication.getApplication().languageMode == 3){
            configuration.locale = Locale.FRENCH;
        }else if (MainApplication.getApplication().languageMode == 4){
            configuration.locale = Locale.JAPANESE;
        }else if (MainApplication.getApplication().languageMode == 5){
            configuration.locale = Locale.ITALIAN;
        }else if (MainApplication.getApplication().languageMode == 6){
            configuration.locale = new Locale("ru","RU");
        }
        // The locale is written into the resources first, so that the configuration passed to
        // super already carries it.
        getResources().updateConfiguration(configuration,dm);
        super.onConfigurationChanged(getResources().getConfiguration());
    }


    private void display(String assetFileName, boolean updateTitle) {
        if (updateTitle) {
            pdfName = assetFileName;
            setTitle(pdfName);
        }
        // assetFileName is used as a folder here: the file opened is qcl.pdf inside it, so "docs"
        // gives docs/qcl.pdf.
        File file = new File(assetFileName, "qcl.pdf");
        pdfView.fromFile(file)
                .defaultPage(1)
                .onPageChange(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // For example, page 3 of 12 shows "3/12".
        text.setText(page + "/" + pageCount);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * Loads from assets with every listener attached, vertical swiping and no minimap, starting
     * from default page 1.
     */
    private void displayFromAssets(String assetFileName) {
        pdfView.fromAsset(assetFileName)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }

    /**
     * Same settings as displayFromAssets, but reads from a file and starts from default page 6.
     */
    private void displayFromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(6)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();

    }
}
