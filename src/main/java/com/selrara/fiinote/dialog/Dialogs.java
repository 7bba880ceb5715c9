/*
 * Static helpers that build and show AlertDialogs for permission errors, readme text, store
 * prompts, messages and confirmations. Each helper builds its dialog from a Context and shows it
 * at once. The readme dialog is the exception: it is built once, kept in a static field and shown
 * again on later calls until reset clears it. Button and cancel behaviour comes from small
 * listener classes passed to each builder.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class Dialogs {
	
	/**
	 * Each known cause names one file or folder the user is asked to rename; for example, cause 7
	 * shows appDir followed by notes/index.nti. Any other cause, 0 included, shows the storage
	 * failure message instead.
	 */
	public static final void showPermissionError(Activity a, int cause){
		if(cause==1){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"pref.ntp\n\n}");
		}else if(cause==10){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"alarm.nta\n\n}");
		}else if(cause==13){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"sync.nts\n\n}");
		}else if(cause==15){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"calendar/index.cti\n\n}");
		}else if(cause==11){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"shortcuts.txt\n\n}");
		}else if(cause==12){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"symbols.txt\n\n}");
		}else if(cause==5){
			// Cause 5 shows the template folder path itself, not a path under appDir.
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.templateDir+"\n\n}");
		}else if(cause==6){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"\n\n}");
		}else if(cause==7){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"notes/index.nti\n\n}");
		}else if(cause==8){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"archive/index.nti\n\n}");
		}else if(cause==9){
			showAlert(a, a.getString(R.string.prompt_nofilepermission),a.getString(R.string.prompt_try_rename)+"{\n\n"+AppSettings.load(null).appDir+"trash/index.nti\n\n}");
		}else{
			showAlert(a,a.getString(R.string.prompt_sd_fail),a.getString(R.string.prompt_sd_fail_msg));
		}
	}
	public static void showAlert(final Activity a,String title, String msg) {
		// Cancelling goes to a listener that holds the activity, while the OK button uses a
		// separate listener.
		new AlertDialog.Builder(a)
    	.setOnCancelListener(new ActivityCancelListener(a))
		.setPositiveButton(android.R.string.ok, new CancelListener())
    	.setCancelable(true)
    	.setTitle(title)
    	.setMessage(msg)
    	.show();
	}
	/**
	 * Shared across calls, so its TextView and listeners keep the Context from the first
	 * showReadme call.
	 */
	static AlertDialog readmeDialog;
	public static final void showReadme(Context a){
		if(readmeDialog!=null){
			readmeDialog.show();
		}else{
			TextView tv=new TextView(a);
			// %1 becomes the app name and %2 the fiinote_key string before email addresses are
			// linked.
			SpannableString ss=new SpannableString(a.getString(R.string.readme).replace("%1", a.getString(R.string.app_name)).replace("%2", a.getString(R.string.fiinote_key)));
			Linkify.addLinks(ss, Linkify.EMAIL_ADDRESSES);
			tv.setText(ss);
			// LinkMovementMethod makes the linked addresses respond to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(16f);
			tv.setTextColor(Color.BLACK);
			// Example: at scale 2 each side gets 10 px.
			tv.setPadding((int)(5*AppSettings.scale), (int)(5*AppSettings.scale), (int)(5*AppSettings.scale), (int)(5*AppSettings.scale));
			// The back key cannot cancel it; its three buttons go to the store listener, a link
			// listener and a dismiss listener.
			readmeDialog=new AlertDialog.Builder(a)
	    	.setTitle(android.R.string.dialog_alert_title)
	    	.setView(tv)
	    	.setCancelable(false)
	    	.setPositiveButton(R.string.enter_market, new MarketClickListener2(a))
	    	.setNeutralButton(R.string.paypal, new MarketLinkListener(a))
	    	.setNegativeButton(R.string.skip, new DismissClickListener())
	    	.setOnCancelListener(new ResetCancelListener())
	    	.create();
			(readmeDialog).show();
		}
	}
	/**
	 * Drops the built readme dialog, so the next showReadme builds it again for its Context.
	 */
	static void reset(){
		readmeDialog=null;
	}
	public static final void showMarketPrompt(Context a, int res){
		AlertDialog uDialog=new AlertDialog.Builder(a)
    	.setTitle(res)
    	.setCancelable(true)
    	.setPositiveButton(R.string.enter_market, new MarketClickListener2(a))
    	.setNegativeButton(android.R.string.cancel, new CloseClickListener())
    	.setOnCancelListener(new EmptyCancelListener2())
    	.create();
		// Touching outside the dialog cancels it, which runs EmptyCancelListener2.
		uDialog.setCanceledOnTouchOutside(true);
		uDialog.show();
	}
	public static final void showMessageDialog(final Context a, int res, CharSequence msg){
    	new AlertDialog.Builder(a)
    	.setTitle(res)
    	.setMessage(msg)
    	.setCancelable(true)
    	.setNegativeButton(android.R.string.ok, new DismissClickListener3())
    	.show();
	}
	/**
	 * The caller's listener handles the positive button, labelled by the string resource okbtm;
	 * Cancel and back-key cancellation use this class's own listeners.
	 */
	public static final void showConfirmDialog(final Context a, int res, String msg, int okbtm, DialogInterface.OnClickListener listen){
    	new AlertDialog.Builder(a)
    	.setPositiveButton(okbtm, listen)
    	.setNegativeButton(android.R.string.cancel, new DismissClickListener4())
    	.setOnCancelListener(new ShareInCloseListener(a))
    	.setCancelable(true)
    	.setTitle(res)
    	.setMessage(msg)
    	.show();
	}
	/**
	 * The %s placeholder in the prompt becomes the app name, and the store button uses a listener
	 * given the link.
	 */
	public static final void showNeedAppDialog(final Context a, String app, String link){
		AlertDialog uDialog=new AlertDialog.Builder(a)
    	.setTitle(R.string.prompt)
    	.setMessage(a.getString(R.string.prompt_need_app).replace("%s", app))
    	.setCancelable(true)
    	.setPositiveButton(R.string.enter_market, new MarketLinkClickListener(link, a))
    	.setNegativeButton(android.R.string.cancel, new DismissClickListener2())
    	.setOnCancelListener(new ShareInCancelListener(a))
    	.create();
		// Outside touches cancel it, running ShareInCancelListener with the Context.
		uDialog.setCanceledOnTouchOutside(true);
		uDialog.show();
	}
}
