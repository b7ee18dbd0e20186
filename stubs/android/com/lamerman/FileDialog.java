/*
 * Stand-in for the lamerman FileDialog library, which no registry serves: a small file picker in
 * open mode. It lists the folders of START_PATH and the files whose extension is in
 * FORMAT_FILTER (case ignored), opens a folder when tapped (or returns it when CAN_SELECT_DIR),
 * and returns the tapped file as RESULT_PATH with RESULT_OK.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends ListActivity {
	private List<String> formats;
	private boolean canSelectDir;
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formats = Arrays.asList(getIntent().getStringArrayExtra("FORMAT_FILTER"));
		canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
		show(new File(getIntent().getStringExtra("START_PATH")));
	}

	private void show(File folder) {
		setTitle(folder.getPath());
		files.clear();
		List<String> names = new ArrayList<String>();
		File[] all = folder.listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (File file : all) {
				String name = file.getName();
				String extension = name.substring(name.lastIndexOf('.') + 1);
				if (file.isDirectory() || (name.contains(".") && formats.contains(extension.toUpperCase()))) {
					files.add(file);
					names.add(file.isDirectory() ? name + "/" : name);
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory() && !canSelectDir) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
			finish();
		}
	}
}
