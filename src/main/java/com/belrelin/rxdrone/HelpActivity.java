/*
 * Shows help images in a ViewPager, picking the image set from the current locale, with left and
 * right arrows that page through it. onCreate fixes the orientation from the app's portraitCodec
 * setting and installs a HelpAdapter for the chosen array. A page listener and onClick both show
 * or hide the arrows at the ends. onConfigurationChanged forces the app's chosen language back
 * onto the resources before calling super.
 */
package com.belrelin.rxdrone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

public class HelpActivity extends Activity implements View.OnClickListener {

	private ViewPager viewpager;
	/**
	 * Each locale array holds exactly one image; the German set reuses the English image.
	 */
	private int[] image = new int[] {R.mipmap.help_rczh};
	private int[] image_en = new int[] {R.mipmap.help_rcen};
	private int[] image_de = new int[] {R.mipmap.help_rcen};
	private int[] image_fr = new int[] {R.mipmap.help_rcfr};
	private int[] image_jp = new int[] {R.mipmap.help_rcjp};
	private int[] image_it = new int[] {R.mipmap.help_rcit};
	private int[] image_ru = new int[] {R.mipmap.help_rcru};

	private ImageView im_left;
	private ImageView im_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// portraitCodec 0 follows the sensor in any orientation, 1 allows portrait only, and any
		// other value allows landscape only.
		if (MainApplication.getApplication().portraitCodec == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (MainApplication.getApplication().portraitCodec == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(R.layout.activity_help);

		viewpager = findViewById(R.id.help_viewpager);

		// The first match wins, and unmatched languages fall back to the English images. For
		// example, zh_TW matches on language "zh" and gets the Chinese image, while es_ES falls
		// through to image_en.
		Configuration config = getResources().getConfiguration();
		Locale locale = config.locale;
		if (locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.getLanguage().equals("zh"))
			viewpager.setAdapter(new HelpAdapter(image));
		else if (locale.equals(Locale.ENGLISH) || locale.getLanguage().equals("en"))
			viewpager.setAdapter(new HelpAdapter(image_en));
		else if (locale.equals(Locale.FRANCE) || locale.getLanguage().equals("fr"))
			viewpager.setAdapter(new HelpAdapter(image_fr));
		else if (locale.equals(Locale.GERMAN) || locale.getLanguage().equals("de"))
			viewpager.setAdapter(new HelpAdapter(image_de));
		else if (locale.equals(Locale.JAPAN) || locale.getLanguage().equals("ja") || locale.getLanguage().equals("JP"))
			viewpager.setAdapter(new HelpAdapter(image_jp));
		else if (locale.equals(Locale.ITALIAN) || locale.getLanguage().equals("it"))
			viewpager.setAdapter(new HelpAdapter(image_it));
		else if (locale.getLanguage().equals("ru") || locale.getLanguage().equals("RU"))
			viewpager.setAdapter(new HelpAdapter(image_ru));
		else viewpager.setAdapter(new HelpAdapter(image_en));

		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		im_right = findViewById(R.id.help_backright);
		im_left = findViewById(R.id.help_backleft);
		im_right.setOnClickListener(this);
		im_left.setOnClickListener(this);

		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					im_left.setVisibility(View.GONE);
				} else if (image.length > 1) {
					im_left.setVisibility(View.VISIBLE);
				} else {
					im_left.setVisibility(View.GONE);
				}
				if (position == image.length - 1) {
					im_right.setVisibility(View.GONE);
				} else if (image.length > 1) {
					im_right.setVisibility(View.VISIBLE);
				} else {
					im_right.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With one page there is nothing to page to, so both arrows are hidden from the start
		// instead of waiting for a page change.
		if (image.length == 1) {
			im_left.setVisibility(View.GONE);
			im_right.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// languageMode 0–6 maps to Chinese, English, German, French, Japanese, Italian and
		// Russian, and any other value keeps the Locale.US set first. The locale is written into
		// the resources before super runs, so a rotation or system change keeps the app's own
		// language.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Configuration config = getResources().getConfiguration();
		config.locale = Locale.US;
		if (MainApplication.getApplication().languageMode == 0) {
			config.locale = Locale.CHINESE;
		} else if (MainApplication.getApplication().languageMode == 1) {
			config.locale = Locale.ENGLISH;
		} else if (MainApplication.getApplication().languageMode == 2) {
			config.locale = Locale.GERMAN;
		} else if (MainApplication.getApplication().languageMode == 3) {
			config.locale = Locale.FRENCH;
		} else if (MainApplication.getApplication().languageMode == 4) {
			config.locale = Locale.JAPANESE;
		} else if (MainApplication.getApplication().languageMode == 5) {
			config.locale = Locale.ITALIAN;
		}else if (MainApplication.getApplication().languageMode == 6) {
			config.locale = new Locale("ru","RU");
		}

		getResources().updateConfiguration(config, dm);
		super.onConfigurationChanged(getResources().getConfiguration());
	}

	/**
	 * Pages over an int array of drawable resource ids, giving one page per entry.
	 */
	public class HelpAdapter extends PagerAdapter {
		private int[] image;

		public HelpAdapter(int[] image) {
			this.image = image;
		}

		@Override
		public int getCount() {
			return image.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView is built for each page and added to the container, which keeps it
			// until destroyItem removes it.
			ImageView iv = new ImageView(HelpActivity.this);
			iv.setImageResource(image[position]);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A reference comparison is enough because instantiateItem returns the page view
			// itself as its key object.
			return arg0 == arg1;
		}

	}

	@Override
	public void onClick(View v) {
		// Each arrow moves one page and then updates visibility from the new position. For
		// example, pressing left on page 1 lands on page 0, which hides the left arrow, and moving
		// left always shows the right arrow.
		switch (v.getId()) {
			case R.id.help_backleft:
				viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
				if (viewpager.getCurrentItem() == 0) {
					im_left.setVisibility(View.GONE);
				}
				im_right.setVisibility(View.VISIBLE);
				break;

			case R.id.help_backright:
				viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
				if (viewpager.getCurrentItem() == image.length - 1) {
					im_right.setVisibility(View.GONE);
				}
				if (viewpager.getCurrentItem() != 0) {
					im_left.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
}
