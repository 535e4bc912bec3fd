/*
 * Gives the app's activities one shared progress dialog, short toast messages, OK/Cancel dialogs
 * and single-choice pickers for list settings, with button texts taken from the Localizer. The
 * progress dialog is tracked in one field: showing a new one closes the old one, and an update
 * either retitles the open dialog or opens one. A chosen setting value is stored in the
 * application's preferences under the setting's key and then passed to each SettingsFragment in
 * the fragment manager. The dialog is closed in onDestroy so it does not outlive the activity.
 */
package org.renvaren.app.android.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

import org.renvaren.app.android.common.components.DialogListener;
import org.renvaren.app.android.common.components.SettingListener;
import org.renvaren.app.android.common.fragments.ProgressDialogInfo;
import org.renvaren.app.android.common.fragments.ProgressListener;
import org.renvaren.app.android.common.fragments.ProgressView;
import org.renvaren.app.android.common.fragments.SettingsFragment;
import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.renvaren.app.lib.common.styles.DialogButton;
import org.renvaren.app.lib.common.styles.ProgressStyle;
import org.renvaren.app.lib.common.util.Localizer;

/**
 * Base of the app's activities: progress dialog, messages, dialogs and setting lists for the fragments.
 */
public abstract class BaseActivity extends AppCompatActivity implements SettingListener
{
	/**
	 * The dialog now tracked, or null when none is open, after closeProgressDialog, or after its
	 * Cancel button was pressed.
	 */
	private ProgressDialogView progressDialog = null;

	public void showProgressDialog(ProgressDialogInfo info)
	{
		// Closing first keeps an earlier dialog from staying on screen once the field no longer
		// refers to it.
		closeProgressDialog();
		progressDialog = new ProgressDialogView(info);
		progressDialog.show();
	}

	/** Shows the text and listener of info in the progress dialog, opening it if needed. */
	public void updateProgressDialog(ProgressDialogInfo info)
	{
		if (isProgressDialogShowing())
			progressDialog.setInfo(info);
		else
			showProgressDialog(info);
	}

	/** Sets the progress (0-100) of the progress dialog. */
	public void updateProgress(int percent)
	{
		if (isProgressDialogShowing())
		{
			progressDialog.setProgress(percent);
			// The listener comes from the dialog's current info, so an info passed to
			// updateProgressDialog also replaces the listener.
			ProgressListener listener = progressDialog.info.getListener();
			// complete is true once percent reaches the maximum of 100, so 100 (or more) reports
			// true and 99 reports false.
			if (listener != null)
				listener.onProgressChanged(progressDialog, percent, percent >= progressDialog.getMax());
		}
	}

	public boolean isProgressDialogShowing()
	{
		return progressDialog != null && progressDialog.isShowing();
	}

	public void closeProgressDialog()
	{
		if (progressDialog != null)
		{
			ProgressDialogView dlg = progressDialog;
			// The field is cleared before dismissing, so isProgressDialogShowing is already false
			// while the dismissal runs.
			progressDialog = null;
			if (dlg.isShowing())
				dlg.dismiss();
		}
	}

	/** True while audio downloads are in progress. */
	public boolean hasDownloads()
	{
		return ((BaseApplication) getApplicationContext()).hasDownloads();
	}

	public void showMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** Shows a message with an OK button, and a Cancel button when showCancel is set. */
	public void showDialog(String title, String message, final DialogListener listener, boolean showCancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(translate("Button_OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
					listener.onDialogClosed(true);
			}
		});
		// Without Cancel, the dialog can still be closed with the back key or by touching outside
		// it, which the cancel listener below reports.
		if (showCancel)
		{
			builder.setNegativeButton(translate("Button_Cancel"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (listener != null)
						listener.onDialogClosed(false);
				}
			});
		}
		// Closing by back key or outside touch counts as not confirmed, so the listener hears
		// false in that case as well.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (listener != null)
					listener.onDialogClosed(false);
			}
		});
		builder.show();
	}

	/** Shows the values of a list setting to choose one; the chosen value goes to the listener. */
	public void showSettingList(final LanguageInfo setting, final SettingListener listener)
	{
		final String[] values = setting.getEntryValues();
		String[] names = setting.getEntries();
		// When the setting has no value its default is used, and checked stays -1 if no entry
		// value matches, so no item is pre-selected.
		String current = setting.hasValue() ? setting.getValue() : setting.getDefaultValue();
		String[] labels = new String[names.length];
		int checked = -1;
		// The loop runs over names and indexes values at the same position, so values needs at
		// least as many items as names.
		for (int i = 0; i < names.length; i++)
		{
			labels[i] = translate(names[i]);
			if (values[i].equals(current))
				checked = i;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(translate(setting.getTitle()));
		builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The list is dismissed before the listener runs, so the listener can open another
				// dialog without this one staying open.
				dialog.dismiss();
				// The listener receives the entry value, not the translated label; tapping the
				// second label sends values[1].
				listener.onSettingSelected(setting, values[which]);
			}
		});
		// A null click listener means Cancel only closes the list, with no callback.
		builder.setNegativeButton(translate("Button_Cancel"), null);
		builder.show();
	}

	/** Stores the chosen value of a list setting and hands the setting to the settings pages shown. */
	@Override
	public void onSettingSelected(LanguageInfo setting, String value)
	{
		setting.setValue(value);
		((BaseApplication) getApplicationContext()).getPreferences().edit()
			.putString(setting.getKey(), value).apply();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// The fragment list is checked for null before it is walked.
		if (fragments != null)
		{
			for (Fragment fragment : fragments)
			{
				if (fragment instanceof SettingsFragment)
					((SettingsFragment) fragment).onSettingChanged(setting);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		closeProgressDialog();
		super.onDestroy();
	}

	private static String translate(String id)
	{
		return Localizer.INSTANCE.translate(id);
	}

	private class ProgressDialogView extends ProgressDialog implements ProgressView
	{
		private ProgressDialogInfo info;

		ProgressDialogView(ProgressDialogInfo info)
		{
			super(BaseActivity.this);
			// A DETERMINATE style gets a horizontal bar with real progress; any other style gets
			// an indeterminate spinner.
			boolean determinate = (info.getProgressStyle() == ProgressStyle.DETERMINATE);
			setProgressStyle(determinate ? STYLE_HORIZONTAL : STYLE_SPINNER);
			setIndeterminate(!determinate);
			setMax(100);
			// Not cancelable, so the back key cannot close it; only the Cancel button or
			// closeProgressDialog does.
			setCancelable(false);
			setInfo(info);
			// The Cancel button is added only when the info's button list contains CANCEL.
			if (info.getButtons() != null && info.getButtons().contains(DialogButton.CANCEL))
			{
				setButton(BUTTON_NEGATIVE, translate("Button_Cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ProgressListener listener = ProgressDialogView.this.info.getListener();
						// The field is cleared only if this dialog is still the tracked one, so a
						// newer dialog shown since stays tracked.
						if (progressDialog == ProgressDialogView.this)
							progressDialog = null;
						if (listener != null)
							listener.onButtonClicked(ProgressDialogView.this, DialogButton.CANCEL);
					}
				});
			}
		}

		/**
		 * Only the title, message and listener change here; the bar style and buttons stay as set
		 * in the constructor.
		 */
		void setInfo(ProgressDialogInfo info)
		{
			this.info = info;
			setTitle(info.getTitle());
			setMessage(info.getMessage());
		}
	}
}
