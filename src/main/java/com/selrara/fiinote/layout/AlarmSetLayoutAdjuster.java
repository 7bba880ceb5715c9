/*
 * Resizes the views of the alarm-setting screen after the layout has been built, by multiplying
 * fixed base sizes by the shared AppSettings.scale factor. initLayout acts only when it is given
 * the alarm_set layout id. For each view it looks the view up, edits the layout params the view
 * already holds, and hands them back with setLayoutParams. Text sizes come from AppSettings.scale
 * and AppSettings.sp. Every lookup and cast assumes that the named ids exist in the given tree,
 * with the listed widget types, and that most of them sit inside LinearLayout parents.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Holds no fields. Every size is read from the static AppSettings.scale and AppSettings.sp at call
 * time, so whatever values they hold when initLayout runs decide every pixel set here.
 */
public final class AlarmSetLayoutAdjuster implements ViewInitializer {
    /**
     * Any layoutId other than R.layout.alarm_set leaves the view untouched. For alarm_set, the
     * method walks the screen from top to bottom: scroll panel, header, action buttons, labelled
     * input rows, check rows, the OK/cancel row, and the closing separator and info text.
     */
    @Override // com.selrara.fiinote.layout.ViewInitializer
    public final void initLayout(View view, int layoutId) {
        if (layoutId == R.layout.alarm_set) {
            // The scroll panel gets a fixed width and fills the parent's height.
            // For example, scale 1.5 gives a width of 360 px. The (int) cast
            // truncates, so scale 1.33 gives 319 px, not 320.
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.id8001);
            // getLayoutParams returns the params object the view already holds. Changing its
            // fields alone does not trigger a new measure pass; passing it back through
            // setLayoutParams makes the view request a layout, which is why each block below ends
            // with that call.
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.width = (int) (AppSettings.scale * 240.0f);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scrollView.setLayoutParams(layoutParams);
            // The inner container gets 10*scale padding on the left and top, 5*scale on the right
            // and none at the bottom. For example, scale 2.0 gives padding of 20, 20, 10 and 0 px.
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.id8002);
            linearLayout.setPadding((int) (10.0f * AppSettings.scale), (int) (10.0f * AppSettings.scale), (int) (AppSettings.scale * 5.0f), 0);
            ((TextView) view.findViewById(R.id.total_alarms)).setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // The header frame spans the full width at a fixed height of 48*scale, so scale 1.5
            // gives 72 px.
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.id8003);
            // This cast to LinearLayout.LayoutParams works only while the frame's parent is a
            // LinearLayout. Any other parent type would throw a ClassCastException here, and the
            // same holds for every later LinearLayout.LayoutParams cast.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.height = (int) (AppSettings.scale * 48.0f);
            frameLayout.setLayoutParams(layoutParams2);
            ((TextView) view.findViewById(R.id.pager)).setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // The upper separator is 8*scale tall with a 10*scale gap below it and none above. At
            // scale 1.5 that gives a 12 px bar and a 15 px gap.
            View upperSeparator = view.findViewById(R.id.id8004);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) upperSeparator.getLayoutParams();
            layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams3.height = (int) (8.0f * AppSettings.scale);
            layoutParams3.bottomMargin = (int) (10.0f * AppSettings.scale);
            upperSeparator.setLayoutParams(layoutParams3);
            // The new-alarm, remove and more buttons all get the 38*scale row height with a width
            // that wraps their text.
            Button button = (Button) view.findViewById(R.id.new_alarm);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) button.getLayoutParams();
            // The minimum width of 60*scale keeps short labels from making the
            // button narrower than that.
            layoutParams4.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Each (int) cast truncates its own product, so at scale 1.33 this height is 38*1.33 =
            // 50.54, which becomes 50 px.
            layoutParams4.height = (int) (38.0f * AppSettings.scale);
            button.setLayoutParams(layoutParams4);
            button.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            button.setMinWidth((int) (60.0f * AppSettings.scale));
            Button button2 = (Button) view.findViewById(R.id.remove);
            LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) button2.getLayoutParams();
            layoutParams5.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams5.height = (int) (38.0f * AppSettings.scale);
            button2.setLayoutParams(layoutParams5);
            button2.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            button2.setMinWidth((int) (60.0f * AppSettings.scale));
            // Unlike new_alarm and remove, this button gets no setMinWidth call, so a short label
            // can make it narrower than 60*scale.
            Button button3 = (Button) view.findViewById(R.id.as_more);
            LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) button3.getLayoutParams();
            layoutParams6.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams6.height = (int) (38.0f * AppSettings.scale);
            button3.setLayoutParams(layoutParams6);
            button3.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            ((TextView) view.findViewById(R.id.as_tpInfo)).setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // Every row label set in this method gets the same fixed width of 80*scale, for
            // example 160 px at scale 2.0. If the rows start at the same x, the fields that follow
            // these labels therefore begin at a common offset.
            TextView textView = (TextView) view.findViewById(R.id.id8005);
            LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams7.width = (int) (80.0f * AppSettings.scale);
            layoutParams7.height = (int) (38.0f * AppSettings.scale);
            textView.setLayoutParams(layoutParams7);
            // TextView.setTextSize(float) reads its argument in scaled-pixel units, so the method
            // passes scale*13 divided by AppSettings.sp. For example, scale 2.0 with sp 2.0 passes
            // 13.0, and scale 2.0 with sp 1.0 passes 26.0.
            textView.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // The title field keeps the height its params already hold and only gets a floor of
            // 38*scale from setMinHeight. Every other input field here instead gets a fixed
            // 38*scale height.
            EditText editText = (EditText) view.findViewById(R.id.title);
            editText.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            editText.setMinHeight((int) (38.0f * AppSettings.scale));
            TextView textView2 = (TextView) view.findViewById(R.id.id8006);
            LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) textView2.getLayoutParams();
            layoutParams8.width = (int) (80.0f * AppSettings.scale);
            layoutParams8.height = (int) (38.0f * AppSettings.scale);
            textView2.setLayoutParams(layoutParams8);
            textView2.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            EditText editText2 = (EditText) view.findViewById(R.id.alarmDate);
            LinearLayout.LayoutParams layoutParams9 = (LinearLayout.LayoutParams) editText2.getLayoutParams();
            // A width of 0 leaves this field with only the share of spare row width that
            // LinearLayout hands out by layout weight. Without a weight on the field in the
            // layout, it would get no width at all.
            layoutParams9.width = 0;
            layoutParams9.height = (int) (38.0f * AppSettings.scale);
            editText2.setLayoutParams(layoutParams9);
            editText2.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // The date button wraps its text and keeps the row height, so the date field before it
            // takes whatever width remains.
            Button button4 = (Button) view.findViewById(R.id.alarmDateBtn);
            LinearLayout.LayoutParams layoutParams10 = (LinearLayout.LayoutParams) button4.getLayoutParams();
            layoutParams10.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams10.height = (int) (38.0f * AppSettings.scale);
            button4.setLayoutParams(layoutParams10);
            button4.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the time label, sized like the other labels; the alarmTime field and the
            // clear button after it follow the same pattern as the date row.
            TextView textView3 = (TextView) view.findViewById(R.id.id8007);
            LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) textView3.getLayoutParams();
            layoutParams11.width = (int) (80.0f * AppSettings.scale);
            layoutParams11.height = (int) (38.0f * AppSettings.scale);
            textView3.setLayoutParams(layoutParams11);
            textView3.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            EditText editText3 = (EditText) view.findViewById(R.id.alarmTime);
            LinearLayout.LayoutParams layoutParams12 = (LinearLayout.LayoutParams) editText3.getLayoutParams();
            layoutParams12.width = 0;
            layoutParams12.height = (int) (38.0f * AppSettings.scale);
            editText3.setLayoutParams(layoutParams12);
            editText3.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            Button button5 = (Button) view.findViewById(R.id.alarmClearBtn);
            LinearLayout.LayoutParams layoutParams13 = (LinearLayout.LayoutParams) button5.getLayoutParams();
            layoutParams13.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams13.height = (int) (38.0f * AppSettings.scale);
            button5.setLayoutParams(layoutParams13);
            button5.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the due-time label, followed by a weighted field and a wrap-content button,
            // as in the rows above.
            TextView textView4 = (TextView) view.findViewById(R.id.id8008);
            LinearLayout.LayoutParams layoutParams14 = (LinearLayout.LayoutParams) textView4.getLayoutParams();
            layoutParams14.width = (int) (80.0f * AppSettings.scale);
            layoutParams14.height = (int) (38.0f * AppSettings.scale);
            textView4.setLayoutParams(layoutParams14);
            textView4.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            EditText editText4 = (EditText) view.findViewById(R.id.dueTime);
            LinearLayout.LayoutParams layoutParams15 = (LinearLayout.LayoutParams) editText4.getLayoutParams();
            layoutParams15.width = 0;
            layoutParams15.height = (int) (38.0f * AppSettings.scale);
            editText4.setLayoutParams(layoutParams15);
            editText4.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            Button button6 = (Button) view.findViewById(R.id.id8009);
            LinearLayout.LayoutParams layoutParams16 = (LinearLayout.LayoutParams) button6.getLayoutParams();
            layoutParams16.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams16.height = (int) (38.0f * AppSettings.scale);
            button6.setLayoutParams(layoutParams16);
            button6.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // The four check rows (list_vcheck, list_scheck, list_light, list_beep) share one
            // pattern. Each row has an image that wraps its content, with 5*scale padding on the
            // right only, followed by a zero-width text. At scale 2.0 that padding is 10 px.
            ImageView imageView = (ImageView) view.findViewById(R.id.list_vcheck);
            AppUtils.hideKeyboard(imageView);
            imageView.setPadding(0, 0, (int) (AppSettings.scale * 5.0f), 0);
            LinearLayout.LayoutParams layoutParams17 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams17.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams17.height = (int) (38.0f * AppSettings.scale);
            imageView.setLayoutParams(layoutParams17);
            // The text beside the check image takes its width from layout weight, as the input
            // fields do, so it fills the rest of the row after the image.
            TextView textView5 = (TextView) view.findViewById(R.id.list_vcheck_txt);
            LinearLayout.LayoutParams layoutParams18 = (LinearLayout.LayoutParams) textView5.getLayoutParams();
            layoutParams18.width = 0;
            layoutParams18.height = (int) (38.0f * AppSettings.scale);
            textView5.setLayoutParams(layoutParams18);
            textView5.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the second check row, with the same padding, height and weighted text as the
            // first.
            ImageView imageView2 = (ImageView) view.findViewById(R.id.list_scheck);
            AppUtils.hideKeyboard(imageView2);
            imageView2.setPadding(0, 0, (int) (AppSettings.scale * 5.0f), 0);
            LinearLayout.LayoutParams layoutParams19 = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
            layoutParams19.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams19.height = (int) (38.0f * AppSettings.scale);
            imageView2.setLayoutParams(layoutParams19);
            TextView textView6 = (TextView) view.findViewById(R.id.list_scheck_txt);
            LinearLayout.LayoutParams layoutParams20 = (LinearLayout.LayoutParams) textView6.getLayoutParams();
            layoutParams20.width = 0;
            layoutParams20.height = (int) (38.0f * AppSettings.scale);
            textView6.setLayoutParams(layoutParams20);
            textView6.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the third check row, set up the same way.
            ImageView imageView3 = (ImageView) view.findViewById(R.id.list_light);
            AppUtils.hideKeyboard(imageView3);
            imageView3.setPadding(0, 0, (int) (AppSettings.scale * 5.0f), 0);
            LinearLayout.LayoutParams layoutParams21 = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
            layoutParams21.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams21.height = (int) (38.0f * AppSettings.scale);
            imageView3.setLayoutParams(layoutParams21);
            TextView textView7 = (TextView) view.findViewById(R.id.list_light_txt);
            LinearLayout.LayoutParams layoutParams22 = (LinearLayout.LayoutParams) textView7.getLayoutParams();
            layoutParams22.width = 0;
            layoutParams22.height = (int) (38.0f * AppSettings.scale);
            textView7.setLayoutParams(layoutParams22);
            textView7.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the fourth check row, the last in this group, set up the same way.
            ImageView imageView4 = (ImageView) view.findViewById(R.id.list_beep);
            AppUtils.hideKeyboard(imageView4);
            imageView4.setPadding(0, 0, (int) (AppSettings.scale * 5.0f), 0);
            LinearLayout.LayoutParams layoutParams23 = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
            layoutParams23.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams23.height = (int) (38.0f * AppSettings.scale);
            imageView4.setLayoutParams(layoutParams23);
            TextView textView8 = (TextView) view.findViewById(R.id.list_beep_txt);
            LinearLayout.LayoutParams layoutParams24 = (LinearLayout.LayoutParams) textView8.getLayoutParams();
            layoutParams24.width = 0;
            layoutParams24.height = (int) (38.0f * AppSettings.scale);
            textView8.setLayoutParams(layoutParams24);
            textView8.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the label for the sound-path row; the field after it is weighted and the
            // volume button wraps its text.
            TextView textView9 = (TextView) view.findViewById(R.id.id8010);
            LinearLayout.LayoutParams layoutParams25 = (LinearLayout.LayoutParams) textView9.getLayoutParams();
            layoutParams25.width = (int) (80.0f * AppSettings.scale);
            layoutParams25.height = (int) (38.0f * AppSettings.scale);
            textView9.setLayoutParams(layoutParams25);
            textView9.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            EditText editText5 = (EditText) view.findViewById(R.id.alarmSoundPath);
            LinearLayout.LayoutParams layoutParams26 = (LinearLayout.LayoutParams) editText5.getLayoutParams();
            layoutParams26.width = 0;
            layoutParams26.height = (int) (38.0f * AppSettings.scale);
            editText5.setLayoutParams(layoutParams26);
            editText5.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // The volume button wraps its text at the row height and has no minimum width, so the
            // sound-path field gets the remaining space.
            Button button7 = (Button) view.findViewById(R.id.volBtn);
            LinearLayout.LayoutParams layoutParams27 = (LinearLayout.LayoutParams) button7.getLayoutParams();
            layoutParams27.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams27.height = (int) (38.0f * AppSettings.scale);
            button7.setLayoutParams(layoutParams27);
            button7.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This label gets the standard label width and height, but no field is sized after it
            // before the next label.
            TextView textView10 = (TextView) view.findViewById(R.id.id8011);
            LinearLayout.LayoutParams layoutParams28 = (LinearLayout.LayoutParams) textView10.getLayoutParams();
            layoutParams28.width = (int) (80.0f * AppSettings.scale);
            layoutParams28.height = (int) (38.0f * AppSettings.scale);
            textView10.setLayoutParams(layoutParams28);
            textView10.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is the label for the page-link row, followed by a weighted link field and a
            // clear button.
            TextView textView11 = (TextView) view.findViewById(R.id.id8012);
            LinearLayout.LayoutParams layoutParams29 = (LinearLayout.LayoutParams) textView11.getLayoutParams();
            layoutParams29.width = (int) (80.0f * AppSettings.scale);
            layoutParams29.height = (int) (38.0f * AppSettings.scale);
            textView11.setLayoutParams(layoutParams29);
            textView11.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            EditText editText6 = (EditText) view.findViewById(R.id.page_link);
            LinearLayout.LayoutParams layoutParams30 = (LinearLayout.LayoutParams) editText6.getLayoutParams();
            layoutParams30.width = 0;
            layoutParams30.height = (int) (38.0f * AppSettings.scale);
            editText6.setLayoutParams(layoutParams30);
            editText6.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            Button button8 = (Button) view.findViewById(R.id.pageClearBtn);
            LinearLayout.LayoutParams layoutParams31 = (LinearLayout.LayoutParams) button8.getLayoutParams();
            layoutParams31.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams31.height = (int) (38.0f * AppSettings.scale);
            button8.setLayoutParams(layoutParams31);
            button8.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            ((ImageView) view.findViewById(R.id.page_img)).setPadding((int) (AppSettings.scale * 8.0f), (int) (AppSettings.scale * 8.0f), (int) (8.0f * AppSettings.scale), (int) (AppSettings.scale * 8.0f));
            // This row container spans the full width, wraps its height and starts 10*scale below
            // the view before it.
            LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.id8013);
            LinearLayout.LayoutParams layoutParams32 = (LinearLayout.LayoutParams) linearLayout2.getLayoutParams();
            layoutParams32.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams32.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams32.topMargin = (int) (10.0f * AppSettings.scale);
            linearLayout2.setLayoutParams(layoutParams32);
            // The show-flag row uses the same image pattern as the check rows: wrap-content width,
            // 5*scale right padding and 38*scale height. Its text only gets a text size, and its
            // width stays as the layout defines it.
            ImageView imageView5 = (ImageView) view.findViewById(R.id.show_flag);
            AppUtils.hideKeyboard(imageView5);
            imageView5.setPadding(0, 0, (int) (AppSettings.scale * 5.0f), 0);
            LinearLayout.LayoutParams layoutParams33 = (LinearLayout.LayoutParams) imageView5.getLayoutParams();
            layoutParams33.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams33.height = (int) (38.0f * AppSettings.scale);
            imageView5.setLayoutParams(layoutParams33);
            ((TextView) view.findViewById(R.id.show_flag_txt)).setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This is a second full-width row container with the same 10*scale top gap.
            LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.id8014);
            LinearLayout.LayoutParams layoutParams34 = (LinearLayout.LayoutParams) linearLayout3.getLayoutParams();
            layoutParams34.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams34.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams34.topMargin = (int) (10.0f * AppSettings.scale);
            linearLayout3.setLayoutParams(layoutParams34);
            // The snooze row repeats the show-flag pattern: a padded image with the row height,
            // and text that only gets a text size.
            ImageView imageView6 = (ImageView) view.findViewById(R.id.snooze);
            AppUtils.hideKeyboard(imageView6);
            imageView6.setPadding(0, 0, (int) (AppSettings.scale * 5.0f), 0);
            LinearLayout.LayoutParams layoutParams35 = (LinearLayout.LayoutParams) imageView6.getLayoutParams();
            layoutParams35.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams35.height = (int) (38.0f * AppSettings.scale);
            imageView6.setLayoutParams(layoutParams35);
            ((TextView) view.findViewById(R.id.snooze_txt)).setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            // This container's top gap is 20*scale, twice that of the two row containers above, so
            // at scale 1.5 it is 30 px instead of 15.
            LinearLayout linearLayout4 = (LinearLayout) view.findViewById(R.id.id8015);
            LinearLayout.LayoutParams layoutParams36 = (LinearLayout.LayoutParams) linearLayout4.getLayoutParams();
            layoutParams36.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams36.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams36.topMargin = (int) (20.0f * AppSettings.scale);
            linearLayout4.setLayoutParams(layoutParams36);
            // The OK and cancel buttons wrap their text at the row height, with the same 60*scale
            // minimum width as new_alarm and remove. At scale 1.5 that minimum is 90 px.
            Button button9 = (Button) view.findViewById(R.id.ok);
            LinearLayout.LayoutParams layoutParams37 = (LinearLayout.LayoutParams) button9.getLayoutParams();
            layoutParams37.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams37.height = (int) (38.0f * AppSettings.scale);
            button9.setLayoutParams(layoutParams37);
            button9.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            button9.setMinWidth((int) (60.0f * AppSettings.scale));
            Button button10 = (Button) view.findViewById(R.id.cancel);
            LinearLayout.LayoutParams layoutParams38 = (LinearLayout.LayoutParams) button10.getLayoutParams();
            layoutParams38.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams38.height = (int) (38.0f * AppSettings.scale);
            button10.setLayoutParams(layoutParams38);
            button10.setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
            button10.setMinWidth((int) (60.0f * AppSettings.scale));
            // The lower separator matches the upper one in height, but it gets 10*scale margins
            // both above and below it. After it, the info text below only gets the common text
            // size.
            View lowerSeparator = view.findViewById(R.id.id8016);
            LinearLayout.LayoutParams layoutParams39 = (LinearLayout.LayoutParams) lowerSeparator.getLayoutParams();
            layoutParams39.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams39.height = (int) (8.0f * AppSettings.scale);
            layoutParams39.topMargin = (int) (10.0f * AppSettings.scale);
            layoutParams39.bottomMargin = (int) (10.0f * AppSettings.scale);
            lowerSeparator.setLayoutParams(layoutParams39);
            ((TextView) view.findViewById(R.id.set_alarm_info)).setTextSize((AppSettings.scale * 13.0f) / AppSettings.sp);
        }
    }
}
