/*
 * Rescales the dlg_preview dialog by AppSettings.scale, top to bottom: the padded container, a
 * fixed-height web preview, the jpg radio group, the txt bar with two radio buttons and a hint,
 * then the pdf bar, three caption-and-spinner pairs and three checked text rows. Each view's
 * existing LinearLayout params are edited in place and reapplied with setLayoutParams, which
 * requests a new layout; editing the object alone would not. One lp variable and one txt2 variable
 * are reused view after view, so each must be read again from the current view before it is
 * changed.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class PreviewDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_preview){
			android.widget.LinearLayout container = parent.findViewById(R.id.id8095);
			// Bottom padding is 0, so the gap at the bottom comes from the last checked row's
			// 5-scaled margin.
			container.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), 0);
			android.webkit.WebView preview = parent.findViewById(R.id.preview);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)preview.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			// Only the preview gets a fixed height: 176 scaled, which is 264 pixels at scale 1.5.
			// Every other view here wraps its content.
			lp.height = (int)(176 * AppSettings.scale);
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			preview.setLayoutParams(lp);
			android.widget.RadioGroup group = parent.findViewById(R.id.jpg_group);
			lp = (android.widget.LinearLayout.LayoutParams)group.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			group.setLayoutParams(lp);
			android.widget.LinearLayout txtBar = parent.findViewById(R.id.txt_bar);
			lp = (android.widget.LinearLayout.LayoutParams)txtBar.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			txtBar.setLayoutParams(lp);
			// Both radio buttons use the same 13-scaled size so the two choices match.
			android.widget.RadioButton txt = parent.findViewById(R.id.txt);
			txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			android.widget.RadioButton html =  parent.findViewById(R.id.html);
			html.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			// The hint gets 5-scaled padding on all sides and the same 13 text size as the radio
			// buttons.
			android.widget.TextView hint = parent.findViewById(R.id.id8096);
			hint.setPadding((int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale));
			hint.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			android.widget.LinearLayout pdfBar = parent.findViewById(R.id.pdf_bar);
			lp = (android.widget.LinearLayout.LayoutParams)pdfBar.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			// This 2-scaled margin is smaller than the 10 used above it. Captions below use 3,
			// spinners 10, the first two checked rows 2, and the last row 5.
			lp.bottomMargin=(int)(2 * AppSettings.scale);
			pdfBar.setLayoutParams(lp);
			// First caption. It and the spinner after it form a pair, with caption margin 3 and
			// spinner margin 10, and the pattern repeats for the next two pairs.
			android.widget.TextView txt2 = parent.findViewById(R.id.id8097);
			lp = (android.widget.LinearLayout.LayoutParams)txt2.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(3 * AppSettings.scale);
			txt2.setLayoutParams(lp);
			txt2.setTextSize(14 * AppSettings.scale / AppSettings.sp);
			android.widget.Spinner paperSize = parent.findViewById(R.id.paper_size);
			lp = (android.widget.LinearLayout.LayoutParams)paperSize.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			paperSize.setLayoutParams(lp);
			// txt2 is reused for the second caption and fetched again, so the earlier caption's
			// params are not touched.
			txt2 = parent.findViewById(R.id.id8098);
			lp = (android.widget.LinearLayout.LayoutParams)txt2.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(3 * AppSettings.scale);
			txt2.setLayoutParams(lp);
			txt2.setTextSize(14 * AppSettings.scale / AppSettings.sp);
			android.widget.Spinner paperResolution = parent.findViewById(R.id.paper_resolution);
			lp = (android.widget.LinearLayout.LayoutParams)paperResolution.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			paperResolution.setLayoutParams(lp);
			// Third caption, again through txt2, with the same full width, 3 margin and 14 text
			// size.
			txt2 = parent.findViewById(R.id.id8099);
			lp = (android.widget.LinearLayout.LayoutParams)txt2.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(3 * AppSettings.scale);
			txt2.setLayoutParams(lp);
			txt2.setTextSize(14 * AppSettings.scale / AppSettings.sp);
			android.widget.Spinner pdfOutput = parent.findViewById(R.id.pdf_output);
			lp = (android.widget.LinearLayout.LayoutParams)pdfOutput.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			pdfOutput.setLayoutParams(lp);
			
			// The checked rows use full width and small margins. At scale 1.5 the 2 becomes 3
			// pixels, and at scale 1.25 it truncates from 2.5 to 2.
			android.widget.CheckedTextView trim2Photo = parent.findViewById(R.id.trim2photo);
			lp = (android.widget.LinearLayout.LayoutParams)trim2Photo.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(2 * AppSettings.scale);
			trim2Photo.setLayoutParams(lp);
			
			android.widget.CheckedTextView paperLine = parent.findViewById(R.id.paper_line);
			lp = (android.widget.LinearLayout.LayoutParams)paperLine.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomMargin=(int)(2 * AppSettings.scale);
			paperLine.setLayoutParams(lp);
			
			android.widget.CheckedTextView paperColor = parent.findViewById(R.id.paper_background);
			lp = (android.widget.LinearLayout.LayoutParams)paperColor.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			// This 5-scaled margin is the only space under the content, because the container's
			// bottom padding is 0.
			lp.bottomMargin=(int)(5 * AppSettings.scale);
			paperColor.setLayoutParams(lp);
		}
	}
}
