/*
 * Plays the system camera shutter click on an AsyncTask background thread whenever the
 * notification stream volume is above zero, and always returns null.
 */
package com.fh.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

public class ShootSoundTask extends AsyncTask<Integer, Integer, Boolean>{
    private Context mContext;
    
    public ShootSoundTask(Context context) {
        this.mContext = context;
    }
    
    public ShootSoundTask(Activity context) {
        this.mContext = context;
    }
    
    private MediaPlayer shootMP;
    
    @Override
    protected Boolean doInBackground(Integer... params) {
    	// Only play the shutter click when notification sounds are not muted
    	AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	int notificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    	if (notificationVolume != 0) {
    		// The player is created on first use from the system media file; create returns null
    		// when the file cannot be opened, and then no sound plays.
    		if(shootMP==null){
                shootMP=MediaPlayer.create(mContext, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
    		if(shootMP!=null){
                // Releasing the player on completion frees it once the single click has finished.
                shootMP.setOnCompletionListener(MediaPlayer::release);
                shootMP.start();
            }
		}
    	
        Dbug.i("52gggg", "doInBackground: ");
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
