package com.telderia.tank;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a new APK in the background into the app's files, keeping the percent done and the
 * size in bytes for Lua to poll, then hands the file to the package installer. A download that
 * fails is only logged.
 */
public class UpdateManager {
	private final Context context;
	private volatile int progress;
	private volatile int apkSize;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public int getProgress() {
		return progress;
	}

	public int getApkSize() {
		return apkSize;
	}

	public void downloadApk(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apkFile = new File(context.getExternalFilesDir(null), "update.apk");
				try {
					URLConnection connection = new URL(url).openConnection();
					apkSize = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					try {
						byte[] buffer = new byte[8192];
						long count = 0;
						int length;
						while ((length = in.read(buffer)) != -1) {
							out.write(buffer, 0, length);
							count += length;
							if (apkSize > 0) {
								progress = (int) (count * 100 / apkSize);
							}
						}
					} finally {
						out.close();
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}).start();
	}
}
