/*
 * Shows a dialog that previews an exported file in a WebView and offers the export options that
 * fit exportType and operation, each set from AppSettings. The option listeners, the undo and
 * extend buttons and refreshPreview all share the processing flag, so only one PageLayoutTask runs
 * at a time behind a ProgressTaskDialog. The constructor only builds the view and an
 * AlertDialog.Builder. show() creates the dialog. On API 8 and up it hands the dialog to
 * OnShowRefreshListener. Below that it calls loadPreview and then bindListeners itself, right
 * after the dialog is shown.
 */
package com.selrara.fiinote.export;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.PressTouchListener;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Set;

public final class ExportPreviewDialog {

	/**
	 * Each relayout path in this package checks and sets this flag before starting a
	 * PageLayoutTask, so a second task is not started while it is true.
	 */
	boolean processing;
	ExportHandler callback;
	Context context;
	String filePath;
	final int exportType;
	/**
	 * Zero in either value turns page-break editing off: the undo and extend buttons are hidden
	 * and UndoAction does nothing. maxWidth also sets the initial preview zoom.
	 */
	int maxWidth,maxHeight;
	final CheckedTextView paperLineCheck;
	final CheckedTextView paperBackgroundCheck;
	final CheckedTextView trimToPhotoCheck;
	final RadioGroup jpgGroup;
	final Spinner paperSizeSpinner;
	final Spinner paperResolutionSpinner;
	final RadioButton htmlRadio;
	final Spinner charsetSpinner;
	final Spinner crlfSpinner;
	final Spinner pdfOutputSpinner;
	final RadioGroup formatGroup;
	/**
	 * Filled only for text export (exportType 1). loadPreview reads it only in that case, indexed
	 * by the charset spinner position.
	 */
	String[] charsetNames;
	/**
	 * UndoAction pops from the end. A horizontal entry gives back maxWidth and any other entry
	 * gives back maxHeight.
	 */
	LinkedList<PageBreak> undoStack=new LinkedList<PageBreak>();

	private final WebView previewWebView;
	private final View pdfBar;
	private final View txtBar;
	private TipPopup helper;
	private final AlertDialog.Builder dialogBuilder;
	RadioButton txtRadio;
	public ExportPreviewDialog(Context context,String filePath,ExportHandler callback,int operation ,int exportType,int maxWidth,int maxHeight)
	{	
		this.context=context;
		this.callback=callback;
		this.exportType=exportType;
		this.filePath=filePath;
		
		this.maxWidth=maxWidth;
		this.maxHeight=maxHeight;
		this.helper = new TipPopup(context,14);
		View ll=ViewInflater.inflate3(context, R.layout.dlg_preview);
		previewWebView=(WebView)ll.findViewById(R.id.preview);
        WebSettings settings = previewWebView.getSettings();
        // JavaScript, plugins and network loads are off, so the preview only renders the local
        // file.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        // Each version check guards a setter that is missing below that API level.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
        	settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR_MR1)
			settings.setAppCacheEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.OFF);
        	settings.setBlockNetworkLoads(true);
        }
        settings.setAllowFileAccess(true);
		previewWebView.setBackgroundColor(0xFF888888);
		
		paperLineCheck=(CheckedTextView)ll.findViewById(R.id.paper_line);
		paperLineCheck.setChecked(AppSettings.load(context).sharePaperLine);
		// The paper line and background options appear only for exportType 3 and 4.
		paperLineCheck.setVisibility(exportType>2?View.VISIBLE:View.GONE);
		paperBackgroundCheck=(CheckedTextView)ll.findViewById(R.id.paper_background);
		paperBackgroundCheck.setChecked(AppSettings.load(context).sharePaperBackground);
		paperBackgroundCheck.setVisibility(exportType>2?View.VISIBLE:View.GONE);
		trimToPhotoCheck=(CheckedTextView)ll.findViewById(R.id.trim2photo);
		// Only operation 5 forces trim-to-photo visible and checked. Otherwise the layout's own
		// state is kept.
		if(operation==5)
		{
			trimToPhotoCheck.setChecked(true);
			trimToPhotoCheck.setVisibility(View.VISIBLE);
		}
		jpgGroup=(RadioGroup)ll.findViewById(R.id.jpg_group);
		// The JPG/PNG choice is offered only for exportType 3 with operation 1, 4 or 5.
		jpgGroup.setVisibility(exportType==3&&(operation==1||operation==4||operation==5)?View.VISIBLE:View.GONE);
		if(AppSettings.load(context).exportPng)
		{
			((RadioButton)ll.findViewById(R.id.png)).setChecked(true);
			((RadioButton)ll.findViewById(R.id.jpg)).setChecked(false);

			// With PNG stored, the paper options are greyed out in that same case, but their
			// checked state is kept.
			if(exportType==3&&(operation==1||operation==4||operation==5))
			{
				paperBackgroundCheck.setEnabled(false);
				paperLineCheck.setEnabled(false);
			}
		}
		else
		{
			((RadioButton)ll.findViewById(R.id.jpg)).setChecked(true);
			((RadioButton)ll.findViewById(R.id.png)).setChecked(false);
		}
		pdfBar=ll.findViewById(R.id.pdf_bar);
		pdfBar.setVisibility(exportType==4?View.VISIBLE:View.GONE);
		pdfOutputSpinner=(Spinner)ll.findViewById(R.id.pdf_output);
		paperSizeSpinner=(Spinner)ll.findViewById(R.id.paper_size);
		paperResolutionSpinner=(Spinner)ll.findViewById(R.id.paper_resolution);
		// The PDF spinners get adapters only for PDF export. bindListeners still attaches a
		// listener to them in every case.
		if(exportType==4)
		{
			paperSizeSpinner.setAdapter(new AutoListAdapter(context,R.layout.spinner_list_item, android.R.id.text1,context.getResources().getStringArray(R.array.paper_size)));
			paperSizeSpinner.setSelection(AppSettings.load(context).paperIndex);
			pdfOutputSpinner.setAdapter(new AutoListAdapter(context,R.layout.spinner_list_item, android.R.id.text1,context.getResources().getStringArray(R.array.pdf_list)));
			// Maps two flags to the index: no refline gives 0, refline with reflow gives 2, and
			// refline alone gives 1.
			pdfOutputSpinner.setSelection(AppSettings.load(context).showPdfRefline?(AppSettings.load(context).textReflow?2:1):0);
			paperResolutionSpinner.setAdapter(new AutoListAdapter(context,R.layout.spinner_list_item, android.R.id.text1,new String[]{context.getString(R.string._default),context.getString(R.string.low)}));
			// A stored resolution of 1 selects "low". Any other value selects the default entry.
			paperResolutionSpinner.setSelection(AppSettings.load(context).paperResolution==1?1:0);
		}
		txtBar=ll.findViewById(R.id.txt_bar);
		txtBar.setVisibility(exportType==1?View.VISIBLE:View.GONE);
		charsetSpinner=(Spinner)ll.findViewById(R.id.charsets);
		crlfSpinner=(Spinner)ll.findViewById(R.id.crlf);
		htmlRadio=(RadioButton)ll.findViewById(R.id.html);
		// For text export this choice is overridden below, where txt is always checked.
		if(AppSettings.load(context).exportHtml)
		{
			((RadioButton)ll.findViewById(R.id.html)).setChecked(true);
			((RadioButton)ll.findViewById(R.id.txt)).setChecked(false);
		}
		else
		{
			((RadioButton)ll.findViewById(R.id.txt)).setChecked(true);
			((RadioButton)ll.findViewById(R.id.html)).setChecked(false);
		}
		formatGroup=((RadioGroup)ll.findViewById(R.id.group));
		
		if(exportType==1)
		{
			// The names come from Charset.availableCharsets, which is a sorted map, so the spinner
			// lists them alphabetically. The stored name is matched ignoring case. If nothing
			// matches, sel stays 0 and the first charset is selected.
			Set<String> charsets=Charset.availableCharsets().keySet();
			charsetNames=new String[charsets.size()];
			String currCharset=AppSettings.load(context).charset;
			if(currCharset==null)
				currCharset=Charset.defaultCharset().name();
			int index=0,sel=0;
			for(String charset:charsets)
			{
				if(charset.equalsIgnoreCase(currCharset))
					sel=index;
				charsetNames[index++]=charset;
			}
			charsetSpinner.setAdapter(new AutoListAdapter(context,R.layout.spinner_list_item, android.R.id.text1,charsetNames));
			charsetSpinner.setSelection(sel);
			crlfSpinner.setAdapter(new AutoListAdapter(context,R.layout.spinner_list_item, android.R.id.text1,context.getResources().getStringArray(R.array.crlf_list)));
			// The stored crlf value is used directly as the list position.
			crlfSpinner.setSelection(AppSettings.load(context).crlf);
			
			// txtRadio is assigned only on this path and stays null for other export types.
			txtRadio = (RadioButton)ll.findViewById(R.id.txt);
			txtRadio.setChecked(true);
		}
		
		View title = ViewInflater.inflate3(context, R.layout.dlg_preview_title);
		ImageView undo = (ImageView)title.findViewById(R.id.undo_p);
		ImageView down = (ImageView)title.findViewById(R.id.down_p);
		ImageView right = (ImageView)title.findViewById(R.id.right_p);
		// The break buttons work only for exportType 3 with both limits non-zero. Otherwise all
		// three are hidden.
		if(exportType==3&&this.maxWidth!=0&&this.maxHeight!=0)
		{
			undo.setOnTouchListener(new PressTouchListener(new UndoAction(this, context, callback), title, undo,this.helper, context.getString(R.string.undo), false));
			down.setOnTouchListener(new PressTouchListener(new AddHorizontalBreakListener(this, context, callback), title, down,this.helper, context.getString(R.string.extend_height), false));
			right.setOnTouchListener(new PressTouchListener(new AddVerticalBreakListener(this, context, callback), title, right,this.helper, context.getString(R.string.extend_width), false));
		}
		else
		{
			undo.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
		// The positive label is "save" for operation 1, "share to" for operation 3 and OK
		// otherwise. Back or outside-touch cancels go to CancelListener, and the Cancel button
		// goes to CancelDialogListener.
		dialogBuilder = new AlertDialog.Builder(context).setView(ll).setCancelable(true).setCustomTitle(title)
			.setPositiveButton(operation==1?R.string.save_:(operation==3?R.string.share_to:android.R.string.ok), new SaveSettingsListener(this,exportType, callback))
			.setOnCancelListener(new CancelListener(this,operation, callback)).setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
		// Only operations 4 and 5 get the extra abandon button.
		if(operation==4||operation==5)
			this.dialogBuilder.setNeutralButton(R.string.abandon, new CancelCallbackListener(this,callback));
	}


	/**
	 * One shared click listener and one shared select listener serve all checkboxes and spinners.
	 * Every path ends in a guarded PageLayoutTask. The image-format group has its own
	 * FormatChangeListener.
	 */
	final void bindListeners()
	{
		OptionClickListener clickListener = new OptionClickListener(this);
		OptionSelectListener selectListener = new OptionSelectListener(this);

		this.charsetSpinner.setOnItemSelectedListener(selectListener);
		this.paperSizeSpinner.setOnItemSelectedListener(selectListener);
		this.paperResolutionSpinner.setOnItemSelectedListener(selectListener);
		this.pdfOutputSpinner.setOnItemSelectedListener(selectListener);
		
		this.paperBackgroundCheck.setOnClickListener(clickListener);
		this.paperLineCheck.setOnClickListener(clickListener);
		this.trimToPhotoCheck.setOnClickListener(clickListener);
		
		this.formatGroup.setOnCheckedChangeListener(new FormatCheckListener(this));
		this.jpgGroup.setOnCheckedChangeListener(new FormatChangeListener(this));
	}
	final void loadPreview()
	{
		if(this.exportType==1)
			this.previewWebView.getSettings().setDefaultTextEncodingName(this.charsetNames[this.charsetSpinner.getSelectedItemPosition()]);
		// Zoom is 200% for exportTypes 1 and 2. Otherwise it fits 90% of the view width to
		// maxWidth, capped at 100, once both are known. For example, a width of 720 and maxWidth
		// 1440 give 720*90/1440 = 45. Without them, PDF uses 50 and other types use 100.
		this.previewWebView.setInitialScale(exportType<=2?200:(maxWidth!=0&&this.previewWebView.getWidth()!=0?Math.min(100, this.previewWebView.getWidth()*90/maxWidth):(exportType==4?50:100)));
		this.previewWebView.loadUrl("file://"+filePath);
	}
	/**
	 * Lays the preview out again with the current options, unless a layout is already running.
	 */
	static void refreshPreview(ExportPreviewDialog owner, Context context, ExportHandler callback)
	{
		if(!owner.processing)
		{
			owner.processing=true;
			new ProgressTaskDialog(context, R.string.prompt_processing, -1,new PageLayoutTask(owner,callback,context)).show();
		}
	}
	public final void show()
	{
		// A new Dialog is created from the same builder on each call.
		Dialog dialog = this.dialogBuilder.create();
		// The show listener exists only from API 8. Older versions load and bind right after
		// dialog.show() instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
			dialog.setOnShowListener(new OnShowRefreshListener(this));
		dialog.show();
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO)
		{
			this.loadPreview();
			this.bindListeners();
		}
	}
}
