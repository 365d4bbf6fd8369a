/*
 * Holds the profile of the app's single user, caches it in a static field and checks how complete
 * it is. getCurrent loads the first stored row, or inserts a default one, and later calls return
 * the same object. warmUp runs that lookup through BackgroundRunner, and save and saveAll write
 * changes back through the user DAO in a background task. The has* checks and toFormMap read the
 * public fields directly, and a field loaded from a NULL column is null even where its declaration
 * gives an empty default.
 */
package com.qualera.db;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {

	public long id;

	public String hash;
	public String username = "";
	public String name;
	public String phone = "";
	public String state = "";
	public String email = "";
	public String photo = "";
	public String regNo = "";
	public String subjectCombo = "";
	public String school = "";

	public boolean updated;
	public String country;

	public long entryDate;

	private static User instance;

	public static User getCurrent() {
		// Once loaded, the cached object is returned as is, so changes callers make to it are seen
		// by every later caller.
		if (instance != null) return instance;

		AppDB db = AppDB.getInstance();
		
		instance = db.getUserDao().getFirst();
		if (instance == null) {
			instance = new User();
			instance.country = "NIGERIA".toUpperCase();
			// The id returned by the insert is kept so that later updates, which match on id,
			// reach this row.
			instance.id = db.getUserDao().insert(instance);
		}

		return instance;
	}

	public static void warmUp() {
		com.qualera.gen.BackgroundRunner.TaskCallback backgroundTask = new com.qualera.gen.BackgroundRunner.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute() {

			}

			@Override
			public void doInBackground() {
				// Only fills the static cache; the result is discarded here.
				User.getCurrent();
			}
		};

		com.qualera.gen.BackgroundRunner backgroundRunner = new com.qualera.gen.BackgroundRunner(backgroundTask);
		backgroundRunner.runInBackground();
	}

	public static void save(User user, final AppDB.Callback listener) {
		List<User> sessionList = new ArrayList<>();
		sessionList.add(user);
		saveAll(sessionList, listener);
	}

	public static void saveAll(final List<User> sessionList, final AppDB.Callback listener) {
		com.qualera.gen.BackgroundRunner.TaskCallback backgroundTask = new com.qualera.gen.BackgroundRunner.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void doInBackground() {
				AppDB db = AppDB.getInstance();
				// The update matches rows by id, so a User that was never inserted changes
				// nothing.
				db.getUserDao().update(sessionList);

			}

			@Override
			public void onPostExecute() {

				if (listener != null) {
					// The listener always receives null, not any data.
					listener.onResult(null);
				}
			}
		};

		com.qualera.gen.BackgroundRunner backgroundRunner = new com.qualera.gen.BackgroundRunner(backgroundTask);
		backgroundRunner.runInBackground();
	}

	public String getDisplayName() {
		// Uses username when it has at least two characters, else name, which may be null.
		return hasUsername() ? username : name;
	}

	public Bitmap getPhotoBitmap(Context context) {
		if (photo == null || photo.length() == 0)
			return null;

		File photoFile = AssetFiles.createFilesFile(context, this.photo);
		// File.length() is 0 for a missing file as well as an empty one, so both cases return
		// null.
		if (photoFile.length() > 0) {
			return BitmapUtils.decodeFile(photoFile);
		}
		return null;
	}

	public List<String> getSubjectList() {
		List<String> item = new ArrayList<>();
		if (subjectCombo == null || subjectCombo.length() == 0)
			return item;
		// The combo is split on commas, e.g. "MTH,PHY" gives the pieces MTH and PHY.
		return NumberUtils.toList(subjectCombo.split(","));
	}

	public boolean hasCountry() {
		return country != null && country.length() > 0;
	}

	public boolean hasValidEmail() {
		return email != null && AppUtils.isValidEmail(email);
	}

	public boolean hasName() {
		return name != null && name.length() > 1;
	}

	public boolean hasValidPhone() {
		return phone != null && AppUtils.isValidPhone(phone);
	}

	public boolean hasPhoto() {
		return photo != null && photo.length() > 0;
	}

	public boolean hasRegNo() {
		return regNo != null && regNo.length() >= 6;
	}

	public boolean hasSchool() {
		return school != null && school.length() >= 2;
	}

	public boolean hasState() {
		return state != null && state.length() > 0;
	}

	public boolean isDefaultCountry() {
		return country == null || country.length() == 0 || country.equalsIgnoreCase("NIGERIA");
	}

	public boolean hasUsername() {
		return username != null && username.length() > 1;
	}

	public boolean isComplete() {
		// hasCountry runs first, so country is non-null before equalsIgnoreCase. state is required
		// only for NIGERIA, e.g. country GHANA with no state still passes.
		return hasName() && hasValidEmail() && hasCountry() && (!country.equalsIgnoreCase("NIGERIA") || hasState());
	}

	public Map<String, String> toFormMap() {
		Map<String, String> formMap = new HashMap<>();
		formMap.put("name", name == null ? "" : name);
		formMap.put("phone", phone == null ? "" : phone);
		formMap.put("country", country == null ? "" : country);
		formMap.put("state", state == null ? "" : state);
		formMap.put("email", email == null ? "" : email);
		formMap.put("photo", photo == null ? "" : photo);
		formMap.put("regno", regNo == null ? "" : regNo);
		formMap.put("subject_combo", subjectCombo == null ? "" : subjectCombo);
		formMap.put("school", school == null ? "" : school);
		// Unlike the other entries, username is put without a null check, so the map may hold null
		// for it.
		formMap.put("username", username);

		return formMap;
	}
}
