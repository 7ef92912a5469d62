/*
 * Switches the app's display language at runtime and reports whether the device language is
 * Chinese. setLanguage turns a list position into a Locale and hands it to shiftLanguage.
 * shiftLanguage writes the locale into the base context's resource configuration and into the
 * system Resources, then makes it the JVM default locale.
 */
package com.fh.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class SettingChange {
	ContextWrapper contextWrapper;

	private Locale english = new Locale("en");
	private Locale chinese = new Locale("zh");

	private Locale German = new Locale("de");
	private Locale French = new Locale("fr");

	public SettingChange(Context context) {
		contextWrapper = new ContextWrapper(context);
	}

	/**
	 * Uses setLocale on API 17 and later, and the public locale field on older releases.
	 */
	public void updateConfiguration(Configuration config, Locale locale) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
		} else {
			config.locale = locale;
		}
	}
	
	/**
	 * Builds a "language-COUNTRY" string from the first system locale. "zh-TW" and "en-CN" both
	 * return true because either part matches, while "en-US" returns false.
	 */
	public boolean getCountry() {
	      Locale locale;
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	         locale = Resources.getSystem().getConfiguration().getLocales().get(0);
	      } else{
	         locale = Resources.getSystem().getConfiguration().locale;
	      }
	      String country = locale.getLanguage() + "-" + locale.getCountry();
	      	if (country.contains("CN") || country.contains("zh")){
	      		return true;
			}
	      return false;
	   }

	public void setLanguage(int position) {
		Locale language = contextWrapper.getResources().getConfiguration().locale;
		// Position 0 switches only when the current language is not "zh", positions 1 to 6 always
		// switch, and any other position does nothing.
		if (position == 0) {
			if (!language.equals(Locale.SIMPLIFIED_CHINESE)&&!language.getLanguage().equals("zh")) {
				shiftLanguage(Locale.CHINESE);
				language = contextWrapper.getResources().getConfiguration().locale;
				language.getLanguage();
			}
		} else if (position == 1){
			shiftLanguage(Locale.ENGLISH);
			language = contextWrapper.getResources().getConfiguration().locale;
			language.getLanguage();
		} else if (position == 2){
			shiftLanguage(Locale.GERMAN);
			language = contextWrapper.getResources().getConfiguration().locale;
			language.getLanguage();
		} else if (position == 3){
			shiftLanguage(Locale.FRANCE);
			language = contextWrapper.getResources().getConfiguration().locale;
			language.getLanguage();
		} else if (position == 4){
			shiftLanguage(Locale.JAPAN);
			language = contextWrapper.getResources().getConfiguration().locale;
			language.getLanguage();
		} else if (position == 5){
			shiftLanguage(Locale.ITALIAN);
			language = contextWrapper.getResources().getConfiguration().locale;
			language.getLanguage();
		} else if (position == 6){
			shiftLanguage(new Locale("ru","RU"));
			language = contextWrapper.getResources().getConfiguration().locale;
			language.getLanguage();
		}
	}

	/**
	 * Updates the configuration object in place, then passes it to updateConfiguration with the
	 * app's display metrics so resources loaded afterwards use the new locale. The system
	 * Resources are then updated with the app's display metrics as well, and Locale.setDefault
	 * affects later locale-sensitive formatting in this process.
	 */
	public void shiftLanguage(Locale locale) {
		Configuration config = contextWrapper.getBaseContext().getResources()
				.getConfiguration();
		Configuration sysConfig = Resources.getSystem().getConfiguration();
		updateConfiguration(config, locale);
		contextWrapper
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						contextWrapper.getBaseContext().getResources()
								.getDisplayMetrics());
		updateConfiguration(sysConfig, locale);
		Resources.getSystem().updateConfiguration(
				config,
				contextWrapper.getBaseContext().getResources()
						.getDisplayMetrics());
		Locale.setDefault(locale);

	}

}
