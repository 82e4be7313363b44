/*
 * Stand-in for com.lamerman.FileDialog of the android-file-dialog library, which no package
 * registry serves: own code, only what this app uses. StorageUtils opens it before Android 5 with
 * START_PATH, CAN_SELECT_DIR, SELECTION_MODE and FORMAT_FILTER, which together ask for a folder.
 * It lists the folders of START_PATH ("..", then the subfolders by name); a tap on one opens it,
 * and OK returns the folder shown as RESULT_PATH with RESULT_OK.
 */
package com.lamerman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileDialog extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private File currentFolder;
    private final ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button selectButton = new Button(this);
        selectButton.setText(android.R.string.ok);
        selectButton.setOnClickListener(this);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        layout.addView(pathView);
        layout.addView(selectButton);
        layout.addView(listView);
        setContentView(layout);
        // Only START_PATH is read here; CAN_SELECT_DIR, SELECTION_MODE and FORMAT_FILTER are
        // ignored, while the library's dialog reads them to decide what can be picked and shown.
        showFolder(new File(getIntent().getStringExtra("START_PATH")));
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        pathView.setText(folder.getPath());
        names.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        if (folder.getParentFile() != null) {
            names.add(0, "..");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        showFolder(name.equals("..") ? currentFolder.getParentFile() : new File(currentFolder, name));
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", currentFolder.getPath()));
        finish();
    }
}
