package com.dravenix.app.dravenix;

import android.app.Application;

public class KFGlobalClass extends Application {

	private String language;

	@Override
	public void onCreate() {
		super.onCreate();
		// The settings screen keeps the chosen language in its own preferences.
		language = getSharedPreferences("LocalFilesActivity", MODE_PRIVATE).getString("dblang", "en");
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
