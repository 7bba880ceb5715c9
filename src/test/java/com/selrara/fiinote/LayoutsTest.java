/*
 * Checks with Robolectric that the layout resources hold each view the app looks up, with the
 * class and parent that the code expects. Each spec string goes to check, which inflates the named
 * layout, checks the ViewStub ids while the stubs are still in the tree, expands every stub with
 * inflateStubs, and then checks the remaining ids with checkView. Every mismatch is added to a
 * shared list of fault lines, so one assertEquals reports all of them together. Plain layouts are
 * inflated in a bare Activity. Host layouts are inflated in the activity that hosts them, after
 * startNote has run the editor. Widget layouts are driven through RemoteViews instead.
 */
package com.selrara.fiinote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Inflates each layout the code uses, with every ViewStub in it inflated too, and finds each id
 * that the code looks up in it as the class the code casts it to. "id:Class@Parent" also checks
 * that the view's LayoutParams are the Parent's, as the code's casts of getLayoutParams() need.
 * "." is the layout's root. Classes without a package are framework widgets; others are under
 * com.selrara.fiinote.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * The first word of each spec is the layout name, and each later word is one id:Class or
	 * id:Class@Parent part, separated by single spaces. For example, "widget_delpage yes:Button
	 * cancel:Button" inflates R.layout.widget_delpage and requires R.id.yes and R.id.cancel to be
	 * Buttons. The class check uses instanceof, so an EditText also passes as :TextView.
	 * "android:text1" names android.R.id.text1, and any other id is looked up by its name in the
	 * app's R.id.
	 */
	private static final String[] SPECS = {
			"alarm_set id8001:ScrollView id8002:LinearLayout total_alarms:TextView "
				+ "id8003:FrameLayout@LinearLayout pager:TextView id8004:View@LinearLayout "
				+ "new_alarm:Button@LinearLayout remove:Button@LinearLayout as_more:Button@LinearLayout "
				+ "as_tpInfo:TextView id8005:TextView@LinearLayout title:EditText id8006:TextView@LinearLayout "
				+ "alarmDate:EditText@LinearLayout alarmDateBtn:Button@LinearLayout id8007:TextView@LinearLayout "
				+ "alarmTime:EditText@LinearLayout alarmClearBtn:Button@LinearLayout id8008:TextView@LinearLayout "
				+ "dueTime:EditText@LinearLayout id8009:Button@LinearLayout list_vcheck:ImageView@LinearLayout "
				+ "list_vcheck_txt:TextView@LinearLayout list_scheck:ImageView@LinearLayout "
				+ "list_scheck_txt:TextView@LinearLayout list_light:ImageView@LinearLayout "
				+ "list_light_txt:TextView@LinearLayout list_beep:ImageView@LinearLayout "
				+ "list_beep_txt:TextView@LinearLayout id8010:TextView@LinearLayout "
				+ "alarmSoundPath:EditText@LinearLayout volBtn:Button@LinearLayout id8011:TextView@LinearLayout "
				+ "id8012:TextView@LinearLayout page_link:EditText@LinearLayout pageClearBtn:Button@LinearLayout "
				+ "page_img:ImageView id8013:LinearLayout@LinearLayout show_flag:ImageView@LinearLayout "
				+ "show_flag_txt:TextView id8014:LinearLayout@LinearLayout snooze:ImageView@LinearLayout "
				+ "snooze_txt:TextView id8015:LinearLayout@LinearLayout ok:Button@LinearLayout "
				+ "cancel:Button@LinearLayout id8016:View@LinearLayout set_alarm_info:TextView as_simple:View "
				+ "as_full:View as_tpPicker:TimePicker alarm_ring_time:Spinner prev_alarm:View next_alarm:View",
			"widget_config wc_mainview:View root:LinearLayout wc_name:TextView wc_bgUrl:Button wc_bgColor:Button "
				+ "wc_bg_auto:RadioButton wc_bg_image:RadioButton wc_bg_color:RadioButton wc_right:View wc_ok:View "
				+ "wc_cancel:View wc_set_invert_txt:View wc_set_invert:ImageView wc_width:TextView wc_height:TextView "
				+ "wc_page_zoom:TextView wc_widthSeekbar:SeekBar wc_heightSeekbar:SeekBar wc_scale:SeekBar "
				+ "wc_reset:Button wc_bg_default:View wc_lastViewed:RadioButton wc_latest:RadioButton "
				+ "wc_specified:RadioButton",
			"widget_delpage yes:Button cancel:Button",
			"nest_menu_layout id8132:ScrollView id8133:LinearLayout camera:ImageView@LinearLayout "
				+ "audio:ImageView@LinearLayout video:ImageView@LinearLayout charu:ImageView@LinearLayout "
				+ "share:ImageView@LinearLayout skin:ImageView@LinearLayout template:ImageView@LinearLayout "
				+ "alarm:ImageView@LinearLayout trash:ImageView@LinearLayout find:ImageView@LinearLayout "
				+ "show:ImageView@LinearLayout setting:ImageView@LinearLayout",
			"nest_menu_child_insert_layout id8128:ScrollView id8129:LinearLayout goback:ImageView@LinearLayout "
				+ "insert_url:ImageView@LinearLayout iv_cloud:ImageView@LinearLayout iv_txt:ImageView@LinearLayout "
				+ "iv_pdf:ImageView@LinearLayout iv_jpg:ImageView@LinearLayout iv_notz:ImageView@LinearLayout "
				+ "iv_gallery:ImageView@LinearLayout video:ImageView@LinearLayout iv_attach:ImageView@LinearLayout",
			"nest_menu_child_share_layout id8130:ScrollView id8131:LinearLayout goback:ImageView@LinearLayout "
				+ "iv_txt:ImageView@LinearLayout iv_pdf:ImageView@LinearLayout iv_jpg:ImageView@LinearLayout "
				+ "iv_notz:ImageView@LinearLayout mail:ImageView@LinearLayout print:ImageView@LinearLayout",
			"nest_menu_recent_layout id8134:LinearLayout id8135:TextView recent_pages:ListView",
			"nest_menu_bg_layout id8124:ScrollView id8125:LinearLayout id8126:TextView "
				+ "gallery:Button@LinearLayout camera:Button@LinearLayout file:Button@LinearLayout "
				+ "no_image:Button@LinearLayout id8127:View@LinearLayout bg_blue:ImageView@LinearLayout "
				+ "bg_paper:ImageView@LinearLayout bg_pic:ImageView@LinearLayout bg_wyellow:ImageView@LinearLayout "
				+ "bg_wblue:ImageView@LinearLayout bg_t1_r:ImageView@LinearLayout bg_t2_r:ImageView@LinearLayout "
				+ "bg_t3_r:ImageView@LinearLayout bg_t4_r:ImageView@LinearLayout tile:ViewGroup fill:ViewGroup "
				+ "bgtype:Spinner",
			"nest_menu_set_layout id8064:ScrollView id8065:LinearLayout id8066:TextView keyboard_:Button "
				+ "paint_:Button handwrite_:Button guide:Button set_text_size:Button set_more:Button id8067:View "
				+ "id8068:TextView set_link:Button set_user:TextView id8069:TextView "
				+ "set_auto_sync:ImageView@LinearLayout set_auto_sync_txt:TextView set_unlink:Button id8070:View "
				+ "id8071:TextView id8072:TextView id8073:TextView id8074:TextView "
				+ "set_left_handed:ImageView@LinearLayout set_left_handed_txt:TextView@LinearLayout "
				+ "set_full_screen:ImageView@LinearLayout set_full_screen_txt:TextView@LinearLayout id8075:View "
				+ "del_temp:Button id8076:View cloud:Button backup:Button restore:Button "
				+ "recover_desc:TextView@LinearLayout download_themes:TextView@LinearLayout id8077:View "
				+ "app_info:TextView id8078:View advanced:Button circleProgressBar:View sleep:Spinner auto_save:Spinner "
				+ "set_user_panel:View set_internet_connection:Spinner set_auto_sync_time:Spinner "
				+ "screen_orientation:Spinner date_format:Spinner",
			"nest_menu_set2_layout id8079:ScrollView id8080:LinearLayout id8081:TextView crash_log:Button "
				+ "id8083:View id8084:TextView id8085:TextView set_page_breaks:ImageView@LinearLayout "
				+ "set_page_breaks_txt:TextView@LinearLayout page_size:Spinner pdf_output:Spinner",
			"nest_menu_skin_layout id8136:LinearLayout id8137:LinearLayout template_l:TextView "
				+ "more:Button@LinearLayout reset:Button@LinearLayout id8138:LinearLayout "
				+ "save_as_template:ImageView@LinearLayout save_as_template_txt:TextView@LinearLayout "
				+ "save_as_default:ImageView@LinearLayout save_as_default_txt:TextView id8139:View@LinearLayout "
				+ "set_page_zoom:CheckedTextView@LinearLayout zoomSeekbar:SeekBar@LinearLayout "
				+ "unlimit_canvas:ImageView@LinearLayout unlimit_canvas_txt:TextView "
				+ "set_margin_left:TextView@LinearLayout leftMarginSeekbar:SeekBar@LinearLayout "
				+ "set_line_spacing:TextView@LinearLayout lineSpacingSeekbar:SeekBar@LinearLayout "
				+ "id8140:TextView@LinearLayout grid_color:Button@LinearLayout id8141:TextView@LinearLayout "
				+ "bg_img:Button@LinearLayout bg_color:Button@LinearLayout set_invert:ImageView@LinearLayout "
				+ "set_invert_txt:TextView@LinearLayout id8142:View@LinearLayout id8143:TextView "
				+ "id8144:View@LinearLayout set_font:ImageView@LinearLayout set_font_txt:TextView@LinearLayout "
				+ "rtl:ImageView@LinearLayout rtl_txt:TextView@LinearLayout click_to_edit:Spinner grid_type:Spinner",
			"nest_menu_template_layout id8151:ScrollView id8152:LinearLayout id8153:TextView "
				+ "set_as_default:Button rename:Button@LinearLayout remove:Button@LinearLayout id8154:View@LinearLayout "
				+ "new_page:Button@LinearLayout template2page:Button@LinearLayout id8155:View@LinearLayout "
				+ "remove_all_templates:Button@LinearLayout tpl_addjpg:Button@LinearLayout "
				+ "tpl_addpdf:Button@LinearLayout page2template:Button@LinearLayout help_template:TextView@LinearLayout "
				+ "template_l:Spinner",
			"nest_menu_write_layout id8156:ScrollView id8157:LinearLayout id8158:TextView "
				+ "id8159:View@LinearLayout id8160:TextView language_ideographic:RadioButton "
				+ "language_english:RadioButton id8161:View@LinearLayout id8162:TextView write_std:RadioButton "
				+ "write_h_2cells:RadioButton write_v_2cells:RadioButton set_write_speed:TextView@LinearLayout "
				+ "writeSpeed:SeekBar@LinearLayout id8163:TextView penWidth:SeekBar@LinearLayout "
				+ "thickness_preview:TextView@LinearLayout thickness:SeekBar@LinearLayout id8164:TextView "
				+ "wordSpacing:SeekBar@LinearLayout id8165:View@LinearLayout set_guideline:ImageView@LinearLayout "
				+ "set_guideline_txt:TextView@LinearLayout set_real_pen:ImageView@LinearLayout "
				+ "set_real_pen_txt:TextView@LinearLayout set_anti_shake:ImageView@LinearLayout "
				+ "set_anti_shake_txt:TextView@LinearLayout id8166:View@LinearLayout id8167:TextView "
				+ "text_direction:TextView@LinearLayout edit:Button@LinearLayout id8168:View@LinearLayout "
				+ "gesture_builder:Button@LinearLayout select_language:TextView language:RadioGroup "
				+ "guideline_layout:View set_ideographic:View set_english:View pen_options:View set_penwidth:View "
				+ "set_gesture:View write_method:RadioGroup",
			"www id8182:ScrollView id8183:LinearLayout id8184:TextView text:EditText@LinearLayout "
				+ "http:ImageView@LinearLayout http_txt:TextView@LinearLayout mailto:ImageView@LinearLayout "
				+ "mailto_txt:TextView@LinearLayout file:ImageView@LinearLayout file_txt:TextView@LinearLayout "
				+ "tel:ImageView@LinearLayout tel_txt:TextView@LinearLayout id8185:LinearLayout@LinearLayout "
				+ "ok:Button@LinearLayout cancel:Button@LinearLayout remove:Button@LinearLayout",
			"eraser_popup_menu_layout e_small:ImageView@LinearLayout id8106:ImageView@LinearLayout "
				+ "e_middle:ImageView@LinearLayout id8107:ImageView@LinearLayout e_big:ImageView@LinearLayout "
				+ "id8108:ImageView@LinearLayout e_knife:ImageView@LinearLayout id8109:ImageView@LinearLayout "
				+ "id8110:ImageView@LinearLayout",
			"line_style_popup normal:ImageView@LinearLayout id8119:ImageView@LinearLayout "
				+ "dot1:ImageView@LinearLayout id8120:ImageView@LinearLayout dot2:ImageView@LinearLayout "
				+ "id8121:ImageView@LinearLayout dot3:ImageView@LinearLayout",
			"arrow_popup normal:ImageView@LinearLayout id8018:ImageView@LinearLayout "
				+ "larrow:ImageView@LinearLayout id8019:ImageView@LinearLayout rarrow:ImageView@LinearLayout "
				+ "id8020:ImageView@LinearLayout darrow:ImageView@LinearLayout",
			"layleft_popup_menu_layout laynormal:ImageView@LinearLayout id8116:ImageView@LinearLayout "
				+ "laymiddle:ImageView@LinearLayout id8117:ImageView@LinearLayout layop:ImageView@LinearLayout",
			"hwclock_popup hw_write_speed_txt:TextView id8114:FrameLayout@LinearLayout hw_write_speed:SeekBar",
			"mydialog_info play:ImageView@FrameLayout",
			"emotion_item emotion:ImageView@FrameLayout",
			"popup_menu_list_item id8172:LinearLayout list_item_imgview:ImageView "
				+ "list_item_tv:TextView@LinearLayout",
			"popup_menu_list_item2 id8173:LinearLayout list_item_tv:TextView@LinearLayout",
			"spinner_list_item id8180:LinearLayout icon1:ImageView@LinearLayout icon2:ImageView@LinearLayout "
				+ "android:text1:TextView@LinearLayout",
			"text id8187:LinearLayout content:TextView editValue:EditText",
			"dlg_title id8101:LinearLayout id8102:TextView@LinearLayout title:EditText id8103:LinearLayout "
				+ "id8104:TextView@LinearLayout book:Spinner",
			"dlg_urls id8062:LinearLayout id8063:TextView@LinearLayout title:EditText url:TextView "
				+ "space_used:TextView@LinearLayout title_bar:View",
			"dlg_template id8100:LinearLayout templates:Button name:TextView",
			"dlg_newbook id8089:LinearLayout id8090:LinearLayout id8091:TextView@LinearLayout name:EditText "
				+ "id8092:TextView@LinearLayout bookgrouphs:HorizontalScrollView@LinearLayout bookgroup:LinearLayout "
				+ "template:Spinner",
			"dlg_insert_txt id8056:LinearLayout demo:TextView@LinearLayout charsets:Spinner",
			"dlg_move_to_title title:TextView@LinearLayout right_btn:Button@LinearLayout",
			"dlg_lock id8057:LinearLayout id8058:TextView old_password:EditText id8059:TextView password:EditText "
				+ "id8189:TextView password2:EditText id8188:TextView@LinearLayout lastsetHint:TextView "
				+ "password_hint:EditText id8190:TextView@LinearLayout i_know:CheckedTextView@LinearLayout "
				+ "password2_bar:View old_password_bar:View",
			"dlg_login id8057:LinearLayout id8058:TextView@LinearLayout account:EditText id8059:TextView "
				+ "password:EditText id8060:LinearLayout@LinearLayout forget:TextView reg:TextView",
			"dlg_preview id8095:LinearLayout preview:WebView@LinearLayout jpg_group:RadioGroup@LinearLayout "
				+ "txt_bar:LinearLayout@LinearLayout txt:RadioButton html:RadioButton id8096:TextView "
				+ "pdf_bar:LinearLayout@LinearLayout id8097:TextView@LinearLayout paper_size:Spinner@LinearLayout "
				+ "id8098:TextView@LinearLayout paper_resolution:Spinner@LinearLayout id8099:TextView@LinearLayout "
				+ "pdf_output:Spinner@LinearLayout trim2photo:CheckedTextView@LinearLayout "
				+ "paper_line:CheckedTextView@LinearLayout paper_background:CheckedTextView@LinearLayout "
				+ "png:RadioButton jpg:RadioButton charsets:Spinner crlf:Spinner group:RadioGroup",
			"dlg_preview_title id8094:TextView@LinearLayout undo_p:ImageView@LinearLayout "
				+ "down_p:ImageView@LinearLayout right_p:ImageView@LinearLayout",
			"dlg_radio radio_group:RadioGroup radio2:RadioButton",
			"crop crop_button:Button cancel_button:Button reset_button:Button relativeLayout:RelativeLayout",
			"file_dialog_main android:list:ListView path:TextView file_select:Button button_bar:View file_return:View",
			"file_dialog_row fdrowtext:TextView fdrowsize:TextView fdrowdate:TextView",
			"gesture_add done:View actions:Spinner apps:Spinner info:EditText gestures_overlay:GestureOverlayView",
			"gesture_edit actions:Spinner apps:Spinner info:EditText",
			"gestures_list android:list:ListView android:empty:TextView addButton:View reloadButton:View",
			"dlg_template2 template_l:Spinner",
			"browser_grid_item page:browser.PageGridItemView@RelativeLayout "
				+ "pg_highl:browser.HighlightView@RelativeLayout pg_check:ImageView@RelativeLayout",
			"browser_list_item page:commonviews.PageListItemView@RelativeLayout pg_check:ImageView@RelativeLayout",
			"color_picker_layout id8024:LinearLayout title:TextView@LinearLayout id8025:FrameLayout@LinearLayout "
				+ "colorPreview:colorpicker.ColorPreview@FrameLayout id8026:FrameLayout@LinearLayout "
				+ "hueView:colorpicker.HueView@FrameLayout color_picker_selector:ImageView@FrameLayout "
				+ "opacitySeekbar:colorpicker.CustomSeekbar@LinearLayout hueSeekBar:SeekBar@LinearLayout "
				+ "color_view_container1:colorpicker.ColorViewContainer@LinearLayout "
				+ "color_view_container2:colorpicker.ColorViewContainer@LinearLayout bg_prompt:TextView@LinearLayout "
				+ "pen_view_container2:colorpicker.PenViewContainer@LinearLayout id8027:colorpicker.PenView "
				+ "id8028:colorpicker.PenView id8029:colorpicker.PenView id8030:colorpicker.PenView "
				+ "id8031:colorpicker.PenView id8032:colorpicker.PenView "
				+ "pen_view_container1:colorpicker.PenViewContainer@LinearLayout id8033:colorpicker.PenView "
				+ "id8034:colorpicker.PenView id8035:colorpicker.PenView id8036:colorpicker.PenView "
				+ "id8037:colorpicker.PenView id8038:colorpicker.PenView fpt:Button@LinearLayout "
				+ "sizeSeekbar:SeekBar@LinearLayout dot_line_container:colorpicker.DotLineContainer@LinearLayout "
				+ "id8039:colorpicker.PenView id8040:colorpicker.PenView id8041:colorpicker.PenView "
				+ "id8042:colorpicker.PenView arrow_line_container:colorpicker.ArrowLineContainer@LinearLayout "
				+ "id8043:colorpicker.PenView id8044:colorpicker.PenView id8045:colorpicker.PenView "
				+ "id8046:colorpicker.PenView stroke_width_container:LinearLayout@LinearLayout "
				+ "n12:colorpicker.PenView2@LinearLayout n23:colorpicker.PenView2@LinearLayout "
				+ "n32:colorpicker.PenView2@LinearLayout n2:colorpicker.PenView2@LinearLayout "
				+ "grid_container:colorpicker.GridContainer@LinearLayout id8047:colorpicker.PenView "
				+ "id8048:colorpicker.PenView id8049:colorpicker.PenView text_style_container:LinearLayout@LinearLayout "
				+ "bold:colorpicker.PenView@LinearLayout underline:colorpicker.PenView@LinearLayout "
				+ "italic:colorpicker.PenView@LinearLayout align_container:colorpicker.AlignContainer@LinearLayout "
				+ "id8050:colorpicker.PenView id8051:colorpicker.PenView id8052:colorpicker.PenView "
				+ "method_container:colorpicker.MethodContainer@LinearLayout id8053:colorpicker.PenView "
				+ "id8054:colorpicker.PenView remove_highlight:Button@LinearLayout no_fill:Button@LinearLayout "
				+ "shape_bar:LinearLayout@LinearLayout shape:ImageView@LinearLayout shape_txt:TextView@LinearLayout "
				+ "fill_bar:LinearLayout@LinearLayout no_fill_check:ImageView@LinearLayout "
				+ "no_fill_txt:TextView@LinearLayout smoothing_bar:LinearLayout@LinearLayout "
				+ "smoothing:ImageView@LinearLayout smoothing_txt:TextView@LinearLayout colorScroll:ScrollView",
			"nest_menu_smile_layout id8145:ScrollView id8146:RelativeLayout todo:TextView@RelativeLayout "
				+ "bookmark:TextView@RelativeLayout bulletleft:TextView@RelativeLayout "
				+ "bulletright:TextView@RelativeLayout first_fenge2:View@RelativeLayout "
				+ "line_break_container:LinearLayout@RelativeLayout id8147:ImageView@LinearLayout "
				+ "id8148:ImageView@LinearLayout id8149:ImageView@LinearLayout id8150:ImageView@LinearLayout "
				+ "first_fenge3:View@RelativeLayout second_fenge:View@RelativeLayout "
				+ "bklink:commonviews.UnderlineTextView@RelativeLayout "
				+ "wwwlink:commonviews.UnderlineTextView@RelativeLayout "
				+ "pagelink:commonviews.UnderlineTextView@RelativeLayout "
				+ "pllink:commonviews.UnderlineTextView@RelativeLayout "
				+ "morelink:commonviews.UnderlineTextView@RelativeLayout first_fenge:View@RelativeLayout "
				+ "symbols:TextView@FrameLayout third_fenge:View@RelativeLayout em_info:TextView "
				+ "symbols_view:leftmenu.ArticleTypeViewGroup article_type_view:leftmenu.ArticleTypeViewGroup "
				+ "emotionView:GridView@RelativeLayout",
			"search id8174:ScrollView id8175:LinearLayout title:TextView text:AutoCompleteTextView@LinearLayout "
				+ "todo:ImageView@LinearLayout todo_txt:TextView@LinearLayout bookmark:ImageView@LinearLayout "
				+ "bookmark_txt:TextView@LinearLayout done:ImageView@LinearLayout done_txt:TextView@LinearLayout "
				+ "or:ImageView@LinearLayout or_txt:TextView@LinearLayout id8176:View@LinearLayout "
				+ "id8177:View@LinearLayout id8178:TextView id8179:LinearLayout@LinearLayout ok:Button@LinearLayout "
				+ "cancel:Button@LinearLayout remove:Button@LinearLayout "
				+ "article_type_view:leftmenu.ArticleTypeViewGroup",
			"pen_popup pen_bar1:FrameLayout@LinearLayout id8170:LinearLayout penUndo:ImageView@LinearLayout "
				+ "penRedo:ImageView@LinearLayout penSelect:ImageView@LinearLayout penA:ImageView@LinearLayout "
				+ "penCopy:ImageView@LinearLayout penCut:ImageView@LinearLayout pen_bar2:FrameLayout@LinearLayout "
				+ "id8171:LinearLayout@FrameLayout penPaste:ImageView@LinearLayout penDel:ImageView@LinearLayout "
				+ "penEraser:ImageView@LinearLayout penColor1:editor.topmenu.ColorCubeView@LinearLayout "
				+ "penColor2:editor.topmenu.ColorCubeView@LinearLayout "
				+ "penColor3:editor.topmenu.ColorCubeView@LinearLayout",
			"dlg_mtags id8086:LinearLayout id8087:LinearLayout id8088:TextView@LinearLayout name:EditText "
				+ "article_type_view:leftmenu.ArticleTypeViewGroup@LinearLayout",
			"auto_list_item .:TextView",
			"gestures_item .:TextView",
			"crop_title .:TextView",
			"search_bar search_bar:View sb_txt:TextView sb_ok:Button sb_cancel:Button",
			"audio_bar audio_bar:View audio_progress:SeekBar audio_rew:ImageButton audio_play:ImageButton "
				+ "audio_pause:ImageButton audio_ffwd:ImageButton audio_close:ImageView audio_time_current:TextView",
			"fpt_bar fpt_bar:View fpt_prompt:View fpt_numbers:LinearLayout fpt_showfpt:ImageView fpt_play:ImageView "
				+ "fpt_close:ImageView fpt_manual:ImageView",
			"guide_window guide_window:View guide_text:TextView guide_text_size:Button guide_ok:Button",
	};

	/** Layouts whose views take their host activity, and the state its start prepares, on creation. */
	private static final String[] HOST_SPECS = {
			"note_layout overlay:LinearLayout shadow:View@RelativeLayout "
				+ "id8111:editor.core.write.TiledBgLinearLayout@LinearLayout id8112:RelativeLayout "
				+ "drag:ImageButton@RelativeLayout preview:editor.core.write.WritePreview@RelativeLayout "
				+ "hwpalm:ImageView@RelativeLayout hwclock:ImageView@RelativeLayout hwok:Button@RelativeLayout "
				+ "hwcancel:Button@RelativeLayout hwcolor:ImageView@RelativeLayout hwknife:ImageView@RelativeLayout "
				+ "enterKey:ImageView@RelativeLayout deleteKey:ImageView@RelativeLayout "
				+ "spaceKey:ImageView@RelativeLayout inner_rect:editor.core.write.WriteArea@LinearLayout "
				+ "drag2:ImageButton@FrameLayout close:ImageButton@FrameLayout "
				+ "scroll_page_view:editor.ScrollFrameLayout nest_shadow_l:ImageView toolbar_container:RelativeLayout "
				+ "noteCategory:commonviews.SimpleTextView@RelativeLayout title_shadow_b:View@RelativeLayout "
				+ "menuBack:ImageView@LinearLayout menuEmpty:TextView menuRestore:TextView page_title2:TextView "
				+ "menuOther2:ImageView dateView2:commonviews.CustomDateView@LinearLayout "
				+ "menuAdd:ImageView@LinearLayout menuKeyboard:TextView menuHandwrite:TextView menuScrawl:TextView "
				+ "page_title:TextView menuOther:ImageView dateView:commonviews.CustomDateView@LinearLayout "
				+ "topguide:ImageView id8186:ImageView menu_group:editor.topmenu.MenuScrollView@RelativeLayout "
				+ "menu_parent:LinearLayout text_select_hint:TextView@RelativeLayout "
				+ "drag_remove_hint:TextView@RelativeLayout cmd_bar:RelativeLayout@LinearLayout "
				+ "cmd_txt:TextView@RelativeLayout cmd_ok_txt:TextView@RelativeLayout "
				+ "cmd_cancel_txt:TextView@RelativeLayout textbox:editor.core.TextBox editor:editor.core.Editor "
				+ "cmd2_bar:FrameLayout@FrameLayout cmd2_txt:TextView nest_shadow_r:ImageView "
				+ "thumbnail_center_view:commonviews.BorderTextView@FrameLayout editorContainer:FrameLayout "
				+ "thumbnail_view:FrameLayout gestures_overlay:GestureOverlayView editNoteLayout:commonviews.BgView "
				+ "app_root:View scroll_menu_parent:editor.topmenu.MenuRelativeLayout toolbar:View toolbar2:View "
				+ "audio_bar_stub:ViewStub audio_bar:View audio_progress:SeekBar audio_rew:ImageButton "
				+ "audio_play:ImageButton audio_pause:ImageButton audio_ffwd:ImageButton audio_close:ImageView "
				+ "audio_time_current:TextView search_bar_stub:ViewStub search_bar:View sb_txt:TextView sb_ok:Button "
				+ "sb_cancel:Button fpt_bar_stub:ViewStub fpt_bar:View fpt_prompt:View fpt_numbers:LinearLayout "
				+ "fpt_showfpt:ImageView fpt_play:ImageView fpt_close:ImageView fpt_manual:ImageView "
				+ "guide_window_stub:ViewStub guide_window:View guide_text:TextView guide_text_size:View "
				+ "guide_ok:Button cbar_path:TextView cbar_pagetitle:TextView category_bar_stub:ViewStub "
				+ "category_bar:View cbar_bookgroup:category.BooksViewGroup "
				+ "cbar_bookcolor:colorpicker.ColorView@FrameLayout cbar_bookcolorframe:FrameLayout@RelativeLayout "
				+ "cbar_menu:ImageView scroll_inter:commonviews.MyLinearLayout category_shadow_b:View@LinearLayout",
			"browser_container_layout basePageRoot:commonviews.SimpleScrollFrameLayout nest_shadow_l:ImageView "
				+ "nest_shadow_r:ImageView id8021:RelativeLayout shadow:View@RelativeLayout "
				+ "browser_title:commonviews.SimpleTextView@RelativeLayout title_shadow_b:View@RelativeLayout "
				+ "browser_add:ImageView@LinearLayout createday:TextView cal:ImageView remind_user:ImageView "
				+ "bookmark:ImageView open_book:ImageView menuOther:ImageView menuBatch:ImageView@LinearLayout "
				+ "browser_add_another:ImageView@LinearLayout selectAll:TextView menuShare:ImageView@LinearLayout "
				+ "browser_add3:ImageView@LinearLayout info3:TextView gridPages:browser.ScrollGridView "
				+ "listPages:browser.ScrollListView pagerbar:commonviews.PagerBar@FrameLayout "
				+ "left_dots:View@FrameLayout right_dots:View@FrameLayout browserRoot:commonviews.BgView "
				+ "browser_second_line_root:LinearLayout browser_second_line_another_root:LinearLayout "
				+ "browser_second_line_3_root:LinearLayout circleProgressBar:View cbar_path:TextView "
				+ "cbar_pagetitle:TextView category_bar_stub:ViewStub category_bar:View "
				+ "cbar_bookgroup:category.BooksViewGroup cbar_bookcolor:colorpicker.ColorView cbar_bookcolorframe:View "
				+ "cbar_menu:View scroll_inter:commonviews.MyLinearLayout guide_window_stub:ViewStub guide_window:View "
				+ "guide_text:TextView guide_text_size:View guide_ok:Button",
			"calendar_container_layout calendar_head_view:RelativeLayout@LinearLayout shadow:View@RelativeLayout "
				+ "head_txt_view:commonviews.SimpleTextView@RelativeLayout title_shadow_b:View@RelativeLayout "
				+ "calendar_iv_add:ImageView@LinearLayout menu_month:commonviews.SimpleTextView "
				+ "calendar_paint:ImageView menuOther:ImageView "
				+ "calendar_date_view:commonviews.CustomDateView@LinearLayout "
				+ "calendarView:calendar.CalendarView@LinearLayout "
				+ "head_txt_view2:View calendar_container:calendar.CalendarPageView "
				+ "nest_shadow_l:ImageView nest_shadow_r:ImageView calendar_left_view:View@LinearLayout "
				+ "container:FrameLayout right_panel:LinearLayout todo_item_list:calendar.TaskListView "
				+ "calendar_head:LinearLayout another_land_head:LinearLayout calendar_iv_add_another:ImageView "
				+ "calendar_brush:commonviews.UnderlineTextView calendar_eraser:TextView calendar_zoom:TextView "
				+ "menuUndo:ImageView menuRedo:ImageView calendar_page_style_root:commonviews.BgView cbar_path:TextView "
				+ "cbar_pagetitle:TextView category_bar_stub:ViewStub category_bar:View "
				+ "cbar_bookgroup:category.BooksViewGroup cbar_bookcolor:colorpicker.ColorView cbar_bookcolorframe:View "
				+ "cbar_menu:View scroll_inter:commonviews.MyLinearLayout guide_window_stub:ViewStub guide_window:View "
				+ "guide_text:TextView guide_text_size:View guide_ok:Button",
			"mydialog_seebar info:TextView seekbar1:editor.VoiceSeekBar",


	};

	/**
	 * Inflates every SPECS layout in a plain activity and fails with the full list of faults
	 * found.
	 */
	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp() {
		// Collects one line per fault and leaves the list empty when every part matches.
		List<String> faults = new ArrayList<String>();
		// Several views take their host activity from the context they are inflated in.
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		// Each spec is checked independently, so a layout that fails to inflate only skips its own
		// parts, and the other layouts are still checked.
		for (String spec : SPECS)
			check(context, spec, faults);
		// An empty list joins to "", so the test passes exactly when no faults were added.
		// Otherwise the assertion message lists every fault on its own line.
		assertEquals("", String.join("\n", faults));
	}

	/**
	 * Inflates the HOST_SPECS layouts inside the activities that host them, because their views
	 * read the host and the state it prepared at creation.
	 */
	@Test
	public void hostLayoutsHoldTheViewsTheCodeLooksUp() throws Exception {
		List<String> faults = new ArrayList<String>();
		// The editor starts first because, as startNote notes, it prepares the notes that the
		// browser and calendar read when they start.
		Activity note = startNote();
		// Each start name is resolved under com.selrara.fiinote, so this stands for
		// com.selrara.fiinote.browser.BrowserActivity.
		Activity browser = start("browser.BrowserActivity");
		// The calendar host is started the same way, after the editor has prepared the notes.
		Activity calendar = start("calendar.CalendarActivity");
		// The host is chosen by the layout name's prefix. "browser_container_layout" goes to the
		// browser and "calendar_container_layout" to the calendar, while note_layout and
		// mydialog_seebar both go to the editor.
		for (String spec : HOST_SPECS)
			check(spec.startsWith("browser") ? browser : spec.startsWith("calendar") ? calendar : note, spec, faults);
		// The assertion works as in the other tests: it passes only when no spec added a fault.
		assertEquals("", String.join("\n", faults));
	}

	/**
	 * The "land" qualifier makes resource lookup pick the landscape variants, so
	 * calendar_container_layout resolves to its landscape form for this test.
	 */
	@Test
	@Config(qualifiers = "land")
	public void landscapeCalendarHoldsTheViewsOfItsLandscapeBranch() throws Exception {
		// Faults are collected here the same way as in the portrait tests.
		List<String> faults = new ArrayList<String>();
		// The editor runs first here too, so the calendar finds the notes that it reads.
		startNote();
		// The landscape branch expects some views with different classes and parents than the
		// portrait spec does. For example, head_txt_view2 must be a SimpleTextView inside a
		// LinearLayout, and calendar_left_view must be a LinearLayout. It also checks id8055,
		// which the portrait spec does not list.
		check(start("calendar.CalendarActivity"), "calendar_container_layout id8055:View "
				+ "calendar_head_view:RelativeLayout@LinearLayout head_txt_view2:commonviews.SimpleTextView@LinearLayout "
				+ "calendarView:calendar.CalendarView@LinearLayout calendar_left_view:LinearLayout@LinearLayout "
				+ "right_panel:LinearLayout todo_item_list:calendar.TaskListView@LinearLayout "
				+ "calendar_container:calendar.CalendarPageView", faults);
		// Fails with the landscape faults, if any.
		assertEquals("", String.join("\n", faults));
	}

	/** Starts the editor on a mounted device, which prepares the notes the other hosts read. */
	private static Activity startNote() throws ClassNotFoundException {
		// Mounts a separate device directory, named for this test class, before the editor starts.
		File device = TestDevice.mount("layouts-device");
		// A fresh device restores the sample notes in background tasks first: run them at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The editor activity is created and brought up through setup, with its background restore
		// tasks already running inline.
		return start("editor.FiiNote");
	}

	/** Hosts are named, not imported, so that this class compiles whichever of them does. */
	private static Activity start(String host) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the named class is not an Activity. setup runs
		// the activity through create, start, resume and visible, so views that read the host
		// during creation find it fully started.
		return Robolectric.buildActivity(Class.forName("com.selrara.fiinote." + host).asSubclass(Activity.class)).setup()
				.get();
	}

	/**
	 * The widget layouts go through RemoteViews, which inflates only the views it allows and calls
	 * only remotable setters: these are the calls WidgetUpdateService and the icon widgets make.
	 */
	@Test
	public void widgetLayoutsTakeTheCallsOfTheWidgetCode() {
		// The application context is enough here because RemoteViews.apply inflates the layout
		// itself.
		Context context = RuntimeEnvironment.getApplication();
		// Both widget layouts get the calls that are common to them, and appwidget_c44 also gets
		// its extra title, navigation and button calls.
		for (int layout : new int[] { R.layout.appwidget, R.layout.appwidget_c44 }) {
			// The RemoteViews only records actions at this point. Each action runs, and can fail,
			// later in apply.
			RemoteViews views = new RemoteViews(context.getPackageName(), layout);
			// Only appwidget_c44 has the bgLayoutView that also receives size calls. The plain
			// appwidget layout sizes layoutView alone.
			int[] sized = layout == R.layout.appwidget ? new int[] { R.id.layoutView }
					: new int[] { R.id.layoutView, R.id.bgLayoutView };
			// Each setInt names a setter that apply calls by reflection. apply throws if the view
			// lacks that method or the method is not remotable. The value 120 is read back below
			// for layoutView.
			for (int id : sized)
				for (String setter : new String[] { "setMinWidth", "setMaxWidth", "setMinHeight", "setMaxHeight" })
					views.setInt(id, setter, 120);
			// The background and image views must each accept an image resource.
			views.setImageViewResource(R.id.bgView, R.drawable.logo);
			// imgView takes the same image call as bgView.
			views.setImageViewResource(R.id.imgView, R.drawable.logo);
			// The calls below apply only to the c44 layout.
			if (layout == R.layout.appwidget_c44) {
				// The title must accept text through a remotable setter.
				views.setTextViewText(R.id.title, "t");
				// The navigation label takes text in the page-counter shape that the widget shows.
				views.setTextViewText(R.id.navview, "< 1 / 2 >");
				// All five of these views must accept a text color.
				for (int id : new int[] { R.id.title, R.id.navview, R.id.control_left_button, R.id.control_center_button,
						R.id.control_right_button })
					views.setTextColor(id, Color.WHITE);
				// The desk button takes an image resource like the other image views.
				views.setImageViewResource(R.id.deskBtn, R.drawable.logo);
			}
			// apply inflates the layout inside a FrameLayout and runs every recorded action. It
			// fails on a view class that RemoteViews does not allow, or on a setter it cannot
			// call.
			View root = views.apply(context, new FrameLayout(context));
			// navLeft and navRight receive no calls, and are only checked for presence in the c44
			// layout.
			int[] ids = layout == R.layout.appwidget ? new int[] { R.id.layoutView, R.id.bgView, R.id.imgView }
					: new int[] { R.id.layoutView, R.id.bgLayoutView, R.id.bgView, R.id.imgView, R.id.title, R.id.navview,
							R.id.control_left_button, R.id.control_center_button, R.id.control_right_button, R.id.deskBtn,
							R.id.navLeft, R.id.navRight };
			// The resource entry name becomes the assertion message, so a missing view is reported
			// by its id name.
			for (int id : ids)
				assertNotNull(context.getResources().getResourceEntryName(id), root.findViewById(id));
			// Confirms that the setMinWidth action actually reached layoutView. The cast also
			// requires layoutView to be a TextView.
			assertEquals(120, ((TextView) root.findViewById(R.id.layoutView)).getMinWidth());
		}
		// The icon layout is checked with its single image call.
		RemoteViews icon = new RemoteViews(context.getPackageName(), R.layout.icon);
		// The icon view must accept an image resource.
		icon.setImageViewResource(R.id.icon, R.drawable.logo);
		// The icon view must exist in the applied tree.
		assertNotNull(icon.apply(context, new FrameLayout(context)).findViewById(R.id.icon));
	}

	/**
	 * Runs one spec against one inflation context and adds any faults to the shared list.
	 */
	private static void check(Context context, String spec, List<String> faults) {
		// parts[0] is the layout name, and parts[1] onward are the id parts. Two spaces in a row
		// would create an empty part, which checkView cannot split.
		String[] parts = spec.split(" ");
		// root is assigned inside the try so that a failed inflation can return before any part is
		// checked.
		View root;
		// Only RuntimeExceptions from inflation are caught.
		try {
			// Passing a FrameLayout parent with attachToRoot false gives the root FrameLayout
			// LayoutParams without attaching it. resource throws an AssertionError for an unknown
			// layout name, which this catch does not take, so that failure ends the test at once.
			root = LayoutInflater.from(context).inflate(resource("layout", parts[0]), new FrameLayout(context), false);
		} catch (RuntimeException e) {
			// An inflation failure counts as the single fault for this layout, and none of its
			// parts are checked.
			faults.add(parts[0] + ": " + e);
			// Nothing more can be checked without an inflated root, so the method returns.
			return;
		}
		// The stubs are looked up before they are inflated, their layouts' views after.
		for (boolean stubs : new boolean[] { true, false }) {
			// In the first pass the tree is exactly as inflated. The stubs are expanded only
			// before the second pass, because ViewStub.inflate removes the stub from its parent,
			// after which its id could no longer be found.
			if (!stubs) {
				// Expanding the stubs can throw like any other inflation.
				try {
					// The tree is modified in place, so root stays valid, and the second pass
					// searches the expanded tree.
					inflateStubs(root);
				} catch (RuntimeException e) {
					// A stub that fails to inflate is recorded as a fault of the whole layout.
					faults.add(parts[0] + ": " + e);
					// Once stub expansion has failed, the views that belong to the stubs cannot be
					// checked, so the method returns.
					return;
				}
			}
			// Each part ends with ":ViewStub" either true or false, so it is checked in exactly
			// one of the two passes.
			for (int i = 1; i < parts.length; i++)
				if (parts[i].endsWith(":ViewStub") == stubs)
					checkView(root, parts[0], parts[i], faults);
		}
	}

	/**
	 * Resolves one id:Class@Parent part in the tree and records at most one fault for it.
	 */
	private static void checkView(View root, String layout, String part, List<String> faults) {
		// The lookahead splits at the last colon only. "android:text1:TextView@LinearLayout" gives
		// ["android:text1", "TextView@LinearLayout"].
		String[] idRest = part.split(":(?=[^:]*$)");
		// Without an @, classParent has one element and the parent check is skipped.
		String[] classParent = idRest[1].split("@");
		// "." stands for the root itself. An "android:" prefix is cut after its 8 characters, so
		// "android:list" looks up android.R.id.list. An unknown app id throws an AssertionError
		// from resource instead of being added as a fault.
		View v = idRest[0].equals(".") ? root : idRest[0].startsWith("android:")
				? root.findViewById(frameworkId(idRest[0].substring(8))) : root.findViewById(resource("id", idRest[0]));
		// The fault prefix has the form layout/id, for example "widget_delpage/yes".
		String where = layout + "/" + idRest[0];
		// The checks run in order: presence, then class, then parent. Only the first failing check
		// is reported for each part.
		if (v == null) {
			// A missing view is reported with no further checks for this part.
			faults.add(where + " missing");
		} else if (!viewClass(classParent[0]).isInstance(v)) {
			// Reports the view's actual class next to the class that the spec expects.
			faults.add(where + " is " + v.getClass().getName() + ", not " + classParent[0]);
		} else if (classParent.length > 1 && !layoutParamsClass(classParent[1]).isInstance(v.getLayoutParams())) {
			// The parent check reads the view's own LayoutParams, which its parent set when the
			// view was added. Reports the actual LayoutParams class.
			faults.add(where + " has " + v.getLayoutParams().getClass().getName() + ", not " + classParent[1]
					+ ".LayoutParams");
		}
	}

	/**
	 * Walks the tree depth first and replaces every ViewStub with its inflated layout, including
	 * stubs nested inside layouts that other stubs brought in.
	 */
	private static void inflateStubs(View v) {
		// Only ViewGroups can hold children, so leaf views end the recursion.
		if (v instanceof ViewGroup) {
			// The group is walked by index; an expanded stub leaves the child count unchanged, as
			// noted below.
			ViewGroup group = (ViewGroup) v;
			// ViewStub.inflate puts the inflated view at the stub's own index, so the child count
			// is unchanged and the index stays valid.
			for (int i = 0; i < group.getChildCount(); i++) {
				// child may be a stub or an ordinary view.
				View child = group.getChildAt(i);
				// The inflated view replaces the stub, so the recursion continues into the new
				// content rather than the removed stub.
				if (child instanceof ViewStub)
					child = ((ViewStub) child).inflate();
				// Recursing into the child reaches stubs at any depth.
				inflateStubs(child);
			}
		}
	}

	/**
	 * Reads the static field of the app's generated R inner class by name. For example,
	 * resource("id", "yes") returns R.id.yes.
	 */
	private static int resource(String type, String name) {
		// Reflection failures are turned into an assertion error below.
		try {
			// R$ addresses the nested class, such as R$layout or R$id.
			return Class.forName("com.selrara.fiinote.R$" + type).getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			// An AssertionError is an Error, not a RuntimeException, so check does not collect it.
			// A misspelled name ends the test with this message.
			throw new AssertionError("R." + type + "." + name + " missing", e);
		}
	}

	/**
	 * Resolves names such as "list", "empty" and "text1" against android.R.id.
	 */
	private static int frameworkId(String name) {
		// Reflection failures become an assertion error, as in resource.
		try {
			// Framework ids are static fields on android.R.id.
			return android.R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			// As in resource, an unknown framework id ends the test immediately.
			throw new AssertionError("android.R.id." + name + " missing", e);
		}
	}

	/**
	 * A name with a dot is taken relative to com.selrara.fiinote. For example,
	 * "browser.HighlightView" becomes com.selrara.fiinote.browser.HighlightView.
	 */
	private static Class<?> viewClass(String name) {
		// Names without a dot are framework classes, tried in this package order. "View" and
		// "ViewStub" come from android.view, "WebView" from android.webkit, and
		// "GestureOverlayView" from android.gesture.
		String[] packages = name.contains(".") ? new String[] { "com.selrara.fiinote." }
				: new String[] { "android.widget.", "android.view.", "android.webkit.", "android.gesture." };
		// The first package where the class loads wins.
		for (String p : packages) {
			// A failed load moves on to the next package.
			try {
				// Each attempt joins the package prefix to the bare name.
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		// No package held the class, so the spec itself is wrong, and the test stops instead of
		// recording a fault.
		throw new AssertionError("class " + name + " not found");
	}

	/**
	 * Parents are looked up only in android.widget, which covers the LinearLayout, FrameLayout and
	 * RelativeLayout parents that the specs name.
	 */
	private static Class<?> layoutParamsClass(String parent) {
		// A failed load is turned into an assertion error.
		try {
			// The $ addresses the nested class, for example
			// android.widget.LinearLayout$LayoutParams.
			return Class.forName("android.widget." + parent + "$LayoutParams");
		} catch (ClassNotFoundException e) {
			// An unknown parent name ends the test, like an unknown view class.
			throw new AssertionError("class " + parent + ".LayoutParams not found", e);
		}
	}
}
