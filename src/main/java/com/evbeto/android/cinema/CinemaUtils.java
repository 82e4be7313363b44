/*
 * Gathers UI helpers for the cinema screens: camera-info, about and help dialogs, a changelog
 * loader, language lists and a font applier. The language-name and language-code arrays are built
 * from the same sorted locale list and both reserve slot 0 for automatic selection, so a
 * preference can use them as paired entries and values. applyTypeface walks an inflated layout
 * through collectView and sets the font on each TextView it reaches.
 */
package com.evbeto.android.cinema;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbeto.android.cinema.help.HelpDialog;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.VersionChecks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CinemaUtils {

	/**
	 * The order here does not matter, because getSortedLocales re-sorts the codes by display name.
	 */
	public static final String LANGUAGES[] = new String[] { "en", "bg", "ca", "cs", "da", "de", "es", "fr", "hu", "it",
			"iw", "ko", "pl", "pt", "ro", "ru", "sk", "sv", "tr", "uk", "zh" };

	/**
	 * A non-group view yields itself. For a group, the group is added before each child's
	 * collected views, so a group with no children contributes nothing.
	 */
	private static ArrayList collectView(View view) {
		ArrayList views;
		if (!(view instanceof ViewGroup)) {
			views = new ArrayList();
			views.add(view);
		} else {
			views = new ArrayList();
			ViewGroup viewgroup = (ViewGroup) view;
			for (int i = 0; i < viewgroup.getChildCount(); i++) {
				View childview = viewgroup.getChildAt(i);
				ArrayList list = new ArrayList();
				list.add(view);
				list.addAll(collectView(childview));
				views.addAll(list);
			}
		}
		return views;
	}

	/**
	 * Sends a broadcast with a pause command. Any effect depends on a receiver for that action.
	 */
	public static void pauseMusicPlayer(Activity activity) {
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		activity.sendBroadcast(intent);
	}

	public static void openHelp(Context context) {
		Intent intent = new Intent(context, HelpDialog.class);
		context.startActivity(intent);
	}

	/**
	 * The font is loaded from the asset on every call. Views that are not TextViews are skipped.
	 */
	public static void applyTypeface(Context context, View view) {
		Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/RobotoCondensed-Regular.ttf");
		ArrayList views = collectView(view);
		Iterator i = views.iterator();
		do {
			if (!i.hasNext()) {
				break;
			}
			View validView = (View) i.next();
			if (validView instanceof TextView) {
				((TextView) validView).setTypeface(typeface);
			}
		} while (true);
	}

	/**
	 * Slot 0 is "(Automatic)". Each later slot is a language's name in that language, with its
	 * first letter upper-cased by the default locale.
	 */
	public static String[] getLanguageNames() {
		List list = getSortedLocales();
		String[] languageNames = new String[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			String languageName = ((Locale) list.get(i)).getDisplayLanguage((Locale) list.get(i));
			languageNames[i + 1] = languageName.substring(0, 1).toUpperCase() + languageName.substring(1);
		}

		languageNames[0] = "(Automatic)";
		return languageNames;
	}

	/**
	 * Returns every line from the line equal to "<versionName>:" to the end of the asset. If the
	 * header is never found, or reading fails at once, the result is empty. Read errors are
	 * printed, and whatever was gathered so far is returned.
	 */
	public static String loadChangelog(Context context) {
		String changelog = "";
		boolean append = false;
		String versionHeader = String.format("%s:", new Object[] { VersionChecks.getVersionName(context) });
		try {
			String language = "en";
			if (Locale.getDefault().getLanguage().startsWith("es")) {
				language = "es";
			}
			// Only Spanish default locales get a separate asset. Every other language reads the
			// English one.
			String changelogs = String.format("cinelog_%s.txt", language);
			InputStreamReader inputstreamreader = new InputStreamReader(context.getAssets().open(changelogs), "UTF-8");
			BufferedReader reader = new BufferedReader(inputstreamreader);
			String line = reader.readLine();
			do {
				if (line == null) {
					break;
				}
				// Everything from the current version's header onwards is included
				if (line.equals(versionHeader)) {
					append = true;
				}
				if (append) {
					changelog = changelog.concat(line).concat("\n");
				}
				line = reader.readLine();
			} while (true);
			reader.close();
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			unsupportedencodingexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return changelog;
	}

	/**
	 * Kept index-aligned with getLanguageNames. Slot 0 is an empty code, matching "(Automatic)".
	 */
	public static String[] getLanguageCodes() {
		List list = getSortedLocales();
		String[] languageCodes = new String[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			languageCodes[i + 1] = ((Locale) list.get(i)).getLanguage();
		}

		languageCodes[0] = "";
		return languageCodes;
	}

	/**
	 * New Locale objects are built from LANGUAGES on each call and sorted with LocaleComparator.
	 */
	private static List getSortedLocales() {
		List list = new ArrayList();
		for (int i = 0; i < LANGUAGES.length; i++) {
			list.add(new Locale(LANGUAGES[i]));
		}

		Collections.sort(list, new LocaleComparator());
		return list;
	}

	/**
	 * The description is copied to the clipboard before the dialog opens. The neutral button hands
	 * the same text to EmailCameraInfoListener.
	 */
	public static void showCameraInfo(Context context) {
		String cameraInfo = CameraSettings.describeSupportedSettings();
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(cameraInfo);
		String messageText = context.getString(R.string.camera_information_text, new Object[] { cameraInfo });
		Builder builder = (new Builder(context)).setMessage(messageText).setTitle(R.string.camera_information_title)
				.setPositiveButton(R.string.done, new CameraInfoDoneListener())
				.setNeutralButton(R.string.send_via_email, new EmailCameraInfoListener(context, cameraInfo));
		builder.create().show();
	}

	/**
	 * Fills the inflated about layout with linkified text, the version name and the year. The
	 * custom font is applied before the dialog is built.
	 */
	public static void showAboutDialog(Context context) {
		View aboutInflaterView = LayoutInflater.from(context).inflate(R.layout.about, null);

		TextView textView = (TextView) aboutInflaterView.findViewById(R.id.tAboutMessage);
		Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		TextView versionView = (TextView) aboutInflaterView.findViewById(R.id.tVersionNumber);
		String versionName = VersionChecks.getVersionName(context);
		versionView.setText(versionName);

		TextView copyrightView = (TextView) aboutInflaterView.findViewById(R.id.tCopyright);
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		copyrightView.append(year);

		CinemaUtils.applyTypeface(context, aboutInflaterView);

		Builder builder = (new Builder(context)).setView(aboutInflaterView).setPositiveButton(
				context.getString(R.string.done), null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
