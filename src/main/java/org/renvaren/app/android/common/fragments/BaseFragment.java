/*
 * Gives page fragments shared helpers: style colors and fonts from the project configuration,
 * screen size and orientation control, localized text, and toasts, snackbars, alerts and progress
 * dialogs handed to the hosting BaseActivity. The host activity is kept in a field between
 * onAttach and onDetach, and helpers that use it or getActivity() need the fragment attached. The
 * inner AudioDownloadTask follows a DownloadManager download from a background thread. It shows a
 * cancellable determinate progress dialog, then polls the download's status every half second
 * until it finishes, fails, times out or is cancelled. Finally it checks the saved file and
 * reports the result on the UI thread.
 */
package org.renvaren.app.android.common.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumSet;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.DeviceUtils;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.util.FileUtils;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.messages.MessageDisplay;
import org.renvaren.app.lib.common.streaming.StreamingSource;
import org.renvaren.app.lib.common.styles.AudioSource;
import org.renvaren.app.lib.common.styles.DialogButton;
import org.renvaren.app.lib.common.styles.ProgressStyle;
import org.renvaren.app.lib.common.util.DownloadSource;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class BaseFragment extends Fragment
{
	protected int getColor(String selector, String property)
	{
		// Falls back to 0, fully transparent, when the style is missing.
		return getColor(selector, property, 0);
	}
	
	protected int getColor(String selector, String property, int defaultColor)
	{
		String strColor = getProject().getConfig().getStyleProperty(selector, property);
		return ScreenUtils.parseColorOr(strColor, defaultColor);
	}
	
	protected Typeface getTypeface(AppBase project, String descriptor)
	{
		Typeface tf;
		tf = getFontManager().getTypeface(project, descriptor, getContext());
		return tf;
	}
	
	protected String toUrl(AudioSource source, String name)
	{
		// Only spaces are encoded: base B and name "Track 1.mp3" give "B/Track%201.mp3".
		return (source.getBaseUrl() + "/" + name).replaceAll(" ",  "%20");
	}
	
	@Override
	public void onAttach(Context ctx)
	{
		super.onAttach(ctx);
		// Only Activity contexts are kept; subclasses read this field directly.
		if (ctx instanceof Activity)
			activity = (Activity)ctx;
	}
	
	protected void showSnackbar(String text, int duration)
	{
		// Anchors the snackbar to the activity's content root, so the fragment must be attached.
		Snackbar sb = Snackbar.make(getActivity().findViewById(android.R.id.content), text, duration);
		sb.show();
	}
	
	protected void setProgressDialog(ProgressDialogInfo dlg)
	{
		getBaseActivity().updateProgressDialog(dlg);
	}

	protected FontManager getFontManager()
	{
		return FontManager.INSTANCE;
	}
	
	public void applyTextStyle(AppBase project, TextView text, String selector, Context ctx)
	{
		FontManager fontMgr = getFontManager();
		fontMgr.applyFont(project, text, selector, ctx);
	}
	
	public void applyTextStyle(AppBase project, TextView text, String selector, Typeface defaultTypeface)
	{
		FontManager fontMgr = getFontManager();
		fontMgr.applyFont(project, text, selector, defaultTypeface);
	}
	
	@SuppressLint("NewApi")
	// setBackground is only available from API 16
	protected void applyBorderStyle(AppBase project, TextView text, String selector, Typeface defaultTypeface)
	{
		FontManager fontMgr = getFontManager();
		fontMgr.applyFont(project, text, selector, defaultTypeface);
		text.setTextColor(ScreenUtils.parseColorOr(project.getConfig().getStyleProperty(selector, "color"), Color.GRAY));
		int color = ScreenUtils.parseColorOr(project.getConfig().getStyleProperty(selector, "background-color"), Color.WHITE);
		// The fill and the stroke use the same background color, so the outline blends into the
		// fill and only the 5 px rounded corners set the shape apart; text color falls back to
		// gray and the background to white.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(5);
		shape.setStroke(1, color);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        text.setBackground(shape);
		else
			text.setBackgroundDrawable(shape);
	}
	
	protected boolean isConfigured()
	{
		return getApplication().isConfigured();
	}
	
	protected boolean hasStyle(String selector)
	{
		AppBase project = getProject();
		// Returns false rather than calling into a missing project.
		if (project != null)
			return project.getConfig().hasStyle(selector);
		else
			return false;
	}
	
	protected AssetManager getAssetManager()
	{
		return (activity == null) ? null : activity.getAssets();
	}
	
	protected boolean isTablet()
	{
		return DeviceUtils.isTablet(activity);
	}
	
	protected boolean isSmallScreen()
	{
		return DeviceUtils.isSmallScreen(activity);
	}
	
	protected boolean isLandscape()
	{
		// Uses the current display metrics, so the answer follows the present rotation; a square
		// display counts as not landscape.
		return (getScreenWidth() > getScreenHeight());
	}
	
	protected int getScreenWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		Activity hostActivity = getActivity();
        // getActivity() must be non-null here, so this needs the fragment attached.
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;		
	}
	
	protected int getScreenHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
		Activity hostActivity = getActivity();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;		
	}
	
	protected int dpToPx(int dp)
	{
		final int dpAdjusted = ScreenUtils.dpToPx(activity, dp);
		return dpAdjusted;
	}
	
	protected String localize(String key)
	{
		Localizer local = Localizer.INSTANCE;
		return local.translate(key);
	}

	protected BaseApplication getApplication()
	{
		// Null when the fragment is detached; getProject and createControl then throw.
		return (activity == null) ? null : (BaseApplication)activity.getApplicationContext();
	}
	
	protected BaseActivity getBaseActivity()
	{
		return (BaseActivity)getActivity(); 
	}
	
	protected boolean isUpdating()
	{
		return getBaseActivity().isProgressDialogShowing();
	}
	
	protected boolean hasDownloads()
	{
		return getBaseActivity().hasDownloads();
	}
	
	protected void resetState()
	{
		getBaseActivity().closeProgressDialog();
	}
	
	protected AppBase getProject()
	{
		return getApplication().getProject();
	}
	
	protected void showToast(final String message)
	{
		Activity hostActivity = getActivity();
		if(hostActivity != null)
		{
			// Posting to the UI thread lets this be called from any thread; if the host is gone,
			// the message is dropped.
			hostActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					MessageDisplay state = getProject().getConfig().getMessageDisplay();
					// A configured display mode that is not a toast shows an alert instead; with
					// no setting, a short toast is used.
					if(state != null && !state.isToast())
						showAlert(message);
					else
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		activity = null;
	}

	protected AppWebView createControl()
	{
		BaseApplication app = getApplication();
		return app.createWebView(getProject(), getActivity());
	}
	
	protected void setProgress(int percent)
	{
		getBaseActivity().updateProgress(percent);
	}
	
	protected void showAlert(String strMessage) {
		getBaseActivity().showMessage(strMessage);
	}

	protected void lockPortrait()
	{
		Activity a = getActivity();
		// All three orientation helpers do nothing when detached; the sensor variants still allow
		// the reversed portrait or landscape.
		if (a != null)
			a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	protected void lockLandscape()
	{
		Activity a = getActivity();
		if (a != null)
			a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	protected void unlockOrientation()
	{
		Activity a = getActivity();
		if (a != null)
			a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	protected void showProgressDialog(ProgressDialogInfo dlg)
	{
		getBaseActivity().showProgressDialog(dlg);
	}

	protected DownloadManager getDownloadManager()
	{
		// Fetched once and cached; the first call needs the activity attached.
		if(downloadManager == null)
			downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		return downloadManager;
	}

	protected String decodeUrl(String strEncodedUrl)
	{
		String strUrl;
		try {
			// URLDecoder turns '+' into a space as well as decoding %XX escapes; UTF-8 is a
			// standard charset, so the fallback that returns the input unchanged does not run in
			// practice.
			strUrl = URLDecoder.decode(strEncodedUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			strUrl = strEncodedUrl;
		}
		return strUrl;
	}

	private DownloadManager downloadManager = null;
	protected Activity activity;


	/**
	 * Subclasses supply the DownloadManager id, the dialog title and message, and the success
	 * action; execute expects params[0] to be the source URL and params[1] the folder the file is
	 * saved in.
	 */
	abstract protected class AudioDownloadTask extends AsyncTask<String, Integer, String>
	{
		public AudioDownloadTask(DownloadSource sourceBase)
		{
			source = sourceBase;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; the Cancel button calls cancel(true),
			// which makes isCancelled true for the polling loop and interrupts its sleep.
			ProgressDialogInfo dlg = new ProgressDialogInfo(getTitle(), getMessage());
			dlg.setProgressStyle(ProgressStyle.DETERMINATE);
			EnumSet<DialogButton> options = EnumSet.noneOf(DialogButton.class);
			options.add(DialogButton.CANCEL);
			dlg.setButtons(options);
			dlg.setListener(new ProgressListener() {
				@Override
				public void onProgressChanged(ProgressView view, int progress,
						boolean complete) {
				}

				@Override
				public void onButtonClicked(ProgressView view, DialogButton button) {
					if (button == DialogButton.CANCEL)
						AudioDownloadTask.this.cancel(true);
				}
			});
			showProgressDialog(dlg);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			// Values from publishProgress arrive here on the UI thread.
			updateProgress(progress);
		}

		@Override
		protected String doInBackground(String... params)
		{
			return downloadInBackground(params);
		}
			
		@Override
		protected void onPostExecute(String result)
		{
			finishDownload(result);
		}

		protected abstract String getMessage();


		protected abstract String getTitle();

		protected void updateProgress(Integer... progress)
		{
			super.onProgressUpdate(progress);
			// Only the first value is used, as a percent for the host's progress dialog.
			BaseFragment.this.setProgress(progress[0].intValue());
		}
		
		protected void finishDownload(String result)
		{
			// A null result means success; any other string is an error message or the "CANCELLED"
			// marker.
			boolean success = (result == null);
			getApplication().removeDownload(sourceUrl);

			if (wakeLock != null)
				wakeLock.release();
			// The progress dialog is closed only if it is still showing and the subclass wants the
			// screen held.
			if (BaseFragment.this.isUpdating() && shouldHoldScreen())
				BaseFragment.this.resetState();
			if (!success)
			{
				// Cancellation ends silently; other errors show a localized toast with the message
				// and are logged.
				if (!result.equals("CANCELLED"))
				{
					showToast(localize("Audio_Download_Error") + " " + result);
					Log.e("Audio", "Download failed: " + result);
				}
			}
			else
			{
				Log.i("Audio", "Download success: " + filePath);
				onDownloadSuccess();
			}
		}

		protected String downloadInBackground(String... params)
		{
			// The timeout clock starts here, and the 10000 ms limit is checked only while the
			// download stays pending.
			startTime = System.currentTimeMillis();
			boolean isDownloaded = false;
			boolean isFailed = false;
			String result = null;
			// Loops until a final status or cancellation; a query with no row changes neither
			// flag, so polling goes on.
			while (!isDownloaded && !isCancelled())
			{
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(getDownloadId());
				Cursor cursor = getDownloadManager().query(query);
				if(cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = cursor.getInt(columnIndex);
					switch(status)
					{
						case DownloadManager.STATUS_PENDING:
							// A download still pending after timeoutMillis is marked both done and
							// failed, so the loop ends and the timeout message is returned.
							if ((System.currentTimeMillis() - startTime) > timeoutMillis) {
								isDownloaded = true;
								isFailed = true;
							}
							break;
						case DownloadManager.STATUS_PAUSED:
						case DownloadManager.STATUS_RUNNING:
							int totalColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
							int bytesDownloadedColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
							long totalSize = (cursor.getInt(totalColumnIndex));
							long downloadedSize = (cursor.getInt(bytesDownloadedColumnIndex));
							double progress = 0;
							// An unknown total (-1) leaves progress at 0; otherwise 300000 of
							// 1200000 bytes gives 25.
							if (totalSize != -1)
								progress = (100.0 * downloadedSize) / totalSize;
							publishProgress((int) progress);
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
						// STATUS_FAILED ends the loop without setting isFailed, so it reaches the
						// file check below, where a missing or too-small file gives the
						// check-connection message.
						case DownloadManager.STATUS_FAILED:
							isDownloaded = true;
							break;
					}
				}
				cursor.close();
				// Half-second pause between polls; an interrupt from cancel(true) only ends the
				// sleep early.
				if (!isDownloaded && !isCancelled())
				{
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					
					}
				}
			}
			// sourceUrl is kept so finishDownload can remove the entry from the application's
			// download list.
			sourceUrl = params[0];
			if (isCancelled())
			{
				long downloadId = getDownloadId();
				// On cancel the download is removed from DownloadManager and from the app's list
				// before the marker is returned.
				getDownloadManager().remove(downloadId);
				getApplication().removeDownload(sourceUrl);
				result = "CANCELLED";
			}
			else if (isFailed)
			{
				result = localize("Audio_Download_Timeout");
			}
			else
			{
				String fileName = StringUtil.getFileName(sourceUrl);
				// Only %20 is turned back into spaces, matching toUrl, which encodes only spaces:
				// "Track%201.mp3" becomes "Track 1.mp3".
				fileName = fileName.replaceAll("%20", " ");
				filePath = FileUtils.joinPath(params[1], fileName);
				if (FileUtils.fileExists(filePath))
				{
					long downloadedSize = FileUtils.getFileSize(filePath);
					long minBytes = getMinBytes();
					// A file smaller than getMinBytes (100 bytes by default) counts as a failed
					// download and is deleted.
					if (downloadedSize < minBytes)
					{
						result = localize("Audio_Check_Connection");
						FileUtils.deleteFile(filePath);						
					}
					else
					{
						// Sets the bar to 100 and waits 0.7 s so the full bar shows before the
						// dialog closes.
						publishProgress(100);
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {}
					}
				}
				else
				{
					result = localize("Audio_Check_Connection");
				}
			}
			return result;
		}

		protected DownloadSource getSource()
		{
			return source;
		}

		protected boolean isStreamable()
		{
			return (source instanceof StreamingSource);
		}

		protected abstract long getDownloadId();

		protected long getMinBytes()
		{
			return 100;
		}

		protected boolean shouldHoldScreen()
		{
			return true;
		}

		protected abstract void onDownloadSuccess();
		
		private String filePath;
		private String sourceUrl;
		private final DownloadSource source;
		private long timeoutMillis = 10000;
		private long startTime;
		private PowerManager.WakeLock wakeLock;
	}
}
