/*
 * Reads the named asset whole, decodes it as UTF-8 and renders it as HTML into the dialog's text
 * view, all inside the constructor; the close button dismisses the dialog.
 */
package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrelin.rxdrone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one of the HTML documents in the app's assets (the user agreement or the privacy policy).
 */
public class PdfDialog extends Dialog {

    public PdfDialog(Context context, String assetName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pdf);
        ((TextView) findViewById(R.id.pdf_dialog_text)).setText(Html.fromHtml(readAsset(context, assetName)));
        findViewById(R.id.pdf_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static String readAsset(Context context, String name) {
        // try-with-resources closes the asset stream on both the normal path and the failing path.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once, over all the gathered bytes, keeps a multi-byte character intact even
            // when a 4096-byte read splits it.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset throws out of the constructor, so no dialog is created
            // for it.
            throw new IllegalStateException("Missing asset " + name, e);
        }
    }
}
