/*
 * Sizes the inflated insert-submenu layout when initLayout receives its id. The scroll container
 * and its inner linear layout are set to 80 * scale wide, and each of ten image views gets an 80
 * by 70 box multiplied by AppSettings.scale. Every image is passed to AppUtils.refreshImage before
 * its params are changed. Each view's params are then fetched, edited and written back with
 * setLayoutParams so the new size takes effect, while any other layout id leaves the view
 * unchanged.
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

/** Sizes the views of the insert submenu layout by the display scale. */
public final class NestMenuChildInsertSizer implements ViewInitializer {

    /**
     * Returns without change for any layoutId other than R.layout.nest_menu_child_insert_layout.
     */
    @Override
    public final void initLayout(View layout, int layoutId) {
        if (layoutId == R.layout.nest_menu_child_insert_layout) {

            ScrollView sv = layout.findViewById(R.id.id8128);
            ViewGroup.LayoutParams svParams = sv.getLayoutParams();
            // The scroll view, its inner layout and each image all use 80 * scale as their width,
            // for example 120 pixels at scale 1.5.
            svParams.width = (int) (80f * AppSettings.scale);
            svParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sv.setLayoutParams(svParams);

            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.id8129);
            ViewGroup.LayoutParams llParams = ll.getLayoutParams();
            llParams.width = (int) (80f * AppSettings.scale);
            // Height wraps the stacked images, so the inner layout can grow taller than the
            // match-parent scroll view and scroll inside it.
            llParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ll.setLayoutParams(llParams);


            // findViewById searches only the hierarchy under layout, so ids that also appear in
            // the share submenu resolve to this layout's own views.
            ImageView back_image = layout.findViewById(R.id.goback);
            AppUtils.refreshImage(back_image);
            // This cast needs the image's parent to be a LinearLayout, and so does every image
            // below; any other parent type throws a ClassCastException.
            LinearLayout.LayoutParams llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            // Each image is 70 * scale high, for example 140 pixels at scale 2 or 105 at scale
            // 1.5.
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            // m_editview holds the insert_url image. Later images reuse back_image, and each one
            // fetches its own params object.
            ImageView m_editview = layout.findViewById(R.id.insert_url);
            AppUtils.refreshImage(m_editview);
            llpara = (LinearLayout.LayoutParams)m_editview.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);


            m_editview.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.iv_cloud);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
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

            back_image = layout.findViewById(R.id.iv_gallery);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            back_image = layout.findViewById(R.id.video);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

            // This is the last image sized. A new image would need its own copy of this refresh,
            // fetch, set and setLayoutParams block.
            back_image = layout.findViewById(R.id.iv_attach);
            AppUtils.refreshImage(back_image);
            llpara = (LinearLayout.LayoutParams)back_image.getLayoutParams();
            llpara.width = (int) (80f * AppSettings.scale);
            llpara.height = (int) (70f * AppSettings.scale);

            back_image.setLayoutParams(llpara);

        }
    }
}
