/*
 * Runs a one-page note editor that starts from an image or a template picked through a system
 * chooser, and ends by sharing the page as an image. onCreate builds the editor views, then either
 * opens the chooser through pickImage (request 51) or loads the existing note file.
 * onActivityResult turns chooser and crop (request 50) results into a loaded
 * AppSettings.currentHint and calls showImageMenu; abortEditing deletes that note file and
 * finishes instead. onModeChanged moves the editor between targets 1 to 5 through the shared
 * fields activeTarget and inputType, and back presses close open panels before canEdit falls
 * through to sharing.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileAssocDb;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.export.ImageCaptureTask;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.editor.gesture.GestureActions;
import com.selrara.fiinote.editor.gesture.GestureController;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.CommandBar2;
import com.selrara.fiinote.text.IconCache;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CompactFiiNote extends FiiNoteBase {
	
	/**
	 * Set when a crop result (request 50) comes back with a saved path; showImageMenu reads it so
	 * the default template opens in mode 3 instead of mode 2.
	 */
	public boolean cropDone;	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// While isEditing is set, resume does nothing beyond the base class.
		if(isEditing)return;
		
		try{
			// Only mode 0 refreshes key handling and orientation; any other mode settles scrolling
			// and finishes. The stored orientation is offset by one from the requested value, so a
			// stored 1 is compared against and applied as 0.
			if(currentMode==0){
				isKeyboardVisible=false;
				keyHandler.applySettings();
				if(AppSettings.load(null).getOrientationValue()-1!=getRequestedOrientation())
					setRequestedOrientation(AppSettings.load(null).getOrientationValue()-1);
				
				topMenu.dismissIfClosable();
		        promptBar.hideBar();
			}else{
				onScrollSettled();
				finish();
			}
		}catch(Throwable e){
			currentMode=3;
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The layout observer is stopped before the isEditing check, so it stops on every pause.
		if(AppSettings.load(this).layout!=null)
			AppSettings.load(this).layout.observer.stopWatching();
		
		if(isEditing)return;
				
		if(currentMode==0){

			keyHandler.releaseWakeLock();
			
			// With a current note open, menus and the keyboard are closed, pending history work is
			// cancelled and reset, and only then is the note saved if it changed.
			if(AppSettings.currentHint!=null){
				topMenu.dismissIfClosable();
		        promptBar.hideBar();
				hideKeyboard(true);
				historyHolder.cancelPending();
				historyHolder.reset();
				historyHolder.saveIfDirty(true,false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reports cancellation unless a later step sets another result, so finishing early returns
		// nothing to the caller.
		setResult(RESULT_CANCELED);

		String action = getIntent().getAction();

		// When this activity is reached as an image pick target with the "FiiNote" extra, which
		// pickImage puts on its own pick intent, it shows a blank view in mode 3 instead of
		// starting a new note.
		if(!(
				(Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action))
				&& getIntent().getBooleanExtra("FiiNote", false)
			)){
		
			TemplateManager.reset();
			AppSettings.clearMenuCache();
		    IconCache.getInstance(this);
		    AppSettings.load(this);
			TemplateManager.open();  
			
			NtpPrefs.load(this, true);
			SyncState.load(this);
			
			undoHandler.loadClip(this);
			getApplicationContext();
			
			ButtonEventDispatcher.getInstance();
			if(AppSettings.load(null).fullScreen)
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			inputMethodManager=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			settingsHolder=new FileAssocDb(this);
			gestureHandler = new GestureActions(this);
			WindowManager.LayoutParams attributes=getWindow().getAttributes();
			if(attributes!=null&&(getIntent().getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)!=Intent.FLAG_ACTIVITY_NEW_TASK)
				attributes.windowAnimations=R.style.FiiNoteAnimation;
					
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Screen width goes into keyboardHeight and height into navBarHeight; isPenMode is
			// true when width exceeds height, e.g. 1280 by 800 gives true, 800 by 1280 gives
			// false.
			DisplayMetrics metrics=this.getResources().getDisplayMetrics();
			AppSettings.keyboardHeight=metrics.widthPixels;
			AppSettings.navBarHeight=metrics.heightPixels;
			
			isPenMode=AppSettings.keyboardHeight>AppSettings.navBarHeight;
			
			Log.d("FreeNote","FiiNoteTool onCreate");
			
		    colorPicker=new ColorPrefs(this);
			BrushRegistry.NONE.applyColors(this,colorPicker);
			
			try {
				keyHandler.applySettings();
				
				isHardKeyboard = getResources().getConfiguration().keyboard!=Configuration.KEYBOARD_NOKEYS;
	        
				// The layout must be inflated before any findViewById call below; the dispatcher
				// is attached to the editor's parent and then the editor is registered with it.
				setContentView(ViewInflater.inflate3(this,R.layout.note_layout));
					
			    scrollLayout = (ScrollFrameLayout)findViewById(R.id.scroll_page_view);
			    scrollLayout.setFrame((FrameLayout)findViewById(R.id.thumbnail_view));
			    editor=(Editor)findViewById(R.id.editor);
			    touchHandler=new GestureController(this,(GestureOverlayView) findViewById(R.id.gestures_overlay));
				
			    scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener2(this));
			    
			    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			    	editor.setOnDragListener(new DragListener2(this));			
			
			    ButtonEventDispatcher dispatcher=ButtonEventDispatcher.getInstance();
			    ButtonEventDispatcher.attach((ViewGroup)editor.getParent());
			    dispatcher.register(editor);
				
			    editor.selectionController.initViews();
			    toolbarMenu.bindViews();
			    topMenu=new CommandBar(this);
			    promptBar=new CommandBar2(this);
    	
			    backgroundView=(BgView) findViewById(R.id.editNoteLayout);
				

				// The same link colour goes to the editor and the floating text box, both to the
				// views and to their paints.
				editor.attachTextBox((TextBox)findViewById(R.id.textbox));
			    editor.setLinkTextColor(AppSettings.load(null).linkColor);
			    editor.textBoxManager.textBox.setLinkTextColor(AppSettings.load(null).linkColor);
				editor.textBoxManager.textBox.getPaint().linkColor=editor.getPaint().linkColor=AppSettings.load(null).linkColor;
				// Base text size is 22 scaled by AppSettings.scale; showImageMenu later multiplies
				// in the note scale as well.
				editor.getPaint().setTextSize(22*AppSettings.scale);
				
		        // A new NoteFile built from null arguments becomes the current note, and the
		        // existence of its file path picks the branch below.
		        AppSettings.currentHint=new NoteFile(null,null,null,null);
		        
		        // Without a compact call in progress and with no note file yet, the chooser is
		        // opened; otherwise the flag is cleared and the existing file is loaded with the
		        // default template.
		        if(!AppSettings.load(this).compactCalling&&!new File(AppSettings.currentHint.getFilePath()).exists()){
		        	pickImage();
		        }else{
		        	AppSettings.setCompactCalling(false);
		        	AppSettings.currentHint.loadOrRecover(TemplateManager.DEFAULT_TEMPLATE);
		        	showImageMenu(TemplateManager.DEFAULT_TEMPLATE);
		        }
		        
			} catch (Throwable e) {
				// The activity is not finished here; because mode is no longer 0, onResume
				// finishes it unless isEditing is set.
				currentMode=3;
				e.printStackTrace();
			}
		}else{
			currentMode=3;
			setContentView(new View(this));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Request 51 is the chooser started by pickImage.
			if(requestCode==51){
				if (resultCode == RESULT_OK) {
					// The internal activities mark their result with this extra. TEMPLATE asks for
					// a template dialog; otherwise the saved compactTemplate is looked up and
					// opened directly.
					if(data!=null&&data.getBooleanExtra("FIINOTE_COMPACT_INTERNAL12345", false)){
						AppSettings.setCompactCalling(false);
						if(data.getBooleanExtra("TEMPLATE",false)){
							View layout=ViewInflater.inflate3(this,R.layout.dlg_template2);
							NoteHeader[]h;
							String[]x;
							int p=0;
							TemplateManager c=TemplateManager.getInstance();
				       	 	// Without a TemplateManager instance the dialog offers a single
				       	 	// "empty" entry backed by the default template.
				       	 	if(c==null){
				       	 		x=new String[]{getString(R.string.empty)};
					       	 	h=new NoteHeader[]{TemplateManager.DEFAULT_TEMPLATE};
					       	 	
				       	 	}else{
					       	 	NoteHeader cm=c.findTemplate(AppSettings.load(this).compactTemplate,null);
				       	 	
					       	 	h=c.getAllTemplates();
					       	 	
					       	 	x=new String[h.length];
					       	 	// The entry equal by reference to the saved template is
					       	 	// preselected; if none matches, p stays 0. Templates with no name
					       	 	// are shown as "empty".
					       	 	for(int i=0;i<x.length;i++){
					       	 		if(cm==h[i])
					       	 			p=i;
					       	 		x[i]=h[i].noteName==null?getString(R.string.empty):h[i].noteName;
					       	 	}
				       	 	}
							
							AutoListAdapter adapter = new	AutoListAdapter(this,R.layout.spinner_list_item,android.R.id.text1,x);
							
							Spinner spinner=(Spinner) layout.findViewById(R.id.template_l);
							
							spinner.setAdapter(adapter);
							spinner.setSelection(p);
							
							// OK hands the spinner and the header array to SpinnerChoiceListener;
							// cancelling by back or by the negative button goes to the two cancel
							// listeners.
							new AlertDialog.Builder(this).setTitle(R.string.template_name).setView(layout).setCancelable(true)
							.setPositiveButton(android.R.string.ok,new SpinnerChoiceListener(this,spinner, h))
							.setOnCancelListener(new CancelListener(this))
							.setNegativeButton(android.R.string.cancel, new CancelClickListener2(this))
							.show();
						}else{
							NoteHeader template;
							TemplateManager c=TemplateManager.getInstance();
				       	 	if(c==null){
					       	 	template=TemplateManager.DEFAULT_TEMPLATE;
				       	 	}else{
				       	 		template=c.findTemplate(AppSettings.load(this).compactTemplate,null);
				       	 	}
				       	 	
				       	 	// The chosen template's dirName is stored on the note before it is
				       	 	// loaded and shown.
				       	 	AppSettings.currentHint.templateName=template.dirName;
				       	 	AppSettings.currentHint.loadOrRecover(template);
				       	 	showImageMenu(template);
						}
					}else{
						// Results from outside apps: when the URI resolves to a file path, the
						// file is imported with the image's own rotation; otherwise the raw intent
						// goes to drawManager. The 50 passed here equals the request code handled
						// below.
						String path=AppUtils.getFilePath(this, data!=null?data.getData():null);
			           	 if(path!=null){
			           		 menuHandler.importFileWithOptions(AppUtils.toFile(path),-1,AppUtils.getImageRotation(this, path),50,null);
			           	 }else{
			           		 editor.drawManager.handleIntentResult(data,true,-1,50);
			           	 }
					}
				}else{
					// Cancelling the chooser abandons the new note.
					abortEditing();
				}
			}else if(50==requestCode){
				// A crop result is accepted only with CROP_RESULT_PATH. cropDone is set before
				// showImageMenu so the page opens in mode 3, then the image is imported; the
				// second argument is true when the saved path differs from the source path.
				if (resultCode == RESULT_OK&&data!=null) {
					String savePath=data.getStringExtra("CROP_RESULT_PATH");
					int type=data.getIntExtra("CUSTOM_INT", -1);
					String path=data.getStringExtra("CROP_PATH");
					String url=data.getStringExtra("CROP_URL");
					int rotate=data.getIntExtra("CROP_ROTATION", 0);
					if(savePath!=null){
						AppSettings.setCompactCalling(false);
						AppSettings.currentHint.loadOrRecover(TemplateManager.DEFAULT_TEMPLATE);
						cropDone=true;
						showImageMenu(TemplateManager.DEFAULT_TEMPLATE);
						editor.drawManager.importFile(AppUtils.toFile(savePath),!savePath.equals(path), rotate, type, false,true,url);
					}else{
						abortEditing();
					}
				}else{
					abortEditing();
				}
			}else{
				// Every other request code is handled by menuHandler.
				menuHandler.onActivityResult(requestCode, resultCode, data);
			}

		}catch(Throwable t){
			Dialogs.showMessageDialog(this, R.string.prompt_error, AppUtils.stackTraceToString(t));
		}
	}
	
	public final void abortEditing() {
		// Only mode 0 is handled, and the method sets mode 3 itself, so a second call does
		// nothing. The note file is deleted and currentHint cleared before finishing.
		if(currentMode==0){
			AppSettings.setCompactCalling(false);
			TemplateManager.reset();
			if(AppSettings.currentHint!=null){
				new File(AppSettings.currentHint.getFilePath()).delete();
				AppSettings.currentHint=null;
			}
			currentMode=3;
			finish();
		}
	}

	public final void pickImage() {
		// The root view stays hidden until showImageMenu makes it visible again.
		findViewById(R.id.app_root).setVisibility(View.INVISIBLE);
		
		File f=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
		// The temporary capture file is deleted first so the camera writes a new one.
		f.delete();

		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		
		Intent pickIntent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.INTERNAL_CONTENT_URI).setType("image/*").putExtra("FiiNote", true);
		
		HashMap<String, HashMap<String, String>> liste=new HashMap<String, HashMap<String,String>>();
		
		// Camera apps are collected before pick apps, and the map keeps the first entry per
		// activity class, so an activity that handles both stays a camera entry.
		collectIntentActivities(this, liste, captureIntent, new String[]{CompactFiiNote.class.getName()},true);
		collectIntentActivities(this, liste, pickIntent, new String[]{CompactFiiNote.class.getName()},false);
		LinkedList<HashMap<String, String>> list=new LinkedList<HashMap<String,String>>();
		
		list.addAll(liste.values());
		Collections.sort(list, new SimpleNameComparator(this));
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		// The two internal activities are placed ahead of the sorted outside apps.
		targetedShareIntents.add(new Intent(this,CFInternalActivity.class));
		targetedShareIntents.add(new Intent(this,CFInternalTemplateActivity.class));
		
		for(HashMap<String, String> packages:list){
			Intent intent;
			if("1".equals(packages.get("takePhoto"))){
				intent = (Intent)captureIntent.clone();
			}else{
				intent=(Intent)pickIntent.clone();
			}
			intent.setPackage(packages.get("packageName"));
			intent.setClassName(packages.get("packageName"), packages.get("className"));
			targetedShareIntents.add(intent);
		}

		// The last intent is removed to build the chooser and the rest become initial intents;
		// with three outside apps the list of five yields one chooser base and four initial
		// entries, and with none the template activity is the base.
		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), getString(R.string.fiinote_tool));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
		
		try{
			// While compactCalling is set, onCreate loads the note file instead of opening the
			// chooser again.
			AppSettings.setCompactCalling(true);
			startActivityForResult(chooserIntent,51);
		}catch(Exception e){
			abortEditing();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the first open item in this order: content panel, selection, key navigation
		// bar, decoration view. After that, a visible menu id of 0 is handled by the menu and any
		// other id goes to canEdit.
		if(scrollLayout.isContentShown()){
			scrollLayout.hideContent(true);
		}else if(editor.selectionController.isVisible()){
			editor.selectionController.hide();
		}else if(editor.keyNavigator.isBarShowing()){
			editor.keyNavigator.setBarVisible(true);
		}else if(editor.decorationRenderer.isShowing()){
			editor.decorationRenderer.hide(true);
		}else{
			int i=topMenu.getVisibleId();
			if(i==0)
				topMenu.handleBack(i);
			else
				canEdit();
		}
	}

    @Override
    public final boolean canEdit() {
		// Targets 5 and 4 return to the remembered inputType, and target 3 refreshes the tool
		// state when the highlighter or an eraser with a negative size is active. In every other
		// case the share dialog opens. The result is always true.
		boolean f=false;
		if(activeTarget!=-1){
			if(activeTarget==5){
				if(editor.textBoxManager.textBox.getVisibility()==View.VISIBLE&&editor.selectionController.isVisible())
					editor.selectionController.writeArea.commitWriting();
				onModeChanged(inputType, true);
				f=true;
			}else if(activeTarget==4){
				onModeChanged(inputType, true);
				f=true;
			}else if(activeTarget==3){
				if(editor.pageView.getCurrentTool()==Brush.highlighter||(toolbarMenu.menuGroup.isEraserSelected()&&BrushRegistry.NONE.textStyleBrush.getSize()<0)){
					toolbarMenu.updateToolState(true, AppSettings.currentHint.isDarkMode());
					f=true;
				}
			}
		}
		if(!f){
			showShareDialog();
		}
		return true;
	}
	
	public final void showShareDialog(){
		// Trailing whitespace is trimmed from the note text before the page is measured for
		// export; the last argument is true when PNG export is off.
		SpanUtils.trimTrailingWhitespace(toolHandler, AppSettings.currentHint.text);
		(new ImageCaptureTask()).measureLayout(this, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, !AppSettings.load(this).exportPng);
	}

	private static void collectIntentActivities(Context con,HashMap<String, HashMap<String, String>> list, Intent intent, String[] unwanted,boolean camera) {
		// The query intent keeps only action and type, so extras and the data URI do not narrow
		// the matching apps.
		intent=new Intent(intent.getAction()).setType(intent.getType());
		List<ResolveInfo> resInfo = con.getPackageManager().queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()){
		    for (ResolveInfo resolveInfo : resInfo) {
		        // Entries without activityInfo and any class in unwanted are skipped, which keeps
		        // this activity out of its own chooser.
		        if (resolveInfo.activityInfo == null||Arrays.asList(unwanted).contains(resolveInfo.activityInfo.name))
		            continue;
		        HashMap<String,String> info=new HashMap<String, String>();
		       
		        info.put("packageName", resolveInfo.activityInfo.packageName);
		        info.put("className", resolveInfo.activityInfo.name);
		        info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(con.getPackageManager())));
		        // pickImage reads this "1" or "0" to decide whether to clone the capture intent or
		        // the pick intent.
		        info.put("takePhoto", camera?"1":"0");
		        
		        if(!list.containsKey(resolveInfo.activityInfo.name))
		        	list.put(resolveInfo.activityInfo.name,info);
		    }
		}
	}
	/**
	 * Shows the editor UI for the given template.
	 */
    public final void showImageMenu(NoteHeader template){
    	 findViewById(R.id.app_root).setVisibility(View.VISIBLE);

		 // Existing tool state is cleared before the page is rebuilt.
		 toolHandler.clear();
	     
         // Handwriting zoom comes from the note's zoom percent for the current selectionEnd.
         HandwriteCache.getInstance()
                 .setZoom(this, AppSettings.currentHint.calcZoomPercent(selectionEnd));

         // fontSize 0 takes the background settings from the template; otherwise they come
         // from the note.
         if(AppSettings.currentHint.fontSize==0){
	         backgroundView.applyBackground(template.cursorPos, template.subtitle, template.position, template.indent);
         }else{
        	 backgroundView.applyBackground(AppSettings.currentHint.textColor, AppSettings.currentHint.fontName, AppSettings.currentHint.fontStyle, AppSettings.currentHint.fontSize);
         }
         
         PaintPool.applyTheme(AppSettings.currentHint.isDarkMode());
         
         toolbarMenu.pageTitle.setText(getString(R.string.prompt_back_share));
         toolbarMenu.toolbar.setVisibility(View.VISIBLE);
         toolbarMenu.toolbar2.setVisibility(View.INVISIBLE);
         editor.resetPressedState();
         
	     editor.setRTL(AppSettings.currentHint.rtl);
	     editor.textBoxManager.textBox.setRTL(AppSettings.currentHint.rtl);
	     
	     applyTypeface(AppSettings.getTypeface(AppSettings.currentHint.getTypefaceName()));
	     
	     editor.keyNavigator.setCurrentIndex(-1);
	     // Text size is 22 times the note scale times AppSettings.scale, e.g. note scale 1.5 and
	     // AppSettings.scale 2 give 66, for both the editor and the text box.
	     editor.getPaint().setTextSize(22*AppSettings.currentHint.getScale(selectionEnd)*AppSettings.scale);
	     editor.textBoxManager.textBox.getPaint().setTextSize(22*AppSettings.currentHint.getScale(selectionEnd)*AppSettings.scale);
	     
	     editor.decorationRenderer.clearMatch();
	     editor.drawManager.reset();
         editor.pageView.resetTouch();
         // Zoom and scroll are reset before the text is set, and isZoomed stays true only while
         // setText runs.
         editor.zoom=1;
         editor.scrollTo(0, 0);
         isZoomed=true;
         
         // Both views take their line spacing multiplier from lineScales at the note's spacing
         // index.
         editor.setLineSpacing(0, AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()]);
         editor.textBoxManager.textBox.setLineSpacing(0, AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()]);
         
         // Left padding is 14 plus layout mode times note scale, right padding is 14, both times
         // AppSettings.scale; layout mode 2, note scale 1 and AppSettings.scale 2 give 32 and 28.
         editor.setPadding((int)((14+AppSettings.currentHint.getLayoutMode()*AppSettings.currentHint.getScale(selectionEnd))*AppSettings.scale),(int)(0*AppSettings.scale),(int)(14*AppSettings.scale), 0);
         
         // A null text becomes an empty builder, and the note then points to the editor's own text
         // so edits land in the note object.
         editor.setText(AppSettings.currentHint.text==null?new FiiSpannableStringBuilder():AppSettings.currentHint.text);
         AppSettings.currentHint.text=(FiiSpannableStringBuilder) editor.getText();
         isZoomed=false;
         editor.setSelection(0);
         
	     scrollLayout.hideContent(true);
	     
	     // The default template opens in mode 3 after a crop and in mode 2 otherwise. Other
	     // templates use the page input type.
	     onModeChanged(template==TemplateManager.DEFAULT_TEMPLATE?(cropDone?3:2):AppSettings.currentHint.getBackgroundIndex(), true);
	     
	     toolbarMenu.updateToolState(false, AppSettings.currentHint.isDarkMode());
	     
	     // When zoom is still 1, the page starts at 0.92 and a 1200 ms scaled scroll runs with the
	     // 0.08 difference up to 1.
	     if(editor.zoom==1){
				lastActionTime = System.currentTimeMillis();
				
				editor.zoom=0.92f;
				editor.mScroller.startScaledScroll(0, 0, 0.92f, 0, 0, -0.92f+1,1200);
				editor.invalidate();
			}
	     
	     toolbarMenu.switchMenuMode(false, AppSettings.currentHint.isDarkMode());
	     
	     // Target 1 restarts input on the editor; a failure there is ignored.
	     if(activeTarget==1)
	    	 try{
	    		 inputMethodManager.restartInput(editor);
			 }catch(Exception e){
				 
			 }
	    	 
	     if(!isToolbarVisible&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH&&Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
		        WindowManager wm = getWindowManager(); 
			    try{
			    	// Queries the hidden hardware acceleration flag; the result is not used
			    	  Method method =wm.getClass().getDeclaredMethod("isHardwareAccelerated");
		                method.setAccessible(true);
		                ((Boolean) method.invoke(wm)).booleanValue();
			    }catch (Exception ignored){
			   
			    } 
		   }
    }
    
    @Override
    public final void onKeyboardStateChanged(boolean visible) {
		// Nothing happens while an item is being dragged. A visible text box in target 5 is
		// committed and reset; otherwise promptDeleteAllObjects runs.
		if(!editor.drawManager.isDragging()){
			if(activeTarget==5&&editor.textBoxManager.textBox.getVisibility()==View.VISIBLE){
				editor.textBoxManager.commitTextChanges();
			
				editor.textBoxManager.reset();
			}else{
				promptDeleteAllObjects();
			}
		}
	}
	@Override
	public final boolean onVisibleAreaChanged(Rect r){
		// True when there is no editor, or when the area is wider than strokeWidth and one of
		// these holds: the key bar or decoration is showing, or the scroll layout is hidden, is
		// away from its closed offset, or is still scrolling.
		return editor==null||r.right-r.left>AppSettings.strokeWidth&&(editor.keyNavigator.isBarShowing()||editor.decorationRenderer.isShowing()||scrollLayout.getVisibility()!=View.VISIBLE||scrollLayout.getScrollX()!=scrollLayout.getClosedOffset()||!scrollLayout.scroller.isFinished());
	}
	
	@Override
	public final boolean onModeChanged(int newTarget, boolean animate) {
		boolean mRtl,b;
		
		// Menus are closed even when the target does not change.
		topMenu.dismissIfClosable();
		promptBar.hideBar();
		
		if(newTarget==activeTarget)
			return true;
		
		int oldTarget=activeTarget;
		
		if(newTarget!=activeTarget)
			hideKeyboard(true);
		
		if(newTarget==2){
			AppSettings.loadGestures();
		}
		
		// mRtl holds the note's dark mode flag and is passed to every toolbar call below.
		mRtl=AppSettings.currentHint!=null&&AppSettings.currentHint.isDarkMode();
		
		// Leaving target 5 with a visible text box for text or handwriting with animation only
		// switches the box's input type and returns, so activeTarget stays 5. Any other exit from
		// 5 resets the text box.
		if(oldTarget==5){
			
			if(editor.textBoxManager.textBox.getVisibility()==View.VISIBLE&&inputType!=newTarget&&(newTarget==1||newTarget==2)&&animate){

				inputType=newTarget;
				
				toolbarMenu.switchMenuMode(animate, mRtl);
				editor.invalidate();
				applyInputTypeMode(inputType, editor.textBoxManager.textBox);
				if(newTarget==2){
					editor.selectionController.show();
				}else{
					inputMethodManager.showSoftInput(editor.textBoxManager.textBox, 0);
				}
				return true;
			}else{
				editor.textBoxManager.reset();
			}
		}
		
		// Mode 4 is refused when the page has no objects. The keyboard and floating text were
		// already hidden above, but activeTarget is left unchanged.
		if(newTarget==4&&AppSettings.currentHint.document.size==0)
			return false;
		
		// Leaving a drawing, text or handwriting target remembers it in inputType and
		// pendingAction, which canEdit uses to return there.
		if(oldTarget==3||oldTarget==1||oldTarget==2){
			inputType=oldTarget;
			pendingAction=inputType;
		}
		activeTarget=newTarget;
		
		// Text and handwriting enable input, reset zoom to 1 and scroll to the bottom of the
		// layout. Other targets collapse a selection to its end and disable input on an attached
		// editor.
		if(newTarget==1||newTarget==2){
			editor.enableInput(true);
			
			if(editor.zoom!=1)
				editor.zoom=1;
			editor.scrollToY(editor.getLayoutHeight(), true);
		}else{
			
			int end=editor.getSelectionEnd();
			int start=editor.getSelectionStart();
			if(end>=0&&end!=start){
				try{
					editor.setSelection(end);
				}catch (Exception ignored){
			    	 
				}
			}
			if(editor.isAttached)
				editor.enableInput(false);
		}
		
		applyInputTypeMode(newTarget,editor);
	
		// Entering text or drawing from another mode: true if something can be inserted at the cursor or an item is current
		b=oldTarget!=1&&oldTarget!=2&&(newTarget==1||newTarget==2)
				&&(editor.textInput.updateStyleState((FiiSpannableStringBuilder) editor.getText(), editor.getSelectionStart(),false)||toolbarMenu.menuGroup.selectedTool!=null);
		
		// Returning to the remembered input type from target 5 or 4 only adjusts the toolbar and
		// returns; from target 5, when b is false, the selected tool is also unselected.
		if(newTarget==inputType&&(newTarget==1||newTarget==2||newTarget==3)){
			if(oldTarget==5){
				if(!b&&toolbarMenu.menuGroup.selectedTool!=null){
					toolbarMenu.menuGroup.selectedTool.setSelected(false);
					toolbarMenu.menuGroup.selectedTool.setChecked(false);
					
					if(newTarget==3)
						toolbarMenu.updateToolState(true, mRtl);
					
					toolbarMenu.setMenuScrollPosition(mRtl);
					editor.invalidate();
				}else{
					toolbarMenu.setMenuScrollPosition(mRtl);
					toolbarMenu.setMenuScrollPosition(mRtl);
					editor.invalidate();
				}
				return true;
			}else if(oldTarget==4){
				if(animate){
					toolbarMenu.switchMenuMode(true, mRtl);
				}else{
					toolbarMenu.setMenuScrollPosition(mRtl);
					toolbarMenu.menuGroup.scrollTo(0, 0);
					toolbarMenu.setMenuScrollPosition(mRtl);
				}
				editor.invalidate();
				return true;
			}
		}

		// Target 4 selects the last item and recounts the selection after the toolbar is reset.
		if(newTarget==4){
			editor.drawManager.selectLastItem();
			toolbarMenu.updateToolState(false, mRtl);
			toolbarMenu.menuGroup.scrollTo(0, 0);
			toolbarMenu.setMenuScrollPosition(mRtl);
			editor.drawManager.recountSelection();
			editor.invalidate();
		}else if(newTarget==5){
			// b is reused for the alignment result. When coming from target 1 or 2 and that result
			// is true, the method returns right after the toolbar update, without marking the
			// selected tool.
			b=AppSettings.setAlignment(false, true);
			if(oldTarget==4){
				applyInputTypeMode(AppSettings.load(null).handwriteFirst?2:1,editor.textBoxManager.textBox);
				Element e;
				if((e=editor.drawManager.findActiveItem())!=null)
					editor.textBoxManager.select(e, false);
				toolbarMenu.updateToolState(false, mRtl);
				toolbarMenu.menuGroup.scrollTo(0, 0);
				toolbarMenu.setMenuScrollPosition(mRtl);
				editor.invalidate();
			}else{
				if(oldTarget==3){
					// From target 3 or 4 the text box input type comes from the handwriteFirst
					// setting: 2 when it is set, 1 otherwise.
					applyInputTypeMode(AppSettings.load(null).handwriteFirst?2:1,editor.textBoxManager.textBox);
					if(toolbarMenu.menuGroup.selectedTool!=null)
						toolbarMenu.menuGroup.selectedTool.setSelected(false);
				}else{
					applyInputTypeMode(oldTarget,editor.textBoxManager.textBox);
					if(b){
						toolbarMenu.updateToolState(false, mRtl);
						toolbarMenu.setMenuScrollPosition(mRtl);
						return true;
					}
				}
				toolbarMenu.updateToolState(false, mRtl);
				if(toolbarMenu.menuGroup.selectedTool!=null){
					toolbarMenu.menuGroup.selectedTool.setSelected(true);
					toolbarMenu.menuGroup.selectedTool.setChecked(false);
				}
			}
		}else{
			// Targets 1 to 3 that did not return early switch the toolbar menu mode, animated when
			// requested.
			toolbarMenu.switchMenuMode(animate, mRtl);
			editor.invalidate();
		}
		return true;
	}
}
