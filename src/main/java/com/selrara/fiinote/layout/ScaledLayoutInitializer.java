/*
 * Resizes the views of one layout, R.layout.www, after inflation by multiplying fixed design sizes
 * by AppSettings.scale and truncating to whole pixels. initLayout acts only when the given
 * resource id is that layout; any other id leaves the view untouched. It walks a scroll view, its
 * padded inner container, a caption, a text field, four icon-and-label pairs, a button row and
 * three buttons, setting sizes, paddings and text sizes. Every view it looks up must exist in the
 * tree with the cast type, and most must sit in a LinearLayout, or a lookup or cast throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class ScaledLayoutInitializer implements ViewInitializer {
    @Override // com.selrara.fiinote.layout.ViewInitializer
    public final void initLayout(View v, int resId) {
        if (resId == R.layout.www) {
            // findViewById returns null for a missing id, so a layout without id8182 fails at the
            // next line with a NullPointerException.
            ScrollView sv = (ScrollView) v.findViewById(R.id.id8182);
            ViewGroup.LayoutParams lp = sv.getLayoutParams();
            // Width is 200 scaled units and height fills the parent. The cast
            // truncates, so a scale of 1.5 gives 300 px.
            lp.width = (int) (AppSettings.scale * 200.0f);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sv.setLayoutParams(lp);
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.id8183);
            // Left and top padding are 10 scaled units, right is 5 and bottom is 0; with scale 2.0
            // that gives 20, 20, 10 and 0 px.
            ll.setPadding((int) (10.0f * AppSettings.scale), (int) (10.0f * AppSettings.scale), (int) (5.0f * AppSettings.scale), 0);
            TextView t = (TextView) v.findViewById(R.id.id8184);
            t.setPadding(0, 0, 0, (int) (2.0f * AppSettings.scale));
            // TextView.setTextSize(float) reads its argument in scaled pixels, so scale times 12
            // is divided by AppSettings.sp; with scale 3.0 and sp 2.0 the size set is 18.0.
            t.setTextSize((AppSettings.scale * 12.0f) / AppSettings.sp);
            EditText text = (EditText) v.findViewById(R.id.text);
            // This cast needs the field's parent to be a LinearLayout; any other parent type gives
            // a ClassCastException.
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) text.getLayoutParams();
            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // 38 scaled units, truncated: scale 1.25 gives 47 px, and the icons, labels and
            // buttons below use the same height.
            lp2.height = (int) (38.0f * AppSettings.scale);
            text.setLayoutParams(lp2);
            text.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            ImageView button = (ImageView) v.findViewById(R.id.http);
            AppUtils.refreshImage(button);
            // Each of the four icons (http, mailto, file, tel) gets the same treatment: 5 scaled
            // units of right padding, content width and the 38-unit height.
            button.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp3.height = (int) (AppSettings.scale * 38.0f);
            button.setLayoutParams(lp3);
            TextView buttontxt = (TextView) v.findViewById(R.id.http_txt);
            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) buttontxt.getLayoutParams();
            // The label's width is forced to 0 so it does not size itself to its text; the other
            // three labels are set the same way.
            lp4.width = 0;
            lp4.height = (int) (AppSettings.scale * 38.0f);
            buttontxt.setLayoutParams(lp4);
            buttontxt.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            ImageView button2 = (ImageView) v.findViewById(R.id.mailto);
            AppUtils.refreshImage(button2);
            button2.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) button2.getLayoutParams();
            lp5.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp5.height = (int) (AppSettings.scale * 38.0f);
            button2.setLayoutParams(lp5);
            TextView buttontxt2 = (TextView) v.findViewById(R.id.mailto_txt);
            LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) buttontxt2.getLayoutParams();
            lp6.width = 0;
            lp6.height = (int) (AppSettings.scale * 38.0f);
            buttontxt2.setLayoutParams(lp6);
            buttontxt2.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            ImageView button3 = (ImageView) v.findViewById(R.id.file);
            AppUtils.refreshImage(button3);
            button3.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) button3.getLayoutParams();
            lp7.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp7.height = (int) (AppSettings.scale * 38.0f);
            button3.setLayoutParams(lp7);
            TextView buttontxt3 = (TextView) v.findViewById(R.id.file_txt);
            LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) buttontxt3.getLayoutParams();
            lp8.width = 0;
            lp8.height = (int) (AppSettings.scale * 38.0f);
            buttontxt3.setLayoutParams(lp8);
            buttontxt3.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            ImageView button4 = (ImageView) v.findViewById(R.id.tel);
            AppUtils.refreshImage(button4);
            button4.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) button4.getLayoutParams();
            lp9.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp9.height = (int) (AppSettings.scale * 38.0f);
            button4.setLayoutParams(lp9);
            TextView buttontxt4 = (TextView) v.findViewById(R.id.tel_txt);
            LinearLayout.LayoutParams lp10 = (LinearLayout.LayoutParams) buttontxt4.getLayoutParams();
            lp10.width = 0;
            lp10.height = (int) (AppSettings.scale * 38.0f);
            buttontxt4.setLayoutParams(lp10);
            buttontxt4.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            LinearLayout ll2 = (LinearLayout) v.findViewById(R.id.id8185);
            LinearLayout.LayoutParams lp11 = (LinearLayout.LayoutParams) ll2.getLayoutParams();
            lp11.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp11.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // A 20-unit top margin separates this row from the views above it; with scale 1.5 that
            // is 30 px.
            lp11.topMargin = (int) (20.0f * AppSettings.scale);
            ll2.setLayoutParams(lp11);
            Button b = (Button) v.findViewById(R.id.ok);
            LinearLayout.LayoutParams lp12 = (LinearLayout.LayoutParams) b.getLayoutParams();
            lp12.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp12.height = (int) (AppSettings.scale * 38.0f);
            b.setLayoutParams(lp12);
            b.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // A minimum width of 60 scaled units stops a short caption from shrinking the button
            // below that; the cancel and remove buttons repeat this.
            b.setMinWidth((int) (60.0f * AppSettings.scale));
            Button b2 = (Button) v.findViewById(R.id.cancel);
            LinearLayout.LayoutParams lp13 = (LinearLayout.LayoutParams) b2.getLayoutParams();
            lp13.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp13.height = (int) (AppSettings.scale * 38.0f);
            b2.setLayoutParams(lp13);
            b2.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            b2.setMinWidth((int) (60.0f * AppSettings.scale));
            // The remove button is sized like OK and cancel; all three are looked up
            // unconditionally, so the layout must contain each.
            Button b3 = (Button) v.findViewById(R.id.remove);
            LinearLayout.LayoutParams lp14 = (LinearLayout.LayoutParams) b3.getLayoutParams();
            lp14.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp14.height = (int) (AppSettings.scale * 38.0f);
            b3.setLayoutParams(lp14);
            b3.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            b3.setMinWidth((int) (60.0f * AppSettings.scale));
        }
    }
}
