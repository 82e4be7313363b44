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
import java.util.Arrays;

/**
 * Stand-in for the file dialog of the android-file-dialog library (com.lamerman.FileDialog),
 * which no package registry serves; own code, only what this app uses. It lists the folders of
 * START_PATH ("..", then the subfolders); a tap on one opens it, and OK returns the folder shown
 * as RESULT_PATH with RESULT_OK. The other extras that StorageUtils passes (CAN_SELECT_DIR,
 * SELECTION_MODE, FORMAT_FILTER) ask for exactly this: choosing a folder.
 */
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
        showFolder(new File(getIntent().getStringExtra("START_PATH")));
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        pathView.setText(folder.getPath());
        names.clear();
        if (folder.getParentFile() != null) {
            names.add("..");
        }
        ArrayList<String> folders = new ArrayList<String>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        String[] sorted = folders.toArray(new String[folders.size()]);
        Arrays.sort(sorted);
        names.addAll(Arrays.asList(sorted));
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
