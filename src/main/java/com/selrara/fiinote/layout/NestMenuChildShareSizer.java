/*
 * Sizes the inflated share-submenu layout when initLayout receives its id. The scroll container
 * and its inner linear layout are set to 80 * scale wide, and seven image views each get an 80 by
 * 70 box multiplied by AppSettings.scale. Each image goes through AppUtils.refreshImage, and then
 * its params are fetched, edited and written back with setLayoutParams. Any other layout id leaves
 * the view unchanged.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/** Sizes the views of the share submenu layout by the display scale. */
public final class NestMenuChildShareSizer implements ViewInitializer {

    /**
     * Does nothing unless layoutId equals R.layout.nest_menu_child_share_layout.
     */
    @Override
    public final void initLayout(View layout, int layoutId) {
        if (layoutId == R.layout.nest_menu_child_share_layout) {

            ScrollView sv = layout.findViewById(R.id.id8130);
            ViewGroup.LayoutParams svParams = sv.getLayoutParams();
            // The container width is 80 * scale, truncated to an int, for example 160 pixels at
            // scale 2; the inner layout and every image use the same width.
            svParams.width = (int) (80f * AppSettings.scale);
            svParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sv.setLayoutParams(svParams);

            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.id8131);
            ViewGroup.LayoutParams llParams = ll.getLayoutParams();
            llParams.width = (int) (80f * AppSettings.scale);
            // The inner layout wraps its images in height, so the content can exceed the scroll
            // view's height and scroll.
            llParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ll.setLayoutParams(llParams);


            // The lookup covers only views under layout, so goback and the other ids shared with
            // the insert submenu find this layout's own views.
            ImageView back_image = layout.findViewById(R.id.goback);
            AppUtils.refreshImage(back_image);
            // This cast requires each image's parent to be a LinearLayout, or a ClassCastException
            // is thrown.
            LinearLayout.LayoutParams llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            // Height is 70 * scale, for example 105 pixels at scale 1.5.
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.iv_txt);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.iv_pdf);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.iv_jpg);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.iv_notz);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.mail);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            // print is the last image sized here; an added image needs its own refresh, fetch, set
            // and setLayoutParams block.
            back_image = layout.findViewById(R.id.print);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

        }
    }
}
