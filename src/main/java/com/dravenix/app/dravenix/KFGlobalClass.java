package com.dravenix.app.dravenix;

import android.app.Application;

public class KFGlobalClass extends Application {

	private String language;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
