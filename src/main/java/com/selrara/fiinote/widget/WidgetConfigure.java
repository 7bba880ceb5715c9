/*
 * Configuration screen for the note widgets. It reads the widget id from a fiinote_widget URI host
 * or from the standard EXTRA_APPWIDGET_ID extra. It then matches the widget's provider class to an
 * index into the parallel per-type tables and loads that widget's settings from shared preferences
 * kept under "widget_<id>_<field>" keys. The controls edit working copies (colorValue,
 * bgTypeValue, imagePath, the seek bars). applySettings folds these into the WidgetSettings, saves
 * them and sends them to WidgetUpdateService. Sub-panels replace the main view inside rootLayout
 * until hidePanel puts it back, and back or OK confirms with RESULT_OK.
 */
package com.selrara.fiinote.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

import java.io.File;
import java.util.Set;

public class WidgetConfigure extends Activity {
	/**
	 * Callback stored by showPanel. hidePanel tells it the panel is closing with canScroll(panel,
	 * false) and then drops it.
	 */
	private ScrollChecker pendingCallback;
	
	/**
	 * widgetNames, providers, defaultWidths, defaultHeights, extraHeights and layouts are parallel
	 * tables of 13 entries each, indexed by the type found in onCreate. A new widget size needs an
	 * entry at the same position in every table.
	 */
	public static final int[] widgetNames = { 
		R.string.widget_name, R.string.widget_big_name, R.string.widget_c44_name, R.string.widget_22_name, R.string.widget_24_name,
		R.string.widget_36_name, R.string.widget_46_name, R.string.widget_55_name,
		R.string.widget_34_name, R.string.widget_33_name, R.string.widget_31_name, R.string.widget_42_name, R.string.widget_66_name
	};
	public static final ComponentName[] providers = {
			new ComponentName("com.selrara.fiinote", WidgetProvider.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProviderBig.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProviderC44.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider22.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider24.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider36.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider46.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider55.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider34.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider33.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider31.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider42.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider66.class.getName()),
	};
	/**
	 * Default sizes are in dp and are multiplied by AppSettings.dp in onCreate, with extraHeights
	 * added to the height first.
	 */
	public static final int[] defaultWidths = { 145, 290, 290, 145, 145, 225, 290, 370, 225, 225, 225, 290, 450 };
	public static final int[] defaultHeights = { 72, 72, 216, 145, 290, 376, 376, 296, 216, 225, 72, 145, 376 };
	public static final int[] extraHeights = { 0, 0, 74, 0, 0, 74, 74, 74, 74, 0, 0, 0, 74 };
	
	/**
	 * 90% of the display size in pixels, used as the top end of the width and height bars.
	 */
	private int screenWidth, screenHeight;
	public static final int[] layouts = new int[] { 
		R.layout.appwidget, R.layout.appwidget, R.layout.appwidget_c44, R.layout.appwidget, R.layout.appwidget, 
		R.layout.appwidget_c44, R.layout.appwidget_c44, R.layout.appwidget_c44,
		R.layout.appwidget_c44, R.layout.appwidget, R.layout.appwidget, R.layout.appwidget, R.layout.appwidget_c44 };
	
	public LinearLayout rootLayout;
	public View mainView; 
	ColorPickerPanel colorPicker;
	public String imagePath;

	/**
	 * Working copies edited by the controls. applySettings copies them into settings according to
	 * the checked background mode.
	 */
	int colorValue;
	public int bgTypeValue;
	View invertLabel;
	ImageView invertButton;
	SeekBar widthSeekBar, heightSeekBar, scaleSeekBar; 	
	TextView widthText, heightText, zoomText;
	Button colorButton;
	RadioButton autoRadio, imageRadio;
	public RadioButton colorRadio;
	private Button urlButton;
	/**
	 * 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so if no id is read the activity ends.
	 */
	int widgetId = 0;
	WidgetSettings settings;
	
	/**
	 * Any early finish in onCreate leaves the result as canceled, so the host does not keep a
	 * widget that was never configured.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        readScreenSize();
        setResult(RESULT_CANCELED);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_config);
		getResources().getDisplayMetrics();
		AppSettings.load(this);
		mainView = findViewById(R.id.wc_mainview);
		rootLayout = (LinearLayout)findViewById(R.id.root);
        Intent intent = getIntent();
    	if("fiinote_widget".equals(intent.getScheme())) { 
			Uri uri = intent.getData();
			if (uri != null)
	            widgetId = AppUtils.parseIntOr(uri.getHost(), 0);
		} else { 
	        Bundle extras = intent.getExtras();
	        if (extras != null) 
	            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return; }
	    if(Build.VERSION.SDK_INT >= 8) {
	        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
	        AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(widgetId);
	        int type = -1;
	        if(info == null) { finish(); return; }
			// The type is the index of the provider whose class name matches this widget's
			// provider, and an unknown provider ends the activity.
			for(int i = 0; i < providers.length; ++i)
				if(info.provider.getClassName().equals(providers[i].getClassName()))
				{ type = i; break; }
	        if(type == -1) { finish(); return; }
	        if(NoteManager.prepare(this, false) != 0) {
	        	Intent editorIntent = new Intent(this, FiiNote.class); 
	        	editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    		startActivity(editorIntent); finish();
	    		return;
	        }
	        ((TextView)findViewById(R.id.wc_name)).setText(widgetNames[type]);
	        settings = loadSettings(this, widgetId);
	        // When the stored type differs from the provider's, the background value is reset to
	        // "/8" and the stored type is replaced.
	        if(settings.sizeIndex != type) 
	        	{ settings.fontName = "/8"; settings.sizeIndex = type; }
	        colorValue = settings.colorValue; bgTypeValue = settings.cornerRadius;
	        imagePath = settings.fontName;
	        urlButton = (Button)findViewById(R.id.wc_bgUrl);
	        colorButton = (Button)findViewById(R.id.wc_bgColor); 
	        AppUtils.setColorLabel(colorButton, settings.colorValue);
	    	autoRadio = (RadioButton)findViewById(R.id.wc_bg_auto);
	    	imageRadio = (RadioButton)findViewById(R.id.wc_bg_image);
	    	colorRadio = (RadioButton)findViewById(R.id.wc_bg_color);
	    	findViewById(R.id.wc_right).setOnClickListener(new ShowEditorClickListener(this));
	    	findViewById(R.id.wc_ok).setOnClickListener(new ActionClickListener(this));
	    	findViewById(R.id.wc_cancel).setOnClickListener(new CancelClickListener(this));
	    	invertLabel = findViewById(R.id.wc_set_invert_txt);
	    	invertButton = (ImageView)findViewById(R.id.wc_set_invert);
	    	invertButton.setSelected(settings.hasBackground);
	    	ToggleSelectedClickListener toggleListener = new ToggleSelectedClickListener(this);
	    	invertButton.setOnClickListener(toggleListener);
	    	invertLabel.setOnClickListener(toggleListener);
	    	// The mode checked on open follows the settings: hasBorder selects auto and dims the
	    	// invert toggle, a non-null image path selects image, and anything else selects color.
	    	if(settings.hasBorder) { 
	    		autoRadio.setChecked(true); 
	    		AppUtils.setEnabledAlpha(invertButton, false); AppUtils.setEnabledAlpha(invertLabel, false); 
	    		imageRadio.setChecked(false); colorRadio.setChecked(false); 
	    	}
	    	else if(imagePath != null) { 
	    		imageRadio.setChecked(true); 
	    		AppUtils.setEnabledAlpha(invertButton, true); AppUtils.setEnabledAlpha(invertLabel, true);
	    		autoRadio.setChecked(false); colorRadio.setChecked(false);  
	    	} else { 
	    		colorRadio.setChecked(true); 
	    		AppUtils.setEnabledAlpha(invertButton, true); AppUtils.setEnabledAlpha(invertLabel, true);
	    		imageRadio.setChecked(false); autoRadio.setChecked(false);  
	    	}
	    	autoRadio.setOnClickListener(new DisableOptionsClickListener(this));
	    	imageRadio.setOnClickListener(new ShowOptionsClickListener(this));
	    	colorRadio.setOnClickListener(new EnableColorOptionClickListener(this));
	    	
	    	AppUtils.setEnabledAlpha(invertButton, !settings.hasBorder); AppUtils.setEnabledAlpha(invertLabel, !settings.hasBorder); 
	    	widthText = (TextView)findViewById(R.id.wc_width);
	    	heightText = (TextView)findViewById(R.id.wc_height);
	    	zoomText = (TextView)findViewById(R.id.wc_page_zoom);
	    	widthSeekBar = (SeekBar)findViewById(R.id.wc_widthSeekbar);
	    	heightSeekBar = (SeekBar)findViewById(R.id.wc_heightSeekbar);
	    	widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener(this));
	    	heightSeekBar.setOnSeekBarChangeListener(new HeightSeekListener(this));
	    	
			// A stored size of 0 in either dimension falls back to the type default. For example,
			// type 2 at AppSettings.dp 2.0 gives 290*2 = 580 px wide and (216+74)*2 = 580 px high.
			int width = settings.widthDp, height = settings.heightDp;
			if(width == 0 || height == 0) {
				width = (int)(defaultWidths[type] * AppSettings.dp);
				height = (int)((defaultHeights[type] + extraHeights[type]) * AppSettings.dp);
			}
			widthText.setText(getString(R.string.width) + ": " + width + "px");
			heightText.setText(getString(R.string.height) + ": " + height + "px");
			
        	// For example, with screenWidth 972 a width of 580 becomes (580-100)*100/872 = 55.
        	widthSeekBar.setProgress(widthToProgress(width));
        	heightSeekBar.setProgress(heightToProgress(height));
        	
	    	scaleSeekBar = (SeekBar)findViewById(R.id.wc_scale);
        	// settings.alpha holds the page zoom as a factor, so 1.0 shows as 100% at progress 25.
        	scaleSeekBar.setProgress(zoomToProgress((int)(settings.alpha * 100)));
    		zoomText.setText(getString(R.string.prompt_page_zoom).replace("%s", "" + (int)(settings.alpha * 100)));
	    	scaleSeekBar.setOnSeekBarChangeListener(new PageZoomSeekListener(this));
	    	
	    	((Button)findViewById(R.id.wc_reset)).setOnClickListener(new ResetSizeClickListener(this));
	    	colorButton.setOnClickListener(new ShowColorPickerClickListener(this));
	    	urlButton.setOnClickListener(new ShowSelectorClickListener(this));
	    	
	    	findViewById(R.id.wc_bg_default).setOnClickListener(new EnableOptionsClickListener(this));
	    	
	    	findViewById(R.id.wc_lastViewed).setOnClickListener(new ClearColorClickListener(this));
	    	findViewById(R.id.wc_latest).setOnClickListener(new SetNoneColorClickListener(this));
	    	findViewById(R.id.wc_specified).setOnClickListener(new ShowEditorClickListener(this));
	    	// The note radio group mirrors colorText: null means last viewed, "-1" means latest,
	    	// and any other value means a specific note.
	    	if(settings.colorText == null) ((RadioButton)findViewById(R.id.wc_lastViewed)).setChecked(true);
	    	else if(settings.colorText.equals("-1")) ((RadioButton)findViewById(R.id.wc_latest)).setChecked(true);
	    	else ((RadioButton)findViewById(R.id.wc_specified)).setChecked(true);
	    } else { 
	    	// Below API 8 the screen refuses to configure, shows a toast and closes.
	    	Toast.makeText(this, getString(R.string.prompt_need_android).replace("%d", "2.2"), Toast.LENGTH_LONG).show();
	    	finish(); return;
	    }
	}	
	
	/**
	 * Opens the color picker as a sub-panel starting from col, and keeps the picker in colorPicker
	 * until clearColorPicker clears it.
	 */
	public final void showColorPicker(int col, ScrollChecker callback) {		
		colorPicker = new ColorPickerPanel(showPanel(R.layout.color_picker_layout, callback), WidgetConfigure.this, 12, col, 0);
	}

	static View showBackgroundMenu(WidgetConfigure configure, ScrollChecker callback) {
		return configure.showPanel(R.layout.nest_menu_bg_layout, callback);
	}

	static void clearColorPicker(WidgetConfigure configure) {
		configure.colorPicker = null;
	}
	
	/**
	 * Reads each field from "widget_<id>_<suffix>", falling back to the value a fresh
	 * WidgetSettings holds, so a widget with no entries gets all defaults. fontName is stored
	 * under _bgUrl, cornerRadius under _bgType, alpha under _scale and colorText under _note.
	 */
	static WidgetSettings loadSettings(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0x4);
		WidgetSettings settings = new WidgetSettings();
		settings.hasBorder = prefs.getBoolean("widget_" + widgetId + "_useDefault", settings.hasBorder);
		settings.hasBackground = prefs.getBoolean("widget_" + widgetId + "_invert", settings.hasBackground);
		settings.colorValue = prefs.getInt("widget_" + widgetId + "_bgColor", settings.colorValue);
		settings.fontName = prefs.getString("widget_" + widgetId + "_bgUrl", settings.fontName);
		settings.widthDp = prefs.getInt("widget_" + widgetId + "_width", settings.widthDp);
		settings.heightDp = prefs.getInt("widget_" + widgetId + "_height", settings.heightDp);
		settings.sizeIndex = prefs.getInt("widget_" + widgetId + "_type", settings.sizeIndex);
		settings.alpha = prefs.getFloat("widget_" + widgetId + "_scale", settings.alpha);
		settings.cornerRadius = prefs.getInt("widget_" + widgetId + "_bgType", settings.cornerRadius);
		settings.colorText = prefs.getString("widget_" + widgetId + "_note", settings.colorText);
		return settings;
	}
	
	/**
	 * Writes the same keys that loadSettings reads and commits synchronously. A null string
	 * removes its key, so that field reads back as its default.
	 */
	static void saveSettings(Context context, int widgetId, WidgetSettings settings) {
		SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0x4);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("widget_" + widgetId + "_useDefault", settings.hasBorder);
		editor.putBoolean("widget_" + widgetId + "_invert", settings.hasBackground);
		editor.putInt("widget_" + widgetId + "_bgColor", settings.colorValue);
		editor.putString("widget_" + widgetId + "_bgUrl", settings.fontName);
		editor.putInt("widget_" + widgetId + "_width", settings.widthDp);
		editor.putInt("widget_" + widgetId + "_height", settings.heightDp);
		editor.putInt("widget_" + widgetId + "_type", settings.sizeIndex);
		editor.putFloat("widget_" + widgetId + "_scale", settings.alpha);
		editor.putInt("widget_" + widgetId + "_bgType", settings.cornerRadius);
		editor.putString("widget_" + widgetId + "_note", settings.colorText);
		editor.commit();
	}

	/**
	 * Changes only the note key and leaves the widget's other settings as they are.
	 */
	static void saveNote(Context context, int widgetId, String note) {
		SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0x4);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("widget_" + widgetId + "_note", note);
		editor.commit();
	}
	
	/**
	 * Returns every key in the shared file, such as "widget_42_width", not bare widget ids, so
	 * callers must take the id out of each key.
	 */
	public static Set getWidgetIds(Context context) { 
		SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0x4); 
		return prefs == null ? null : prefs.getAll().keySet();
    }
	
	/**
	 * Clears every key for this widget, including the _grid and _opacity entries that loadSettings
	 * does not read.
	 */
	static void removeSettings(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0x4);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("widget_" + widgetId + "_useDefault");
		editor.remove("widget_" + widgetId + "_grid");
		editor.remove("widget_" + widgetId + "_invert");
		editor.remove("widget_" + widgetId + "_bgColor");
		editor.remove("widget_" + widgetId + "_opacity");
		editor.remove("widget_" + widgetId + "_bgUrl");
		editor.remove("widget_" + widgetId + "_width");
		editor.remove("widget_" + widgetId + "_height");
		editor.remove("widget_" + widgetId + "_type");
		editor.remove("widget_" + widgetId + "_scale");
		editor.remove("widget_" + widgetId + "_bgType");	
		editor.remove("widget_" + widgetId + "_note");	
		editor.commit();
	}	

	static int defaultZoomProgress() {
		return zoomToProgress(100);
	}
	
	/**
	 * For example, zoom 66 gives 33*25/67+0.5 = 12, and zoom 200 gives 25+100*25/300+0.5 = 33.
	 */
	static int zoomToProgress(int zoom) { // maps zoom percent 33..400 to progress 0..50, with 100 at 25
		return zoom <= 33 ? 0 : 
			zoom >= 400 ? 50 : zoom < 100 ? (int)((float)(zoom - 33)* 25 / 67 + .5f) :
			(int)((float)25 + (float)(zoom - 100)* 25 / 300 + .5f);
	}
	
	/**
	 * Inverse of zoomToProgress, linear on each side of 25: progress 0 gives 33 and 50 gives 400.
	 * Because both directions round, a round trip can drift: 200 maps to progress 33, which maps
	 * back to 196.
	 */
	static int progressToZoom(int val) {
		return val == 25 ? 100 : val < 25 ? (int)((float)33 + (float)val * 67 / 25 + .5f) : 
			(int)((float)100 + (float)300 * (float)(val - 25)/25 + .5f);
	}

	/**
	 * Saves the settings and sends them on first, then returns RESULT_OK with the widget id so the
	 * host keeps the widget.
	 */
	final void confirm() {
		applySettings();
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	/**
	 * Replaces everything in rootLayout with the new panel. Inflating against rootLayout without
	 * attaching gives the panel that parent's layout params.
	 */
	private View showPanel(int id, ScrollChecker callback) {
		rootLayout.removeAllViews();
		View panel = LayoutInflater.from(this).inflate(id, rootLayout, false);
		panel.getLayoutParams();
		rootLayout.addView(panel);
		ViewInflater.adjust(panel, id);
		pendingCallback = callback;
		return panel;
	}
	
	/**
	 * Restores the main view and notifies the callback stored by showPanel once.
	 */
	public final void hidePanel(View panel) {
		rootLayout.removeAllViews();
		rootLayout.addView(mainView);		
		if(pendingCallback != null) { pendingCallback.canScroll(panel, false); pendingCallback = null; }
	}
	
	/**
	 * Request 37 returns a chosen note in BOOKMARK_PAGE, 34 returns a picked content URI, and 36
	 * returns a file path in RESULT_PATH. Each accepted choice is applied and saved at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 37) { 
			if (resultCode == Activity.RESULT_OK) {
	            String noteId = data.getStringExtra("BOOKMARK_PAGE");
	            if(noteId != null) {
	            	settings.colorText = noteId;
	            	applySettings();
	            	if(settings.colorText == null) ((RadioButton)findViewById(R.id.wc_lastViewed)).setChecked(true);
	            	else if(settings.colorText.equals("-1")) ((RadioButton)findViewById(R.id.wc_latest)).setChecked(true);
	            	else ((RadioButton)findViewById(R.id.wc_specified)).setChecked(true);
	            }
			}
		} else if(34 == requestCode) {
			if(resultCode == Activity.RESULT_OK) {
				String file = AppUtils.getFilePath(this, data.getData());
				if(file != null) {
					File f = new File(file);
					if(f.exists()) {
						// The picked file goes through renameWithHash into
						// AppSettings.backgroundDir with a .jpg suffix, and only the returned
						// file's name is kept in imagePath.
						f = AppUtils.renameWithHash(f, AppSettings.backgroundDir, ".jpg", false);
						if(f != null) {
							this.imagePath = f.getName(); applySettings();
						}
					}
				}
			}
		} else if(36 == requestCode) {
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					final String bgFile = data.getStringExtra("RESULT_PATH");
					if(bgFile != null) {
						File f = new File(bgFile);
						if(f.exists()) {
							f = AppUtils.renameWithHash(f, AppSettings.backgroundDir, ".jpg", false);
							if(f != null) {
								this.imagePath = f.getName(); applySettings();
							}
						}
					}
				}
			}
		}
	}	

	/**
	 * The bars run from 0 to 100 and map linearly onto 100 px up to the screen size. For example,
	 * with screenHeight 1728, progress 29 gives 1628*29/100+100 = 572.
	 */
	final int progressToHeight(int val) { return (screenHeight - 100) * val / 100 + 100; } 
	final int progressToWidth(int val) { return (screenWidth - 100) * val / 100 + 100; } 	
	/**
	 * Integer division truncates, so a size turned into progress and back can come out a few
	 * pixels smaller: 580 becomes 29, which then gives 572.
	 */
	final int heightToProgress(int val) { return (val - 100) * 100 / (screenHeight - 100); }
	final int widthToProgress(int val) { return (val - 100) * 100 / (screenWidth - 100); }
	
	/**
	 * Re-reading the size after rotation keeps the bar mapping on the current screen, while the
	 * bars keep their current progress.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		readScreenSize();
	}
	
	private void readScreenSize() {
		DisplayMetrics d = getResources().getDisplayMetrics();
		screenWidth = (int)((float)d.widthPixels * 0.90f);
		screenHeight = (int)((float)d.heightPixels * 0.90f);
	}
	
	/**
	 * Child 0 is the main view unless a panel is open. Back closes an open panel first and
	 * otherwise saves and confirms.
	 */
	@Override
	public void onBackPressed() {
		View c = rootLayout.getChildAt(0);
		if(c != mainView) hidePanel(c);
		else confirm();
	}
	
	/**
	 * Builds settings from the checked background mode. Auto forces the border on, invert off,
	 * color -1, corner value 4 and no image. Color keeps the picked color and invert state. Image
	 * keeps the invert state, bgTypeValue and imagePath.
	 */
	protected final void applySettings() {
		if(autoRadio.isChecked()) { 
			settings.hasBackground = false;
			settings.hasBorder = true; 
			settings.colorValue = -1;
			settings.cornerRadius = 4;
			settings.fontName = null;
		} else if(colorRadio.isChecked()) {
			settings.hasBackground = invertButton.isSelected();
			settings.hasBorder = false;
			settings.colorValue = colorValue;
			settings.cornerRadius = 4;
			settings.fontName = null;
		} else { 
			settings.hasBackground = invertButton.isSelected();
			settings.hasBorder = false;
			settings.colorValue = -1;
			settings.cornerRadius = bgTypeValue;
			settings.fontName = imagePath;
		}
		// If reading a bar throws, the size loaded earlier stays in place.
		try { settings.widthDp = progressToWidth(widthSeekBar.getProgress()); } catch (Exception e) { } 
		try { settings.heightDp =  progressToHeight(heightSeekBar.getProgress()); } catch (Exception e) { }
		if(settings.widthDp < 100) settings.widthDp = 100;
		if(settings.heightDp < 100) settings.heightDp = 100;
		// For example, progress 25 stores 1.0 and progress 50 stores 4.0.
		settings.alpha = progressToZoom(scaleSeekBar.getProgress()) / 100.0f;
		saveSettings(this, widgetId, settings);		
        // Every apply also asks WidgetUpdateService to redraw this widget.
        Intent intent = new Intent(this, WidgetUpdateService.class);
        intent.putExtra("widget_ids", new int[]{widgetId});
        startService(intent);
	}
}
