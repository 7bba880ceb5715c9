/*
 * Binds the page settings panel's controls to the listener objects in this package and keeps them
 * in step with the current note's settings. The constructor looks up and wires every control, then
 * calls updateViews. Listeners change one setting and call updateTemplateState, or call
 * updateViews after broader changes. Sub-panels such as the color picker replace the layout, so
 * their callbacks build a new PageSettingsMenu, passing guideActive on. The static helpers map
 * zoom percents 33-400 onto a 0-50 seek bar.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.dialog.TemplateDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;

/**
 * Left-menu panel for page settings. Every control reads from and writes to
 * AppSettings.currentHint. Views are looked up on the editor, so the settings layout must already
 * be shown before construction.
 */
public final class PageSettingsMenu {

	final FiiNote editor;
	
	final CheckedTextView zoomCheck;
	final TextView marginLabel;
	/**
	 * Package-private so the listeners can read and flip selection, which doubles as state: a
	 * selected saveTemplateIcon means there is nothing new to save.
	 */
	final ImageView unlimitCanvasIcon, invertIcon, fontIcon, rtlIcon,
			saveTemplateIcon, saveDefaultIcon;
	final SeekBar zoomSeekBar;
	final TextView lineSpacingLabel;
	final Button gridColorButton;
	
	private final Spinner editModeSpinner, gridTypeSpinner;
	private final TextView templateLabel, unlimitCanvasLabel;
	private final SeekBar marginSeekBar, lineSpacingSeekBar;
	private final Button bgColorButton, bgImageButton, resetButton;
	
	/**
	 * Whether the save-as-default icon carries the guide background; forced true by the stored
	 * helpSkin flag and cleared by SaveDefaultClickListener.
	 */
	boolean guideActive;

	/**
	 * The open color picker, or null; set by showColorPicker and cleared by the color callbacks
	 * after they commit it.
	 */
	ColorPickerPanel colorPicker;

	public PageSettingsMenu(final FiiNote parent, boolean guideActive) {

		editor = parent;
		
		this.guideActive = guideActive;
		
		// A stored help-skin flag turns the guide on even when the caller passed false.
		if(AppSettings.load((Context) parent).helpSkin)
			this.guideActive = true;

		editModeSpinner = (Spinner) parent.findViewById(
				R.id.click_to_edit);
		// Six labels in a fixed order: click-to-edit then hold-to-edit, each for keyboard,
		// handwrite and paint; EditModeListener and updateViews both depend on this order.
		String edits = parent.getString(R.string.click2edit_).replace("%s", parent.getString(R.string.keyboard));
		String edith = parent.getString(R.string.click2edit_).replace("%s", parent.getString(R.string.handwrite));
		String editp = parent.getString(R.string.click2edit_).replace("%s", parent.getString(R.string.paint));
		String editsv = parent.getString(R.string.hold2edit_).replace("%s", parent.getString(R.string.keyboard));
		String edithv = parent.getString(R.string.hold2edit_).replace("%s", parent.getString(R.string.handwrite));
		String editpv = parent.getString(R.string.hold2edit_).replace("%s", parent.getString(R.string.paint));
		editModeSpinner.setAdapter(new AutoListAdapter(parent,
				R.layout.spinner_list_item, android.R.id.text1, new String[] {
						edits, edith, editp, editsv, edithv, editpv }));

		editModeSpinner.setOnItemSelectedListener(new EditModeListener(this));

		parent.findViewById(R.id.more).setOnClickListener(new TemplateMenuClickListener(this, parent));

		resetButton = (Button) parent.findViewById(R.id.reset);
		resetButton.setOnClickListener(new ResetClickListener(this, parent));

		templateLabel = (TextView) parent.findViewById(R.id.template_l);
		
		zoomCheck = (CheckedTextView) parent.findViewById(R.id.set_page_zoom);
		zoomCheck.setCheckMarkDrawable(R.drawable.lock_selector);
		zoomSeekBar = (SeekBar) parent
				.findViewById(R.id.zoomSeekbar);
		zoomSeekBar
				.setOnSeekBarChangeListener(new PageZoomSeekListener(this, parent));
		marginLabel = (TextView) parent
				.findViewById(R.id.set_margin_left);
		marginSeekBar = (SeekBar) parent
				.findViewById(R.id.leftMarginSeekbar);
		marginSeekBar
				.setOnSeekBarChangeListener(new MarginLeftSeekListener(this, parent));

		zoomCheck.setOnClickListener(new ViewModeToggleListener(this));

		unlimitCanvasLabel = (TextView) parent
				.findViewById(R.id.unlimit_canvas_txt);
		// One listener serves both the icon and its label, so either can be tapped; the same
		// pattern is used for invert, font, RTL and the save actions.
		SelectToggleListener ic = new SelectToggleListener(this, parent);
		unlimitCanvasIcon = (ImageView) parent.findViewById(R.id.unlimit_canvas);
		unlimitCanvasIcon.setOnClickListener(ic);
		unlimitCanvasLabel.setOnClickListener(ic);

		// With a background image set, the unlimited-canvas and left-margin controls are dimmed
		// and the icon deselected; updateViews keeps it deselected in that case.
		if(AppSettings.currentHint.document.background != null) {
			unlimitCanvasIcon.setSelected(false);
			AppUtils.setEnabledAlpha(unlimitCanvasIcon, false);
			AppUtils.setEnabledAlpha(unlimitCanvasLabel, false);
			AppUtils.setEnabledAlpha(marginLabel, false);
			AppUtils.setEnabledAlpha(marginSeekBar, false);
		}

		lineSpacingLabel = (TextView) parent
				.findViewById(R.id.set_line_spacing);
		lineSpacingSeekBar = (SeekBar) parent
				.findViewById(R.id.lineSpacingSeekbar);
		lineSpacingSeekBar
				.setOnSeekBarChangeListener(new LineSpacingSeekListener(this, parent));

		final String[] gridLabels = parent.getResources().getStringArray(
				R.array.grid_type);

		gridTypeSpinner = (Spinner) parent.findViewById(R.id.grid_type);
		gridTypeSpinner.setAdapter(new AutoListAdapter(parent, R.layout.spinner_list_item,
				android.R.id.text1, gridLabels));
		gridTypeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, parent));

		gridColorButton = (Button) parent.findViewById(R.id.grid_color);
		gridColorButton.setOnClickListener(new GridColorClickListener(this, parent));

		bgColorButton = (Button) parent.findViewById(R.id.bg_color);
		bgColorButton.setOnClickListener(new BgColorClickListener(this, parent));

		bgImageButton = (Button) parent.findViewById(R.id.bg_img);
		bgImageButton.setOnClickListener(new BgImageClickListener(this, parent));

		InvertClickListener icl = new InvertClickListener(this, parent);
		invertIcon = (ImageView) parent.findViewById(R.id.set_invert);
		invertIcon.setOnClickListener(icl);
		parent.findViewById(R.id.set_invert_txt).setOnClickListener(icl);
		
		FontClickListener fcf = new FontClickListener(this, parent);
		fontIcon = (ImageView) parent.findViewById(R.id.set_font);
		fontIcon.setOnClickListener(fcf);
		parent.findViewById(R.id.set_font_txt).setOnClickListener(fcf);
		// The icon is selected when a typeface name is set; FontClickListener reads a selected
		// icon as a request to restore the default font.
		fontIcon.setSelected(AppSettings.currentHint.getTypefaceName() != null);
		
		RtlClickListener rcl = new RtlClickListener(this, parent);
		rtlIcon = (ImageView) parent.findViewById(R.id.rtl);
		rtlIcon.setOnClickListener(rcl);
		parent.findViewById(R.id.rtl_txt).setOnClickListener(rcl);

		SaveTemplateClickListener sil = new SaveTemplateClickListener(this);
		saveTemplateIcon = (ImageView) parent.findViewById(R.id.save_as_template);
		saveTemplateIcon.setOnClickListener(sil);
		parent.findViewById(R.id.save_as_template_txt).setOnClickListener(sil);

		TextView saveDefaultLabel = (TextView) parent
				.findViewById(R.id.save_as_default_txt);
		SaveDefaultClickListener siw = new SaveDefaultClickListener(this, parent);
		saveDefaultIcon = (ImageView) parent.findViewById(R.id.save_as_default);
		saveDefaultIcon.setOnClickListener(siw);
		// The label's %s becomes the file name of the folder that holds the current note.
		saveDefaultLabel.setText(parent.getString(R.string.set_save_settings_as_default)
				.replace(
						"%s",
						AppUtils.getFileName(NoteManager.folderName(parent, 
								NoteManager.stripFolder(AppSettings.currentHint.noteId)))));
		saveDefaultLabel.setOnClickListener(siw);
		
		if(this.guideActive)
			saveDefaultIcon.setBackgroundResource(R.drawable.guide_btn_background);

		// Runs last, after every field is assigned, because it touches nearly all of them.
		updateViews();
	}

	/**
	 * Progress 25, since zoomToProgress(100) falls on the midpoint.
	 */
	static int defaultZoomProgress() {
		return zoomToProgress(100);
	}

	// inverse of zoomToProgress: progress 0..50 maps to 33..400 percent, 25 being 100
	static int progressToZoom(final int p) {

		// Below 25 each step adds 2.68 percent, above it 12 percent, rounded: p 10 gives (int)(33
		// + 26.8 + 0.5) = 60, p 30 gives (int)(100 + 60 + 0.5) = 160, p 50 gives 400.
		return p == 25 ? 100
				: p < 25 ? (int) (33f + p * 67 / 25f + 0.5f)
						: (int) (100f + 300f * (p - 25) / 25f + 0.5f);
	}

	static int zoomToProgress(final int z) {
	
		// Values outside 33..400 clamp to 0 or 50. Example: z 60 gives (int)(27 * 25 / 67f + 0.5)
		// = 10, and z 160 gives (int)(25 + 5 + 0.5) = 30, matching progressToZoom.
		return z <= 33 ? 0 : z >= 400 ? 50
				: z < 100 ? (int) ((z - 33) * 25 / 67f + 0.5f)
						: (int) (25 + (z - 100) * 25 / 300f + 0.5f);
	}

	/**
	 * Opens the template dialog named after the current template; def true makes its
	 * ApplyDefaultListener also save the result as the folder default.
	 */
	final void showTemplateDialog(boolean def) {
		NoteHeader h = AppSettings.currentHint.getSettings();
		new TemplateDialog(editor, h.noteName, false,
				new ApplyDefaultListener(this, def), null).show6();
	}

	/**
	 * Refreshes every control from AppSettings.currentHint. Call it after anything that may change
	 * several settings at once.
	 */
	final void updateViews() {

		// The grid color button shows getLineColorOr(darkColor) and the background button shows
		// getTextColor(). The color pickers are opened with these same values.
		AppUtils.setColorLabel(gridColorButton,
				AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));
		AppUtils.setColorLabel(bgColorButton, AppSettings.currentHint.getTextColor());

		// getLineStyle is taken as 1-based: mode 1 selects the first grid_type entry.
		gridTypeSpinner.setSelection(AppSettings.currentHint.getLineStyle() - 1);

		// calcZoomPercent takes editor.selectionEnd; the one percent feeds both the bar and the
		// label, e.g. 160 sets progress 30 and puts 160 in the text.
		final int z = AppSettings.currentHint.calcZoomPercent(editor.selectionEnd);
		zoomSeekBar.setProgress(zoomToProgress(z));
		zoomCheck.setText(editor.getString(R.string.prompt_page_zoom).replace("%s", "" + z));
		
		// The zoom bar is dimmed while the page is centered, the same flag that checks zoomCheck;
		// unlimited canvas shows selected for page width 0, never while a background image is set.
		if(AppSettings.currentHint.document.background == null) {
			
			AppUtils.setEnabledAlpha(zoomSeekBar, !AppSettings.currentHint.isCentered());
			unlimitCanvasIcon.setSelected(AppSettings.currentHint.getPageWidth() == 0);
		} else {
			unlimitCanvasIcon.setSelected(false);
		}

		// The layout mode value sets the margin bar to p / 10 and the label to p times
		// AppSettings.scale, truncated; e.g. p 45 sets progress 4.
		final int p = AppSettings.currentHint.getLayoutMode();
		marginSeekBar.setProgress(p / 10);
		marginLabel.setText(editor.getString(
				R.string.prompt_margin_left).replace(
				"%s",
				"" + (int) (p * AppSettings.scale)));

		// The index serves as both the bar position and the index into wordSpacingLabels, so it
		// must stay within that array.
		final int l = AppSettings.currentHint.getLineSpacingIndex();
		lineSpacingSeekBar.setProgress(l);
		lineSpacingLabel.setText(editor.getString(R.string.prompt_line_spacing).replace("%s",
				AppSettings.wordSpacingLabels[l]));
		
		invertIcon.setSelected(AppSettings.currentHint.isDarkMode());
		zoomCheck.setChecked(AppSettings.currentHint.isCentered());

		// Below API 14 the RTL icon always shows unselected; RtlClickListener refuses the toggle
		// there as well.
		rtlIcon.setSelected(Build.VERSION.SDK_INT < 14 ? false : AppSettings.currentHint.rtl);
		
		final int mode = AppSettings.currentHint.getBackgroundIndex();
		final boolean vis = AppSettings.currentHint.isBoldEnabled();

		// Inverse of EditModeListener: mode 1, 2 or 3 selects position 0, 1 or 2 when
		// isBoldEnabled, otherwise 3, 4 or 5.
		editModeSpinner.setSelection(mode == 1 ? vis ? 0 : 3
				: mode == 2 ? vis ? 1 : 4 : vis ? 2 : 5);
		
		// In an archive folder the edit-mode spinner is dimmed; this method never undims it.
		if(NoteManager.isArchiveFolder(AppSettings.currentPath)) {

			AppUtils.setEnabledAlpha(editModeSpinner, false);
		}

		updateTemplateState();
	}
	
	/**
	 * Refreshes only the template label and the reset and save controls; listeners that change one
	 * setting call this instead of the fuller updateViews.
	 */
	final void updateTemplateState() {

		final NoteFile settings = AppSettings.currentHint;
		String name = editor.getString(R.string.empty);
		final NoteHeader header = settings.getSettings();
		// With no template name the empty string resource is shown; a trailing "*" marks settings
		// that differ from the header, e.g. "name*".
		if (header.noteName != null)
			name = header.noteName;
		templateLabel.setText(editor.getString(R.string.template) + ": "
				+ (settings.differsFrom(header) ? name + "*" : name));

		// The result of differsFromTemplate decides whether reset and the save actions are offered.
		final boolean changed = AppSettings.currentHint.differsFromTemplate();

		resetButton.setEnabled(changed);

		if (changed) {
			
			AppUtils.setEnabledAlpha(editor.findViewById(R.id.save_as_template_txt), true);
			AppUtils.setEnabledAlpha(saveTemplateIcon, true);
			AppUtils.setEnabledAlpha(saveDefaultIcon, true);
			AppUtils.setEnabledAlpha(editor.findViewById(R.id.save_as_default_txt), true);
			saveTemplateIcon.setSelected(false);
			saveDefaultIcon.setSelected(false);
			
		} else {

			// With nothing changed, the selected save-template icon means there is nothing to
			// save; SaveTemplateClickListener and saveAsDefault read this selection.
			saveTemplateIcon.setSelected(true);
			AppUtils.setEnabledAlpha(editor.findViewById(R.id.save_as_template_txt), false);
			AppUtils.setEnabledAlpha(saveTemplateIcon, false);
			final boolean isDef = AppSettings.currentHint.isTemplateDefault();
			saveDefaultIcon.setSelected(isDef);
			
			// Save-as-default stays dimmed only when the built-in default template is already the
			// folder default, matching the early return in saveAsDefault.
			if (isDef && AppSettings.currentHint.getSettings() == TemplateManager.DEFAULT_TEMPLATE) {
				
				AppUtils.setEnabledAlpha(saveDefaultIcon, false);
				AppUtils.setEnabledAlpha(editor.findViewById(R.id.save_as_default_txt), false);
				
			} else {
				AppUtils.setEnabledAlpha(saveDefaultIcon, true);
				AppUtils.setEnabledAlpha(editor.findViewById(R.id.save_as_default_txt), true);
			}
		}
	}

	// stores the current template as the folder's default, or clears the folder's default
	final void saveAsDefault() {

		// An unselected icon means the current template is not yet the folder default, so this
		// branch sets it.
		if (!saveDefaultIcon.isSelected()) {

			// Unsaved changes must first be saved as a template; the dialog's
			// ApplyDefaultListener, built with def true, calls back here afterwards.
			if (!saveTemplateIcon.isSelected()) {
				showTemplateDialog(true);
				return;
			}

			final NoteHeader template = AppSettings.currentHint.getSettings();
			// The folder default is stored as the template's dirName, keyed by the folder part of
			// noteId.
			NoteManager.findStore(AppSettings.currentHint.noteId)
					.setCategoryTag(editor, NoteManager.stripFolder(AppSettings.currentHint.noteId), template.dirName);

		} else {

			// The built-in default template cannot be cleared as a folder default.
			if (AppSettings.currentHint.getSettings() == TemplateManager.DEFAULT_TEMPLATE)
				return;

			NoteManager.findStore(AppSettings.currentHint.noteId).setCategoryTag(
					editor,
					NoteManager.stripFolder(AppSettings.currentHint.noteId),
					null);

			// After clearing, a note still on its default template with no changes is reloaded
			// with null stored settings.
			if (AppSettings.currentHint.isTemplateDefault() && !AppSettings.currentHint.differsFromTemplate())
				NoteFile.applyStoredSettings(editor, null, true);
		}

		// Reached on every path except the dialog and built-in-default early returns.
		updateViews();
	}

	/**
	 * Replaces the menu with the color picker layout and keeps the panel in colorPicker; c runs
	 * when that layout closes, and the callbacks here commit and clear colorPicker. input, color
	 * and col9 go straight to ColorPickerPanel.
	 */
	public final void showColorPicker(final int input, final int color, final int col9,
			final ScrollChecker c) {

		colorPicker = new ColorPickerPanel(editor.scrollLayout
				.showContent(R.layout.color_picker_layout, false, true, c),
				editor, input, color, col9);
	}

}
