/*
 * Builds its UI in code: a path label, a list and, in multiple mode, an OK button. showDirectory()
 * refills two parallel lists, entries holding the File objects and the adapter holding their
 * labels, so one position indexes both. In multiple mode, chosen collects ticked files across
 * directory changes and showDirectory() restores their ticks. OK, or a tapped file in single mode,
 * goes to returnFiles(), which sets RESULT_OK and finishes. Browsing starts at the external
 * storage root.
 */
package net.pellato.android.duxue.common.widget.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one directory of the external storage at a time (folders first); tapping a folder opens
 * it, ".." goes up. Single mode returns the tapped file as the result's data; with
 * Intent.EXTRA_ALLOW_MULTIPLE the files are ticked and OK returns them as ClipData and as paths in
 * "nononsense.intent.PATHS", with EXTRA_ALLOW_MULTIPLE set in the result too.
 */
public class FilePickerActivity extends Activity {

    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    private static final String PARENT = "..";

    private boolean allowMultiple;
    private final List<File> entries = new ArrayList<File>();
    /**
     * Kept apart from the ListView's checked state, which is position-based and cleared on every
     * directory change.
     */
    private final ArrayList<File> chosen = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowMultiple = getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathText = new TextView(this);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        pathText.setPadding(padding, padding, padding, padding);
        root.addView(pathText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new ListView(this);
        // Height 0 with weight 1 gives the list whatever space the label and button leave.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (allowMultiple) {
            Button okButton = new Button(this);
            okButton.setText(android.R.string.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnFiles(chosen);
                }
            });
            root.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);

        adapter = new ArrayAdapter<String>(this, allowMultiple
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setChoiceMode(allowMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                // The ".." row holds the parent File itself, so it opens like any other directory.
                if (file.isDirectory()) {
                    showDirectory(file);
                } else if (!allowMultiple) {
                    ArrayList<File> one = new ArrayList<File>();
                    one.add(file);
                    returnFiles(one);
                } else if (listView.isItemChecked(position)) {
                    chosen.add(file);
                } else {
                    // File.equals compares paths, so a file reached again from another directory
                    // is still found and removed.
                    chosen.remove(file);
                }
            }
        });
        showDirectory(Environment.getExternalStorageDirectory());
    }

    private void showDirectory(File dir) {
        pathText.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        listView.clearChoices();
        File parent = dir.getParentFile();
        // The root, or an unreadable parent, gets no ".." row.
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            adapter.add(PARENT);
        }
        File[] files = dir.listFiles();
        // listFiles() returns null when the directory cannot be listed, leaving at most the ".."
        // row.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Directories sort first, then names ignoring case: folder "b", file "A" and
                    // file "c" list as b/, A, c.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                // Hidden files are skipped in both lists together, keeping positions aligned.
                if (!file.isHidden()) {
                    entries.add(file);
                    adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            // Re-ticks rows whose files were chosen earlier.
            listView.setItemChecked(i, chosen.contains(entries.get(i)));
        }
    }

    private void returnFiles(List<File> files) {
        Intent result = new Intent();
        if (allowMultiple) {
            result.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            ArrayList<String> paths = new ArrayList<String>();
            ClipData clipData = null;
            for (File file : files) {
                Uri uri = Uri.fromFile(file);
                paths.add(uri.toString());
                if (clipData == null) {
                    clipData = new ClipData(file.getName(), new String[]{"*/*"}, new ClipData.Item(uri));
                } else {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
            result.putStringArrayListExtra(EXTRA_PATHS, paths);
            result.setClipData(clipData);
        } else if (!files.isEmpty()) {
            // Single mode returns only the first file, as the intent's data.
            result.setData(Uri.fromFile(files.get(0)));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
