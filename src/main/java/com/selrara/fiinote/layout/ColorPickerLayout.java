/*
 * Sizes the color picker panel's views after they are inflated, turning each fixed dimension into
 * pixels by multiplying it by AppSettings.scale. initLayout acts only when given the
 * color_picker_layout resource id. For each view it finds the view by id under the given root,
 * edits that view's current layout parameters and writes them back. It works top to bottom: the
 * title, preview and hue frames, the opacity, hue and size bars, the swatch rows, the tool rows,
 * the buttons, and finally the shape, fill and smoothing bars. The only shared state it reads is
 * AppSettings.scale and AppSettings.sp, so both must be set before the call. Every id it looks up
 * must exist under the root, and each view must sit in the parent type its cast expects, or the
 * method throws partway through.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.AlignContainer;
import com.selrara.fiinote.colorpicker.ArrowLineContainer;
import com.selrara.fiinote.colorpicker.ColorPreview;
import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.CustomSeekbar;
import com.selrara.fiinote.colorpicker.DotLineContainer;
import com.selrara.fiinote.colorpicker.GridContainer;
import com.selrara.fiinote.colorpicker.HueView;
import com.selrara.fiinote.colorpicker.MethodContainer;
import com.selrara.fiinote.colorpicker.PenView;
import com.selrara.fiinote.colorpicker.PenView2;
import com.selrara.fiinote.colorpicker.PenViewContainer;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Has no fields, so one instance can serve any number of inflated views; every size it applies is
 * worked out at call time from the static AppSettings values.
 */
final public class ColorPickerLayout implements ViewInitializer
{
	/**
	 * Applies scaled sizes to the color picker tree under layout. Every block follows the same
	 * three steps: find the view, change its current LayoutParams, then pass them to
	 * setLayoutParams. Changing the params object alone does not by itself schedule a new layout
	 * pass, so a block that skips the last call may not show its new size. Each (int) cast
	 * truncates instead of rounding, so the results can come out one pixel below the exact
	 * product.
	 */
	@Override
	public final void initLayout(View layout, int id)
	{
        // The check compares against a layout resource id, not a view id; any other value skips
        // the whole body, so the method returns without touching the tree.
        if(id == R.layout.color_picker_layout)
        {
            // The outer column gets 2 units of top padding and a fixed width of 186 units with
            // wrap-content height. With scale 1.5 the width is 279 px and the padding 3 px; with
            // scale 1.33 the padding is 2 * 1.33 = 2.66, which truncates to 2 px.
            LinearLayout linearLayout;
            linearLayout = layout.findViewById(R.id.id8024);
            linearLayout.setPadding(0, (int) (2 * AppSettings.scale), 0, 0);
            // Plain ViewGroup.LayoutParams is enough here because only width and height change; no
            // margin is set, so no cast to a subclass is needed.
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.width = (int) (186 * AppSettings.scale);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayout .setLayoutParams(layoutParams);

            // The title's params are cast to LinearLayout.LayoutParams to reach the margin, which
            // throws ClassCastException unless its parent is a LinearLayout. Its 11-unit left
            // margin matches the left margin of the two frames below.
            TextView textView = layout.findViewById(R.id.title);
            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textViewLayoutParams.leftMargin = (int) (11 * AppSettings.scale);
            textView.setLayoutParams(textViewLayoutParams);
            // setTextSize(float) reads its argument in scaled-pixel units, and the value passed is
            // 12 * scale / sp. With scale 2 and sp 2 that is 12; with scale 3 and sp 2 it is 18.
            textView.setTextSize(12 * AppSettings.scale/AppSettings.sp);

            // The frame around the color preview is 164 by 40 units with 3 units of padding on
            // every side, which leaves an inner area of 158 by 34 units for its child.
            FrameLayout frameLayout ;
            frameLayout = layout.findViewById(R.id.id8025);
            frameLayout.setPadding((int) (3 * AppSettings.scale), (int) (3 * AppSettings.scale), (int) (3 * AppSettings.scale), (int) (3 * AppSettings.scale));
            LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            frameLayoutParams.width = (int) (164 * AppSettings.scale);
            frameLayoutParams.height = (int) (40 * AppSettings.scale);
            frameLayoutParams.leftMargin = (int) (11 * AppSettings.scale);
            frameLayoutParams.topMargin = (int) (4 * AppSettings.scale);
            frameLayout.setLayoutParams(frameLayoutParams);

            // The preview is 156 by 34 units. It fills the frame's inner height of 40 - 3 - 3 = 34
            // exactly and is 2 units narrower than the inner width of 164 - 6 = 158. Its params
            // are cast to FrameLayout.LayoutParams, so it must be a direct child of a FrameLayout.
            ColorPreview colorPreview = layout.findViewById(R.id.colorPreview);
            FrameLayout.LayoutParams colorPreviewLayoutParams = (FrameLayout.LayoutParams) colorPreview.getLayoutParams();
            colorPreviewLayoutParams.width = (int) (156 * AppSettings.scale);
            colorPreviewLayoutParams.height = (int) (34 * AppSettings.scale);
            colorPreview.setLayoutParams(colorPreviewLayoutParams);

            // The frame variable and its params variable are reused for the second frame, which
            // holds the hue view. It is 164 by 100 units with the same 3-unit padding and a
            // 10-unit top margin, leaving an inner area of 158 by 94.
            frameLayout = layout.findViewById(R.id.id8026);
            frameLayout.setPadding((int) (3 * AppSettings.scale), (int) (3 * AppSettings.scale), (int) (3 * AppSettings.scale), (int) (3 * AppSettings.scale));
            frameLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            frameLayoutParams.width = (int) (164 * AppSettings.scale);
            frameLayoutParams.height = (int) (100 * AppSettings.scale);
            frameLayoutParams.leftMargin = (int) (11 * AppSettings.scale);
            frameLayoutParams.topMargin = (int) (10 * AppSettings.scale);
            frameLayout.setLayoutParams(frameLayoutParams);

            // The hue view is set to 158 by 94 units, exactly the inner area of its frame. If the
            // frame's size or padding changes without these numbers changing too, the view will
            // leave a gap or be clipped.
            HueView hueView = layout.findViewById(R.id.hueView);
            FrameLayout.LayoutParams hueViewLayoutParams = (FrameLayout.LayoutParams) hueView.getLayoutParams();
            hueViewLayoutParams.width = (int) (158 * AppSettings.scale);
            hueViewLayoutParams.height = (int) (94 * AppSettings.scale);
            hueView.setLayoutParams(hueViewLayoutParams);


            // The selector image is a square 11 units on each side. Its params are cast to
            // FrameLayout.LayoutParams, so it must be a direct child of a FrameLayout. This method
            // sets only its size, not its position.
            ImageView imageView = layout.findViewById(R.id.color_picker_selector);
            FrameLayout.LayoutParams imageViewLayoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
            imageViewLayoutParams.width = (int) (11 * AppSettings.scale);
            imageViewLayoutParams.height = (int) (11 * AppSettings.scale);
            imageView.setLayoutParams(imageViewLayoutParams);

            // The opacity bar is 162 units wide with 12-unit margins on both sides, so 12 + 162 +
            // 12 = 186, the same as the outer column's width. The 14-unit left and right padding
            // leaves a content width of 162 - 28 = 134 units. The 11-unit top padding with no
            // bottom padding leaves a content height of 40 - 11 = 29 units at the bottom of the
            // bar.
            CustomSeekbar seekBar = layout.findViewById(R.id.opacitySeekbar);
            seekBar.setPadding((int) (14 * AppSettings.scale), (int) (11 * AppSettings.scale), (int) (14 * AppSettings.scale), 0);
            LinearLayout.LayoutParams seekBarLayoutParams = (LinearLayout.LayoutParams)seekBar.getLayoutParams();
            seekBarLayoutParams.width = (int) (162 * AppSettings.scale);
            seekBarLayoutParams.height = (int) (40 * AppSettings.scale);
            seekBarLayoutParams.leftMargin = (int) (12 * AppSettings.scale);
            seekBarLayoutParams.topMargin = (int) (10 * AppSettings.scale);
            seekBarLayoutParams.rightMargin = (int) (12 * AppSettings.scale);
            seekBar.setLayoutParams(seekBarLayoutParams);

            // The hue bar is a plain SeekBar. It gets the same size and padding as the opacity
            // bar, but its only margin is the 12-unit left one; its top and right margins are left
            // as they were.
            SeekBar seekBar1 = layout.findViewById(R.id.hueSeekBar);
            seekBar1.setPadding((int) (14 * AppSettings.scale), (int) (11 * AppSettings.scale), (int) (14 * AppSettings.scale), 0);
            LinearLayout.LayoutParams seekBarLayoutParams1 = (LinearLayout.LayoutParams)seekBar1.getLayoutParams();
            seekBarLayoutParams1.width = (int) (162 * AppSettings.scale);
            seekBarLayoutParams1.height = (int) (40 * AppSettings.scale);
            seekBarLayoutParams1.leftMargin = (int) (12 * AppSettings.scale);
            seekBar1.setLayoutParams(seekBarLayoutParams1);

            // Both swatch rows use the same numbers: 180 by 40 units, a 5-unit left margin and 4
            // units of left padding only. The second block reuses both variables and reads fresh
            // params from the second view before changing them.
            ColorViewContainer colorViewContainer = layout.findViewById(R.id.color_view_container1);
            colorViewContainer.setPadding((int) (4 * AppSettings.scale), 0, 0, 0);
            LinearLayout.LayoutParams colorViewContainerLayoutParams = (LinearLayout.LayoutParams) colorViewContainer.getLayoutParams();
            colorViewContainerLayoutParams.width = (int) (180 *AppSettings.scale);
            colorViewContainerLayoutParams.height =  (int) (40 * AppSettings.scale);
            colorViewContainerLayoutParams.leftMargin = (int) (5 * AppSettings.scale);
            colorViewContainer.setLayoutParams(colorViewContainerLayoutParams);

            colorViewContainer = layout.findViewById(R.id.color_view_container2);
            colorViewContainer.setPadding((int) (4 * AppSettings.scale), 0, 0, 0);
            colorViewContainerLayoutParams = (LinearLayout.LayoutParams) colorViewContainer.getLayoutParams();
            colorViewContainerLayoutParams.width = (int) (180 *AppSettings.scale);
            colorViewContainerLayoutParams.height =  (int) (40 * AppSettings.scale);
            colorViewContainerLayoutParams.leftMargin = (int) (5 * AppSettings.scale);
            colorViewContainer.setLayoutParams(colorViewContainerLayoutParams);

            // The background prompt uses the title's 11-unit left margin and 12-unit text size.
            // Its padding of 10 units above and 2 below sets it apart from the swatch rows above
            // it.
            textView = layout.findViewById(R.id.bg_prompt);
            textView.setPadding(0, (int) (10 * AppSettings.scale), 0, (int) (2 * AppSettings.scale));
            textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textViewLayoutParams.leftMargin = (int) (11 * AppSettings.scale);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(12 * AppSettings.scale/AppSettings.sp);

            // The tool row containers all share one set of numbers: 180 by 40 units with a 3-unit
            // left margin and a 7-unit right margin. The same values appear again for
            // pen_view_container1 and for the dot-line, arrow-line, stroke-width, grid,
            // text-style, align and method rows, so a size change has to be made in every block to
            // keep the rows aligned.
            PenViewContainer penViewContainer = layout.findViewById(R.id.pen_view_container2);
            LinearLayout.LayoutParams penViewContainerLayoutParams = (LinearLayout.LayoutParams)penViewContainer.getLayoutParams();
            penViewContainerLayoutParams.width = (int)(180 * AppSettings.scale);
            penViewContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            penViewContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            penViewContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            penViewContainer.setLayoutParams(penViewContainerLayoutParams);


            // Each view in a row is given width 0 and the row's full 40-unit height. A width of 0
            // gives the view no size of its own, so in a horizontal LinearLayout it gets space
            // only through its layout weight. That sizes the six views here by their weights
            // rather than by their content.
            PenView penView = layout.findViewById(R.id.id8027);
            ViewGroup.LayoutParams penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8028);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8029);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8030);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8031);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8032);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);


            // The second pen row takes the same size and margins as the first. It is followed by
            // its own six views, each again 0 wide and 40 tall.
            penViewContainer = layout.findViewById(R.id.pen_view_container1);
            penViewContainerLayoutParams = (LinearLayout.LayoutParams)penViewContainer.getLayoutParams();
            penViewContainerLayoutParams.width = (int)(180 * AppSettings.scale);
            penViewContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            penViewContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            penViewContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            penViewContainer.setLayoutParams(penViewContainerLayoutParams);

            penView = layout.findViewById(R.id.id8033);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8034);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8035);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8036);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8037);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8038);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            // This button stretches to the parent's width minus 8 units on each side. It is 38
            // units tall, 2 less than the tool rows, and its text size uses 13 rather than the 12
            // used for the labels.
            Button button;
            button = layout.findViewById(R.id.fpt);
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams)button.getLayoutParams();
            buttonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            buttonParams.height = (int)(38 * AppSettings.scale);
            buttonParams.leftMargin = (int) (8 * AppSettings.scale);
            buttonParams.rightMargin = (int) (8 * AppSettings.scale);
            button.setLayoutParams(buttonParams);
            button.setTextSize(13 * AppSettings.scale / AppSettings.sp);

            // The size bar reuses seekBar1 and its params variable and copies the hue bar's
            // numbers exactly, including having no top or right margin.
            seekBar1 = layout.findViewById(R.id.sizeSeekbar);
            seekBar1.setPadding((int) (14 * AppSettings.scale), (int) (11 * AppSettings.scale), (int) (14 * AppSettings.scale), 0);
            seekBarLayoutParams1 = (LinearLayout.LayoutParams)seekBar1.getLayoutParams();
            seekBarLayoutParams1.width = (int) (162 * AppSettings.scale);
            seekBarLayoutParams1.height = (int) (40 * AppSettings.scale);
            seekBarLayoutParams1.leftMargin = (int) (12 * AppSettings.scale);
            seekBar1.setLayoutParams(seekBarLayoutParams1);


            // The dot-line row uses the common row size and is followed by four views sized like
            // the pen row views.
            DotLineContainer dotLineContainer = layout.findViewById(R.id.dot_line_container);
            LinearLayout.LayoutParams dotLineContainerLayoutParams = (LinearLayout.LayoutParams) dotLineContainer.getLayoutParams();
            dotLineContainerLayoutParams.width = (int)(180 * AppSettings.scale);
            dotLineContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            dotLineContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            dotLineContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            dotLineContainer.setLayoutParams(dotLineContainerLayoutParams);

            penView = layout.findViewById(R.id.id8039);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8040);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8041);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8042);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            // The arrow-line row uses the same container size and margins, and it too is followed
            // by four views that are 0 wide and 40 tall.
            ArrowLineContainer arrowLineContainer = layout.findViewById(R.id.arrow_line_container);
            LinearLayout.LayoutParams arrowLineContainerLayoutParams = (LinearLayout.LayoutParams) arrowLineContainer.getLayoutParams();
            arrowLineContainerLayoutParams.width=  (int)(180 * AppSettings.scale);
            arrowLineContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            arrowLineContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            arrowLineContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            arrowLineContainer.setLayoutParams(arrowLineContainerLayoutParams);

            penView = layout.findViewById(R.id.id8043);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8044);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8045);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8046);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            // The stroke-width row is a plain LinearLayout, and the views after it are PenView2
            // rather than PenView; the container still gets the common 180 by 40 size and 3/7
            // margins.
            linearLayout = layout.findViewById(R.id.stroke_width_container);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width=  (int)(180 * AppSettings.scale);
            linearLayoutParams.height = (int)(40 * AppSettings.scale);
            linearLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            linearLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            linearLayout.setLayoutParams(linearLayoutParams);

            // PenView2 params are cast to LinearLayout.LayoutParams, so each of the four views
            // must sit in a LinearLayout. Width 0 and height 40 match the PenView views, so this
            // row lines up with the others.
            PenView2 penView2 = layout.findViewById(R.id.n12);
            LinearLayout.LayoutParams penView2LayoutParams = (LinearLayout.LayoutParams) penView2.getLayoutParams();
            penView2LayoutParams.width = 0;
            penView2LayoutParams.height = (int)(40 * AppSettings.scale);
            penView2.setLayoutParams(penView2LayoutParams);

            penView2 = layout.findViewById(R.id.n23);
            penView2LayoutParams = (LinearLayout.LayoutParams) penView2.getLayoutParams();
            penView2LayoutParams.width = 0;
            penView2LayoutParams.height = (int)(40 * AppSettings.scale);
            penView2.setLayoutParams(penView2LayoutParams);

            penView2 = layout.findViewById(R.id.n32);
            penView2LayoutParams = (LinearLayout.LayoutParams) penView2.getLayoutParams();
            penView2LayoutParams.width = 0;
            penView2LayoutParams.height = (int)(40 * AppSettings.scale);
            penView2.setLayoutParams(penView2LayoutParams);

            penView2 = layout.findViewById(R.id.n2);
            penView2LayoutParams = (LinearLayout.LayoutParams) penView2.getLayoutParams();
            penView2LayoutParams.width = 0;
            penView2LayoutParams.height = (int)(40 * AppSettings.scale);
            penView2.setLayoutParams(penView2LayoutParams);


            // The grid row uses the same container size and is followed by three views sized by
            // weight, like the other rows.
            GridContainer gridContainer = layout.findViewById(R.id.grid_container);
            LinearLayout.LayoutParams gridContainerLayoutParams = (LinearLayout.LayoutParams) gridContainer.getLayoutParams();
            gridContainerLayoutParams.width= (int)(180 * AppSettings.scale);
            gridContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            gridContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            gridContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            gridContainer.setLayoutParams(gridContainerLayoutParams);

            penView = layout.findViewById(R.id.id8047);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8048);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8049);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);


            // The text-style row reuses the plain LinearLayout variables and the common size. The
            // three views after it are found by the bold, underline and italic ids.
            linearLayout = layout.findViewById(R.id.text_style_container);
            linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width=  (int)(180 * AppSettings.scale);
            linearLayoutParams.height = (int)(40 * AppSettings.scale);
            linearLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            linearLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            linearLayout.setLayoutParams(linearLayoutParams);

            // Unlike the other PenView blocks, these three cast their params to
            // LinearLayout.LayoutParams before storing them in the ViewGroup.LayoutParams
            // variable. If the parent is of any other type, the cast throws ClassCastException
            // here.
            penView = layout.findViewById(R.id.bold);
            penViewLayoutParams = (LinearLayout.LayoutParams) penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.underline);
            penViewLayoutParams = (LinearLayout.LayoutParams) penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.italic);
            penViewLayoutParams = (LinearLayout.LayoutParams) penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);


            // The align row follows the shared container pattern and is followed by three views
            // that are 0 wide and 40 tall.
            AlignContainer alignContainer = layout.findViewById(R.id.align_container);
            LinearLayout.LayoutParams alignContainerLayoutParams = (LinearLayout.LayoutParams) alignContainer.getLayoutParams();
            alignContainerLayoutParams.width=  (int)(180 * AppSettings.scale);
            alignContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            alignContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            alignContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            alignContainer.setLayoutParams(alignContainerLayoutParams);

            penView = layout.findViewById(R.id.id8050);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8051);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8052);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);


            // The method row is the last tool row. It has the same container size and margins,
            // followed by two views sized like the rest.
            MethodContainer methodContainer = layout.findViewById(R.id.method_container);
            LinearLayout.LayoutParams methodContainerLayoutParams = (LinearLayout.LayoutParams) methodContainer.getLayoutParams();
            methodContainerLayoutParams.width=  (int)(180 * AppSettings.scale);
            methodContainerLayoutParams.height = (int)(40 * AppSettings.scale);
            methodContainerLayoutParams.leftMargin = (int) (3 * AppSettings.scale);
            methodContainerLayoutParams.rightMargin = (int) (7 * AppSettings.scale);
            methodContainer.setLayoutParams(methodContainerLayoutParams);

            penView = layout.findViewById(R.id.id8053);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            penView = layout.findViewById(R.id.id8054);
            penViewLayoutParams = penView.getLayoutParams();
            penViewLayoutParams.width = 0;
            penViewLayoutParams.height = (int) (40 * AppSettings.scale);
            penView.setLayoutParams(penViewLayoutParams);

            // These two buttons wrap their content instead of matching the parent's width.
            // Otherwise they keep the 38-unit height, 8-unit margins and 13-unit text size of the
            // fpt button.
            button = layout.findViewById(R.id.remove_highlight);
            buttonParams = (LinearLayout.LayoutParams)button.getLayoutParams();
            buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            buttonParams.height = (int)(38 * AppSettings.scale);
            buttonParams.leftMargin = (int) (8 * AppSettings.scale);
            buttonParams.rightMargin = (int) (8 * AppSettings.scale);
            button.setLayoutParams(buttonParams);
            button.setTextSize(13 * AppSettings.scale / AppSettings.sp);

            button = layout.findViewById(R.id.no_fill);
            buttonParams = (LinearLayout.LayoutParams)button.getLayoutParams();
            buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            buttonParams.height = (int)(38 * AppSettings.scale);
            buttonParams.leftMargin = (int) (8 * AppSettings.scale);
            buttonParams.rightMargin = (int) (8 * AppSettings.scale);
            button.setLayoutParams(buttonParams);
            button.setTextSize(13 * AppSettings.scale / AppSettings.sp);

            // Three toggle bars follow, each built the same way. The bar matches the parent's
            // width minus 8 units on each side and wraps its height. An image with 5 units of
            // right padding sits beside a text view, and both are 38 units tall.
            linearLayout = layout.findViewById(R.id.shape_bar);
            linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayoutParams.leftMargin = (int) (8 * AppSettings.scale);
            linearLayoutParams.rightMargin = (int) (8 * AppSettings.scale);
            linearLayout.setLayoutParams(linearLayoutParams);

            // AppUtils.refreshImage is called on the image before its padding and size change. The
            // image then keeps its content width and is given a 38-unit height; its params are
            // cast to LinearLayout.LayoutParams.
            imageView =layout.findViewById(R.id.shape);
            AppUtils.refreshImage(imageView);
            imageView.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
            LinearLayout.LayoutParams barImageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            barImageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            barImageLayoutParams.height = (int)(38 * AppSettings.scale);
            imageView.setLayoutParams(barImageLayoutParams);

            // The text view has width 0 and height 38, matching the image. With width 0, its share
            // of the bar comes from its layout weight, not from the length of its text.
            textView = layout.findViewById(R.id.shape_txt);
            textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = 0;
            textViewLayoutParams.height = (int)(38 * AppSettings.scale);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(13 * AppSettings.scale/AppSettings.sp);

            // The fill bar repeats the shape bar's numbers: width matching the parent minus 8-unit
            // margins, and wrap-content height.
            linearLayout = layout.findViewById(R.id.fill_bar);
            linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayoutParams.leftMargin = (int) (8 * AppSettings.scale);
            linearLayoutParams.rightMargin = (int) (8 * AppSettings.scale);
            linearLayout.setLayoutParams(linearLayoutParams);

            // The no-fill check image gets the same refresh call, 5-unit right padding, content
            // width and 38-unit height as the shape image.
            imageView =layout.findViewById(R.id.no_fill_check);
            AppUtils.refreshImage(imageView);
            imageView.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
            barImageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            barImageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            barImageLayoutParams.height = (int)(38 * AppSettings.scale);
            imageView.setLayoutParams(barImageLayoutParams);

            // The no-fill label uses width 0, a height of 38 units and a text size of 13 * scale /
            // sp, the same as the shape label.
            textView = layout.findViewById(R.id.no_fill_txt);
            textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = 0;
            textViewLayoutParams.height = (int)(38 * AppSettings.scale);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(13 * AppSettings.scale/AppSettings.sp);


            // The smoothing bar is the third toggle bar and uses the same margins and width as the
            // two before it.
            linearLayout = layout.findViewById(R.id.smoothing_bar);
            linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayoutParams.leftMargin = (int) (8 * AppSettings.scale);
            linearLayoutParams.rightMargin = (int) (8 * AppSettings.scale);
            linearLayout.setLayoutParams(linearLayoutParams);

            // The smoothing image follows the same order as the other two bar images: refresh
            // first, then padding, then size.
            imageView =layout.findViewById(R.id.smoothing);
            AppUtils.refreshImage(imageView);
            imageView.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
            barImageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            barImageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            barImageLayoutParams.height = (int)(38 * AppSettings.scale);
            imageView.setLayoutParams(barImageLayoutParams);

            // The last label matches the other two bar labels in width, height and text size, so
            // all three toggle rows show text at the same size.
            textView = layout.findViewById(R.id.smoothing_txt);
            textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = 0;
            textViewLayoutParams.height = (int)(38 * AppSettings.scale);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(13 * AppSettings.scale/AppSettings.sp);
        }
	}
}
