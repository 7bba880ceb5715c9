package com.selrara.fiinote.leftmenu;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.fileops.SymbolCache;

import java.io.File;

public final class InsertMenu2 {

    final FiiNote note;

    public InsertMenu2(final FiiNote note) {
        this.note = note;
        {
            // A single listener serves tags 1, 3, 4 and 5; it parses each tag as the LineStyleSpan
            // number, so every tag must be a numeric string.
            View layout = note.findViewById(R.id.line_break_container);
            final LineBreakClickListener listener = new LineBreakClickListener(this, note);
            layout.findViewWithTag("1").setOnClickListener(listener);
            layout.findViewWithTag("3").setOnClickListener(listener);
            layout.findViewWithTag("4").setOnClickListener(listener);
            layout.findViewWithTag("5").setOnClickListener(listener);
        }

        note.findViewById(R.id.bookmark).setOnClickListener(new BookmarkClickListener(this, note));

        {
            // Each label is the localized word, a space and a literal suffix such as "(v )".
            SpannableStringBuilder builder = new SpannableStringBuilder(new StringBuilder(note.getString(R.string.todo))
                    .append(' ').append("(v )").toString());
            // The color span covers exactly the suffix, measured from the end, so it stays correct
            // whatever the length of the translated prefix; 0xff33b3e2 is an opaque ARGB color.
            builder.setSpan(new ForegroundColorSpan(0xff33b3e2), builder.length() - "(v )".length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) note.findViewById(R.id.todo)).setText(builder);
            note.findViewById(R.id.todo).setOnClickListener(new TodoClickListener(this, note));
        }

        // These link buttons each get their own listener that opens a picker, a dialog or a popup.
        note.findViewById(R.id.bklink).setOnClickListener(new BkLinkClickListener(this, note));
        note.findViewById(R.id.pagelink).setOnClickListener(new PageLinkClickListener(this, note));
        note.findViewById(R.id.morelink).setOnClickListener(new MoreLinkClickListener(this, note));
        note.findViewById(R.id.pllink).setOnClickListener(new PlLinkClickListener(this, note));
        note.findViewById(R.id.wwwlink).setOnClickListener(new WwwLinkClickListener(this, note));

        {
            SpannableStringBuilder builder = new SpannableStringBuilder(new StringBuilder(note.getString(R.string.bullet))
                    .append(' ').append("(. )").toString());
            builder.setSpan(new ForegroundColorSpan(0xff33b3e2), builder.length() - "(. )".length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) note.findViewById(R.id.bulletleft)).setText(builder);
            note.findViewById(R.id.bulletleft).setOnClickListener(new BulletLeftClickListener(this, note));
        }

        {
            // This suffix is 13 characters, so the last 13 characters of the label are colored.
            SpannableStringBuilder builder = new SpannableStringBuilder(new StringBuilder(note.getString(R.string.bullet))
                    .append(' ').append("(1. ;a. ;i. )").toString());
            builder.setSpan(new ForegroundColorSpan(0xff33b3e2), builder.length() - "(1. ;a. ;i. )".length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) note.findViewById(R.id.bulletright)).setText(builder);
            note.findViewById(R.id.bulletright).setOnClickListener(new BulletRightClickListener(this, note));

        }

        // In em_info, %1 is replaced with the emotion folder path, and %2 is then replaced with
        // underlined "click here" text.
        SpannableStringBuilder builder = new SpannableStringBuilder(note.getString(R.string.em_info).replace("%1", AppSettings.emotionDir));
        SpannableStringBuilder builder2 = SpanUtils.createUnderlinedText(note.getString(R.string.click_here));
        // The em_info string must contain %2, since the index from TextUtils.indexOf is used
        // directly in replace.
        int pos = TextUtils.indexOf(builder, "%2");
        builder.replace(pos, pos + 2, builder2);

        ((TextView) note.findViewById(R.id.em_info)).setText(builder);
        note.findViewById(R.id.em_info).setOnClickListener(new SearchEmotionsClickListener(this, note));

        // The symbol grid starts hidden behind the one-line symbols text until
        // SymbolsClickListener shows it.
        symbolsView = (ArticleTypeViewGroup) note.findViewById(R.id.symbols_view);
        ((TextView) note.findViewById(R.id.symbols)).setText(joinChars(SymbolCache.getInstance().getChars()));
        ((TextView) note.findViewById(R.id.symbols)).setOnClickListener(new SymbolsClickListener(this, note));

        articleTypeView = (ArticleTypeViewGroup) note.findViewById(R.id.article_type_view);
        // The article-type list is the shortcut lines plus a final "+-" entry from
        // getArticleTypes.
        articleTypeView.setItems(getArticleTypes());

        final GridView listView = (GridView) note.findViewById(R.id.emotionView);
        final File file = new File(AppSettings.emotionDir);
        // mkdirs creates the emotion folder on first use; the grid is hidden when the folder
        // cannot be created or is empty.
        if (file.exists() || file.mkdirs()) {
            final String[] files = file.list();
            if (files == null || files.length == 0) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setBackgroundColor(note.backgroundView.backgroundPainter.backgroundColor);

                // The height is 10*scale padding plus 42*scale per row, with rows computed as
                // (n-1)/4+1 (a ceiling): 9 files give 3 rows, so 136*scale.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                // four emotions per row
                params.height = (int) (10.0F * AppSettings.scale
                        + 42.0F * AppSettings.scale * ((files.length - 1) / 4 + 1));
                listView.setLayoutParams(params);

                listView.setAdapter(new EmotionAdapter(this, note, files));
            }
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private so SymbolsClickListener can show and fill it.
     */
    ArticleTypeViewGroup symbolsView;
    private ArticleTypeViewGroup articleTypeView;

    /**
     * Joins the characters with two spaces between each, e.g. {'a','b'} gives "a  b"; chars must
     * hold at least one element, since chars[0] is read unconditionally.
     */
    public static String joinChars(char[] chars) {
        StringBuilder builder = new StringBuilder();
        builder.append(chars[0]);
        for (int i = 1; i < chars.length; ++i) {
            builder.append("  ").append(chars[i]);
        }
        return builder.toString();
    }

    /**
     * Copies the cached shortcut lines and appends "+-" as the last entry; an empty cache gives
     * just ["+-"].
     */
    public static String[] getArticleTypes() {
        final String[] list = ShortcutCache.getInstance().getLines();
        String[] pageTypes = new String[list.length + 1];
        System.arraycopy(list, 0, pageTypes, 0, list.length);
        pageTypes[list.length] = "+-";
        return pageTypes;
    }
}
