/*
 * Inflates layout resources and then offers each result to a fixed list of ViewInitializer
 * adjusters. inflate3 gets its LayoutInflater from a Context and inflate2 takes one directly; both
 * inflate without a parent and then pass the view and its id to adjust. adjust does nothing when
 * the loaded dpiScale is 100. Otherwise it calls every adjuster in array order, and the adjusters
 * shown here each act only on their own layout id.
 */
package com.selrara.fiinote.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

public final class ViewInflater {
	/**
	 * Created once when the class loads and reused for every inflation. A layout is rescaled only
	 * if some entry here handles its id.
	 */
	private static final ViewInitializer[] adjusters = new ViewInitializer[] {
			new NoteLayoutAdjuster(), new AlarmSetLayoutAdjuster(),
			new ArrowPopupSizer(), new BrowserContainerSizer(),
			new BrowserGridItemSizer(), new BrowserListItemSizer(),
			new ColorPickerLayout(), new CalendarLayoutAdjuster(),
			new InsertTextDialogLayoutAdjuster(),
			new LoginDialogLayoutAdjuster(),
			new MoveToTitleDialogAdjuster(),
            new UrlsDialogAdjuster(),
			new SettingsMenuSizer(),
			new NestMenuSet2Layout(),
			new NewBookDialogAdjuster(),
			new TagsDialogAdjuster(),
			new PreviewTitleDialogAdjuster(),
			new PreviewDialogAdjuster(), new TemplateDialogAdjuster(),
			new TitleDialogAdjuster(),
			new EmotionItemAdjuster(),
			new EraserLayoutAdjuster(),
			new HwClockLayoutAdjuster(),
			new LayLeftLayoutAdjuster(), 
			new LineStyleLayoutAdjuster(),
			new MyDialogLayoutAdjuster(),
			new NestMenuBgSizer(),
			new NestMenuChildInsertSizer(),
			new NestMenuChildShareSizer(),
			new NestMenuLayout(),
			new SkinMenuLayoutSetup(),
			new SmileMenuLayout(),
			new NestMenuRecentLayout(),
			new TemplateMenuLayout(),
			new WriteMenuLayout(),
			new PenPopupLayout(),
			new PopupMenuItemLayout(),
            new PopupMenuItem2Layout(),
			new SearchLayout(),
			new SpinnerItemLayout(),
			new ScaledLayoutInitializer(),
			new CategoryBarLayoutAdjuster(),
            new TextLayout(),
			new LockDialogLayoutAdjuster()
	};

	public static View inflate3(Context ctx, int layoutId) {
		// With a null root, the inflated view has no parent, and the layout_ attributes on its
		// root are not applied until it is added to one.
		View layoutView = LayoutInflater.from(ctx)
				.inflate(layoutId, null);
		adjust(layoutView, layoutId);
		return layoutView;
	}

	public static View inflate2(LayoutInflater inflater,
			int layoutId) {
		View layoutView = inflater.inflate(layoutId, null);
		adjust(layoutView, layoutId);
		return layoutView;
	}

	// Layouts only need rescaling when the scale setting is not 100.
	public static void adjust(View layoutView, int layoutId) {
		// Settings are loaded from the view's own context on every call.
		if (AppSettings.load(layoutView.getContext()).dpiScale != 100) {
			ViewInitializer[] adjusters = ViewInflater.adjusters;
			for (ViewInitializer adjuster : adjusters) {
				adjuster.initLayout(layoutView, layoutId);
			}
		}
	}
}
