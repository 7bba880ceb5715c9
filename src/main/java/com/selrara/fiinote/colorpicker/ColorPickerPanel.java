/*
 * Builds and runs a color and brush picker on top of a view tree that the caller has already
 * inflated. The constructor reads the starting color, opacity and, in mode 3, the brush settings
 * from ColorPrefs and BrushRegistry. It then attaches listener objects and shows or hides each
 * section according to `mode`. Those listeners and the containers call back into the
 * package-private fields and the on...Selected methods, which update panel state and then call
 * preview.refresh(). The color is held in `color` and the opacity in `alphaValue`, and the two are
 * joined by getColor(). commitSettings writes the state back to prefs and AppSettings and reports
 * whether the user changed anything.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

/**
 * Both swatch containers report taps through onColorSelected, which is the ColorViewListener
 * callback.
 */
public final class ColorPickerPanel implements ColorViewListener {
	protected final Activity activity;
	private final ColorPrefs prefs;

	public final int mode;

	float alpha = 1.0f;
	public float strokeSize;
	/**
	 * Snapshots taken in the constructor; commitSettings compares the current values with them to
	 * decide its return value.
	 */
	private int initialColor, initialShapeType;
	/**
	 * Size range of the current brush; the size bar's 0..50 progress maps linearly onto it, and
	 * equal values disable the bar.
	 */
	float minSize, maxSize;

	private SeekBar sizeSeekBar;

	boolean filled;
	private boolean verticalText;
	int color;
	/**
	 * alphaValue is 0..255. minAlpha is the lowest alpha the opacity bar can reach; 255 means
	 * opacity is fixed and the bar is disabled.
	 */
	int alphaValue, minAlpha;
	private int initialAlpha;
	/**
	 * Slot i-1 holds the swatch tagged with the string of i. Slots 0..7 form the first row, whose
	 * colors pass through filterColor; slots 8..15 form the second row, which commitSettings saves
	 * back.
	 */
	ColorView[] colorViews = new ColorView[16];
	ColorPreview preview;
	/**
	 * One-based swatch tag of the current selection, or -1 when the color was passed in rather
	 * than picked; isChanged counts any value other than -1 as a change.
	 */
	int selectedIndex;
	View root;
	private LinearLayout strokeWidthContainer;
	private LinearLayout textStyleContainer;

	private ColorViewContainer container1;
	private ColorViewContainer container2;
	private PenViewContainer penContainer1;
	private PenViewContainer penContainer2;

	View shapeBar;
	View fillBar;

	/**
	 * Scratch array shared by the constructor, hsvColor and updateSelector; each call overwrites
	 * it.
	 */
	float hsv[] = new float[3];
	/**
	 * Taken from layout params rather than the measured size, so selector positions assume the
	 * layout gives the hue view fixed dimensions.
	 */
	int hueViewWidth, hueViewHeight;
	private boolean arrowHidden;
	float hue, saturation, value;
	/**
	 * shapeIndex is -1 when the brush has no grid choice, otherwise 0..2. lineStyle is a bit
	 * field: 1, 2 and 4 select the dot style, 8, 16 and 32 the arrow style, and -1 disables both.
	 */
	int shapeIndex, shapeType, lineStyle;
	private int initialShapeIndex;

	/**
	 * Set only by the dot and arrow handlers, so callers can tell whether the user touched those
	 * rows.
	 */
	private boolean dotLineTouched, arrowTouched;

	private DotLineContainer dotLineContainer;
	private ArrowLineContainer arrowLineContainer;
	private GridContainer gridContainer;
	private AlignContainer alignContainer;
	private MethodContainer methodContainer;

	private PenView boldView, italicView, underlineView;

	/**
	 * Filled by tag for types 1..12 in mode 3; penIcon reads it with a one-based type.
	 */
	private ImageView[] penIcons = new ImageView[16];

	CustomSeekbar opacitySeekBar;
	private SeekBar hueSeekBar;
	private HueView hueView;

	private View selector;

	/**
	 * alpha_min is used only in the branch where the caller's color is taken as given; modes 2, 3
	 * and 6 derive minAlpha themselves.
	 */
	public ColorPickerPanel(View root, Activity activity, int mode, int color, int alpha_min) {
		prefs = new ColorPrefs(activity);
		this.activity = activity;
		this.mode = mode;
		this.root = root;
		TextView title = (TextView) this.root.findViewById(R.id.title);
		if (mode == 10 || mode == 12) {
			title.setVisibility(View.VISIBLE);
			title.setText(R.string.paper_background);
		} else if (mode == 11) {
			title.setVisibility(View.VISIBLE);
			title.setText(R.string.paper_line_style);
		}

		// Swatch indexes up to 8 belong to the first row, so the stored color goes through
		// filterColor; second-row colors are used as stored.
		if (mode == 3) {
			selectedIndex = prefs.getColorIndex();
			if (selectedIndex <= 8) {
				color = filterColor(prefs.getColor(selectedIndex));
				this.color = initialColor = color;
			} else {
				color = prefs.getColor(selectedIndex);
				this.color = initialColor = color;
			}

			shapeType = initialShapeType = prefs.getPenStyle();

			// NONE is replaced by type 1 so that the brush lookup and penIcon get a real brush
			// type.
			if (shapeType == Brush.Id.NONE) {
				shapeType = 1;
			}

			final AbstractBrush ab = (AbstractBrush) BrushRegistry.NONE.getBrush(shapeType);

			alphaValue = initialAlpha =ab.getAlpha();

			strokeSize = ab.getSize();

			minSize = ab.spacing;
			maxSize = ab.baseWidth;

			// A positive cursor means the brush supports several grids, so the shared default grid
			// from AppSettings is used; otherwise the cursor value (0 or -1) is kept. For example,
			// cursor 3 gives AppSettings' defaultGrid.
			shapeIndex = initialShapeIndex = ab.getCursor() > 0 ? AppSettings.load(null).defaultGrid : ab.getCursor();

			filled = ab.isEnabled();
			lineStyle = ab.getStyleId();
			arrowHidden = ab.eraser2;
			minAlpha = ab.variant;

		} else if (mode == 2 || mode == 6) {
			selectedIndex = prefs.getColorIndex();
			if (selectedIndex <= 8) {
				color = filterColor(prefs.getColor(selectedIndex));
				this.color = initialColor = color;
			} else {
				color = prefs.getColor(selectedIndex);
				this.color = initialColor = color;
			}

			// Modes 2 and 6 lock opacity at fully opaque.
			alphaValue = initialAlpha = 255;
			minAlpha = 255;
		} else {
			// Splits the caller's ARGB color. For example, 0x80FF0000 gives alphaValue 128 and
			// color 0xFFFF0000.
			alphaValue = initialAlpha = color >> 24 & 0xff;
			color = color & 0xffffff | 0xff000000;
			this.color = initialColor = color;
			selectedIndex = -1;
			minAlpha = alpha_min;
		}

		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];
		// Whole-degree hue (0..359) shared by the hue bar and the hue view.
		final int progress = (int) hue;

		preview = (ColorPreview) this.root.findViewById(R.id.colorPreview);

		// The preview reads its state from this panel, so it must be attached before any refresh.
		preview.setState(this);
		preview.setOnClickListener(new HexDialogClickListener(this, activity));

		// hue bar
		hueSeekBar = (SeekBar) this.root.findViewById(R.id.hueSeekBar);

		// Progress is set before the listener is attached, so this initial value does not go
		// through hueListener.
		setHueProgress(progress);
		hueSeekBar.setOnSeekBarChangeListener(hueListener);
		opacitySeekBar = (CustomSeekbar) this.root.findViewById(R.id.opacitySeekbar);
		// opacityListener is attached only further down, so these setProgress calls do not go
		// through it.
		opacitySeekBar.setProgress(alphaToProgress(alphaValue));
		updateOpacityBar();

		// When minAlpha is 255, alphaToProgress returns 0 for any alpha, so the bar is overridden
		// to show full and disabled.
		if (minAlpha == 255) {
			AppUtils.setEnabledAlpha(opacitySeekBar, false);
			opacitySeekBar.setProgress(255);
		}

		opacitySeekBar.setOnSeekBarChangeListener(opacityListener);

		// hue view
		hueView = (HueView) this.root.findViewById(R.id.hueView);
		hueViewWidth = hueView.getLayoutParams().width;
		hueViewHeight = hueView.getLayoutParams().height;
		setHue(progress);
		hueView.setOnTouchListener(hueTouchListener);

		// color array
		container1 = (ColorViewContainer) this.root.findViewById(R.id.color_view_container1);
		// First row, tags "1".."8"; each stored color is filtered for the current mode.
		for (int i = 1; i <= 8; i++) {
			String t = String.valueOf(i);
			colorViews[i - 1] = new ColorView(activity, t);
			container1.addView(colorViews[i - 1]);
			int color_ = prefs.getColor(i);
			if (i <= 8)
				color_ = filterColor(color_);
			colorViews[i - 1].setColor(color_);
		}

		container2 = (ColorViewContainer) this.root.findViewById(R.id.color_view_container2);
		// Second row, tags "9".."16"; these colors are shown unfiltered and are the ones
		// commitSettings writes back.
		for (int i = 9; i <= 16; i++) {
			String t = String.valueOf(i);
			colorViews[i - 1] = new ColorView(activity, t);
			container2.addView(colorViews[i - 1]);
			int color_ = prefs.getColor(i);
			colorViews[i - 1].setColor(color_);
		}

		container1.setListener(this);
		container2.setListener(this);

		// One popup instance is shared by both swatch rows.
		final TipPopup tipPopup = new TipPopup(activity, 13);
		tipPopup.setDarkTheme(false);
		container1.setPopup(tipPopup);
		container2.setPopup(tipPopup);

		// selectedIndex is one-based, so tag n lights colorViews[n - 1]; -1 and 0 leave every
		// swatch unselected.
		if (selectedIndex > 0)
			colorViews[selectedIndex - 1].setSelected(true);

		selector = this.root.findViewById(R.id.color_picker_selector);
		// Brush mode: wires the line-style, grid, shape, fill, pen-type and size controls.
		if (mode == 3) {
			dotLineContainer = (DotLineContainer) this.root.findViewById(R.id.dot_line_container);
			dotLineContainer.setColorPicker(this);

			arrowLineContainer = (ArrowLineContainer) this.root.findViewById(R.id.arrow_line_container);
			arrowLineContainer.setColorPicker(this);

			gridContainer = (GridContainer) this.root.findViewById(R.id.grid_container);
			gridContainer.setColorPicker(this);

			shapeBar = this.root.findViewById(R.id.shape_bar);

			final ShapeToggleClickListener sl = new ShapeToggleClickListener(this);
			shapeBar.findViewById(R.id.shape).setOnClickListener(sl);
			shapeBar.findViewById(R.id.shape_txt).setOnClickListener(sl);

			fillBar = this.root.findViewById(R.id.fill_bar);

			final NoFillToggleClickListener fl = new NoFillToggleClickListener(this);
			fillBar.findViewById(R.id.no_fill_check).setOnClickListener(fl);
			fillBar.findViewById(R.id.no_fill_txt).setOnClickListener(fl);

			this.root.findViewById(R.id.fpt).setOnClickListener(new EditorOpenClickListener(this, activity));
			penContainer1 = (PenViewContainer) this.root.findViewById(R.id.pen_view_container1);
			penContainer1.setColorPicker(this);

			// With line style -1 both rows are dimmed. Otherwise the dot row shows the current
			// style, and the arrow row does too unless the brush hides arrows.
			if (lineStyle == -1) {
				AppUtils.setEnabledAlpha(dotLineContainer, false);
				AppUtils.setEnabledAlpha(arrowLineContainer, false);
			} else {
				AppUtils.setEnabledAlpha(dotLineContainer, true);
				selectDotLine(true);
				if (arrowHidden) {
					AppUtils.setEnabledAlpha(arrowLineContainer, false);
				} else {
					AppUtils.setEnabledAlpha(arrowLineContainer, true);
					selectArrowLine(true);
				}
			}

			penContainer2 = (PenViewContainer) this.root.findViewById(R.id.pen_view_container2);
			penContainer2.setColorPicker(this);

			// Pen buttons tagged 1..4, 9 and 11 live in the first container; the rest are in the
			// second.
			for (int i = 1; i <= 12; i++) {
				String t = String.valueOf(i);

				if (i <= 4 || i == 9 || i == 11) {
					penIcons[i - 1] = (ImageView) penContainer1.findViewWithTag(t);
				} else {
					penIcons[i - 1] = (ImageView) penContainer2.findViewWithTag(t);
				}
			}

			// penIcon indexes penIcons[shapeType - 1], so shapeType must be 1..12 or the FPT brush.
			penIcon(shapeType).setSelected(true);

			// The fill toggle applies only to types 3 and 4.
			AppUtils.setEnabledAlpha(fillBar.findViewById(R.id.no_fill_check), shapeType == 4 || shapeType == 3);
			AppUtils.setEnabledAlpha(fillBar.findViewById(R.id.no_fill_txt), shapeType == 4 || shapeType == 3);

			// The check means "no fill", so it is selected when filled is false.
			fillBar.findViewById(R.id.no_fill_check).setSelected(!filled);

			sizeSeekBar = (SeekBar) this.root.findViewById(R.id.sizeSeekbar);
			sizeSeekBar.setProgress(progressForSize(strokeSize));
			sizeSeekBar.setOnSeekBarChangeListener(sizeListener);

			// With equal bounds, progressForSize divides by zero in float; when size equals
			// minSize the result is NaN, which Java casts to 0.
			if (minSize == maxSize)
				AppUtils.setEnabledAlpha(sizeSeekBar, false);
			// Shape index -1 dims the grid row and the shape toggle; otherwise the toggle is
			// selected for any grid other than the first.
			if (shapeIndex == -1) {
				AppUtils.setEnabledAlpha(gridContainer, false);

				AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape), false);
				AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape_txt), false);
			} else {
				AppUtils.setEnabledAlpha(gridContainer, true);
				AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape), true);
				AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape_txt), true);

				setGridSelected(true);
				shapeBar.findViewById(R.id.shape).setSelected(shapeIndex != 0);
			}

		} else {
			// Non-brush modes hide every brush-only control.
			this.root.findViewById(R.id.fpt).setVisibility(View.GONE);
			this.root.findViewById(R.id.pen_view_container1).setVisibility(View.GONE);
			this.root.findViewById(R.id.pen_view_container2).setVisibility(View.GONE);
			this.root.findViewById(R.id.sizeSeekbar).setVisibility(View.GONE);
			this.root.findViewById(R.id.grid_container).setVisibility(View.GONE);
			this.root.findViewById(R.id.shape_bar).setVisibility(View.GONE);
			this.root.findViewById(R.id.fill_bar).setVisibility(View.GONE);

			// With no dot or arrow bits set, the line style starts out plain.
			arrowTouched = dotLineTouched = false;
			lineStyle = 0;
			if (mode == 7 || mode == 8) {
				dotLineContainer = (DotLineContainer) this.root.findViewById(R.id.dot_line_container);
				dotLineContainer.setColorPicker(this);
			} else {
				this.root.findViewById(R.id.dot_line_container).setVisibility(View.GONE);
			}

			if (mode == 8) {
				arrowLineContainer = (ArrowLineContainer) this.root.findViewById(R.id.arrow_line_container);
				arrowLineContainer.setColorPicker(this);
			} else {
				this.root.findViewById(R.id.arrow_line_container).setVisibility(View.GONE);
			}

			// The stroke-width buttons scale by 1/2, 2/3, 3/2 and 2.
			if (mode == 9 || mode == 8 || mode == 7) {
				strokeWidthContainer = (LinearLayout) this.root.findViewById(R.id.stroke_width_container);
				strokeWidthContainer.setVisibility(View.VISIBLE);

				this.root.findViewById(R.id.n12).setOnClickListener(new ScaleClickListener(this, 0.5f));
				this.root.findViewById(R.id.n23).setOnClickListener(new ScaleClickListener(this, 0.66666667f));
				this.root.findViewById(R.id.n32).setOnClickListener(new ScaleClickListener(this, 1.5f));
				this.root.findViewById(R.id.n2).setOnClickListener(new ScaleClickListener(this, 2));
			}

			if (mode == 13 || mode == 14) {
				final View tv = this.root.findViewById(R.id.no_fill);
				tv.setVisibility(View.VISIBLE);
				tv.setOnClickListener(new ResetClickListener(this));
			}

			// The prompt appears only when the activity is a FiiNoteBase whose background painter
			// reports paper.
			if (mode == 10 && activity instanceof FiiNoteBase && ((FiiNoteBase) activity).backgroundView.backgroundPainter.hasPaper()) {
				this.root.findViewById(R.id.bg_prompt).setVisibility(View.VISIBLE);
			}

			if (mode == 5) {
				final View clear = this.root.findViewById(R.id.remove_highlight);
				clear.setVisibility(View.VISIBLE);
				clear.setOnClickListener(new ClearClickListener(this, activity));
			}
		}

		// Smoothing is offered in modes 0 and 3, and its initial state comes from
		// AppSettings.smoothPaint.
		if (mode == 3 || mode == 0) {
			this.root.findViewById(R.id.smoothing_bar).setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) this.root.findViewById(R.id.smoothing);
			final ToggleViewClickListener tl = new ToggleViewClickListener(this, iv);
			iv.setSelected(AppSettings.load(null).smoothPaint);
			iv.setOnClickListener(tl);
			this.root.findViewById(R.id.smoothing_txt).setOnClickListener(tl);
		} else {
			this.root.findViewById(R.id.smoothing_bar).setVisibility(View.GONE);
		}

		if (mode == 6) {
			alignContainer = (AlignContainer) this.root.findViewById(R.id.align_container);
			alignContainer.setColorPicker(this);
			alignContainer.setVisibility(View.VISIBLE);

			// In right-to-left text, the images of alignment tags "1" and "3" are swapped so that
			// the left and right icons match the layout direction.
			if (AppSettings.currentHint != null && AppSettings.currentHint.rtl) {
				((ImageView) alignContainer.findViewWithTag("1")).setImageResource(R.drawable.layright_b);
				((ImageView) alignContainer.findViewWithTag("3")).setImageResource(R.drawable.layleft_b);
				AppUtils.refreshImage((ImageView) alignContainer.findViewWithTag("1"));
				AppUtils.refreshImage((ImageView) alignContainer.findViewWithTag("3"));
			}

			methodContainer = (MethodContainer) this.root.findViewById(R.id.method_container);
			methodContainer.setColorPicker(this);
			methodContainer.setVisibility(View.VISIBLE);

			textStyleContainer = (LinearLayout) this.root.findViewById(R.id.text_style_container);
			textStyleContainer.setVisibility(View.VISIBLE);

			boldView = (PenView) this.root.findViewById(R.id.bold);
			underlineView = (PenView) this.root.findViewById(R.id.underline);
			italicView = (PenView) this.root.findViewById(R.id.italic);

			final ToggleSelectClickListener sl = new ToggleSelectClickListener(this);
			boldView.setOnClickListener(sl);
			underlineView.setOnClickListener(sl);
			italicView.setOnClickListener(sl);

			// Style toggles mirror the static flags: alignPending is bold, alignFlagB is underline
			// and alignFlagA is italic.
			if (AppSettings.alignPending)
				boldView.setSelected(true);
			if (AppSettings.alignFlagB)
				underlineView.setSelected(true);
			if (AppSettings.alignFlagA)
				italicView.setSelected(true);
			selectAlignment(true);

			// Italic is disabled while vertical text is chosen; commitSettings then ignores the
			// italic state.
			verticalText = AppSettings.load(null).handwriteFirst;
			if (verticalText)
				italicView.setEnabled(false);

			selectMethod(true);

		}
		// Runs last, after every field the preview and the selector read has been set.
		preview.refresh();
		updateSelector();
	}

	/**
	 * Maps a size into 0..50, rounded. For example, with min 2, max 12 and size 7: 50*5/10 + 0.5 =
	 * 25.5, which becomes 25.
	 */
	private int progressForSize(float size) {
		return (int) (50.0f * (size - minSize) / (maxSize - minSize) + 0.5f);
	}

	// maps an opacity bar progress (0..255) back into the range minAlpha..255
	int progressToAlpha(int progress) {
		// Integer math with multiplication first. For example, minAlpha 51 and progress 128 give
		// 51 + 204*128/255 = 51 + 102 = 153.
		return minAlpha + (255 - minAlpha) * progress / 255;
	}

	/**
	 * Centers the selector on (x, y) by subtracting half its width and height from the margins;
	 * this requires FrameLayout params.
	 */
	final void positionSelector(int x, int y) {
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selector.getLayoutParams();
		lp.leftMargin = x - (lp.width >> 1);
		lp.topMargin = y - (lp.height >> 1);
		selector.setLayoutParams(lp);
	}

	float progressToSize(int progress) {
		// Inverse of progressForSize, without rounding. For example, with min 2, max 12 and
		// progress 25: 2 + 25*10/50 = 7.
		return minSize + progress * (maxSize - minSize) / 50.0f;
	}

	/**
	 * The first mode group resolves colors through PaintPool. The paper-style modes 4 and 10..12
	 * turn black into white when PaintPool's black is not plain black. Any other mode returns the
	 * color unchanged.
	 */
	private int filterColor(int color_) {
		if (mode == 3 || mode == 2 || mode == 0 || mode == 1 || mode == 6 || mode == 5
				|| mode == 9 || mode == 13 || mode == 14 || mode == 8 || mode == 7) {
			color_ = PaintPool.resolveColor(color_);
		} else if (mode == 4 || mode == 10 || mode == 11 || mode == 12) {
			if (color_ == Color.BLACK && PaintPool.blackColor != Color.BLACK)
				color_ = Color.WHITE;
		}

		return color_;
	}

	private void selectDotLine(boolean select) {
		// Bits are tested in the order 1, 2, 4 and the first one set wins; with none set, tag "1"
		// (the plain line) is chosen.
		if (1 == (lineStyle & 1)) {
			dotLineContainer.findViewWithTag("2").setSelected(select);
		} else if (2 == (lineStyle & 2)) {
			dotLineContainer.findViewWithTag("3").setSelected(select);
		} else if (4 == (lineStyle & 4)) {
			dotLineContainer.findViewWithTag("4").setSelected(select);
		} else {
			dotLineContainer.findViewWithTag("1").setSelected(select);
		}
	}

	private View penIcon(int i) {
		// The FPT brush, which marks frames, is shown by its own button.
		if (i == Brush.highlighter.type)
			return this.root.findViewById(R.id.fpt);
		return penIcons[i - 1];
	}

	private void selectArrowLine(boolean select) {
		// Same scheme as selectDotLine, using the arrow bits 8, 16 and 32.
		if (8 == (lineStyle & 8)) {
			arrowLineContainer.findViewWithTag("2").setSelected(select);
		} else if (16 == (lineStyle & 16)) {
			arrowLineContainer.findViewWithTag("3").setSelected(select);
		} else if (32 == (lineStyle & 32)) {
			arrowLineContainer.findViewWithTag("4").setSelected(select);
		} else {
			arrowLineContainer.findViewWithTag("1").setSelected(select);
		}
	}

	int alphaToProgress(int alpha) {
		// Inverse of progressToAlpha. For example, with minAlpha 51 and alpha 153: 102*255/204 =
		// 127 after truncation. The early 0 also skips the division when minAlpha is 255.
		return alpha <= minAlpha ? 0 : (alpha - minAlpha) * 255 / (255 - minAlpha);
	}

	private void selectMethod(boolean select) {
		// Tag "2" is vertical text and tag "1" is horizontal.
		if (verticalText) {
			methodContainer.findViewWithTag("2").setSelected(select);
		} else {
			methodContainer.findViewWithTag("1").setSelected(select);
		}
	}

	void selectLastColorSlot() {
		// Only the index changes; no swatch view's selected state is touched.
		selectedIndex = 16;
	}

	private void selectAlignment(boolean select) {
		// Any alignment other than these three leaves every view unselected.
		if (AppSettings.lastAlignment == Layout.Alignment.ALIGN_NORMAL) {
			alignContainer.findViewWithTag("1").setSelected(select);
		} else if (AppSettings.lastAlignment == Layout.Alignment.ALIGN_CENTER) {
			alignContainer.findViewWithTag("2").setSelected(select);
		} else if (AppSettings.lastAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
			alignContainer.findViewWithTag("3").setSelected(select);
		}
	}

	/**
	 * Builds an opaque color from the current hue, saturation and value, overwriting the shared
	 * hsv array.
	 */
	int hsvColor() {
		hsv[0] = hue;
		hsv[1] = saturation;
		hsv[2] = value;
		return Color.HSVToColor(hsv);
	}

	public final int getColor() {
		// Mode 4 always uses alpha 135, whatever the opacity bar says.
		return mode == 4 ? AppUtils.withAlpha(135, this.color) : AppUtils.withAlpha(alphaValue, this.color);
	}

	/**
	 * Field initializers run before the constructor body, so this listener and the ones below
	 * already exist when the constructor attaches them.
	 */
	private final SeekBar.OnSeekBarChangeListener opacityListener = new PaintSizeSeekListener(this);

	public final void setHue(int hue) {
		hueView.setHue(hue);
	}

	private final SeekBar.OnSeekBarChangeListener hueListener = new HsvSeekListener(this);

	private final SeekBar.OnSeekBarChangeListener sizeListener = new ValueSeekListener(this);

	protected final void onDotLineSelected(ImageView v) {
		dotLineTouched = true;

		// Tags are "1".."4"; tag 1 clears the dot bits and sets none.
		int i = Integer.parseInt((String) v.getTag());

		// Only the dot bits are replaced and the arrow bits are kept. For example, lineStyle 9
		// (1|8) with tag 3 becomes 8|2 = 10.
		int style = lineStyle & ~1 & ~2 & ~4;
		if (i == 2) {
			style |= 1;
		} else if (i == 3) {
			style |= 2;
		} else if (i == 4) {
			style |= 4;
		}

		// The old view is deselected before lineStyle changes, because selectDotLine finds that
		// view from lineStyle.
		if (style != lineStyle) {
			selectDotLine(false);
			lineStyle = style;
		}

		v.setSelected(true);

		preview.refresh();
	}

	private final View.OnTouchListener hueTouchListener = new ColorAreaTouchListener(this);

	@Override
	public final void onColorSelected(ColorView colorView) {
		// A tap on the already selected swatch does nothing; otherwise the previous swatch is
		// deselected first.
		if (selectedIndex > 0) {
			if (colorViews[selectedIndex - 1] == colorView)
				return;
			colorViews[selectedIndex - 1].setSelected(false);
		}

		colorView.setSelected(true);
		selectedIndex = Integer.valueOf((String) colorView.getTag());

		color = colorView.getColor();

		// In modes 13 and 14, an opacity below 5% (12.75 of 255) is raised to 128 when a swatch is
		// picked.
		if ((mode == 14 || mode == 13) && alphaValue < 12.75f) {
			alphaValue = 128;
			opacitySeekBar.setProgress(alphaToProgress(alphaValue));
		}

		Color.colorToHSV(color, hsv);
		int hue = (int) hsv[0];

		// updateSelector recomputes hue, saturation and value from the new color, so the hue
		// passed below matches it.
		updateSelector();
		setHueProgress(hue);
		setHue(hue);

		updateOpacityBar();

		preview.refresh();
	}

	protected final void setGridSelected(boolean select) {
		// shapeIndex 0..2 maps to grid tags "1".."3"; -1 selects nothing.
		if (shapeIndex == 0) {
			gridContainer.findViewWithTag("1").setSelected(select);
		} else if (shapeIndex == 1) {
			gridContainer.findViewWithTag("2").setSelected(select);
		} else if (shapeIndex == 2) {
			gridContainer.findViewWithTag("3").setSelected(select);
		}
	}

	public final void setHueProgress(int hue) {
		hueSeekBar.setProgress(hue);
	}

	protected final void onArrowLineSelected(ImageView v) {
		arrowTouched = true;

		int i = Integer.parseInt((String) v.getTag());

		// Clears and sets only the arrow bits (8, 16, 32), keeping the dot bits, in the same way
		// as onDotLineSelected.
		int style = lineStyle & ~8 & ~16 & ~32;
		if (i == 2) {
			style |= 8;
		} else if (i == 3) {
			style |= 16;
		} else if (i == 4) {
			style |= 32;
		}

		if (style != lineStyle) {
			selectArrowLine(false);
			lineStyle = style;
		}

		v.setSelected(true);

		preview.refresh();
	}

	public final boolean isDotLineTouched() {
		return dotLineTouched;
	}

	/**
	 * Writes every change through one editor committed once per branch. Both branches save the
	 * second-row swatches; mode 6 also copies its text toggles into AppSettings' static flags.
	 * `save` only controls whether the recent color is stored outside mode 3.
	 */
	public final boolean commitSettings(boolean save) {
		boolean changed = false;

		final SharedPreferences.Editor editor = prefs.prefs.edit();
		if (mode == 3) {
			// Per-brush values are stored under the current brush type, so switching brushes keeps
			// each brush's own settings.
			if (shapeType != Brush.Id.NONE) {
				prefs.putOpacity(editor, shapeType, alphaValue);
				if (shapeIndex != -1) {
					// Prefs store only whether a grid is used (1 or 0); the chosen grid goes to
					// the shared AppSettings default. For example, shapeIndex 2 stores 1 and sets
					// the default grid to 2.
					prefs.putGridSize(editor, shapeType, shapeIndex > 0 ? 1 : 0);
					if (shapeIndex > 0)
						AppSettings.setDefaultGrid(shapeIndex);
				}
				prefs.putFill(editor, shapeType, filled);
				if (lineStyle != -1)
					prefs.putLineStyle(editor, shapeType, lineStyle);
				prefs.putPaintSize(editor, shapeType, strokeSize);
			}

			prefs.putRecentColor(editor, selectedIndex);
			prefs.putRecentBrush(editor, shapeType);

			// Indexes 8..15 are the swatches tagged "9".."16".
			for (int i = 8; i <= 15; i++) {
				String tag = (String) colorViews[i].getTag();
				prefs.putColor(editor, tag, colorViews[i].getColor());
			}

			// The writes are committed synchronously before the brush is handed the prefs.
			editor.commit();

			final AbstractBrush ab = (AbstractBrush) BrushRegistry.NONE.getBrush(shapeType);
			ab.applySettings(activity, prefs);

			if (this.color != initialColor || shapeType != initialShapeType) {
				changed = true;
			}
		} else {

			// Outside mode 3, the recent color is stored only when a swatch is selected and `save`
			// is true.
			if (selectedIndex != -1 && save)
				prefs.putRecentColor(editor, selectedIndex);

			for (int i = 8; i <= 15; i++) {
				String tag = (String) colorViews[i].getTag();
				prefs.putColor(editor, tag, colorViews[i].getColor());
			}

			editor.commit();

			if (mode == 6) {
				if (this.color != initialColor) {
					changed = true;
				}
				if (AppSettings.alignPending != boldView.isSelected()) {
					AppSettings.alignPending = boldView.isSelected();
					changed = true;
				}
				// The italic state is ignored while vertical text is chosen, since that button is
				// disabled then.
				if (!verticalText && AppSettings.alignFlagA != italicView.isSelected()) {
					AppSettings.alignFlagA = italicView.isSelected();
					changed = true;
				}
				if (verticalText != AppSettings.load(null).handwriteFirst) {
					AppSettings.setHandwriteFirst(verticalText);
					changed = true;
				}
				if (AppSettings.alignFlagB != underlineView.isSelected()) {
					AppSettings.alignFlagB = underlineView.isSelected();
					changed = true;
				}
			} else {
				if (this.color != initialColor) {
					changed = true;
				}
			}
		}

		return changed;
	}

	public final float getAlpha() {
		return alpha;
	}

	/**
	 * Tag "2" means vertical. The old method view is deselected before verticalText flips, because
	 * selectMethod reads it. The new value reaches AppSettings only in commitSettings.
	 */
	protected final void onVerticalTextSelected(ImageView v) {
		int i = Integer.parseInt((String) v.getTag());
		boolean vert = i == 2;
		if (vert != verticalText) {
			selectMethod(false);
			verticalText = vert;
			italicView.setEnabled(!vert);
		}

		v.setSelected(true);

		preview.refresh();
	}

	protected final void onAlignmentSelected(ImageView v) {
		int i = Integer.parseInt((String) v.getTag());

		// Tag 1 is normal, tag 2 is centered, and any other tag is opposite.
		final Layout.Alignment align = i == 1 ? Layout.Alignment.ALIGN_NORMAL : (i == 2 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE);
		if (AppSettings.lastAlignment != align) {
			// The alignment is applied at once to the activity's text input, which requires the
			// activity to be a FiiNoteBase; selectAlignment runs first, while lastAlignment still
			// names the old view.
			selectAlignment(false);
			((FiiNoteBase) activity).editor.textInput.setAlignment(align);
		}

		v.setSelected(true);

		preview.refresh();
	}

	public final boolean isArrowLineTouched() {
		return arrowTouched;
	}

	public final int getLineStyle() {
		return lineStyle;
	}

	protected final void onShapeSelected(ImageView v) {
		int i = Integer.parseInt((String) v.getTag());

		// Tag i means shapeIndex i - 1. The old grid view is deselected before shapeIndex changes,
		// because setGridSelected reads it.
		if (i != shapeIndex + 1) {
			setGridSelected(false);
			shapeIndex = i - 1;
		}

		shapeBar.findViewById(R.id.shape).setSelected(shapeIndex != 0);
		v.setSelected(true);

		preview.refresh();
	}

	/**
	 * Switches the brush type. The current brush's settings are saved with commitSettings(false)
	 * before the new brush's values are loaded into every control.
	 */
	protected final void onShapeTypeSelected(ImageView v) {
		if (penIcon(shapeType) == v)
			return;

		commitSettings(false);

		penIcon(shapeType).setSelected(false);
		v.setSelected(true);

		shapeType = Integer.valueOf((String) v.getTag());

		AppUtils.setEnabledAlpha(fillBar.findViewById(R.id.no_fill_check), shapeType == 4 || shapeType == 3);
		AppUtils.setEnabledAlpha(fillBar.findViewById(R.id.no_fill_txt), shapeType == 4 || shapeType == 3);

		final AbstractBrush ab = (AbstractBrush) BrushRegistry.NONE.getBrush(shapeType);

		alphaValue = ab.getAlpha();

		strokeSize = ab.getSize();

		minSize = ab.spacing;
		maxSize = ab.baseWidth;

		// These deselect calls must run before shapeIndex and lineStyle are overwritten, since
		// each helper finds its view from the old value.
		setGridSelected(false);

		selectDotLine(false);
		selectArrowLine(false);

		shapeIndex = ab.getCursor() > 0 ? AppSettings.load(null).defaultGrid : ab.getCursor();
		filled = ab.isEnabled();
		fillBar.findViewById(R.id.no_fill_check).setSelected(!filled);

		lineStyle = ab.getStyleId();
		arrowHidden = ab.eraser2;
		minAlpha = ab.variant;

		if (minSize == maxSize)
			AppUtils.setEnabledAlpha(sizeSeekBar, false);
		else
			AppUtils.setEnabledAlpha(sizeSeekBar, true);

		// A brush whose minimum alpha is 255 gets a disabled bar shown full; otherwise the bar
		// maps the brush's alpha into its own range.
		if (minAlpha == 255) {
			AppUtils.setEnabledAlpha(opacitySeekBar, false);
			opacitySeekBar.setProgress(255);
		} else {
			AppUtils.setEnabledAlpha(opacitySeekBar, true);

			opacitySeekBar.setProgress(alphaToProgress(alphaValue));
		}

		if (shapeIndex == -1) {
			AppUtils.setEnabledAlpha(gridContainer, false);
			AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape), false);
			AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape_txt), false);
		} else {
			AppUtils.setEnabledAlpha(gridContainer, true);
			AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape), true);
			AppUtils.setEnabledAlpha(shapeBar.findViewById(R.id.shape_txt), true);

			shapeBar.findViewById(R.id.shape).setSelected(shapeIndex != 0);
			setGridSelected(true);
		}

		if (lineStyle == -1) {
			AppUtils.setEnabledAlpha(dotLineContainer, false);
			AppUtils.setEnabledAlpha(arrowLineContainer, false);
		} else {
			AppUtils.setEnabledAlpha(dotLineContainer, true);
			selectDotLine(true);
			if (arrowHidden) {
				AppUtils.setEnabledAlpha(arrowLineContainer, false);
			} else {
				AppUtils.setEnabledAlpha(arrowLineContainer, true);
				selectArrowLine(true);
			}
		}

		sizeSeekBar.setProgress(progressForSize(strokeSize));

		preview.refresh();
	}

	/**
	 * Any swatch selection or any move away from the starting opacity counts as a change.
	 */
	public final boolean isChanged() {
		return selectedIndex != -1 || alphaValue != initialAlpha;
	}

	/**
	 * Only mode 3 tracks the grid choice; every other mode returns false.
	 */
	public final boolean isShapeChanged() {
		return mode == 3 && initialShapeIndex != shapeIndex;
	}

	public final void updateOpacityBar() {
		// Tints the opacity bar with the current opaque color.
		opacitySeekBar.setFillColor(this.color);
	}

	public final void updateSelector() {
		// Recomputes hue, saturation and value from `color`, replacing any values set elsewhere,
		// then maps saturation to x and (1 - value) to y. For example, s 0.5 and v 0.25 on a
		// 200x100 view give (100, 75).
		int color = this.color;

		int pos[] = new int[2];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];

		pos[0] = (int) (saturation * hueViewWidth);
		pos[1] = (int) ((1.0f - value) * hueViewHeight);

		ColorPickerPanel.this.positionSelector(pos[0], pos[1]);
	}

}
