/*
 * Dispatches toolbar clicks by view id to the matching action of the host held by the binder. A
 * BrowserActivity works through its scrollFrame and a FiiNote through its scrollLayout. Menu
 * actions show a submenu layout and then build the panel that binds to it. Direct actions show
 * content 0, or hide the content, before acting. The alarm button picks the alarm to edit and
 * tells AlarmPanel whether an existing one is no longer pending. Hosts of any other type are
 * ignored.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.Alarm;

import java.util.Calendar;

final class ToolbarClickListener implements View.OnClickListener {
  final ToolbarButtonBinder owner;

  ToolbarClickListener(ToolbarButtonBinder owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    // Set only in the alarm branch, when an alarm found for the open note is not pending at the
    // current time. It becomes AlarmPanel's last argument.
    boolean flag = false;
    int id = view.getId();
    if (id == R.id.trash) {
      // The browser closes its menu and deletes its selection.
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(0, false, false, null);
        ((BrowserActivity) owner.activity).deleteSelected();
      } else if ((owner.activity instanceof FiiNote)) {
        // In the trash folder the delete prompt appears; any other folder calls
        // restoreOrCreateNote(false). Both hide the content first.
        if (NoteManager.isTrashFolder(AppSettings.currentPath)) {
          ((FiiNote) owner.activity).scrollLayout.hideContent(true);
          ((FiiNote) owner.activity).showDeletePrompt();
        } else {
          ((FiiNote) owner.activity).scrollLayout.hideContent(true);
          ((FiiNote) owner.activity).restoreOrCreateNote(false);
        }
      }
    } else if (id == R.id.video) {
      // Browser media buttons open an editor page with a code string: video "5", camera "4", audio
      // "3". The editor runs the matching action itself instead.
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(0, false, false, null);
        ((BrowserActivity) owner.activity).openPageInEditor("5");
      } else if ((owner.activity instanceof FiiNote)) {
        ((FiiNote) owner.activity).scrollLayout.showContent(0, false, false, null);
        ((FiiNote) owner.activity).menuHandler.showQualityDialog();
      }
    } else if (id == R.id.camera) {
      // The editor camera passes 4 and true to launchCapture, whereas the background picker passes
      // 14 or 15 with false.
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(0, false, false, null);
        ((BrowserActivity) owner.activity).openPageInEditor("4");
      } else if ((owner.activity instanceof FiiNote)) {
        ((FiiNote) owner.activity).scrollLayout.showContent(0, false, false, null);
        ((FiiNote) owner.activity).menuHandler.launchCapture(4, true);
      }
    } else if (id == R.id.audio) {
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(0, false, false, null);
        ((BrowserActivity) owner.activity).openPageInEditor("3");
      } else if ((owner.activity instanceof FiiNote)) {
        ((FiiNote) owner.activity).scrollLayout.showContent(0, false, false, null);
        ((FiiNote) owner.activity).tipManager.startRecord();
      }
    } else if (id == R.id.show) {
      // The show button is handled only for a FiiNote, and the binder hides it in the browser.
      if (owner.activity instanceof FiiNote) {
        ((FiiNote) owner.activity).scrollLayout.showContent(0, false, false, null);
        ((FiiNote) owner.activity).onModeChanged(6, false);
        // With fptManual set, the key navigator's numbers are refreshed after the switch to mode
        // 6.
        if (AppSettings.load(owner.activity).fptManual) {
          ((FiiNote) owner.activity).editor.keyNavigator.refreshNumbers();
        }
      }
    } else if (id == R.id.charu) {
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(R.layout.nest_menu_child_insert_layout, false, true, null);
        new InsertMenu(owner.activity);
      } else if (owner.activity instanceof FiiNote && AppSettings.currentHint != null) {
        // An encrypted note with no pendingSource opens a PasswordDialog through show7 instead of
        // the insert menu.
        if ((AppSettings.currentHint.encrypted) && AppSettings.currentHint.pendingSource == null) {
          new PasswordDialog(owner.activity, null, null, false).show7();
          return;
        }

        ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.nest_menu_child_insert_layout, false, true, null);
        new InsertMenu(owner.activity);
      }
    } else if (id == R.id.share) {
      // The browser selects all items before the share menu is bound.
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(R.layout.nest_menu_child_share_layout, false, true, null);
        ((BrowserActivity) owner.activity).selectAll();
        new LeftMenuBinder(owner.activity);
      } else if (owner.activity instanceof FiiNote) {
        ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.nest_menu_child_share_layout, false, true, null);
        new LeftMenuBinder(owner.activity);
      }
    } else if (id == R.id.setting) {
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(R.layout.nest_menu_set_layout, false, true, null);
        new PreferencesPanel(owner.activity);
      } else if ((owner.activity instanceof FiiNote)) {
        ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.nest_menu_set_layout, false, true, null);
        new PreferencesPanel(owner.activity);
      }
    } else if (id == R.id.skin) {
      if ((owner.activity instanceof FiiNote)) {
        ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.nest_menu_skin_layout, false, true, null);
        // Only the editor has this menu; false is passed as PageSettingsMenu's second argument.
        new PageSettingsMenu((FiiNote) owner.activity, false);
      }
    } else if (id == R.id.template) {
      // The browser creates a page directly; the editor opens the template menu instead.
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).scrollFrame.showContent(0, false, false, null);
        ((BrowserActivity) owner.activity).createPage();
      } else if ((owner.activity instanceof FiiNote)) {
        ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.nest_menu_template_layout, false, true, null);
        new TemplateMenu((FiiNote) owner.activity);
      }
    } else if (id == R.id.find) {
      if ((owner.activity instanceof BrowserActivity)) {
        ((BrowserActivity) owner.activity).openSearch();
      } else if ((owner.activity instanceof FiiNote)) {
        // The view returned by showContent is the search layout that SearchPanel binds to, passed
        // with the close callback.
        view = ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.search, false, true, ((FiiNote) owner.activity).scrollLayout.closeCallback);
        new SearchPanel(owner.activity, view, 0, null, 0, 0, null);
      }
    } else if (id == R.id.alarm) {
      // Both hosts show alarm_set with their close callback, and the returned view feeds
      // AlarmPanel. Other hosts return here before any alarm is built.
      if ((owner.activity instanceof BrowserActivity)) {
        view = ((BrowserActivity) owner.activity).scrollFrame.showContent(R.layout.alarm_set, false, true, ((BrowserActivity) owner.activity).scrollFrame.closeCallback);
      } else if ((owner.activity instanceof FiiNote)) {
        view = ((FiiNote) owner.activity).scrollLayout.showContent(R.layout.alarm_set, false, true, ((FiiNote) owner.activity).scrollLayout.closeCallback);
      } else {
        return;
      }
      Alarm alarm;
      // Reuse the alarm attached to the open note, or start a new one for it
      if ((owner.activity instanceof FiiNote) && AppSettings.currentHint != null
          && NoteManager.isNotesFolder(AppSettings.currentHint.noteId)) {
        // findByFile looks up an existing alarm by the note's storage. A new alarm gets that
        // storage as its file.
        alarm = AlarmScheduler.getInstance().findByFile(AppSettings.currentHint.storage);
        if (alarm == null) {
          alarm = new Alarm(Calendar.getInstance(),
              false, AppSettings.load(owner.activity).ringTime, AppSettings.load(owner.activity).volumeMode);
          alarm.file = AppSettings.currentHint.storage;
        } else if (!alarm.isPending(Calendar.getInstance())) {
          flag = true;
        }
      } else {
        // In the browser, or when the hint is not in a notes folder, a fresh alarm with no file is
        // used, and flag stays false.
        alarm = new Alarm(Calendar.getInstance(), false,
            AppSettings.load(owner.activity).ringTime, AppSettings.load(owner.activity).volumeMode);
      }
      // Example: for a note whose found alarm is not pending, flag is true; a newly created alarm
      // passes false.
      new AlarmPanel(owner.activity, view, alarm, flag);
    }
  }
}
