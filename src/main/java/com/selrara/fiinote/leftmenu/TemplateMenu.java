package com.selrara.fiinote.leftmenu;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;

/**
 * The left-side template menu.  Lists available templates, provides actions
 * (set as default, remove, rename, add images or PDFs, page to template,
 * template to page, new page) and keeps the buttons enabled/disabled according to state.
 */
public final class TemplateMenu {

    /**
     * Shared with every listener in this package; each reaches the activity's views and scroll
     * layout through it.
     */
    final FiiNote note;
    private Button renameButton;
    private Button removeButton;
    private Button page2TemplateButton;
    private Button newPageButton;
    private Button template2PageButton;
    private Button setAsDefaultButton;
    private Button addJpgButton;
    private Button addPdfButton;

    /**
     * Holds templates.length + 1 entries. Index templates.length is the "create template" entry
     * that every listener checks for.
     */
    Spinner templateSpinner;

    /**
     * Replaced wholesale by loadTemplates. Spinner positions below templates.length index straight
     * into this array.
     */
    NoteHeader[] templates;

    public TemplateMenu(final FiiNote note) {
        this.note = note;

        // The label's "%s" becomes the file name of the current page's folder, so
        // AppSettings.currentHint must be set before this menu is built.
        this.setAsDefaultButton = (Button) note.findViewById(R.id.set_as_default);
        this.setAsDefaultButton.setText(note.getString(R.string.set_as_default).replace(
                "%s", AppUtils.getFileName(NoteManager.folderName(
                        note, NoteManager.stripFolder(AppSettings.currentHint.noteId)))));
        this.renameButton = (Button) note.findViewById(R.id.rename);
        this.addJpgButton = (Button) note.findViewById(R.id.tpl_addjpg);
        this.addPdfButton = (Button) note.findViewById(R.id.tpl_addpdf);
        this.removeButton = (Button) note.findViewById(R.id.remove);
        this.page2TemplateButton = (Button) note.findViewById(R.id.page2template);
        this.template2PageButton = (Button) note.findViewById(R.id.template2page);
        this.newPageButton = (Button) note.findViewById(R.id.new_page);
        this.templateSpinner = (Spinner) note.findViewById(R.id.template_l);

        note.findViewById(R.id.remove_all_templates).setOnClickListener(
                new RemoveAllTemplatesListener(this, note));

        // Called after all buttons and the spinner are looked up, because it ends in
        // updateButtonStates, which uses them. Listeners are attached afterwards.
        loadTemplates();

        this.templateSpinner.setOnItemSelectedListener(new TemplateSpinnerListener(this, note));
        this.setAsDefaultButton.setOnClickListener(new ApplyTemplateListener(this, note));
        this.removeButton.setOnClickListener(new DeleteTemplateListener(this, note));
        this.page2TemplateButton.setOnClickListener(new PageToTemplateListener(this, note));
        this.template2PageButton.setOnClickListener(new NewPageFromTemplateListener(this, note));
        this.newPageButton.setOnClickListener(new NewPageListener(this));
        this.renameButton.setOnClickListener(new RenameTemplateListener(this, note));
        this.addJpgButton.setOnClickListener(new AddJpgListener(this, note));
        this.addPdfButton.setOnClickListener(new ExportPdfListener(this, note));
    }

    /**
     * Rebuilds the spinner from TemplateManager and selects the template that the current page's
     * settings object is. It then refreshes the buttons, so it serves both the first fill and
     * every later reload.
     */
    final void loadTemplates() {
        final NoteHeader settings = AppSettings.currentHint.getSettings();
        templates = TemplateManager.getInstance().getAllTemplates();

        final String[] localNames = new String[templates.length + 1];
        int selected = 0;
        for (int i = 0; i < templates.length; i++) {
            // Matched by reference, not content. With no match, index 0 is selected, and with
            // several matches, the last one wins.
            if (settings == templates[i]) {
                selected = i;
            }
            // A template without a noteName is shown under the "empty" string rather than as null.
            localNames[i] = templates[i].noteName == null ? note.getString(R.string.empty)
                    : templates[i].noteName;
        }
        // Last entry opens the "create template" menu
        localNames[localNames.length - 1] = "(" + note.getString(R.string.create_template) + ")";

        // Example: 3 templates give 4 names, and index 3 is the create entry.
        final AutoListAdapter localAdapter = new AutoListAdapter(
                note, R.layout.spinner_list_item, android.R.id.text1, localNames);
        this.templateSpinner.setAdapter(localAdapter);
        this.templateSpinner.setSelection(selected);
        updateButtonStates();
    }

    /**
     * Sets which actions apply to the selected template. It does nothing on the create entry, so
     * buttons keep their previous state there.
     */
    final void updateButtonStates() {
        final int selected = this.templateSpinner.getSelectedItemPosition();
        if (selected != this.templates.length) {
            // The folder's default template dirName, or null when the folder has none.
            final String defId = NoteManager.findStore(AppSettings.currentHint.noteId).getCategoryTag(
                    NoteManager.stripFolder(AppSettings.currentHint.noteId));
            // TextUtils.equals treats two nulls as equal, so a null dirName with no folder default
            // also disables the button.
            this.setAsDefaultButton.setEnabled(!TextUtils.equals(this.templates[selected].dirName, defId));
            // Index 0 can be neither renamed nor removed.
            this.renameButton.setEnabled(selected != 0);
            this.removeButton.setEnabled(selected != 0);
            // Converting is useful when the page names no template but this one has a dirName,
            // names a different one, has settings differing from it, or the template is starred.
            // Example: dirName "a" and templateName null enable it.
            boolean b = (this.templates[selected].dirName != null
                    && AppSettings.currentHint.templateName == null)
                    || (AppSettings.currentHint.templateName != null
                    && !AppSettings.currentHint.templateName.equals(this.templates[selected].dirName))
                    || AppSettings.currentHint.differsFrom(this.templates[selected])
                    || this.templates[selected].isStarred;
            this.template2PageButton.setEnabled(b);
            // New pages stay disabled only for a template with a null dirName while the folder has
            // a default.
            b = this.templates[selected].dirName != null || defId == null;
            this.newPageButton.setEnabled(b);
        }
    }
}
