/*
 * Redraws the app's home-screen note widgets as RemoteViews. Each start request is queued as a
 * message to a handler on the service's own HandlerThread. Before queuing, onStart stores the
 * result of NoteManager.prepare in busyMode under lock. handleUpdate loads each requested widget's
 * settings and picks the note to show, skipping a repeat of the same note within two seconds. It
 * then builds either the editor layout, with pin, navigation, delete and configure buttons, or a
 * plain preview. applyWidgetContent draws the background and note thumbnail for both layouts and
 * reports whether the text should be light.
 */
package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The service that updates the widget UI
 */
public class WidgetUpdateService extends Service {
    /**
     * Extra keys read by handleUpdate. WidgetProvider writes the note key as the literal
     * "widget_note".
     */
    public static final String SERVICE_EXTRA_WIDGET_IDS = "widget_ids";
    public static final String SERVICE_NOTE_ID = "widget_note";
    public static final String SERVICE_EXTRA_NO_CHECK = "no_check";

    /**
     * Maps each widget id to the note name it last drew and when, so repeat redraws within two
     * seconds can be dropped. Used only in handleUpdate.
     */
    private HashMap lastUpdates = new HashMap<>();
    /**
     * Nonzero when NoteManager.prepare did not return 0 at the latest start request; handleUpdate
     * then shows no note. Read and written only under lock.
     */
    private int busyMode;
    
    /**
     * Guards busyMode between onStart and the note lookup in handleUpdate.
     */
    private final Object lock=new Object();

    /**
     * Creates a solid Bitmap of the specified color for drawing on the Canvas.
     */
    private static Bitmap createSolidBitmap(int color) {
        // A 1x1 ARGB_8888 bitmap keeps the color's alpha channel and serves as a solid background
        // image.
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(1, 1, conf);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Utility method for drawing paragraphs to a Canvas.
     */
    private static Bitmap renderTextBitmap(SpannableStringBuilder text,int type,float zoomPercent,int width,int height) {
    	Bitmap dst = null;

        // sx scales the 22dp base text size from the layout width to the bitmap width. For
        // example, a default width of 400, zoom 1.0 and width 200 give sx 2 and 44dp text.
        float sx = (float) WidgetConfigure.defaultWidths[type]*zoomPercent/width;
        try {
        	// The bitmap is defaultWidths[type] wide and keeps the text area's aspect ratio, using
        	// integer division. If allocation throws, null is returned and the caller leaves the
        	// image unset.
        	dst = Bitmap.createBitmap(WidgetConfigure.defaultWidths[type], 
        			WidgetConfigure.defaultWidths[type]*height/width,
        			Bitmap.Config.ARGB_8888);
        }catch(Throwable t){
        	return dst;
        }
        Canvas c = new Canvas(dst);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(sx*(22.f*com.selrara.fiinote.fileops.AppSettings.dp));
        paint.setColor(Color.BLACK);
        // Links in the text use the app's configured link color.
        paint.linkColor=com.selrara.fiinote.fileops.AppSettings
        .load((Context) null).linkColor;
        // The text is laid out at the given width and drawn onto the bitmap's canvas.
        MyStaticLayout.newStaticLayout(text, paint,
        		width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.0f, true, false).draw(c);
        return dst;
    }
    /**
     * Builds the interactive layout. The left button opens the editor, the image opens the shown
     * note and the center button opens the browser. When a note is shown, further buttons delete
     * it, pin or unpin it and step to its neighbours, and the title opens WidgetConfigure. Returns
     * the views for updateAppWidget.
     */
    private RemoteViews buildEditorViews(Context context,
    		NoteEntry e,int widgetId,WidgetSettings settings){
    	
    	int id=0;
    	int wTxt=0,hTxt=0;
        RemoteViews views = new RemoteViews(context.getPackageName(),
                WidgetConfigure.layouts[settings.sizeIndex]);
        {
            Intent intent = new Intent(context, FiiNote.class);
            intent.setData(Uri.parse("fiinote_open://"+id));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|
	        		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        // Every pending intent in this method uses request code 0 with FLAG_UPDATE_CURRENT.
	        // Intents are told apart by class and data URI, not by extras, so a button needs its
	        // own URI or class to keep another's target from replacing it.
	        views.setOnClickPendingIntent(
        			R.id.control_left_button,
        			PendingIntent.getActivity(context, 0, intent, 
        					PendingIntent.FLAG_UPDATE_CURRENT));
        }

        
        {
        	PendingIntent p;
        	if(e!=null){
                Intent intent = new Intent(context, FiiNote.class);
                intent.setData(Uri.parse("fiinote_open://"+e.fileName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|
                		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	p=PendingIntent.getActivity(context, 0, intent, 
            			PendingIntent.FLAG_UPDATE_CURRENT);
        	}else{

            	// With no note, the image opens the editor without a note URI.
            	Intent intent2 = new Intent(context, FiiNote.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|
                		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	p=PendingIntent.getActivity(context, 0, intent2, 
            			PendingIntent.FLAG_UPDATE_CURRENT);
        	}
        	// The text area is the widget size minus 10dp across, and minus the layout's extra
        	// height plus 10dp down. With dp 2, widthDp 300, heightDp 400 and an extra height of
        	// 40, wTxt is 280 and hTxt is 300, which makes layoutView 320 high.
        	wTxt=(int) (settings.widthDp-10.f*com.selrara.fiinote.fileops.AppSettings.dp);
        	hTxt=(int)(settings.heightDp-(
        			WidgetConfigure.extraHeights[settings.sizeIndex]+10)*com.selrara.fiinote.fileops.AppSettings.dp);
	        views.setInt(R.id.layoutView, "setMinWidth", settings.widthDp);
	        views.setInt(R.id.layoutView, "setMaxWidth", settings.widthDp);
	        views.setInt(R.id.layoutView,"setMinHeight",(int) (10*com.selrara.fiinote.fileops.AppSettings.dp)+hTxt);
	        views.setInt(R.id.layoutView,"setMaxHeight",(int) (10*com.selrara.fiinote.fileops.AppSettings.dp)+hTxt);
	        // The background view takes the full configured widget size, while layoutView gets
	        // only the text height plus 10dp.
	        views.setInt(R.id.bgLayoutView, "setMinWidth", settings.widthDp);
	        views.setInt(R.id.bgLayoutView, "setMaxWidth", settings.widthDp);
	        views.setInt(R.id.bgLayoutView,"setMinHeight", settings.heightDp);
	        views.setInt(R.id.bgLayoutView,"setMaxHeight",settings.heightDp);
	        views.setOnClickPendingIntent(
        			R.id.imgView, p);
        }
        boolean highClr = false;
        {
        	boolean bOk=false;
        	try{
        		if(e!=null){
        			// The returned highClr decides below whether the title, navigation and buttons
        			// are drawn white or black.
        			highClr=applyWidgetContent(this,views,e,
        					null,settings,wTxt,hTxt,10, settings.alpha,settings.sizeIndex);
        			String more = getString(R.string.edit);
        			SpannableStringBuilder titleStr = new SpannableStringBuilder(
        					NoteManager.folderDir(this, NoteManager.folderOf(e))+"/"+e.getTitle(true)+"  "+more
        					);
        			titleStr.setSpan(new UnderlineSpan(), titleStr.length()-more.length(),
        					titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			titleStr.setSpan(new ForegroundColorSpan(highClr?0xc0ffffff:0xc0000000), titleStr.length()-more.length(),
        					titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			titleStr.setSpan(new RelativeSizeSpan(0.8f), titleStr.length()-more.length(),
        					titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			views.setTextViewText(R.id.title, titleStr);
        			String folder = NoteManager.folderOf(e);
        			// The navigation text shows the note's sortIndex against the number of notes
        			// in its folder.
        			int count = NoteManager.storeFor(e.folder).countForPath(folder);
        			views.setTextViewText(R.id.navview, "<   "+e.sortIndex+"   /   "+count+"   >");
        			bOk=true;
        		}   
        		else{
        			views.setTextViewText(R.id.title, "");
        			views.setTextViewText(R.id.navview, "");
        			views.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
            	    views.setImageViewResource(R.id.imgView, R.drawable.transparent);
        			bOk=true;
            	}
        		
        	}catch(Throwable t){
        		// A throwable here leaves bOk false, so the widget falls back to the paper
        		// background and a message asking to run the app once.
        		Log.d("FreeNote",AppUtils.stackTraceToString(t));
        	}
        	if(!bOk){
        		views.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
        		views.setTextViewText(R.id.title, context.getString(R.string.run_app_once));
        	}
        }
        if(highClr){
        	views.setTextColor(R.id.title, Color.WHITE);
        	views.setTextColor(R.id.navview, Color.WHITE);
        	views.setTextColor(R.id.control_left_button, Color.WHITE);
        	views.setTextColor(R.id.control_center_button, Color.WHITE);
        	views.setTextColor(R.id.control_right_button, Color.WHITE);
        }else{
        	views.setTextColor(R.id.title, Color.BLACK);
        	views.setTextColor(R.id.navview, Color.BLACK);
        	views.setTextColor(R.id.control_left_button, Color.BLACK);
        	views.setTextColor(R.id.control_center_button, Color.BLACK);
        	views.setTextColor(R.id.control_right_button, Color.BLACK);
        }
        {
            Intent intent;
            PendingIntent  pendingIntent;
            if(Build.VERSION.SDK_INT>=11){
            	 intent = new Intent(context, BrowserActivity.class);
		         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        		 Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		         pendingIntent=PendingIntent
		            		.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
	            intent = new Intent(context, FiiNote.class);
	            intent.setData(Uri.parse("fiinote_open://"+1));
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|
	            		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		         pendingIntent=PendingIntent
		            		.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        	views.setOnClickPendingIntent(
        			R.id.control_center_button, pendingIntent);
        	
        }
       
        
        
        if(e!=null){
	        Intent intent = new Intent(context, DelPage.class);
            intent.setData(Uri.parse("fiinote_widget://"+e.fileName+"/"+widgetId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	views.setOnClickPendingIntent(
        			R.id.control_right_button, 
        			PendingIntent.getActivity(context, 0, intent, 
        					PendingIntent.FLAG_UPDATE_CURRENT));
        	
        	// The pin icon shows pin_in only when this widget's saved colorText names this note.
        	views.setImageViewResource(R.id.deskBtn,settings.colorText==null||!settings.colorText.equals(e.fileName)?
        			R.drawable.pin:R.drawable.pin_in);

    	    Intent intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	    intent2.setData(Uri.parse("fiinote_widget://"+e.fileName+"/"+widgetId
    	    		+"_"+(settings.colorText==null||!settings.colorText.equals(e.fileName)?"5":"6")));
    	    // The class name is set explicitly, so only that receiver component gets these update
    	    // broadcasts.
    	    intent2.setClassName("com.selrara.fiinote", "com.selrara.fiinote.widget.WidgetProviderC44");
    	    	    
        	views.setOnClickPendingIntent(
        			R.id.deskBtn, 
        			PendingIntent.getBroadcast(context, 0, intent2, 
        					PendingIntent.FLAG_UPDATE_CURRENT));


    	    intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	    // Op 7 asks for the previous note in the series; op 8 below asks for the next.
    	    intent2.setData(Uri.parse("fiinote_widget://"+e.fileName+"/"+widgetId+"_"+(7)));
    	    intent2.setClassName("com.selrara.fiinote", "com.selrara.fiinote.widget.WidgetProviderC44");
    	    		    
        	views.setOnClickPendingIntent(
        			R.id.navLeft, 
        			PendingIntent.getBroadcast(context, 0, intent2, 
        					PendingIntent.FLAG_UPDATE_CURRENT));
        	

    	    intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	    intent2.setData(Uri.parse("fiinote_widget://"+e.fileName+"/"+widgetId+"_"+(8)));
    	    intent2.setClassName("com.selrara.fiinote", "com.selrara.fiinote.widget.WidgetProviderC44");
    	    		    
        	views.setOnClickPendingIntent(
        			R.id.navRight, 
        			PendingIntent.getBroadcast(context, 0, intent2, 
        					PendingIntent.FLAG_UPDATE_CURRENT));
        	
        	{
        		Intent intent_a = new Intent(context, WidgetConfigure.class);
	            // The title opens WidgetConfigure for this widget id.
	            intent_a.setData(Uri.parse("fiinote_widget://"+widgetId));
	            intent_a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            
                views.setOnClickPendingIntent(
            			R.id.title,
            			PendingIntent.getActivity(context, 0, intent_a, PendingIntent.FLAG_UPDATE_CURRENT));
        	}
        }
        return views;
    }

    private RemoteViews buildPreviewViews(Context context,
    		NoteEntry e,WidgetSettings settings){
    	
    	int wTxt=0,hTxt=0;
        RemoteViews views = new RemoteViews(context.getPackageName(),
                WidgetConfigure.layouts[settings.sizeIndex]);
        Intent intent = new Intent(context, FiiNote.class);
        if(e!=null){
            intent.setData(Uri.parse("fiinote_open://"+e.fileName));
        }        
        else{
            intent.setData(Uri.parse("fiinote_open://"+0));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|
        		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
    	// Same text-area arithmetic as buildEditorViews, but only layoutView is sized here.
    	wTxt=(int) (settings.widthDp-10*com.selrara.fiinote.fileops.AppSettings.dp);
    	hTxt=(int)(settings.heightDp-(
    			WidgetConfigure.extraHeights[settings.sizeIndex]+10)*com.selrara.fiinote.fileops.AppSettings.dp);
        views.setInt(R.id.layoutView, "setMinWidth", settings.widthDp);
        views.setInt(R.id.layoutView, "setMaxWidth", settings.widthDp);
        views.setInt(R.id.layoutView,"setMinHeight",(int) (10*com.selrara.fiinote.fileops.AppSettings.dp)+hTxt);
        views.setInt(R.id.layoutView,"setMaxHeight",(int) (10*com.selrara.fiinote.fileops.AppSettings.dp)+hTxt);
        
        {
        	boolean bOk=false;
        	
        	try{
        		if(e!=null){
        			// The note's title is passed as the prefix, so it is drawn as the first line
        			// of the thumbnail, with no margin.
        			applyWidgetContent(this,views,e,
        					e.getTitle(false),settings,wTxt,hTxt,0, settings.alpha,settings.sizeIndex);
        			bOk=true;
        		}   
        		else{
            	    views.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
            	    views.setImageViewResource(R.id.imgView, R.drawable.transparent);
        			bOk=true;
            	}
        		
        	}catch(Throwable t){
        	}
        	// On failure, the message asking to run the app once is drawn into the image itself,
        	// using settings.alpha as the zoom factor.
        	if(!bOk){
        		String content;
        		views.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
        		content=context.getString(R.string.run_app_once);
   	       		SpannableStringBuilder text = new SpannableStringBuilder(content);
   	       		Bitmap bm = renderTextBitmap(text,settings.sizeIndex,
     	        		settings.alpha,wTxt,hTxt);
   	       		if(bm!=null)
   	       			views.setImageViewBitmap(R.id.imgView, bm);
        	}
        }
        views.setOnClickPendingIntent(
    			R.id.imgView, 
    			PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        
        return views;
    	
    }
    /**
     * Sets bgView and imgView for one note and returns true when the widget's text should be
     * white. With hasBorder set, the background values and the return value come from the note
     * file; otherwise they come from the widget settings.
     */
    private static boolean applyWidgetContent(Context cxt,
    		RemoteViews views, NoteEntry item, String prefix, WidgetSettings settings,int w,int h,int marginDp,float zoomPercent,int type){
    	boolean highClr;
    	
    	NoteFile file = NoteFile.openNote(item, -1, false, false);
    	
    	// Under hasBorder, a note that can't be opened gets the wbg_blue background. Without
    	// hasBorder the settings still supply the background.
    	if(file==null&&settings.hasBorder){
    		views.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
    	}
    	else{
    		int color;
    		boolean hasColor;
    		int filter;
    		String fontName;
    		if(settings.hasBorder){
    			color = file.getFontSize();
        		hasColor = file.isDarkMode();
        		fontName = file.getFontName();
        		filter = file.getTextColor();
    		}else{
        		color = settings.colorValue;
        		hasColor = settings.hasBackground;
        		fontName = settings.fontName;
        		filter = settings.cornerRadius;
    		}

	        // A fontName starting with '/' picks a built-in background by its second character, 1
	        // to 9. If hasColor is set, a solid color is used instead. Any other character leaves
	        // bgView unchanged.
	        if(fontName!=null&&fontName.charAt(0)=='/'){
	        	char c = fontName.charAt(1);
	        	if(hasColor){
	        		// A zero alpha byte means transparent. For example, 0x00ffffff shows the
	        		// transparent drawable, while 0x80ff0000 becomes a half-opaque red bitmap.
	        		if((0xff000000&color)==0){
	        			views.setImageViewResource(R.id.bgView, R.drawable.transparent);
	        		}else{
	        			views.setImageViewBitmap(R.id.bgView, createSolidBitmap(color));
	        		}
	        	}
	        	else{
	        		if(c=='1'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_pic);
	        		}else if(c=='2'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_paper);
	        		}else if(c=='3'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_t1_r);
	        		}else if(c=='4'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_t2_r);
	        		}else if(c=='5'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_t3_r);
	        		}else if(c=='6'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_t4_r);
	        		}else if(c=='7'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.bg_blue);
	        		}else if(c=='8'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.wbg_yellow);
	        		}else if(c=='9'){
	        			views.setImageViewResource(R.id.bgView,R.drawable.wbg_blue);
	        		}
	        	}
	        }else if(fontName!=null&&(filter==4||!settings.hasBorder)&&(new File(com.selrara.fiinote.fileops.AppSettings.backgroundDir+fontName)).exists()){
	        	views.setImageViewUri(R.id.bgView,Uri.parse(com.selrara.fiinote.fileops.AppSettings.backgroundDir+fontName));
	        } else{
	        	if((0xff000000&color)==0){
	        		views.setImageViewResource(R.id.bgView, R.drawable.transparent);
	        	}else{
	        		views.setImageViewBitmap(R.id.bgView, createSolidBitmap(color));
	        	}
	        }
    	}
    	// Text is rendered only for an opened, unencrypted note. Encrypted or missing notes get a
    	// transparent image.
    	if(file!=null&&!file.encrypted){
    		FiiSpannableStringBuilder text2 = file.text;
	        	// A non-empty prefix becomes the whole text when the note has none; otherwise it
	        	// is prepended as its own line.
	        	if(prefix!=null&&prefix.length()>0){
				if(text2==null){

					text2 = new FiiSpannableStringBuilder(prefix);
	
				}else{
					text2.insert(0,prefix+"\n");
				}
			}
        	
	        // sx is the same width-to-bitmap scale as in renderTextBitmap, and the thumbnail
	        // height keeps the h:w ratio.
	        float sx = (float) WidgetConfigure.defaultWidths[type]*zoomPercent/w;
            Bitmap dst = com.selrara.fiinote.editor.filter.PageImageExporter.renderThumbnail(cxt,
            		file,text2,WidgetConfigure.defaultWidths[type],
            		WidgetConfigure.defaultWidths[type]*h/w,marginDp,
                        		sx,settings.hasBorder?file.isDarkMode():settings.hasBackground
                        		);
            // A null thumbnail leaves a transparent image rather than stale content.
            if(dst!=null)
            	views.setImageViewBitmap(R.id.imgView,dst);
            else
            	views.setImageViewResource(R.id.imgView, R.drawable.transparent);
                        	
            if(settings.hasBorder)
        		highClr = file.isDarkMode();
        	else
        		highClr = settings.hasBackground;
			
    	}else{

    		views.setImageViewResource(R.id.imgView,R.drawable.transparent);

    		if(settings.hasBorder)
    			highClr = false;
        	else
        		highClr = settings.hasBackground;
    	}
    	
       return highClr;
    }

    /**
     * Redraws the widgets listed in the intent, first dropping ids that
     * are no longer bound to any of this app's widget providers.
     */
    public final void handleUpdate(Intent intent) {
    	
    	// A throwable from one widget is logged and the rest of the batch is still redrawn.
    	try{
    	
	        // Ids are checked against the bound providers only when more than one arrives without
	        // NO_CHECK. A single id, or a batch from onUpdate, is redrawn as given.
	        Context cxt = getApplicationContext();
	        AppWidgetManager widgetManager = AppWidgetManager
	                .getInstance(cxt);
	        int[] appWidgetIds = intent
	                .getIntArrayExtra(SERVICE_EXTRA_WIDGET_IDS);
	        
	        if(appWidgetIds==null)
	        	return;
	        if(appWidgetIds.length>1&&intent.getBooleanExtra(SERVICE_EXTRA_NO_CHECK, false)==false){
		        // One id array is fetched per provider class in WidgetConfigure.providers. A
		        // provider that returns null is skipped in the search.
		        int[][] allAppWidgetIds=new int[WidgetConfigure.providers.length][];
		        
		        for(int ai=0;ai<WidgetConfigure.providers.length;ai++)
		        	allAppWidgetIds[ai]=widgetManager.getAppWidgetIds(WidgetConfigure.providers[ai]);
		        
		        for(int i=0;i<appWidgetIds.length;i++){
		        	boolean found=false;
		        	for(int ai=0;ai<WidgetConfigure.providers.length;ai++){
		        	    if(allAppWidgetIds[ai]!=null){
				        	for(int j=0;j<allAppWidgetIds[ai].length;j++){
				        		if(allAppWidgetIds[ai][j]==appWidgetIds[i]){
				        			found=true;
				        			break;
				        		}
				        	}
				        	if(found){
				        		break;
				        	}
		        	    }
		        	}
			        // An id bound to no provider has its settings removed and is marked -1, so the
			        // loop below skips it.
			        if(!found){
			        	WidgetConfigure.removeSettings(cxt,appWidgetIds[i]);
			        	appWidgetIds[i]=-1;
			        }
		        }
	        }
	        final String noteId = intent.getStringExtra(SERVICE_NOTE_ID);
	        // Ids are redrawn from last to first.
	        for(int i=appWidgetIds.length-1;i>=0;i--){
	            if(appWidgetIds[i]==-1)
	            	continue;
	        	int widgetId=appWidgetIds[i];
	        	try{
	        	
		        WidgetSettings settings=WidgetConfigure.loadSettings(cxt, widgetId);
		        // A sizeIndex of -1 leaves the widget undrawn.
		        if(settings.sizeIndex==-1)
		        	continue;
		        
	            NoteEntry last = null;
	            synchronized(lock){
	            	
		            // While busyMode is nonzero, no note is looked up and the layout is built
		            // without a note.
		            if(busyMode!=0)
		            	last=null;
		            else{
				        // The note is chosen from the intent's note extra first, then the pinned
				        // colorText, then the app's current page. Any name that isn't found falls
				        // back to the first note of the current folder series.
				        if(noteId!=null){
				        	last=com.selrara.fiinote.fileops.NoteManager.findNote(noteId,(NoteIndex) null);
					        if(last==null){
					        	last = NoteManager.storeFor(com.selrara.fiinote.fileops.AppSettings.currentPath)
					        		    .findFirstInSeries(com.selrara.fiinote.fileops.NoteManager
					        		    .stripFolder(com.selrara.fiinote.fileops.AppSettings.currentPath));
					        }
				        }
				        else{
				        	String noteName=settings.colorText;
				        	if(noteName!=null){
				        		if("-1".equals(noteName)){// -1: show the first note of the current folder
						        	last = NoteManager.storeFor(com.selrara.fiinote.fileops.AppSettings.currentPath)
						        			.findFirstInSeries(com.selrara.fiinote.fileops.NoteManager
							        		    .stripFolder(com.selrara.fiinote.fileops.AppSettings.currentPath));
				        		}else{
						        	last = com.selrara.fiinote.fileops.NoteManager.findNote(noteName,(NoteIndex) null);
						        	if(last==null){
							        	last = NoteManager.storeFor(com.selrara.fiinote.fileops.AppSettings.currentPath)
				        		    		.findFirstInSeries(com.selrara.fiinote.fileops.NoteManager
				        		    				.stripFolder(com.selrara.fiinote.fileops.AppSettings.currentPath));
						        	}
				        		}
					        }else{
					        	noteName=com.selrara.fiinote.fileops.AppSettings.load(this).curPage;
						        last = com.selrara.fiinote.fileops.NoteManager.findNote(noteName,(NoteIndex) null);
						        if(last==null){
						        	last = NoteManager.storeFor(com.selrara.fiinote.fileops.AppSettings.currentPath)
			        		    		.findFirstInSeries(com.selrara.fiinote.fileops.NoteManager
			        		    				.stripFolder(com.selrara.fiinote.fileops.AppSettings.currentPath));
						        }
					        }
				        }
		            }
	            }
	            Log.d("FreeNote", "widget update....");
		        if(last!=null){
		        	
		        	// The same note on the same widget within 2000 ms of its last drawing is
		        	// skipped. If it was drawn at t=1000, a request at 2500 is dropped and one at
		        	// 3100 redraws. Skipped requests don't move the timestamp, and a null note is
		        	// never skipped.
		        	long curTime = System.currentTimeMillis();
		        	
			        TimedText lastUpdate=(TimedText)lastUpdates.get(widgetId);
			        
			        if(lastUpdate!=null&&
			        		lastUpdate.text.equals(last.fileName)&&
			        		curTime-lastUpdate.timestamp
			        		<2000){
			        	Log.d("FreeNote", "ignore more updates");
			        	continue;
			        }else{
			        	if(lastUpdate==null)
			        		lastUpdates.put(widgetId, lastUpdate=new TimedText());
			        	lastUpdate.text=last.fileName;
			        	lastUpdate.timestamp=curTime;
			        }
		        }
		        RemoteViews views;
	
		        // Only the appwidget_c44 layout gets the editor controls; every other size gets
		        // the preview.
		        if(WidgetConfigure.layouts[settings.sizeIndex]==R.layout.appwidget_c44)
		        	views=buildEditorViews(cxt,last,widgetId,settings);
		        else
		        	views=buildPreviewViews(cxt, last, settings);
		            
		        widgetManager.updateAppWidget(widgetId, views);
	        	}catch(Throwable t){
	        		Log.d("FreeNote",AppUtils.stackTraceToString(t));
	        	}
	        }
    	}catch(Throwable t){
    		Log.d("FreeNote",AppUtils.stackTraceToString(t));
    	}
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private volatile Looper looper;
    private volatile WidgetHandler handler;
    private boolean redeliver;
    
    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.load(this);
        
    	// The handler is bound to this thread's looper, so queued messages are handled off the
    	// main thread.
    	HandlerThread thread = new HandlerThread(
                "IntentService[WidgetUpdateService]");
        thread.start();
        
        
        looper = thread.getLooper();
        handler = new WidgetHandler(this,looper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the background thread, and any messages still queued are
        // discarded.
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	 // A null intent is ignored. busyMode is refreshed before queuing, so the lookup for this
    	 // request sees a prepare result at least this recent.
    	 if (intent != null) {
          	synchronized(lock){
             	busyMode=NoteManager.prepare(this, false);
          	}
          	
             // The intent travels in obj and the start id in arg1.
             Message msg = handler.obtainMessage();
             msg.arg1 = startId;
             msg.obj = intent;
             handler.sendMessage(msg);
         }
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Returns START_REDELIVER_INTENT when redeliver is set, otherwise START_NOT_STICKY, so a
        // killed service isn't restarted without a pending start.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }
    
}
