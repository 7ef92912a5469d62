/*
 * Shows the album layout with two buttons: open dismisses the dialog and then starts
 * AlbumListActivity from the given activity, and cancel only dismisses it.
 */
package com.belrelin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.belrelin.rxdrone.R;
import com.daldanex.activity.AlbumListActivity;

/**
 * The home screen's album entry: it opens the album (photos and videos, with music to add) or
 * closes.
 */
public class RxAlbumDialog extends Dialog {

    public RxAlbumDialog(final Activity activity) {
        // The activity is kept rather than a plain context because AlbumListActivity.start is
        // called with it.
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_album);
        findViewById(R.id.album_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AlbumListActivity.start(activity, true);
            }
        });
        findViewById(R.id.album_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
