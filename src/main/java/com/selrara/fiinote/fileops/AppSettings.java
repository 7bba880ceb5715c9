/*
 * Keeps the app's settings in one shared AppSettings object that mirrors the default
 * SharedPreferences, along with static screen metrics, storage paths, lookup tables and editor
 * state. load(Context) must run first with a real context. It reads every stored key into a fresh
 * object, publishes that object as instance, derives dp, sp, scale, paper sizes and date formats,
 * and runs one-time migrations tracked by PH__version. After that, each static setter compares its
 * argument with the field on instance and, only when they differ, updates the field and writes
 * that one key back through AppUtils.applyEdits, so both prefs and instance must be set before any
 * setter runs. Recent pages and searches, the current notebook path, a gesture library and a
 * typeface cache are also held here as shared static state.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.filter.ScrollVelocityTracker;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Objects are normally built only inside load. The initial field values below are the defaults
 * passed to each preference read there, so a key that was never written yields these values.
 */
public final class AppSettings {
	// ============================================
	// INSTANCE VARIABLES
	// ============================================

	// --- Storage
	public String appDir = noteDir;
	/**
	 * load reads no key for tempNoteDir, so it stays tempDir. exportPath is replaced by
	 * PH__exportDir and appDir by PH__appDir, each falling back to the matching static path.
	 */
	public String tempNoteDir = tempDir;
	public String exportPath = exportDir;

	// --- Pen & Drawing
	public float pressureMin = -1;
	/**
	 * Both ends start at -1, and load keeps -1 when no range was stored. setPressureRange rewrites
	 * both keys together, even when only one end moved.
	 */
	public float pressureMax = -1;
	public int pencilWidth = 10;
	/**
	 * Zero on an object built without a context. load sets it from PH__boldWidth or, when that
	 * reads 0, to 2.2 on a tablet and 2.6 otherwise. toPixels multiplies by it, so a zero here
	 * makes toPixels return 1 for any size.
	 */
	public float boldWidth;

	// --- Display & Layout
	public int handwriteMode = 0;
	public int paperIndex = 0;
	public int paperResolution = 0;
	/**
	 * The 250 survives only on objects built without a context: load reads PH__writeAreaHeight
	 * with default 0 and, on 0, computes a height from the screen's millimetre size instead.
	 */
	public int writeAreaHeight = 250;
	/**
	 * load raises a stored value below 18 to 18 for both shield heights. setShieldHeightL and
	 * setShieldHeightP store exactly what they are given, so the floor is applied again only on
	 * the next load.
	 */
	public int shieldHeightL = 0;
	public int shieldHeightP = 0;
	/**
	 * A percentage applied on top of dp: scale = dp * dpiScale / 100, so dp 2.0 with dpiScale 120
	 * gives scale 2.4. setDpiScale recomputes scale at once.
	 */
	public int dpiScale = 100;
	public boolean guideline = true;
	public int orientation;
	public int wordSpacing;
	public boolean noSuggestion;

	// --- UI Help Flags
	public boolean helpSelect = true;
	public boolean helpDpi = true;
	public boolean helpPlugins = true;
	public boolean helpEraser = true;
	public boolean helpPin = true;
	public boolean helpTextbox = true;
	public boolean helpSkin = true;
	/**
	 * Raised by setDpiScale and lowered only by clearDpiChanged. Unlike the other help fields,
	 * resetHelp does not touch it and isAnyHelpPending does not check it.
	 */
	public boolean helpDpiChanged = false;
	/**
	 * These are counters rather than flags: isAnyHelpPending treats any nonzero value as a
	 * dismissed hint, and resetHelp sets both back to 0.
	 */
	public int helpCategory = 0;
	public int helpEditor = 0;
	public boolean helpBrowser = true;
	public boolean help9Dots = true;

	/**
	 * getMaxBitmapWidth uses maxWidth4Hardware only when this is true, the API level is 14 or
	 * higher and that width is nonzero; otherwise it returns 8192.
	 */
	public boolean hardwareCompatible = false;

	// --- Document & Page Settings
	public boolean mergeAll = false;
	public boolean leftHand = false;
	public int browserType = 0;
	public boolean fullScreen = false;
	public int highlightColor = 0xFFCCCC00;
	public int maxWidth4Hardware = 0;
	public int crlf = 0;

	// --- Personalization
	public int whiteColor = 0xFFD5D5D5;
	public int linkColor = 0xFF33B3E2;
	public int defaultGrid = 0x2;
	public int gridColor = 0xFFC20500;

	// --- Input
	public boolean palmRejected;
	public int palmRejectedAction;
	public boolean handwriteFirst = false;
	/**
	 * setPalmRejected(false) resets this to 0 through setLastDrawTime, which also persists the
	 * zero.
	 */
	public long lastDrawTime = 0;
	/**
	 * Stored under PH__lastShowAdv, the same key checkTrial reads directly from prefs, so both see
	 * the same timestamp.
	 */
	public long lastShowAdv = 0;
	public long lastScreenshot = 0;
	public boolean fptManual = false;

	// --- Text & Encoding
	public String charset = null;
	/**
	 * An index into the R.array.date_ymd string array. load and setDateFormat index that array
	 * with it, so a value outside its bounds throws there. Index 2 also switches the month-year
	 * pattern to R.string.date_ym.
	 */
	public int dateFormatIndex;

	public boolean volumeMode = true;
	public int horizTimeout = 330;
	public long checkAlarm = 0;

	/** The currently selected notebook key; "##all" by default. */
	private String curBook = "##all";
	public int powerTime = 300000;
	public int autoSave = 120000;

	// --- Timers & Timeouts
	public int autoSync = 120000;
	public int snoozeTime = 5;
	public int fptTimeout;

	// --- Recent pages & searches
	public String[] recentPageIds;
	/**
	 * Both lists are ordered most recent first and stay null until a stored list exists or the
	 * first entry is added. addRecentPage stops growing the page list at ten entries, and
	 * addRecentSearch stops the search list at twenty.
	 */
	public String[] recentSearches;

	// --- Ink Effects
	public int ink = 1;
	public boolean fusiformInk = true;

	public boolean antijudder = true;

	public boolean smoothPaint = true;

	// --- Sync
	public boolean onlyWifiSync = true;
	public boolean onlyPageSync = true;

	// --- PDF
	public boolean showPdfRefline = false;

	// --- Advanced Text Editing
	public boolean textReflow = false;
	public boolean showPageBreaks = true;

	public String compactTemplate;
	public boolean compactCalling;
	public String soundPath;
	public String attachPath;
	public String clipUrl;
	public String lastSetHint;
	/**
	 * Stored exactly as passed to setPasswordMd5; nothing in this class computes a digest from it.
	 */
	public String passwordMd5;
	/**
	 * clearMenuCache nulls both fields in memory only, leaving the stored keys as they were.
	 */
	public String string1;
	public String string2;
	public int ringTime;
	/**
	 * Persisted as PH__curPage. setCurrentPage raises the static pageChanged flag whenever it
	 * replaces this value.
	 */
	public String curPage;

	public boolean sharePaperLine = true;
	public boolean sharePaperBackground = true;

	public boolean exportPng = false;

	/** Whether to export notes as HTML. */
	public boolean exportHtml = false;

	public boolean fullExport;

	/**
	 * Both stay 0 until setPreviewSize stores a pair, and that setter writes both keys whenever
	 * either one differs.
	 */
	public int previewWidth;
	public int previewHeight;

	/**
	 * A new FileWatcher is created on each load that has a context; an object built without a
	 * context leaves this null.
	 */
	public FileWatcher layout;

	// ============================================
	// STATIC STATE
	// ============================================

	public static int gapSize = 80;

	/**
	 * zoomLabels and zoomValues are parallel arrays: label i is the display text for percentage i,
	 * so index 3 pairs "x 1.0" with 100.
	 */
	public static final String[] zoomLabels = new String[]{"x 0.5", "x 0.65", "x 0.8", "x 1.0", "x 1.2", "x 1.35", "x 1.5", "x 1.65", "x 1.8"};
	public static final int[] zoomValues = new int[]{50, 65, 80, 100, 120, 135, 150, 165, 180};

	/**
	 * Eight ratios parallel to paperSizes. paperSizes starts all zero and gets a pixel length per
	 * index only when load runs with a context.
	 */
	public static final float[] paperRatios = new float[]{1.4142857F, 1.4204545F, 1.2941177F, 1.6470588F, 0.7070707F, 0.704F, 0.77272725F, 0.60714287F};
	public static final float[] paperSizes = new float[paperRatios.length];

	/**
	 * penColors and colorNames are parallel, with seven entries each, so penColors[i] is the ARGB
	 * value shown under colorNames[i]; for example, index 4 pairs 0xFF0000FF with "Blue".
	 */
	public static final int[] penColors = new int[]{0xFFFF0000, 0xFFFF9900, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFF7F00FF, 0xFF808080};

	public static final String[] colorNames = new String[]{"Red", "Orange", "Yellow", "Green", "Blue", "Violet", "Gray"};

	// Packed stroke point data
	public static final short[] firstInkSample = new short[]{
			-32768, 88, -134, 3333, 92, -139, 8544, 97, -144, 7664, 101, -149, 7655, 106, -159, 7357, 105, -169, 7109, 99, -172, 7919, 92, -169, 7660, 84, -158,
			7250, 80, -147, 5871, 78, -137, 4700, 76, -125, 4353, 74, -111, 3137, 73, -95, 2662, 72, -77, 1629, 71, -56, 1268, 69, -22, 846, 68, 0, 911, 67, 9,
			429, 65, 28, 1147, 63, 43, 954, 60, 54, 2274, 58, 63, 2431, 55, 69, 4243, 51, 74, 5965, 45, 66, 8182, 42, 54, 6419, 41, 46, 5980, 40, 36, 4688,
			-32766, 4, -32768, 0, -54, 3333, 7, -51, 8580, 20, -50, 6867, 29, -51, 5528, 40, -53, 4814, 53, -57, 3285, 67, -63, 3223, 80, -70, 2076, 92, -76,
			2781, 103, -82, 2152, -32766, 6, -32768, 120, -77, 3333, 118, -68, 7965, 115, -54, 6653, 113, -47, 6487, 109, -37, 6288, -32768, 123, -121, 3333,
			125, -113, 8375, -32766, 1, -32768, 153, -72, 3333, 150, -62, 7911, 148, -47, 6395, 146, -39, 6211, 143, -26, 5703, 141, -18, 6751, -32768, 155,
			-124, 3333, 158, -116, 8746, -32768, 187, -89, 3333, 184, -81, 8170, 182, -74, 6994, 179, -65, 6515, 175, -56, 5479, 172, -47, 5451, 168, -40,
			4791, 164, -32, 5697, 160, -27, 6790, 162, -34, 8972, 168, -44, 6970, 173, -51, 5753, 178, -58, 5497, 183, -66, 4798, 188, -73, 4851, 192, -79,
			4493, 196, -84, 5391, 199, -75, 8036, 196, -61, 6060, 194, -48, 5633, 200, -45, 8736, 208, -54, 7584, 214, -61, 6602, 222, -69, 6412, 227, -75,
			7008, 226, -64, 7918, 222, -52, 6764, 221, -43, 6836, 227, -37, 7779, 234, -40, 7889, 242, -46, 6975, 250, -58, 6706, 250, -69, 6955, 245, -74,
			7568, 237, -76, 7496, 228, -74, 6831, 219, -71, 6732, 214, -67, 8209, -32768, 243, -68, 3333, 252, -69, 8782, 259, -72, 7818, 270, -77, 6751, 281,
			-83, 6161, 289, -89, 6326, 294, -95, 6900, -32768, 284, -140, 3333, 278, -137, 8626, 273, -125, 7547, 270, -112, 5835, 269, -102, 4759, 268, -91,
			4573, 267, -80, 3852, 267, -70, 4067, 267, -61, 4158, 268, -49, 4555, 272, -43, 6149, 279, -45, 8407, -32766, 1, -32768, 294, -58, 3333, 303, -59,
			8517, 310, -62, 7743, 319, -70, 7253, 325, -77, 7287, 323, -85, 8835, 315, -82, 8422, 310, -75, 7706, 308, -63, 6580, 307, -48, 5961, 309, -41,
			5222, 312, -35, 5828, 317, -30, 5305, 323, -27, 5764, 330, -24, 5195, 339, -24, 5532, 353, -27, 5222, 368, -36, 4161, 378, -43, 3495, -32766, 5
	};
	// Packed stroke point data
	public static final short[] secondInkSample = new short[]{
			-32768, 26, -72, 3333, 18, -68, 8200, 13, -60, 7987, 9, -52, 6414, 5, -37, 5147, 2, -27, 4172, 0, -17, 4355, 0, -4, 4917, 3, 1, 6288, 16, -2,
			7574, 22, -9, 6258, 27, -17, 5697, 32, -27, 4373, 36, -38, 4408, 38, -47, 3686, 39, -56, 4472, 37, -63, 4273, 31, -70, 5772, 22, -69, 7007, 16,
			-66, 7123, 8, -58, 6827, 4, -53, 6913, 11, -50, 8549, -32766, 2, -32768, 61, -70, 3333, 61, -55, 7677, 60, -40, 5659, 60, -29, 4426, 59, -19,
			4414, 58, -9, 4137, 55, 4, 5717, 54, -3, 7929, 55, -11, 7015, 57, -19, 5665, 59, -28, 5585, 62, -36, 4708, 65, -43, 5273, 69, -48, 4866, 76, -54,
			5962, 84, -51, 8011, 87, -41, 8181, 87, -32, 7401, 88, -21, 7624, 95, -19, 8702, 102, -25, 7745, 106, -30, 6824, 113, -38, 6302, 119, -44, 6571,
			122, -53, 7355, 124, -63, 6902, -32766, 1, -32768, 130, -111, 3333, 133, -120, 9002, 130, -110, 6965, 129, -101, 6223, 127, -89, 4416, 126, -76,
			3994, 125, -61, 2537, 125, -46, 2780, 125, -32, 1916, 127, -13, 3278, 131, -3, 4401, 137, 0, 6220, 145, -7, 7409, 152, -18, 6850, -32766, 4, -32768,
			168, -61, 3333, 166, -54, 8586, 166, -40, 7067, 165, -31, 5671, 165, -22, 6053, 166, -11, 6191, -32766, 2, -32768, 180, -117, 3333, 177, -109,
			8562, 178, -98, 7760, -32766, 1, -32768, 203, -71, 3333, 200, -59, 6857, 198, -49, 6081, 196, -33, 5234, 194, -19, 4598, 192, -8, 5521, 194, -15,
			9168, 197, -26, 7235, 199, -33, 5970, 201, -40, 5953, 203, -48, 4905, 205, -55, 5363, 207, -62, 4950, 211, -68, 6498, 213, -56, 8446, 214, -42,
			6612, 214, -28, 5824, 216, -19, 5947, 220, -13, 7439, 227, -17, 8462, 233, -22, 7818, 238, -27, 7588, 244, -31, 7454, 251, -34, 7530, 260, -38,
			7320, 268, -42, 7782, 273, -47, 8086, 275, -55, 8116, 273, -63, 7395, 268, -71, 7168, 257, -69, 7743, 253, -64, 6869, 249, -56, 6574, 246, -47,
			5219, 244, -38, 5164, 245, -27, 4172, 247, -18, 4726, 253, -12, 4414, 262, -8, 5040, 273, -8, 4320, 287, -10, 4181, 301, -16, 2758, 318, -24, 2370,
			335, -33, 1080, -32766, 8
	};
	/** DER-encoded signing certificate (placeholder). */
	public static final byte[] signingCertificate = new byte[]{};

	/**
	 * Overridden from PH__serverHost in load. getHostSuffix derives its result from whatever value
	 * is current.
	 */
	public static String serverHost = "192.168.1.151";

	/**
	 * Null until load runs with a context. Every setter, saveVersionDate, checkTrial and
	 * isRegistered dereference it, so none of them may be called before that first load.
	 */
	public static SharedPreferences prefs;

	/**
	 * All storage paths are fixed when the class initializes, from the external storage root at
	 * that moment. Each ends in '/' so a file name can be appended directly, as getTypeface does
	 * with fontDir + name.
	 */
	public static final String noteDir = Environment.getExternalStorageDirectory() + "/fiinote/";
	public static final String tempDir = Environment.getExternalStorageDirectory() + "/fiinote_temp/";
	public static final String exportDir = Environment.getExternalStorageDirectory() + "/fiinote_export/";
	/**
	 * emotionDir, templateDir, backgroundDir and fontDir all sit beneath thirdPartyDir, and
	 * gestureDir names a file inside it.
	 */
	public static final String thirdPartyDir = Environment.getExternalStorageDirectory() + "/fiinote_3rdparty/";
	public static final String emotionDir = Environment.getExternalStorageDirectory() + "/fiinote_3rdparty/fiinote_emotion/";
	public static final String templateDir = Environment.getExternalStorageDirectory() + "/fiinote_3rdparty/fiinote_template/";
	public static final String backgroundDir = Environment.getExternalStorageDirectory() + "/fiinote_3rdparty/fiinote_template/background/";
	public static final String fontDir = Environment.getExternalStorageDirectory() + "/fiinote_3rdparty/fiinote_template/fonts/";
	/**
	 * syncTempDir is nested inside syncDir.
	 */
	public static final String syncDir = Environment.getExternalStorageDirectory() + "/fiinote_sync/";
	public static final String syncTempDir = Environment.getExternalStorageDirectory() + "/fiinote_sync/temp/";

	/**
	 * Default 2. load replaces it with (int)(2 + 2 * dp), so dp 1.5 gives 5.
	 */
	public static int strokeWidth = 2;

	/**
	 * All three start at 1.0 and are set by load. sp and dp are the pixel sizes of one sp and one
	 * dp, and scale ends up as dp times dpiScale over 100.
	 */
	public static float scale = 1.0F;
	public static float dp = 1.0F;
	public static float sp = 1.0F;

	/**
	 * Filled from R.array.def_terms in load; null before that.
	 */
	public static String[] defaultTerms;

	public static char[] symbolChars = new char[]{'\u2190', '\u2191', '\u2192', '\u2193', '\u20ac', '\u00a3', '\u00a5', '\u00a9', '\u00ae',
			'\u2122', '\u2260', '\u2261', '\u2248', '\u2264', '\u2265', '\u00f7', '\u221e', '\u2202', '\u2206',
			'\u220f', '\u2211', '\u2229', '\u222b'};

	public static final int[] lineSpacings = new int[]{30, 40, 50, 70, 10, 20};

	public static final float[] lineScales = new float[]{1.0F, 1.2F, 1.4F};

	public static final String[] wordSpacingLabels = new String[]{"x 0", "x 0.2", "x 0.4"};

	/**
	 * Five entries with index 0 left at 0. From index 1 on, each value is half the previous one,
	 * from 12000 down to 1500.
	 */
	public static final int[] delayTable;

	/**
	 * -1 means no index is pending; pendingDate uses the same sentinel.
	 */
	public static int pendingIndex = -1;
	/** Search key of the result list a page was opened from; read once with pendingIndex. */
	public static String tempName;
	public static int pendingDate = -1;

	/**
	 * One tracker, created in the static initializer and shared by every user of this class.
	 */
	public static final ScrollVelocityTracker sharedState;

	/**
	 * Set by load only after all preference fields are read. load returns it on every later call,
	 * and the static setters write through it.
	 */
	public static AppSettings instance;

	public static NoteEntry toolGestures;
	public static NoteEntry pageGestures;
	public static NoteEntry noteGestures;

	public static int[] pageSizes;

	/**
	 * getRecentPageItems compares its storage field with each page id to leave out the current
	 * page; clearCurrentHint sets it back to null.
	 */
	public static NoteFile currentHint;

	/**
	 * Licence read by the editor's draw gate (Editor.onDraw). Nothing in the app sets it, so the
	 * gate stays closed.
	 */
	public static String license;

	/**
	 * Set to "##notes/" plus the current book in load. setCurrentBook replaces it with any key
	 * whose store has that category, including keys outside the notes folder.
	 */
	public static String currentPath;

	/**
	 * setPageColor sets it to an ARGB value whose alpha byte is 0x87.
	 */
	public static int pageColor;

	/**
	 * checkTrial launches the first key action only while this is false.
	 */
	public static boolean startupDone;

	public static int statusCode;
	public static String statusText;

	/** Live AlarmService instances (AlarmService.onCreate/onDestroy); AlarmServiceController binds only while nonzero. */
	public static int tapCount;

	public static String versionName;

	/**
	 * Copied from ViewConfiguration in load, already scaled to the device's density.
	 */
	public static int maxFlingVelocity;
	public static int minFlingVelocity;
	public static float touchSlop;

	/**
	 * setAlignment reads alignPending, lastAlignment, alignFlagA and alignFlagB to decide whether
	 * the alignment changed. It resets alignIndex, alignFlagC, alignPercent and alignFlagD on
	 * every call, and the other three flags only when forcePending is set.
	 */
	public static boolean alignPending;
	public static Layout.Alignment lastAlignment;
	public static boolean alignFlagA;
	public static int alignIndex;
	public static boolean alignFlagB;
	public static boolean alignFlagC;
	/**
	 * Reset to 100 by each setAlignment call.
	 */
	public static int alignPercent = 100;
	public static boolean alignFlagD;

	public static boolean gridEnabled;

	public static boolean adVisible;

	public static boolean trialActive;

	public static int keyboardHeight;
	public static int navBarHeight;
	/**
	 * Set in load from the platform's status_bar_height dimension when that resource exists;
	 * otherwise it keeps its previous value.
	 */
	public static int statusBarHeight;

	/**
	 * Raised by setCurrentPage whenever the stored page changes; nothing in this class lowers it.
	 */
	public static boolean pageChanged;

	/**
	 * An empty string when the package info has no version name or the lookup fails.
	 */
	public static String versionText;
	/**
	 * Falls back to "00000000" if reading the secure setting throws.
	 */
	public static String androidId;
	/**
	 * Taken from the configuration locale in load, with the language lower-cased and the country
	 * upper-cased.
	 */
	public static String languageCode;
	public static String countryCode;

	/**
	 * dateFormat, monthYearFormat and dateTimeFormat are rebuilt together by load and by
	 * setDateFormat, so they follow the same dateFormatIndex. dateTimeFormat is dateFormat's
	 * pattern plus " HH:mm".
	 */
	public static SimpleDateFormat dateFormat;
	public static String monthYearFormat;
	public static SimpleDateFormat dateTimeFormat;

	/**
	 * customTypeface caches the font last loaded for typefaceName; getTypeface updates both under
	 * fontLock.
	 */
	public static Typeface customTypeface;
	private static GestureLibrary gestureLibrary;
	private static String typefaceName;

	/**
	 * Reused by getWindowLocation, which returns this same array each time, so a caller must copy
	 * the two values before the next call overwrites them.
	 */
	public static int[] windowLocation;

	/**
	 * The file passed to GestureLibraries.fromFile in loadGestures; resetting or reloading forces
	 * it to be read again.
	 */
	public static final File gestureDir = new File(thirdPartyDir, "gestures");

	/**
	 * Guards gestureLibrary so that loading, clearing and reloading never interleave across
	 * threads.
	 */
	private final static Object gestureSync = new Object();

	public static final String[] weekdayNames;

	/**
	 * Used only as a prefix by relativeToRoot. The trailing '/' means the remainder it returns
	 * never starts with a slash.
	 */
	public static final String sdcardRoot;

	private final static Object fontLock = new Object();

	static {
		delayTable = new int[5];
		delayTable[1] = 12000;
		delayTable[2] = 6000;
		delayTable[3] = 3000;
		delayTable[4] = 1500;
		sharedState = new ScrollVelocityTracker();
		windowLocation = new int[2];
		// weekdayNames must be allocated before initWeekdays fills it; swapping these two lines
		// would throw a NullPointerException during class initialization.
		weekdayNames = new String[7];
		initWeekdays();
		sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * Returns the part of path after sdcardRoot, or null when path lies outside it. With a root of
	 * R/, "R/fiinote/a.txt" gives "fiinote/a.txt". A null path throws.
	 */
	public static String relativeToRoot(String path) {
		if (!path.startsWith(sdcardRoot))
			return null;
		return path.substring(sdcardRoot.length());
	}

	/**
	 * Uses the static dateFormat, so load must have run with a context. A positive count is
	 * appended in parentheses, so count 3 adds "(3)" after the date; zero or negative counts add
	 * nothing.
	 */
	public static String formatDate(long timestamp, int count) {
		String str = dateFormat.format(new Date(timestamp));
		if (count > 0)
			str = str + "(" + count + ")";
		return str;
	}

	/**
	 * Clears and reloads inside one lock, so no other thread can see the moment when
	 * gestureLibrary is null.
	 */
	public static GestureLibrary reloadGestures() {
		synchronized (gestureSync) {
			gestureLibrary = null;
			return loadGestures();
		}
	}

	/**
	 * Builds the library from gestureDir on first use and returns the cached object afterwards.
	 * The whole check-and-load runs under gestureSync, so only one thread builds it.
	 */
	public static GestureLibrary loadGestures() {
		synchronized (gestureSync) {
			if (gestureLibrary == null) {
				gestureLibrary = GestureLibraries.fromFile(gestureDir);
				gestureLibrary.setOrientationStyle(8);
				gestureLibrary.setSequenceType(2);
				// The boolean returned by load() is not checked, so whatever it read is cached
				// until resetGestures or reloadGestures clears it.
				gestureLibrary.load();
			}
			return gestureLibrary;
		}
	}

	/**
	 * Checks whether the stored verification has expired; if so and the device key
	 * cannot be verified, shows the notice and returns true.
	 */
	public static boolean checkTrial(FiiNote context) {
		// The device key may be null; isLanguageSupported then returns false unless SyncState
		// reports a positive version.
		String device = prefs.getString("PH_device", null);
		long now = System.currentTimeMillis();
		long verifiedDate = prefs.getLong("PH_vDate", 0L);
		// Read from the same key that setLastShowAdv writes.
		long lastAdv = prefs.getLong("PH__lastShowAdv", 0L);
		// Cleared on every call and set again only on the failed-check path.
		adVisible = false;
		// 864000000 ms = 10 days
		if (verifiedDate <= now && now - verifiedDate <= 864000000L) {
			// Inside the window nothing is checked. Only when no device key is stored and startup
			// has not finished is the key action launched, with false, and the method returns
			// false either way.
			if (device == null && !startupDone)
				ActivityResultHandler.launchKeyAction(context, false);
		} else {
			// Reached when the stored date lies in the future or further back than the window; the
			// key is then checked through isLanguageSupported.
			if (!isLanguageSupported(context, device)) {
				// Set to true when there is no sync key or SyncState reports a change.
				adVisible = SyncState.getInstance().syncKey == null || SyncState.getInstance().changed;
				// The key action is launched with true only when there is no sync key and either
				// the last shown time is set and lies in the future or beyond the window, or the
				// g.a check on the context returns nonzero.
				if (SyncState.getInstance().syncKey == null && (lastAdv != 0L && (lastAdv > now || now - lastAdv > 864000000L)
						|| com.google.android.gms.common.g.a(context) != 0)) {
					ActivityResultHandler.launchKeyAction(context, true);
				}
				// A failed check returns true whether or not the action was launched.
				return true;
			}
			// A passing check restarts the window from now, so the next check is due only after
			// the window runs out again.
			saveVersionDate(System.currentTimeMillis());
		}
		return false;
	}

	/**
	 * Returns whether the alignment counts as changed. For example, with lastAlignment
	 * ALIGN_CENTER, setAlignment(true, false) returns false; with forcePending true it still
	 * returns true if alignPending, alignFlagA or alignFlagB was set.
	 */
	public static boolean setAlignment(boolean centered, boolean forcePending) {
		boolean changed = true;

		Layout.Alignment newAlign;
		if (centered) {
			newAlign = Layout.Alignment.ALIGN_CENTER;
		} else {
			newAlign = Layout.Alignment.ALIGN_NORMAL;
		}

		if (forcePending) {
			// With forcePending, the three flags count as a change and are cleared afterwards;
			// without it, only the alignment itself is compared.
			if (!alignPending && lastAlignment == newAlign && !alignFlagA && !alignFlagB) {
				changed = false;
			}
			alignPending = false;
			alignFlagA = false;
			alignFlagB = false;
		} else if (lastAlignment == newAlign) {
			changed = false;
		}

		// These resets happen whether or not anything changed.
		lastAlignment = newAlign;
		alignIndex = 0;
		alignFlagC = false;
		alignPercent = 100;
		alignFlagD = false;
		return changed;

	}

	/**
	 * Fills and returns the shared windowLocation array with the editor view's position in its
	 * window.
	 */
	public static int[] getWindowLocation(FiiNoteBase base) {
		base.editor.getLocationInWindow(windowLocation);
		return windowLocation;
	}

	/**
	 * Worked example: boldWidth 2.6, scale 2.0, size 1 gives 1.37*2.6*2.0 = 7.124, times 1.5 =
	 * 10.686, plus 1 = 11.686, truncated to 11. It uses load(null), so before the first load with
	 * a context it reads a fresh object whose boldWidth is 0 and returns 1.
	 */
	public static int toPixels(float size) {
		return (int) (1.0F + 1.5F * (1.37F * load(null).boldWidth * scale * size));
	}

	/**
	 * Only drops the cache; the next loadGestures reads the file again.
	 */
	public static void resetGestures() {
		synchronized (gestureSync) {
			gestureLibrary = null;
		}
	}

	/**
	 * Returns instance once it exists. With a null context and no instance yet, it returns a new
	 * object holding only field defaults and stores nothing, so each such call yields a different
	 * object.
	 */
	public static AppSettings load(Context context) {
		if (instance != null) {
			return instance;
		} else {
			AppSettings settings = new AppSettings();
			if (context != null) {
				// Reset before the lookup so that a failure leaves an empty string rather than an
				// older value.
				versionText = "";

				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					versionText = packageInfo.versionName;
					if (versionText == null || versionText.length() <= 0) {
						versionText = "";
					}
				} catch (java.lang.Exception e) {
					Log.e("VersionInfo", "Exception", e);
				}

				try {
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (java.lang.Exception e) {
					androidId = "00000000";
				}

				languageCode = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
				countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
				// prefs is assigned here, before any key is read; the static setters later rely on
				// this same reference.
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// Each read passes the field's current default, so a missing key leaves that
				// default in place. appDir names noteDir directly, which equals its default
				// anyway.
				settings.appDir = prefs.getString("PH__appDir", noteDir);
				settings.pressureMin = prefs.getFloat("PH__pressureMin", settings.pressureMin);
				settings.pressureMax = prefs.getFloat("PH__pressureMax", settings.pressureMax);
				settings.pencilWidth = prefs.getInt("PH__pencilWidth", settings.pencilWidth);
				settings.dateFormatIndex = prefs.getInt("PH__dateFormat", settings.dateFormatIndex);
				settings.whiteColor = prefs.getInt("PH__whiteColor", settings.whiteColor);
				settings.linkColor = prefs.getInt("PH__linkColor", settings.linkColor);
				settings.defaultGrid = prefs.getInt("PH__defGrid", settings.defaultGrid);
				settings.lastDrawTime = prefs.getLong("PH__lastDrawTime", settings.lastDrawTime);
				settings.lastShowAdv = prefs.getLong("PH__lastShowAdv", settings.lastShowAdv);
				settings.lastScreenshot = prefs.getLong("PH__lastScreenshot", settings.lastScreenshot);
				settings.handwriteMode = prefs.getInt("PH__handwriteMode", settings.handwriteMode);
				settings.paperIndex = prefs.getInt("PH__paperIndex", settings.paperIndex);
				settings.paperResolution = prefs.getInt("PH__paperResolution", settings.paperResolution);
				settings.orientation = prefs.getInt("PH__orientation", settings.orientation);
				settings.wordSpacing = prefs.getInt("PH__wordSpacing", settings.wordSpacing);
				settings.dpiScale = prefs.getInt("PH__dpiScale", settings.dpiScale);
				settings.palmRejectedAction = prefs.getInt("PH__palmRejectedAction", settings.palmRejectedAction);
				settings.noSuggestion = prefs.getBoolean("PH__noSuggestion", settings.noSuggestion);
				settings.guideline = prefs.getBoolean("PH__guideline", settings.guideline);
				settings.helpPlugins = prefs.getBoolean("PH__help_plugins", settings.helpPlugins);
				settings.helpSelect = prefs.getBoolean("PH__help_select", settings.helpSelect);
				settings.helpDpi = prefs.getBoolean("PH__help_dpi", settings.helpDpi);
				settings.helpDpiChanged = prefs.getBoolean("PH__help_dpi_changed", settings.helpDpiChanged);
				settings.helpEraser = prefs.getBoolean("PH__help_eraser", settings.helpEraser);
				settings.helpPin = prefs.getBoolean("PH__help_pin", settings.helpPin);
				settings.helpTextbox = prefs.getBoolean("PH__help_textbox", settings.helpTextbox);
				settings.helpSkin = prefs.getBoolean("PH__help_skin", settings.helpSkin);
				settings.helpBrowser = prefs.getBoolean("PH__help_browser", settings.helpBrowser);
				settings.help9Dots = prefs.getBoolean("PH__help_9dots", settings.help9Dots);
				settings.hardwareCompatible = prefs.getBoolean("PH__hardwareCompatible", settings.hardwareCompatible);
				settings.mergeAll = prefs.getBoolean("PH__mergeAll", settings.mergeAll);
				settings.handwriteFirst = prefs.getBoolean("PH__handwriteFirst", settings.handwriteFirst);
				settings.palmRejected = prefs.getBoolean("PH__palmrejected", settings.palmRejected);
				settings.fptManual = prefs.getBoolean("PH__fptManual", settings.fptManual);
				settings.fptTimeout = prefs.getInt("PH__fptTimeout", settings.fptTimeout);
				settings.helpCategory = prefs.getInt("PH__help_category", settings.helpCategory);
				settings.helpEditor = prefs.getInt("PH__help_editor", settings.helpEditor);
				settings.leftHand = prefs.getBoolean("PH__leftHand", settings.leftHand);
				settings.fullScreen = prefs.getBoolean("PH__fullScreen", settings.fullScreen);
				settings.antijudder = prefs.getBoolean("PH__antijudder", settings.antijudder);
				settings.fusiformInk = prefs.getBoolean("PH__fusiformInk", settings.fusiformInk);
				settings.smoothPaint = prefs.getBoolean("PH__smoothPaint", settings.smoothPaint);
				settings.showPdfRefline = prefs.getBoolean("PH__showPDFRefline", settings.showPdfRefline);
				settings.textReflow = prefs.getBoolean("PH__textReflow", settings.textReflow);
				settings.showPageBreaks = prefs.getBoolean("PH__showPageBreaks", settings.showPageBreaks);

				settings.sharePaperLine = prefs.getBoolean("PH__sharePaperLine", settings.sharePaperLine);
				settings.sharePaperBackground = prefs.getBoolean("PH__sharePaperBackground", settings.sharePaperBackground);
				settings.exportPng = prefs.getBoolean("PH__exportPNG", settings.exportPng);
				settings.exportHtml = prefs.getBoolean("PH__exportHTML", settings.exportHtml);
				settings.fullExport = prefs.getBoolean("PH__fullExport", settings.fullExport);
				settings.browserType = prefs.getInt("PH__browserType", settings.browserType);
				settings.ink = prefs.getInt("PH__ink", settings.ink);
				settings.shieldHeightL = prefs.getInt("PH__shieldHeightL", settings.shieldHeightL);
				// Stored heights below 18 are raised to 18 in memory only; the raised value is not
				// written back.
				if (settings.shieldHeightL < 18)
					settings.shieldHeightL = 18;
				settings.shieldHeightP = prefs.getInt("PH__shieldHeightP", settings.shieldHeightP);
				if (settings.shieldHeightP < 18)
					settings.shieldHeightP = 18;
				settings.highlightColor = prefs.getInt("PH__highlight", settings.highlightColor);
				settings.maxWidth4Hardware = prefs.getInt("PH__maxWidth4Hardware", settings.maxWidth4Hardware);
				settings.crlf = prefs.getInt("PH__crlf", settings.crlf);
				settings.curBook = prefs.getString("PH__curBook_s", settings.curBook);
				settings.curPage = prefs.getString("PH__curPage", settings.curPage);
				settings.exportPath = prefs.getString("PH__exportDir", settings.exportPath);
				settings.charset = prefs.getString("PH__charset", settings.charset);
				settings.compactTemplate = prefs.getString("PH__compactTemplate", settings.compactTemplate);
				settings.compactCalling = prefs.getBoolean("PH__compactCalling", settings.compactCalling);
				settings.soundPath = prefs.getString("PH__soundPath", settings.soundPath);
				settings.attachPath = prefs.getString("PH__attachPath", settings.attachPath);
				settings.clipUrl = prefs.getString("PH__clipUrl", settings.clipUrl);
				settings.lastSetHint = prefs.getString("PH__lastsetHint", settings.lastSetHint);
				settings.passwordMd5 = prefs.getString("PH__passwordMD5", settings.passwordMd5);
				settings.string1 = prefs.getString("PH__string1", settings.string1);
				settings.string2 = prefs.getString("PH__string2", settings.string2);
				settings.ringTime = prefs.getInt("PH__ringTime", settings.ringTime);
				settings.volumeMode = prefs.getBoolean("PH__volMode", settings.volumeMode);
				settings.horizTimeout = prefs.getInt("PH__horizTimeout", settings.horizTimeout);
				settings.checkAlarm = prefs.getLong("PH__checkAlarm", settings.checkAlarm);
				// The joined strings are split on ',' back into arrays; a missing key leaves the
				// list null rather than empty.
				String joined = prefs.getString("PH__recentPageIds", null);
				if (joined == null) {
					settings.recentPageIds = null;
				} else {
					settings.recentPageIds = AppUtils.split(joined, ',');
				}

				joined = prefs.getString("PH__recentSearches", null);
				if (joined == null) {
					settings.recentSearches = null;
				} else {
					settings.recentSearches = AppUtils.split(joined, ',');
				}

				settings.powerTime = prefs.getInt("PH__powerTime", settings.powerTime);
				settings.autoSave = prefs.getInt("PH__autoSave", settings.autoSave);
				settings.autoSync = prefs.getInt("PH__autoSync", settings.autoSync);
				// The sync server: the fixed address is only the default.
				serverHost = prefs.getString("PH__serverHost", serverHost);
				settings.previewWidth = prefs.getInt("PH__previewWidth", settings.previewWidth);
				settings.previewHeight = prefs.getInt("PH__previewHeight", settings.previewHeight);
				settings.onlyPageSync = prefs.getBoolean("PH__onlyPageSync", settings.onlyPageSync);
				settings.onlyWifiSync = prefs.getBoolean("PH__onlyWifiSync", settings.onlyWifiSync);
				settings.snoozeTime = prefs.getInt("PH__snoozeTime", settings.snoozeTime);
				// Published before the steps below because they call load(null) and static setters
				// that go through instance. Assigning it later would make load(null) build a
				// separate default object, and the setters would hit a null instance.
				instance = settings;
				// On first run, PH_vDate is seeded from the .nomedia file's modification time when
				// that file exists, or from the current time otherwise.
				if (prefs.getLong("PH_vDate", 0L) == 0L) {
					// File.lastModified returns 0 for a missing file, which sends control to the
					// else branch; Math.min keeps a future file time from moving the date past
					// now.
					long lastModified = new File(load(null).appDir + ".nomedia").lastModified();
					if (lastModified > 0L) {
						saveVersionDate(Math.min(System.currentTimeMillis(), lastModified));
					} else {
						saveVersionDate(System.currentTimeMillis());
					}
				}

				ViewConfiguration viewConfig = ViewConfiguration.get(context);
				minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
				maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
				touchSlop = viewConfig.getScaledTouchSlop();
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				// The pattern string comes from R.array.date_ymd at dateFormatIndex, the same
				// lookup setDateFormat repeats.
				dateFormat = new SimpleDateFormat(context.getResources().getStringArray(R.array.date_ymd)[settings.dateFormatIndex]);
				monthYearFormat = settings.dateFormatIndex == 2 ? context.getString(R.string.date_ym) : context.getString(R.string.date_my);
				dateTimeFormat = new SimpleDateFormat(context.getResources().getStringArray(R.array.date_ymd)[settings.dateFormatIndex] + " HH:mm");
				defaultTerms = context.getResources().getStringArray(R.array.def_terms);
				sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0F, metrics);
				// dp is the number of pixels per density-independent pixel, so a density of 2.0
				// gives 2.0. scale holds this value only until dpiScale is applied further down.
				dp = 1.0F * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, metrics);
				scale = dp;
				strokeWidth = (int) (2.0F + dp * 2.0F);
				// getIdentifier returns 0 when the platform defines no such dimension, and
				// statusBarHeight then keeps its previous value.
				int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (statusBarId > 0) {
					statusBarHeight = context.getResources().getDimensionPixelSize(statusBarId);
				}

				// Pixels per millimetre, floored at five dp: with dp 2.0, any value under 10
				// pixels becomes 10.
				float mm = 1.0F * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.0F, metrics);
				if (mm < 5.0F * dp)
					mm = 5.0F * dp;
				// An inch is 25.4 of those millimetres, so inch inherits the same floor.
				float inch = 25.4F * mm;
				// Example: mm 12.0 gives gapSize (int)108.0 = 108.
				gapSize = (int) (9.0F * mm);
				// Each paper index gets a pixel length from a physical length: indices 0, 1, 4 and
				// 5 in millimetres, and 2, 3, 6 and 7 in inches. With mm 10.0, index 0 becomes
				// 2100 pixels.
				paperSizes[0] = 210.0F * mm;
				paperSizes[1] = 176.0F * mm;
				paperSizes[2] = inch * 8.5F;
				paperSizes[3] = inch * 8.5F;
				paperSizes[4] = 297.0F * mm;
				paperSizes[5] = 250.0F * mm;
				paperSizes[6] = 11.0F * inch;
				paperSizes[7] = inch * 14.0F;
				// Reads with default 0 rather than the field's 250, so an unset key falls through
				// to the computed height.
				settings.writeAreaHeight = prefs.getInt("PH__writeAreaHeight", 0);
				if (settings.writeAreaHeight == 0) {
					// When mm sits at or below the floor, the height is 148 dp; otherwise it is
					// 26.35 mm. With mm 12.0 and dp 2.0 that is (int)316.2 = 316.
					if (mm <= 5.0F * dp) {
						settings.writeAreaHeight = (int) (148.0F * dp);
					} else {
						settings.writeAreaHeight = (int) (26.35F * mm);
					}
				}

				// scale is final only here, after dpiScale is known; dp 2.0 and dpiScale 80 give
				// 1.6.
				scale = dp * settings.dpiScale / 100.0F;
				// A stored 0 counts as unset, so a zero width is never kept.
				float boldWidth = prefs.getFloat("PH__boldWidth", 0.0F);
				if (boldWidth == 0.0F) {
					if (AppUtils.isTablet(context)) {
						boldWidth = 2.2F;
					} else {
						boldWidth = 2.6F;
					}
				}
				settings.boldWidth = boldWidth;
				settings.layout = new FileWatcher();
				// Built from curBook as read from prefs, without the validity check that
				// getCurrentBook applies.
				currentPath = "##notes/" + settings.curBook;
				// Called after every settings field, dp, sp and scale are final.
				PaintPool.init(settings, context);
				// A missing key reads as 0, so a fresh install runs every migration step once and
				// is then stamped with 4.
				int version = prefs.getInt("PH__version", 0);
				// Migrate settings written by older versions
				if (4 > version) {
					// Because the checks are nested, an older stored version also runs every later
					// step: version 1 resets handwrite mode and paper resolution, then the colour
					// preferences, and is then stamped.
					if (3 > version) {
						if (2 > version) {
							// These setters write only if the value differs from what was just
							// loaded, and they work only because instance was assigned above.
							setHandwriteMode(0);
							setPaperResolution(0);
						}

						// Resets the paint size to -1 and the grid size to 1 for six grid keys in
						// the colour preferences.
						ColorPrefs colorPrefs = new ColorPrefs(context);
						colorPrefs.setPaintSize(-1.0F);
						Editor editor = colorPrefs.prefs.edit();
						ColorPrefs.putGridSize(editor, 0X1, 1);
						ColorPrefs.putGridSize(editor, 0X3, 1);
						ColorPrefs.putGridSize(editor, 0X2, 1);
						ColorPrefs.putGridSize(editor, 0X4, 1);
						ColorPrefs.putGridSize(editor, 0XB, 1);
						ColorPrefs.putGridSize(editor, 0X9, 1);
						// commit() writes these colour preferences synchronously, before the
						// version stamp below is written.
						editor.commit();
					}

					Editor editor = prefs.edit();
					editor.putInt("PH__version", 4);
					AppUtils.applyEdits(editor);
				}
			}

			return settings;
		}
	}

	/**
	 * Checks the stored PH_device key. It needs prefs, so load must have run with a context.
	 */
	public static boolean isRegistered(Context context) {
		return isLanguageSupported(context, prefs.getString("PH_device", null));
	}

	/**
	 * Every setter from here on follows one rule: compare with the field on instance and, only
	 * when they differ, update it and write the single key through AppUtils.applyEdits. Repeated
	 * calls with the same value therefore write nothing. instance and prefs must both be set.
	 */
	public static void setBoldWidth(float boldWidth) {
		if (instance.boldWidth != boldWidth) {
			instance.boldWidth = boldWidth;
			Editor editor = prefs.edit();
			editor.putFloat("PH__boldWidth", instance.boldWidth);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Both keys are written whenever either end changed; the floats are compared exactly.
	 */
	public static void setPressureRange(float pressureMin, float pressureMax) {
		if (instance.pressureMin != pressureMin || instance.pressureMax != pressureMax) {
			instance.pressureMin = pressureMin;
			instance.pressureMax = pressureMax;
			Editor editor = prefs.edit();
			editor.putFloat("PH__pressureMin", instance.pressureMin);
			editor.putFloat("PH__pressureMax", instance.pressureMax);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setCheckAlarm(long alarm) {
		if (instance.checkAlarm != alarm) {
			instance.checkAlarm = alarm;
			Editor editor = prefs.edit();
			editor.putLong("PH__checkAlarm", instance.checkAlarm);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setCrlf(int crlf) {
		if (instance.crlf != crlf) {
			instance.crlf = crlf;
			Editor editor = prefs.edit();
			editor.putInt("PH__crlf", instance.crlf);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * When the current charset is null, the key is rewritten even if the new charset is null too;
	 * the other String setters share this check.
	 */
	public static void setCharset(String charset) {
		if (instance.charset == null || !instance.charset.equals(charset)) {
			instance.charset = charset;
			Editor editor = prefs.edit();
			editor.putString("PH__charset", instance.charset);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setCompactCalling(boolean compactCalling) {
		if (instance.compactCalling != compactCalling) {
			instance.compactCalling = compactCalling;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__compactCalling", instance.compactCalling);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * The argument is stored as the template name, with the same null handling as setCharset.
	 */
	public static void setCompactTemplate(String selectedMenuItem) {
		if (instance.compactTemplate == null || !instance.compactTemplate.equals(selectedMenuItem)) {
			instance.compactTemplate = selectedMenuItem;
			Editor editor = prefs.edit();
			editor.putString("PH__compactTemplate", instance.compactTemplate);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setVolumeMode(boolean volumeMode) {
		if (instance.volumeMode != volumeMode) {
			instance.volumeMode = volumeMode;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__volMode", instance.volumeMode);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setFullScreen(boolean fullScreen) {
		if (instance.fullScreen != fullScreen) {
			instance.fullScreen = fullScreen;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__fullScreen", instance.fullScreen);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Besides storing the id, this raises pageChanged, which this class never clears.
	 */
	public static void setCurrentPage(String elementId) {
		if (instance.curPage == null || !instance.curPage.equals(elementId)) {
			instance.curPage = elementId;
			pageChanged = true;
			Editor editor = prefs.edit();
			editor.putString("PH__curPage", instance.curPage);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Compares with equals on the current path, which must not be null; load keeps exportDir
	 * unless the stored key replaced it.
	 */
	public static void setExportDir(String dir) {
		if (!instance.exportPath.equals(dir)) {
			instance.exportPath = dir;
			Editor editor = prefs.edit();
			editor.putString("PH__exportDir", instance.exportPath);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setLastShowAdv(long time) {
		if (instance.lastShowAdv != time) {
			instance.lastShowAdv = time;
			Editor editor = prefs.edit();
			editor.putLong("PH__lastShowAdv", instance.lastShowAdv);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setLastScreenshot(long time) {
		if (instance.lastScreenshot != time) {
			instance.lastScreenshot = time;
			Editor editor = prefs.edit();
			editor.putLong("PH__lastScreenshot", instance.lastScreenshot);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHighlight(int color) {
		if (instance.highlightColor != color) {
			instance.highlightColor = color;
			Editor editor = prefs.edit();
			editor.putInt("PH__highlight", instance.highlightColor);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setDefaultGrid(int grid) {
		if (instance.defaultGrid != grid) {
			instance.defaultGrid = grid;
			Editor editor = prefs.edit();
			editor.putInt("PH__defGrid", instance.defaultGrid);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Returns the stored hardware width only when hardware compatibility is on, the API level is
	 * at least 14 and that width is nonzero; otherwise it returns 8192. Once loaded, each
	 * load(null) returns instance.
	 */
	public static final int getMaxBitmapWidth() {
		if (Build.VERSION.SDK_INT >= 14 && load(null).hardwareCompatible && load(null).maxWidth4Hardware != 0) {
			return load(null).maxWidth4Hardware;
		} else {
			return 8192;
		}
	}

	/**
	 * A width of 0 makes getMaxBitmapWidth fall back to 8192.
	 */
	public static void setMaxWidth4Hardware(int width) {
		if (instance.maxWidth4Hardware != width) {
			instance.maxWidth4Hardware = width;
			Editor editor = prefs.edit();
			editor.putInt("PH__maxWidth4Hardware", instance.maxWidth4Hardware);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setClipUrl(String url) {
		if (instance.clipUrl == null || !instance.clipUrl.equals(url)) {
			instance.clipUrl = url;
			Editor editor = prefs.edit();
			editor.putString("PH__clipUrl", instance.clipUrl);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setSoundPath(String path) {
		if (instance.soundPath == null || !instance.soundPath.equals(path)) {
			instance.soundPath = path;
			Editor editor = prefs.edit();
			editor.putString("PH__soundPath", instance.soundPath);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * The parameter named categoryRaw is stored unchanged as ringTime.
	 */
	public static void setRingTime(int categoryRaw) {
		if (instance.ringTime != categoryRaw) {
			instance.ringTime = categoryRaw;
			Editor editor = prefs.edit();
			editor.putInt("PH__ringTime", instance.ringTime);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Private: outside code changes the book through setCurrentBook, and getCurrentBook calls this
	 * to fall back from an invalid book.
	 */
	private static void setCurBook(String bookKey) {
		if (instance.curBook == null || !instance.curBook.equals(bookKey)) {
			instance.curBook = bookKey;
			Editor editor = prefs.edit();
			editor.putString("PH__curBook_s", instance.curBook);
			AppUtils.applyEdits(editor);
		}
	}

	/** Forgets the store (string1) and category (string2) the category bar's menu actions work on. */
	public static void clearMenuCache() {
		// Unlike the setters, this is guarded against a missing instance. The cleared values are
		// not written back to PH__string1 or PH__string2.
		if (instance != null)
			instance.string1 = instance.string2 = null;
	}

	/**
	 * Does nothing when bookKey equals currentPath. Otherwise the key must name an existing
	 * category in its store; only then is currentPath replaced, curBook persisted for notes-folder
	 * keys, and the store's search cursor reset. An unknown category leaves everything unchanged.
	 */
	public static void setCurrentBook(String bookKey) {
		if (!bookKey.equals(currentPath)) {
			NoteIndex noteIndex = NoteManager.findStore(bookKey);
			if (noteIndex.hasCategory(NoteManager.stripFolder(bookKey))) {
				currentPath = bookKey;
				if (NoteManager.isNotesFolder(bookKey)) {
					setCurBook(NoteManager.stripFolder(bookKey));
				}
				noteIndex.resetSearchCursor();
			}
		}
	}

	/**
	 * Falls back when curBook is neither a builtin book nor a category of the notes store: it
	 * persists "##all" and returns it, so a book that no longer exists is replaced on the next
	 * read.
	 */
	public final String getCurrentBook() {
		String book;
		if (!NoteManager.isBuiltinBook(curBook) && !NoteManager.getNotes().hasCategory(curBook)) {
			setCurBook("##all");
			book = "##all";
		} else {
			book = curBook;
		}
		return book;
	}

	/**
	 * Example: a value of 0x12345678 from getNoteCount keeps only 0x345678, giving pageColor
	 * 0x87345678.
	 */
	public static void setPageColor(String bookPath) {
		// Book color with a fixed alpha of 0x87
		pageColor = 0x87000000 | 0xffffff & NoteManager.findStore(bookPath).getNoteCount(NoteManager.stripFolder(bookPath));
	}

	/**
	 * 46 is the character code of '.', so everything up to and including the first dot is dropped:
	 * "a.b.c" gives "b.c". A host with no dot is returned whole.
	 */
	public static String getHostSuffix() {
		String host = serverHost;
		int dotIndex = host.indexOf(46);
		if (dotIndex != -1) {
			host = host.substring(dotIndex + 1);
		}
		return host;
	}

	public static void setFptTimeout(int timeout) {
		if (instance.fptTimeout != timeout) {
			instance.fptTimeout = timeout;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__fptTimeout", instance.fptTimeout);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setFptManual(boolean manual) {
		if (instance.fptManual != manual) {
			instance.fptManual = manual;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__fptManual", instance.fptManual);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpEditor(int value) {
		if (instance.helpEditor != value) {
			instance.helpEditor = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__help_editor", instance.helpEditor);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpCategory(int value) {
		if (instance.helpCategory != value) {
			instance.helpCategory = value;
			Editor editor = prefs.edit();
			editor.putInt("PH__help_category", instance.helpCategory);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setString1(String serialized) {
		if (instance.string1 == null || !instance.string1.equals(serialized)) {
			instance.string1 = serialized;
			Editor editor = prefs.edit();
			editor.putString("PH__string1", instance.string1);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setString2(String serialized) {
		if (instance.string2 == null || !instance.string2.equals(serialized)) {
			instance.string2 = serialized;
			Editor editor = prefs.edit();
			// A null value removes the key instead of storing null.
			if (instance.string2 == null) {
				editor.remove("PH__string2");
			} else {
				editor.putString("PH__string2", instance.string2);
			}
			AppUtils.applyEdits(editor);
		}
	}

	public static void setLastSetHint(String hint) {
		if (instance.lastSetHint == null || !instance.lastSetHint.equals(hint)) {
			instance.lastSetHint = hint;
			Editor editor = prefs.edit();
			editor.putString("PH__lastsetHint", instance.lastSetHint);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setPasswordMd5(String passwordMd5) {
		if (instance.passwordMd5 == null || !instance.passwordMd5.equals(passwordMd5)) {
			instance.passwordMd5 = passwordMd5;
			Editor editor = prefs.edit();
			editor.putString("PH__passwordMD5", instance.passwordMd5);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Writes PH_vDate unconditionally, unlike the setters that check for a change.
	 */
	private static void saveVersionDate(long date) {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("PH_vDate", date);
		AppUtils.applyEdits(editor);
	}

	/**
	 * Returns true outright when SyncState exists with a positive version, and false when no
	 * device key is given. Otherwise it returns whatever AppUtils.verifyKey says about the key
	 * together with the stored PH_LANG1 and PH_LANG2 strings, either of which may be null.
	 */
	private static boolean isLanguageSupported(android.content.Context context, String deviceKey) {
		SyncState syncState = SyncState.getInstance();
		if (syncState != null && syncState.getVersion() > 0) {
			return true;
		} else if (deviceKey == null) {
			return false;
		} else {
			String lang1 = prefs.getString("PH_LANG1", null);
			String lang2 = prefs.getString("PH_LANG2", null);
			return AppUtils.verifyKey(context, deviceKey, lang1, lang2);
		}
	}

	/**
	 * Moves an existing id to the front instead of adding it again, and otherwise inserts the new
	 * id at the front. Example: adding c to [a, b, c] gives [c, a, b].
	 */
	public static void addRecentPage(String pageId) {
		if (instance.recentPageIds != null) {
			int index;
			for (index = 0; index < instance.recentPageIds.length; index++) {
				// Shifting from the found index down to 1 overwrites the old copy, so the array
				// keeps its length.
				if (instance.recentPageIds[index].equals(pageId)) {
					while (index > 0) {
						instance.recentPageIds[index] = instance.recentPageIds[index - 1];
						index--;
					}

					instance.recentPageIds[0] = pageId;
					String joined = AppUtils.join(instance.recentPageIds, ',');
					saveRecentPages(joined);
					return;
				}
			}

			// At ten entries the last one falls off: adding k to [a..j] leaves [k, a..i].
			if (instance.recentPageIds.length == 10) {
				for (index = instance.recentPageIds.length - 1; index > 0; index--) {
					instance.recentPageIds[index] = instance.recentPageIds[index - 1];
				}

				instance.recentPageIds[0] = pageId;
			} else {
				// Below ten entries, the array grows by one with the new id at index 0.
				String[] grown = new String[instance.recentPageIds.length + 1];
				System.arraycopy(instance.recentPageIds, 0, grown, 1, instance.recentPageIds.length);
				grown[0] = pageId;
				instance.recentPageIds = grown;
			}
		} else {
			// The first id ever added starts a one-element list.
			instance.recentPageIds = new String[1];
			instance.recentPageIds[0] = pageId;
		}

		saveRecentPages(AppUtils.join(instance.recentPageIds, ','));
	}

	/**
	 * Builds browser items in list order, skipping ids with no note, notes deleted remotely and,
	 * when skipCurrent is set and a hint exists, the current page. It never returns null: no list,
	 * or no surviving items, gives an empty array.
	 */
	public final BrowserItem[] getRecentPageItems(boolean skipCurrent) {
		int count = 0;
		BrowserItem[] result;
		if (this.recentPageIds != null) {
			BrowserItem[] items = new BrowserItem[this.recentPageIds.length];

			for (String pageId : this.recentPageIds) {
				if (!skipCurrent || currentHint == null || !currentHint.storage.equals(pageId)) {
					NoteEntry entry = NoteManager.findNote(pageId, (NoteIndex) null);
					if (entry != null && !entry.isDeletedRemotely()) {
						items[count] = new BrowserItem(entry, false);
						count++;
					}
				}
			}

			if (count == 0) {
				return new BrowserItem[0];
			}

			// The array is trimmed only when something was skipped; otherwise the full-size array
			// is returned as it is.
			if (count != this.recentPageIds.length) {
				result = new BrowserItem[count];
				System.arraycopy(items, 0, result, 0, count);
				return result;
			}

			return items;
		} else {
			result = new BrowserItem[0];
			return result;
		}
	}

	/**
	 * Stores the whole joined list on each call.
	 */
	private static void saveRecentPages(String joined) {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PH__recentPageIds", joined);
		AppUtils.applyEdits(editor);
	}

	/**
	 * Follows the same move-to-front rules as addRecentPage, with a limit of twenty and the
	 * PH__recentSearches key.
	 */
	public static void addRecentSearch(String query) {
		if (instance.recentSearches != null) {
			int index;
			for (index = 0; index < instance.recentSearches.length; index++) {
				if (instance.recentSearches[index].equals(query)) {
					while (index > 0) {
						instance.recentSearches[index] = instance.recentSearches[index - 1];
						index--;
					}

					instance.recentSearches[0] = query;
					String joined = AppUtils.join(instance.recentSearches, ',');
					saveRecentSearches(joined);
					return;
				}
			}

			if (instance.recentSearches.length == 20) {
				for (index = instance.recentSearches.length - 1; index > 0; index--) {
					instance.recentSearches[index] = instance.recentSearches[index - 1];
				}

				instance.recentSearches[0] = query;
			} else {
				String[] grown = new String[instance.recentSearches.length + 1];
				System.arraycopy(instance.recentSearches, 0, grown, 1, instance.recentSearches.length);
				grown[0] = query;
				instance.recentSearches = grown;
			}
		} else {
			instance.recentSearches = new String[1];
			instance.recentSearches[0] = query;
		}

		saveRecentSearches(AppUtils.join(instance.recentSearches, ','));
	}

	private static void saveRecentSearches(String joined) {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PH__recentSearches", joined);
		AppUtils.applyEdits(editor);
	}

	/**
	 * getOrientationValue reads this stored value and may map it further.
	 */
	public static void setOrientation(int orientation) {
		if (instance.orientation != orientation) {
			instance.orientation = orientation;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__orientation", instance.orientation);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Maps orientation 2 to 10 when left-hand mode is on and the API level is at least 9; every
	 * other case returns orientation unchanged.
	 */
	public final int getOrientationValue() {
		return this.leftHand && Build.VERSION.SDK_INT >= 9 && this.orientation - 1 == 1 ? 10 : this.orientation;
	}

	public static void setPowerTime(int time) {
		if (instance.powerTime != time) {
			instance.powerTime = time;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__powerTime", instance.powerTime);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setWordSpacing(int spacing) {
		if (instance.wordSpacing != spacing) {
			instance.wordSpacing = spacing;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__wordSpacing", instance.wordSpacing);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setAutoSave(int interval) {
		if (instance.autoSave != interval) {
			instance.autoSave = interval;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__autoSave", instance.autoSave);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * The only interval setter that reports whether the stored value actually changed.
	 */
	public static boolean setAutoSync(int interval) {
		if (instance.autoSync == interval) {
			return false;
		} else {
			instance.autoSync = interval;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__autoSync", instance.autoSync);
			AppUtils.applyEdits(editor);
			return true;
		}
	}

	public static void setOnlyWifiSync(boolean onlyWifi) {
		if (instance.onlyWifiSync != onlyWifi) {
			instance.onlyWifiSync = onlyWifi;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__onlyWifiSync", instance.onlyWifiSync);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setSnoozeTime(int time) {
		if (instance.snoozeTime != time) {
			instance.snoozeTime = time;
			Editor editor = prefs.edit();
			editor.putInt("PH__snoozeTime", instance.snoozeTime);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHorizTimeout(int timeout) {
		if (instance.horizTimeout != timeout) {
			instance.horizTimeout = timeout;
			Editor editor = prefs.edit();
			editor.putInt("PH__horizTimeout", instance.horizTimeout);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setBrowserType(int type) {
		if (instance.browserType != type) {
			instance.browserType = type;
			Editor editor = prefs.edit();
			editor.putInt("PH__browserType", instance.browserType);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setAttachPath(String path) {
		if (instance.attachPath == null || !instance.attachPath.equals(path)) {
			instance.attachPath = path;
			Editor editor = prefs.edit();
			editor.putString("PH__attachPath", instance.attachPath);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setAntijudder(boolean value) {
		if (instance.antijudder != value) {
			instance.antijudder = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__antijudder", instance.antijudder);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setLeftHand(boolean value) {
		if (instance.leftHand != value) {
			instance.leftHand = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__leftHand", instance.leftHand);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setSmoothPaint(boolean value) {
		if (instance.smoothPaint != value) {
			instance.smoothPaint = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__smoothPaint", instance.smoothPaint);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setPreviewSize(int previewWidth, int previewHeight) {
		if (instance.previewWidth != previewWidth || instance.previewHeight != previewHeight) {
			instance.previewWidth = previewWidth;
			instance.previewHeight = previewHeight;
			Editor editor = prefs.edit();
			editor.putInt("PH__previewWidth", instance.previewWidth);
			editor.putInt("PH__previewHeight", instance.previewHeight);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setTextReflow(boolean value) {
		if (instance.textReflow != value) {
			instance.textReflow = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__textReflow", instance.textReflow);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setShowPageBreaks(boolean value) {
		if (instance.showPageBreaks != value) {
			instance.showPageBreaks = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__showPageBreaks", instance.showPageBreaks);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setSharePaperLine(boolean value) {
		if (instance.sharePaperLine != value) {
			instance.sharePaperLine = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__sharePaperLine", instance.sharePaperLine);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setSharePaperBackground(boolean value) {
		if (instance.sharePaperBackground != value) {
			instance.sharePaperBackground = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__sharePaperBackground", instance.sharePaperBackground);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Fills weekdayNames with upper-cased short day names in the current locale, starting from a
	 * fixed calendar day and advancing one day per slot, so index 0 always names that day's
	 * weekday. It then calls CustomDateView.measureTextBounds.
	 */
	public static void initWeekdays() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2013);
		cal.set(Calendar.MONTH, 3);
		cal.set(Calendar.DAY_OF_MONTH, 7);
		for (int i = 0; i < 7; i++) {
			weekdayNames[i] = DateFormat.format("E", cal.getTime()).toString().toUpperCase();
			cal.add(Calendar.DATE, 1);
		}
		CustomDateView.measureTextBounds();
	}

	/**
	 * index must be valid for R.array.date_ymd. The three formats are rebuilt before the index is
	 * persisted, and nothing happens when the index is unchanged.
	 */
	public static void setDateFormat(Context context, int index) {
		if (instance.dateFormatIndex != index) {
			instance.dateFormatIndex = index;
			dateFormat = new SimpleDateFormat(context.getResources().getStringArray(R.array.date_ymd)[index]);
			monthYearFormat = index == 2 ? context.getString(R.string.date_ym) : context.getString(R.string.date_my);
			dateTimeFormat = new SimpleDateFormat(context.getResources().getStringArray(R.array.date_ymd)[index] + " HH:mm");
			Editor editor = prefs.edit();
			editor.putInt("PH__dateFormat", instance.dateFormatIndex);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Turning palm rejection off also resets lastDrawTime to 0 and persists that.
	 */
	public static void setPalmRejected(boolean value) {
		if (instance.palmRejected != value) {
			instance.palmRejected = value;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__palmrejected", instance.palmRejected);
			AppUtils.applyEdits(editor);
			if (!value) {
				setLastDrawTime(0L);
			}
		}
	}

	public static void setPalmRejectedAction(int action) {
		if (instance.palmRejectedAction != action) {
			instance.palmRejectedAction = action;
			Editor editor = prefs.edit();
			editor.putInt("PH__palmRejectedAction", instance.palmRejectedAction);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHandwriteFirst(boolean value) {
		if (instance.handwriteFirst != value) {
			instance.handwriteFirst = value;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__handwriteFirst", instance.handwriteFirst);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setLastDrawTime(long time) {
		if (instance.lastDrawTime != time) {
			instance.lastDrawTime = time;
			Editor editor = prefs.edit();
			editor.putLong("PH__lastDrawTime", instance.lastDrawTime);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Also called by load's migration for stored versions below 2.
	 */
	public static void setHandwriteMode(int index) {
		if (instance.handwriteMode != index) {
			instance.handwriteMode = index;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__handwriteMode", instance.handwriteMode);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setPaperIndex(int index) {
		if (instance.paperIndex != index) {
			instance.paperIndex = index;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__paperIndex", instance.paperIndex);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setPaperResolution(int resolution) {
		if (instance.paperResolution != resolution) {
			instance.paperResolution = resolution;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__paperResolution", instance.paperResolution);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setWriteAreaHeight(int height) {
		if (instance.writeAreaHeight != height) {
			instance.writeAreaHeight = height;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__writeAreaHeight", instance.writeAreaHeight);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setPencilWidth(int width) {
		if (instance.pencilWidth != width) {
			instance.pencilWidth = width;
			Editor editor = prefs.edit();
			editor.putInt("PH__pencilWidth", instance.pencilWidth);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Besides persisting the percentage, this recomputes scale at once and raises helpDpiChanged,
	 * writing both keys in one edit.
	 */
	public static void setDpiScale(int dpiScale) {
		if (instance.dpiScale != dpiScale) {
			instance.dpiScale = dpiScale;
			scale = dp * dpiScale / 100.0F;
			instance.helpDpiChanged = true;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__help_dpi_changed", instance.helpDpiChanged);
			editor.putInt("PH__dpiScale", instance.dpiScale);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setFusiformInk(boolean value) {
		if (instance.fusiformInk != value) {
			instance.fusiformInk = value;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__fusiformInk", instance.fusiformInk);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setGuideline(boolean value) {
		if (instance.guideline != value) {
			instance.guideline = value;
			Editor editor = prefs.edit();
			editor.putBoolean("PH__guideline", instance.guideline);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setShowPdfRefline(boolean value) {
		if (instance.showPdfRefline != value) {
			instance.showPdfRefline = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__showPDFRefline", instance.showPdfRefline);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setExportPng(boolean value) {
		if (instance.exportPng != value) {
			instance.exportPng = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__exportPNG", instance.exportPng);
			AppUtils.applyEdits(editor);
		}
	}

	/** Persists the "Export as HTML" preference. */
	public static void setExportHtml(boolean value) {
		if (instance.exportHtml != value) {
			instance.exportHtml = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__exportHTML", instance.exportHtml);
			AppUtils.applyEdits(editor);
		}
	}

	/** Persists the "Full export" preference. */
	public static void setFullExport(boolean fullExport) {
		if (instance.fullExport != fullExport) {
			instance.fullExport = fullExport;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__fullExport", instance.fullExport);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpSelect(boolean value) {
		if (instance.helpSelect != value) {
			instance.helpSelect = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_select", instance.helpSelect);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpDpi(boolean value) {
		if (instance.helpDpi != value) {
			instance.helpDpi = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_dpi", instance.helpDpi);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpPlugins(boolean value) {
		if (instance.helpPlugins != value) {
			instance.helpPlugins = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_plugins", instance.helpPlugins);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpEraser(boolean value) {
		if (instance.helpEraser != value) {
			instance.helpEraser = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_eraser", instance.helpEraser);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpPin(boolean value) {
		if (instance.helpPin != value) {
			instance.helpPin = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_pin", instance.helpPin);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpTextbox(boolean value) {
		if (instance.helpTextbox != value) {
			instance.helpTextbox = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_textbox", instance.helpTextbox);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpSkin(boolean value) {
		if (instance.helpSkin != value) {
			instance.helpSkin = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_skin", instance.helpSkin);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Writes only when the flag was set.
	 */
	public static void clearDpiChanged() {
		if (instance.helpDpiChanged) {
			instance.helpDpiChanged = false;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_dpi_changed", instance.helpDpiChanged);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelpBrowser(boolean value) {
		if (instance.helpBrowser != value) {
			instance.helpBrowser = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_browser", instance.helpBrowser);
			AppUtils.applyEdits(editor);
		}
	}

	/** Turns every help hint back on. */
	public static void resetHelp() {
		// Each call writes only if its flag differs, so resetting when every hint is already on
		// writes nothing.
		setHelpPlugins(true);
		setHelpSelect(true);
		setHelpEraser(true);
		setHelpPin(true);
		setHelpTextbox(true);
		setHelpSkin(true);
		setHelpBrowser(true);
		setHelp9Dots(true);
		setHelpCategory(0);
		setHelpEditor(0);
		setHelpDpi(true);
	}

	/**
	 * True when any hint flag is off or either counter is nonzero, which is exactly when resetHelp
	 * would change something.
	 */
	public final boolean isAnyHelpPending() {
		return !helpPlugins || !helpSelect || !helpEraser || !helpPin || !helpTextbox || !helpSkin || !helpBrowser || !help9Dots
				|| helpCategory != 0 || helpEditor != 0 || !helpDpi;
	}

	public static void clearCurrentHint() {
		currentHint = null;
	}

	public static void setShieldHeightL(int height) {
		if (instance.shieldHeightL != height) {
			instance.shieldHeightL = height;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__shieldHeightL", instance.shieldHeightL);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setShieldHeightP(int height) {
		if (instance.shieldHeightP != height) {
			instance.shieldHeightP = height;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PH__shieldHeightP", instance.shieldHeightP);
			AppUtils.applyEdits(editor);
		}
	}

	public static void setHelp9Dots(boolean value) {
		if (instance.help9Dots != value) {
			instance.help9Dots = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__help_9dots", instance.help9Dots);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Takes effect on the next getMaxBitmapWidth call.
	 */
	public static void setHardwareCompatible(boolean value) {
		if (instance.hardwareCompatible != value) {
			instance.hardwareCompatible = value;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PH__hardwareCompatible", instance.hardwareCompatible);
			AppUtils.applyEdits(editor);
		}
	}

	/**
	 * Caches one font by name under fontLock. A new name triggers Typeface.createFromFile on
	 * fontDir + name; if that throws, null is cached for that name and returned until a different
	 * name is requested. A null name returns null and leaves the cache as it was.
	 */
	public static Typeface getTypeface(String name) {
		Typeface typeface = null;
		synchronized (fontLock) {
			if (name != null) {
				if (!name.equals(typefaceName)) {
					typefaceName = name;

					try {
						customTypeface = Typeface.createFromFile(fontDir + name);
					} catch (java.lang.Throwable e) {
						customTypeface = null;
					}
				}
				typeface = customTypeface;
			}
		}
		return typeface;
	}

	/**
	 * index must run from 0 to 6 over weekdayNames; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getWeekday(int index) {
		return weekdayNames[index];
	}
}
