/*
 * Scans external storage once in onCreate, grouping audio files under the folder that directly
 * holds them, and reuses one list for both the folder view and an opened folder's files.
 * openFolder tells the click handler and onBackPressed which view is shown, and each show method
 * swaps in a new adapter. Tapped files collect in picked; at maxNumber showSettings reads the four
 * spinners, and convert packs the job into extras for MainActivity and finishes the picker.
 */
package com.lanlevio.audio.converter.audiopicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.audio.converter.CommonUtils;
import com.lanlevio.audio.converter.R;
import com.lanlevio.audio.converter.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Audio picker: the folders under external storage that hold audio files, then the files of the
 * opened folder. Once "MaxNumber" files are tapped it asks the conversion settings and hands the
 * job to MainActivity.
 */
public class FolderActivity extends AppCompatActivity {

    public static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr", "3gp", "aiff");

    /**
     * Sorted by folder path, so the order showFolders lists and the order the click handler
     * indexes through keySet always match; each folder's files keep the sorted order from
     * findAudio.
     */
    public final Map<File, List<File>> folders = new TreeMap<>();
    /**
     * Files tapped so far; tapping the same file twice adds it twice, and each tap counts toward
     * maxNumber.
     */
    public final List<File> picked = new ArrayList<>();
    public File openFolder;
    public int maxNumber;
    public ListView listView;
    public TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        getSupportActionBar().setTitle("Select Audio");
        maxNumber = getIntent().getIntExtra("MaxNumber", 1);
        listView = findViewById(R.id.lv_folder);
        emptyText = findViewById(R.id.tv_empty);
        findAudio(Environment.getExternalStorageDirectory());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (openFolder == null) {
                // Position indexes the same TreeMap order that showFolders listed, e.g. with
                // Download and Music, position 1 opens Music.
                showFiles(new ArrayList<>(folders.keySet()).get(position));
            } else {
                picked.add(folders.get(openFolder).get(position));
                if (picked.size() >= maxNumber) {
                    showSettings();
                }
            }
        });
        showFolders();
    }

    public void findAudio(File dir) {
        // listFiles returns null for a folder that can't be read, which ends this branch of the
        // scan.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                findAudio(child);
            } else if (AUDIO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))) {
                // Only folders that directly hold audio get a key, so a folder whose audio sits
                // only in subfolders is not listed itself.
                folders.computeIfAbsent(dir, key -> new ArrayList<>()).add(child);
            }
        }
    }

    public void showFolders() {
        openFolder = null;
        List<String> items = new ArrayList<>();
        for (Map.Entry<File, List<File>> folder : folders.entrySet()) {
            items.add(folder.getKey().getName() + " (" + folder.getValue().size() + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        emptyText.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showFiles(File folder) {
        openFolder = folder;
        List<String> items = new ArrayList<>();
        for (File file : folders.get(folder)) {
            items.add(file.getName() + "   " + CommonUtils.getFileSize(file.getPath()));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    public void showSettings() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_convert, null);
        // The title is the first picked file; Cancel empties picked so the count toward maxNumber
        // starts again.
        new AlertDialog.Builder(this)
                .setTitle(picked.get(0).getName())
                .setView(view)
                .setPositiveButton("Convert", (dialog, which) -> convert(
                        ((Spinner) view.findViewById(R.id.sp_format)).getSelectedItemPosition(),
                        ((Spinner) view.findViewById(R.id.sp_bitrate)).getSelectedItem().toString(),
                        ((Spinner) view.findViewById(R.id.sp_channel)).getSelectedItem().toString(),
                        ((Spinner) view.findViewById(R.id.sp_frequency)).getSelectedItem().toString()))
                .setNegativeButton("Cancel", (dialog, which) -> picked.clear())
                .show();
    }

    /** Output: external storage/app_name/<input name>.<extension of the format>. */
    public void convert(int format, String bitrate, String channels, String frequency) {
        File input = picked.get(0);
        String name = input.getName();
        // The extension comes from format_extensions and the codec below from format_codecs at the
        // same spinner position, so both arrays must follow the format spinner's order; e.g.
        // position 4 gives codec "flac", and tone.wav becomes tone.flac.
        File output = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name),
                name.substring(0, name.lastIndexOf('.')) + "." + getResources().getStringArray(R.array.format_extensions)[format]);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isStartProcessing", true);
        intent.putExtra("inputPath", input.getPath());
        intent.putExtra("outputPath", output.getPath());
        intent.putExtra("cAudioBitrate", bitrate);
        intent.putExtra("cAudioChannel", channels);
        intent.putExtra("cAudioCodec", getResources().getStringArray(R.array.format_codecs)[format]);
        intent.putExtra("cAudioFrequency", frequency);
        // Sent as a double in ms, the type ServiceMain reads "duration" as; 0 when the length
        // can't be read.
        intent.putExtra("duration", (double) CommonUtils.getVideoDurationFileInfo(this, input.getPath()));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (openFolder != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }
}
