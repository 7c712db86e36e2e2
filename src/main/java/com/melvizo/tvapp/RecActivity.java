/*
 * Browses recordings on external storage under streambox/recordings, one folder per recording.
 * onCreate lists that folder's entries by name in a ListView, and NoOpItemClickListener ignores
 * clicks. Selecting an entry, e.g. by D-pad focus, fills in the thumbnail, size and date views.
 * The selection handler scans the chosen folder for a .jpg thumbnail and an .mkv video and takes
 * size and date from the video.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uflix.app.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecActivity extends Activity {

	public ListView recordingList;
	public ImageView thumbnailView;
	public TextView fileSizeView;
	public TextView fileDateView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec);

		recordingList = (ListView) findViewById(R.id.listView);

		thumbnailView = (ImageView) findViewById(R.id.imgThumb);

		fileSizeView = (TextView) findViewById(R.id.txtFileSize);

		fileDateView = (TextView) findViewById(R.id.txtFileDate);

		TextView fileDurationView = (TextView) findViewById(R.id.txtFileDuration);

		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator+"streambox/recordings");

		// listFiles returns null when the directory does not exist or cannot be read.
		File files[] = f.listFiles();
		// No recordings folder yet: show an empty list
		if (files == null) {
			files = new File[0];
		}
		// The listener captures this final array, and the selected position indexes it directly.
		final String[] names = new String[files.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = files[i].getName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_recording, names);
		recordingList.setAdapter(adapter);

		recordingList.setOnItemClickListener(new NoOpItemClickListener());

		recordingList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long rowid) {

						File f = new File(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "streambox/recordings/"
								+ names[position]);
						long filelength = 0;
						String filedate = "";
						String thumbnail = "";
						// A recording folder holds a .jpg thumbnail and the .mkv video
						if (f.isDirectory()) {
							String[] children = f.list();
							for (int i = 0; i < children.length; i++) {
								String fileName = children[i];
								// If a folder holds several .jpg or .mkv files, the last one
								// returned by list() wins.
								if (fileName.endsWith(".jpg"))
									thumbnail = fileName;

								if (fileName.endsWith(".mkv")) {
									File video = new File(Environment
											.getExternalStorageDirectory()
											+ File.separator
											+ "streambox/recordings/"
											+ names[position] + "/" + fileName);

									// Integer division gives whole megabytes: 5,767,168 bytes
									// becomes 5,632 KB and then 5; anything under 1 MB shows
									// "0MB".
									filelength = video.length() / 1024 / 1024;

									Date lastModDate = new Date(
											video.lastModified());

									// Uses the default locale and time zone, e.g. "07/03/2021".
									DateFormat formatter = new SimpleDateFormat(
											"dd/MM/yyyy");
									filedate = formatter.format(lastModDate);

								}
							}

						}

						// With no thumbnail found the path ends in "/", decodeFile returns null,
						// and setImageBitmap(null) clears the image.
						Bitmap myBitmap = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "streambox/recordings/"
								+ names[position]
								+ "/"
								+ thumbnail);

						thumbnailView.setImageBitmap(myBitmap);

						fileSizeView.setText(String.valueOf(filelength) + "MB");

						fileDateView.setText(String.valueOf(filedate));

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
	}
}
