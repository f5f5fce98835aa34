package com.dravenix.app.dravenix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Activity to manage the local image archives and the app settings.
 */
public class LocalFilesActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	
	private ArchiveDownloadTask downloadTask = null;

	/**
	 * Obtain the size of a folder.
	 *
	 * @param dir
	 *            A indicated directory.
	 * @return The size of the directory (in bytes).
	 */
	public static long computeDirectorySize(File dir) {
		long size = 0;
		if (dir.exists()) {
			if (dir.listFiles() != null) {
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						size += file.length();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Format the provided file size in bytes.
	 *
	 * @param size
	 *            The size in bytes to format.
	 * @return The formatted string.
	 */
	private String formatSize(long size) {
		double sizeDouble = size / 1.0f;
		String suffix = "bytes";

		for (String item : new String[] { "bytes", "KB", "MB", "GB", "TB",
				"PB", "EB", "ZB", "YB" }) {
			suffix = item;

			if (sizeDouble > 1024)
				sizeDouble /= 1024;
			else
				break;
		}

		return String.format("%.2f %s", sizeDouble, suffix);
	}

	/**
	 * Open a dialog to type an email with the message window to contact us
	 */
	private void sendFeedbackEmail(int title, int subject) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@example.com" });
		i.putExtra(Intent.EXTRA_SUBJECT, getString(subject));
		i.putExtra(Intent.EXTRA_TEXT, "");
		try {
			startActivity(Intent.createChooser(i, getString(title)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.contacts_noclient,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Method to show language selection dialog.
	 * <p>
	 * If a language is selected from the list: store the new language in the
	 * application and in the preferences and update it in the view
	 */
	private void showLanguageDialog() {

		final CharSequence[] items = { "English", "Italiano", "Français",
				"Deutsch", "Español", "Português", "Русский" };

		KFGlobalClass app = ((KFGlobalClass) getApplicationContext());
		int selected = -1;
		switch (app.getLanguage()) {
		case "en":
			selected = 0;
			break;
		case "it":
			selected = 1;
			break;
		case "fr":
			selected = 2;
			break;
		case "de":
			selected = 3;
			break;
		case "es":
			selected = 4;
			break;
		case "pt":
			selected = 5;
			break;
		case "ru":
			selected = 6;
			break;
		default:
			selected = -1;
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_language);
		builder.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						KFGlobalClass app = ((KFGlobalClass) getApplicationContext());
						switch (item) {
						case 0:
							app.setLanguage("en");
							break;
						case 1:
							app.setLanguage("it");
							break;
						case 2:
							app.setLanguage("fr");
							break;
						case 3:
							app.setLanguage("de");
							break;
						case 4:
							app.setLanguage("es");
							break;
						case 5:
							app.setLanguage("pt");
							break;
						case 6:
							app.setLanguage("ru");
							break;
						default:
							break;
						}

						// Show the selected language
						TextView cc = ((TextView) findViewById(R.id.lblCurrLangValue));
						cc.setText(items[item]);

						// Saving selection
						SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("dblang", app.getLanguage());
						editor.commit();

						getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

						dialog.dismiss();
						showRestartDialog();
					}
				});

		// show the dialog
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Method to show the dialog informing that the language was changed.
	 */
	private void showRestartDialog() {
		KFGlobalClass app = ((KFGlobalClass) getApplicationContext());
		
		// Track the language change
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent("Setting", "language", app.getLanguage(), null).build());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dlg_changelang).setTitle(
				R.string.dlg_changelang_title);
		builder.setNegativeButton(R.string.btn_trad,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendFeedbackEmail(R.string.action_contacts,
								R.string.btn_trad);
					}
				});
		builder.setPositiveButton(R.string.btn_close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Show the size of the images folder and set the button to delete or
	 * download it.
	 */
	private void refreshImagesButton() {
		TextView lblImagesSize = (TextView) findViewById(R.id.lblImagesSize);

		File imagesDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "dravenix" + File.separator + "images");

		long imagesSize = computeDirectorySize(imagesDir);
		lblImagesSize.setText(formatSize(imagesSize));

		if (imagesDir.exists()) {
			Button btn_remove_images = (Button) findViewById(R.id.btn_remove_images);
			btn_remove_images.setText("ELIMINA");
			btn_remove_images.setBackgroundColor(Color.RED);
			btn_remove_images.setTextColor(Color.WHITE);
			btn_remove_images.setTag(1);
		} else {
			Button btn_remove_images = (Button) findViewById(R.id.btn_remove_images);
			btn_remove_images.setText("DOWNLOAD (10MB)");
			btn_remove_images.setBackgroundColor(Color.BLUE);
			btn_remove_images.setTextColor(Color.WHITE);
			btn_remove_images.setTag(2);
		}
	}

	/**
	 * Show the size of the back images folder and set the button to delete or
	 * download it.
	 */
	private void refreshBackImagesButton() {
		TextView lblBackImagesSize = (TextView) findViewById(R.id.lblBackImagesSize);

		File backImagesDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "dravenix" + File.separator + "images_back");

		long backImagesSize = computeDirectorySize(backImagesDir);
		lblBackImagesSize.setText(formatSize(backImagesSize));

		if (backImagesDir.exists()) {
			Button btn_download = (Button) findViewById(R.id.btn_download);
			btn_download.setText("ELIMINA");
			btn_download.setBackgroundColor(Color.RED);
			btn_download.setTextColor(Color.WHITE);
			btn_download.setTag(1);
		} else {
			Button btn_download = (Button) findViewById(R.id.btn_download);
			btn_download.setText("DOWNLOAD (33MB)");
			btn_download.setBackgroundColor(Color.BLUE);
			btn_download.setTextColor(Color.WHITE);
			btn_download.setTag(2);
		}
	}
	
	/**
	 * Delete the content and directory of the main image file.
	 */
	public void deleteImages() {
		File dir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "dravenix" + File.separator + "images");

		// Clear files
		for (File child : dir.listFiles()) {
			if (child.isFile()) {
				child.delete();
			}
		}

		// Clear directory
		dir.delete();
	}

	/**
	 * Delete the content and directory of the back image file.
	 */
	public void deleteBackImages() {
		File dir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "dravenix" + File.separator + "images_back");

		// Clear files
		for (File child : dir.listFiles()) {
			if (child.isFile()) {
				child.delete();
			}
		}

		// Clear directory
		dir.delete();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_files);
		
		// Initialise the action buttons
		refreshImagesButton();
		refreshBackImagesButton();
		
		// Images archive management
		final Button removeImagesButton = (Button) findViewById(R.id.btn_remove_images);		
		// Both actions write, so external storage must be mounted writable
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)){
			removeImagesButton.setEnabled(false);
		} else {		
	        removeImagesButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					if(2 == (int)removeImagesButton.getTag()){
						
						downloadTask = new ArchiveDownloadTask();
						downloadTask.execute("http://downloads.example/app/appfigurine.tar.gz");
						
						
					} else  if(1 == (int)removeImagesButton.getTag()) {
						deleteImages();
						
						// Refresh the buttons
						refreshImagesButton();
					}
	            }
	        });			
		}
		
		// Back images archive management
		final Button downloadButton = (Button) findViewById(R.id.btn_download);		
		// Both actions write, so external storage must be mounted writable
		if (!Environment.MEDIA_MOUNTED.equals(state)){
			downloadButton.setEnabled(false);
		} else {		
	        downloadButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					if(2 == (int)downloadButton.getTag()){
						
						downloadTask = new ArchiveDownloadTask();
						downloadTask.execute("http://downloads.example/app/appbackcard.tar.gz");
						
						
					} else  if(1 == (int)downloadButton.getTag()) {
						deleteBackImages();
						
						// Refresh the buttons
						refreshBackImagesButton();
					}
	            }
	        });			
		}
		
	    // Hide season one setting
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		CheckBox cs = ((CheckBox) findViewById(R.id.chkHideSeasoneOne));
		cs.setChecked(sharedPref.getBoolean("hideseason1", true));
		cs.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Save settings
				SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("hideseason1", isChecked);
				editor.commit();
			}
        });
		
		
		// Supported languages
		final CharSequence[] items = { "English", "Italiano", "Français",
				"Deutsch", "Español", "Português", "Русский" };

		// Current language
		KFGlobalClass app = ((KFGlobalClass) getApplicationContext());
		int ss = -1;
		switch (app.getLanguage()) {
		case "en":
			ss = 0;
			break;
		case "it":
			ss = 1;
			break;
		case "fr":
			ss = 2;
			break;
		case "de":
			ss = 3;
			break;
		case "es":
			ss = 4;
			break;
		case "pt":
			ss = 5;
			break;
		case "ru":
			ss = 6;
			break;
		default:
			ss = -1;
			break;
		}

		TextView cc = ((TextView) findViewById(R.id.lblCurrLangValue));
		cc.setText(items[ss]);

		((Button) findViewById(R.id.btn_change_lang))
				.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						showLanguageDialog();
					}
				});
	}

	final static private int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading file. Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					downloadTask.cancel(true);
					downloadTask = null;
				}

			});
			progressDialog.show();
			return progressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Asynchronous download of the tar.gz file.
	 * <p>
	 * Once is downloaded the onPostExecute method will be executed in order to uncompress the file and save it
	 */
	class ArchiveDownloadTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		
		@Override
		protected String doInBackground(String... path) {			
			return downloadFile(path);
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			updateProgress(progress);
		}
		
		@Override
		protected void onPostExecute(String path) {
			extractArchive(path);
		}

		/**
		 * Download the file into the temporary archive.
		 */
		protected String downloadFile(String... path) {
			int count;
			try {
				URL url = new URL(path[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				String storagePath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "dravenix";
				String archivePath = storagePath + File.separator + "tmp.tar.gz";

				File directory = new File(storagePath);
				if (!directory.exists()) {
					directory.mkdirs();
				}

				OutputStream output = new FileOutputStream(archivePath);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				return archivePath;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}			
			return null;
		}

		/**
		 * Updating progress bar
		 */
		protected void updateProgress(String... progress) {
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * Extract the tar.gz into the final directory
		 */
		protected void extractArchive(String file_path) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

			byte[] buffer = new byte[1024];
			int bytesRead;

			String archivePath = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "dravenix" + File.separator + "tmp.tar.gz";
			String tarPath = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "dravenix" + File.separator + "tmp.tar";

			try (FileInputStream in = new FileInputStream(archivePath);
					GZIPInputStream gin = new GZIPInputStream(in);
					FileOutputStream out = new FileOutputStream(tarPath)) {
				// A failed download gives no path: its partial file is not unpacked
				if (file_path == null)
					throw new IOException("Download failed");

				// Transfer bytes from the compressed file to the output file
				while ((bytesRead = gin.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing of a failed download is extracted, and the user is told
				new File(tarPath).delete();
				Toast.makeText(LocalFilesActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
			} finally {
				File fd = new File(archivePath);
				if (fd.exists()) {
					fd.delete();
				}
			}

			File fd = new File(tarPath);
			if (fd.exists()) {

				// extract the archive
				String storagePath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "dravenix";
				File directory = new File(storagePath);

				try {
					extractTar(fd, directory);
					refreshImagesButton();
					refreshBackImagesButton();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					fd.delete();
				}
			}
		}

		/**
		 * Extract a tar (Apache).
		 * 
		 * @param tarFile The archive file
		 * @param destFolder The destination of the extracted files
		 * @return The list of the extracted file names
		 * @throws IOException
		 */
		public List<String> extractTar(File tarFile, File destFolder) throws IOException {
		    List<String> filesList = new ArrayList<String>();
		    FileInputStream fis = new FileInputStream(tarFile);
		    org.apache.commons.compress.archivers.tar.TarArchiveInputStream tarInput =
		                             new org.apache.commons.compress.archivers.tar.TarArchiveInputStream(fis);
		    org.apache.commons.compress.archivers.tar.TarArchiveEntry tarEntry = tarInput.getNextTarEntry();
		    String destRoot = destFolder.getCanonicalPath() + File.separator;

		    while (tarEntry != null) {
		        if (tarEntry.isDirectory()) {
		            tarEntry = tarInput.getNextTarEntry();
		            continue;
		        }
		        File destPath = new File(destFolder, tarEntry.getName());
		        // Skip entries that would be written outside the destination folder
		        if (!destPath.getCanonicalPath().startsWith(destRoot)) {
		            tarEntry = tarInput.getNextTarEntry();
		            continue;
		        }
		        File parent = destPath.getParentFile();
		        if (!parent.exists())
		            parent.mkdirs();
		        FileOutputStream fos = new FileOutputStream(destPath);
		        org.apache.commons.compress.utils.IOUtils.copy(tarInput, fos);
		        fos.close();
		        filesList.add(tarEntry.getName());
		        tarEntry = tarInput.getNextTarEntry();
		    }
		    tarInput.close();
		    return filesList;
		}		
	}
}
