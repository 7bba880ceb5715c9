/*
 * Resizes the views of the inflated background-menu layout when initLayout receives that layout's
 * id, and does nothing for any other id. Each base size is multiplied by the shared
 * AppSettings.scale factor, and text sizes are also divided by AppSettings.sp. The views are
 * handled in a fixed order: the scroll container, the inner linear layout's padding, the title
 * text, four buttons, a divider, and then eight image views in a common 115 by 135 box with 4-unit
 * padding. For each view the current params are fetched, edited and written back, so the sizes
 * reflect whatever the two AppSettings fields hold at call time.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/** Sizes the views of the background menu layout by the display scale. */
public final class NestMenuBgSizer implements ViewInitializer {

    /**
     * Acts only when layoutId equals R.layout.nest_menu_bg_layout; with any other id the call
     * leaves the layout untouched.
     */
    @Override
    public final void initLayout(View layout, int layoutId) {
        if (layoutId == R.layout.nest_menu_bg_layout) {

            // findViewById returns null when the id is not under layout, and the next line would
            // then throw a NullPointerException; every lookup below has the same precondition.
            ScrollView sv = layout.findViewById(R.id.id8124);
            ViewGroup.LayoutParams svParams = sv.getLayoutParams();
            // Width is 186 base units times the scale, truncated by the int cast: 279 pixels at
            // scale 1.5, 372 at scale 2. Height fills the parent whatever the scale.
            svParams.width = (int) (186f * AppSettings.scale);
            svParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Editing the fetched params object does not by itself request a new layout;
            // setLayoutParams does, so each view below ends with this call.
            sv.setLayoutParams(svParams);

            LinearLayout linearLayout1 = (LinearLayout) layout.findViewById(R.id.id8125);
            // The padding order is left, top, right, bottom, so at scale 2 this gives 20, 20, 10
            // and 0 pixels.
            linearLayout1.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(5 * AppSettings.scale), 0);

            TextView textView1 = (TextView) layout.findViewById(R.id.id8126);
            // TextView.setTextSize(float) takes scaled-pixel units, so the target 13 * scale is
            // divided by AppSettings.sp before it is passed. The four buttons below use the same
            // formula.
            textView1.setTextSize((13 * AppSettings.scale) / AppSettings.sp);

            Button pp = (Button) layout.findViewById(R.id.gallery);
            // This cast needs the button's parent to be a LinearLayout, or a ClassCastException is
            // thrown; every LinearLayout.LayoutParams cast below has the same requirement.
            LinearLayout.LayoutParams ppParams = (LinearLayout.LayoutParams) pp.getLayoutParams();

            // Width follows the label, while height is fixed at 38 * scale, for example 57 pixels
            // at scale 1.5.
            ppParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ppParams.height = (int) (38f * AppSettings.scale);

            pp.setLayoutParams(ppParams);

            pp.setTextSize((13 * AppSettings.scale) / AppSettings.sp);

            // pp and ppParams are reused. Each reassignment fetches the next button's own params,
            // so no params object is shared between views.
            pp = (Button) layout.findViewById(R.id.camera);
            ppParams = (LinearLayout.LayoutParams) pp.getLayoutParams();

            ppParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ppParams.height = (int) (38f * AppSettings.scale);

            pp.setLayoutParams(ppParams);

            pp.setTextSize((13 * AppSettings.scale) / AppSettings.sp);

            pp = (Button) layout.findViewById(R.id.file);
            ppParams = (LinearLayout.LayoutParams) pp.getLayoutParams();

            ppParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ppParams.height = (int) (38f * AppSettings.scale);

            pp.setLayoutParams(ppParams);

            pp.setTextSize((13 * AppSettings.scale) / AppSettings.sp);

            pp = (Button) layout.findViewById(R.id.no_image);
            ppParams = (LinearLayout.LayoutParams) pp.getLayoutParams();

            ppParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ppParams.height = (int) (38f * AppSettings.scale);

            pp.setLayoutParams(ppParams);

            pp.setTextSize((13 * AppSettings.scale) / AppSettings.sp);


            // The divider is a plain View, but its params go into the same
            // LinearLayout.LayoutParams variable, so its parent must also be a LinearLayout.
            View divider = layout.findViewById(R.id.id8127);
            ppParams = (LinearLayout.LayoutParams) divider.getLayoutParams();

            ppParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // At 8 * scale tall with 10 * scale above and below, the divider takes 28 * scale
            // vertically, for example 56 pixels at scale 2.
            ppParams.height = (int) (8f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);
            ppParams.bottomMargin = (int) (10f * AppSettings.scale);


            divider.setLayoutParams(ppParams);


            ImageView btn = (ImageView) layout.findViewById(R.id.bg_blue);
            // Of the image views in this layout, refreshImage is called only on this one, and
            // before its padding and size are set.
            AppUtils.refreshImage(btn);
            // The 4 * scale padding on each side is taken from inside the box. At scale 1.5 the
            // padding is 6 pixels and the box is 172 by 202 pixels, because 172.5 and 202.5 are
            // truncated.
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);

            btn.setLayoutParams(ppParams);


            // Unlike bg_blue, this image and the next three get a topMargin of 10 * scale, adding
            // that much space above each one.
            btn = (ImageView) layout.findViewById(R.id.bg_paper);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);

            btn = (ImageView) layout.findViewById(R.id.bg_pic);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);


            btn = (ImageView) layout.findViewById(R.id.bg_wyellow);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);


            btn = (ImageView) layout.findViewById(R.id.bg_wblue);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);


            // Like bg_blue, bg_t1_r gets no topMargin here, so it keeps whatever margin its params
            // already carry; the three images after it add 10 * scale.
            btn = (ImageView) layout.findViewById(R.id.bg_t1_r);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);

            btn.setLayoutParams(ppParams);

            btn = (ImageView) layout.findViewById(R.id.bg_t2_r);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);

            btn = (ImageView) layout.findViewById(R.id.bg_t3_r);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);

            // This last image repeats the 115 by 135 box with a 10 * scale top margin. No loop or
            // helper is used, so any added image needs its own fetch, set and setLayoutParams
            // block.
            btn = (ImageView) layout.findViewById(R.id.bg_t4_r);
            btn.setPadding((int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale), (int)(4 * AppSettings.scale));
            ppParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            ppParams.width = (int) (115f * AppSettings.scale);
            ppParams.height = (int) (135f * AppSettings.scale);
            ppParams.topMargin = (int) (10f * AppSettings.scale);

            btn.setLayoutParams(ppParams);

        }
    }
}
