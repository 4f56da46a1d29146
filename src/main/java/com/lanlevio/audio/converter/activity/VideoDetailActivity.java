/*
 * The MediaPlayer made in onCreate is shared by the play button's listener, which toggles it, and
 * by onDestroy, which releases it when the screen goes away.
 */
package com.lanlevio.audio.converter.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.audio.converter.CommonUtils;
import com.lanlevio.audio.converter.R;

import java.io.File;
import java.io.IOException;

/** One converted file, given by the extra "path": its name, size and duration, played at once. */
public class VideoDetailActivity extends AppCompatActivity {

    public MediaPlayer mediaPlayer;
    public TextView playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String path = getIntent().getStringExtra("path");
        File file = new File(path);
        getSupportActionBar().setTitle(file.getName());
        ((TextView) findViewById(R.id.tv_name)).setText(file.getName());
        ((TextView) findViewById(R.id.tv_size)).setText(CommonUtils.getFileSize(path));
        ((TextView) findViewById(R.id.tv_duration)).setText(
                CommonUtils.getFormatDuration(CommonUtils.getVideoDurationFileInfo(this, path)));
        playButton = findViewById(R.id.btn_play);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready, so start can follow at once and playback
            // begins without a tap.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // A file the player can't open leaves the button disabled with a message and no click
            // listener, since there is nothing to toggle.
            playButton.setEnabled(false);
            playButton.setText("Can't play this file");
            return;
        }
        playButton.setOnClickListener(v -> {
            // The button text names the next action: "Play" while paused, "Pause" while playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setText("Play");
            } else {
                mediaPlayer.start();
                playButton.setText("Pause");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Frees the player made in onCreate, including one that failed to prepare.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
