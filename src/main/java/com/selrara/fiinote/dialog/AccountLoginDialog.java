/*
 * Shows the account sign-in dialog and, once the server accepts a login, swaps the local note
 * folders so the app works on that account's data, then starts a sync. One dialog is kept in the
 * static instance and reused while its mode is unchanged. show5 either shows that dialog or, for
 * mode 0 with a fresh sync key, goes straight to runSyncTask. login runs AccountLoginTask in a
 * progress dialog, and its result leads to applyLogin, which moves folders under the SyncState
 * lock, stores the account fields, and then opens a URL dialog, syncs, or asks before syncing.
 * switchToOffline reverses the folder swap and restarts the activity.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.cache.PageCache;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.sync.LoginResponse;

import java.io.File;

public final class AccountLoginDialog {
    /**
     * The one login dialog kept for reuse; show5 replaces it when the mode changes, and closeLogin
     * and a successful login set it back to null.
     */
    static AccountLoginDialog instance;
    AlertDialog dialog;
    final Activity activity;
    /**
     * Chooses behaviour: 2 adds a work-offline button, asks before closing and restarts on
     * leaving; 1 inside FiiNote opens a UrlDialog after login; 0 lets show5 skip the dialog while
     * a current sync key exists.
     */
    int mode;
    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Any nonzero mode always shows the dialog, reusing the kept one if its mode matches and
     * otherwise dismissing it and building a new one. Mode 0 shows it only when there is no sync
     * key or isStale reports the key as older than the given age; otherwise it syncs at once if
     * checkNetwork passes for the Wi-Fi-only setting.
     */
    public static void show5(Activity activity, int mode) {
        if (mode != 0) {
            if (instance != null) {
                if (instance.mode == mode) {
                    instance.dialog.show();
                    return;
                }
                instance.dialog.dismiss();
            }
            instance = new AccountLoginDialog(activity, mode);
            instance.showDialog();
        } else if (SyncState.getInstance().syncKey == null || SyncState.getInstance().isStale(604800000L)) {
            if (instance != null) {
                if (instance.mode == mode) {
                    instance.dialog.show();
                    return;
                }
                instance.dialog.dismiss();
            }
            instance = new AccountLoginDialog(activity, mode);
            instance.showDialog();
        } else if (AppUtils.checkNetwork((Context) activity, AppSettings.load(activity).onlyWifiSync)) {
            runSyncTask(activity, mode, AppSettings.load(activity).onlyWifiSync);
        }
    }

    // Moves the current data aside and restores the account's data folders, unless merging offline data into a new account.
    static void applyLogin(AccountLoginDialog owner, SyncState accountState, LoginResponse loginResult, boolean doMerge) {
        File accountDir;
        // Both the new user ID and any current sync key become folder names, so either one failing
        // the check is reported as error code 4 before any file is touched.
        if (!isAccountDirName(loginResult.userId) || (accountState.syncKey != null && !isAccountDirName(accountState.syncKey))) {
            owner.onLoginError(4);
            return;
        }
        // Holding the SyncState lock keeps the folder swap and the field updates together.
        synchronized (accountState.lock) {
            // Folders are swapped only when the user changes. A merge into an account with no
            // stored folder keeps the current data as the new account's, and a re-login with the
            // same ID changes nothing on disk.
            if ((!doMerge || new File(AppSettings.syncDir, "@" + loginResult.userId).exists()) && (accountState.syncKey == null || !accountState.syncKey.equals(loginResult.userId))) {
                // Stops watching the data folder and resets notes before that folder is renamed
                // away.
                AppSettings.load((Context) null).layout.observer.stopWatching();
                NoteManager.reset(false);
                // Current data goes to syncDir/offline when no account was linked, or to syncDir/@
                // plus the old ID; the target is emptied first so the renames land in a fresh
                // folder.
                accountDir = new File(AppSettings.syncDir, accountState.syncKey == null ? "offline" : "@" + accountState.syncKey);
                AppUtils.deleteRecursive(accountDir);
                accountDir.mkdirs();
                new File(AppSettings.load((Context) null).appDir).renameTo(new File(accountDir, "fiinote"));
                new File(AppSettings.thirdPartyDir).renameTo(new File(accountDir, "fiinote_3rdparty"));
                // Brings back this account's earlier data, if any, into the live app and
                // third-party folders.
                accountDir = new File(AppSettings.syncDir, "@" + loginResult.userId);
                if (accountDir.exists()) {
                    new File(accountDir, "fiinote").renameTo(new File(AppSettings.load((Context) null).appDir));
                    new File(accountDir, "fiinote_3rdparty").renameTo(new File(AppSettings.thirdPartyDir));
                }
                // Ensures a live app folder exists even when the account had no stored data.
                new File(AppSettings.load((Context) null).appDir).mkdirs();
                // A nonzero result from prepare means the data could not be loaded, so the
                // activity is restarted instead of continuing.
                if (NoteManager.prepare(owner.activity, false) != 0) {
                    AppUtils.restartActivity(owner.activity, true);
                    return;
                }
                // The singleton is fetched again after prepare instead of reusing the earlier
                // reference.
                accountState = SyncState.getInstance();
                if (accountState == null) {
                    AppUtils.restartActivity(owner.activity, true);
                    return;
                }
            }
            accountState.syncKey = loginResult.userId;
            // Stores the current time in milliseconds, the letter a and the token; for example,
            // time 1234 and token xyz give 1234axyz.
            accountState.syncTimestamp = System.currentTimeMillis() + "a" + loginResult.token;
            accountState.premium = loginResult.premium;
            accountState.trial = loginResult.trial;
            accountState.accountType = loginResult.accountType;
            accountState.noteQuota = loginResult.noteQuota;
            accountState.spaceQuota = loginResult.spaceQuota;
            accountState.syncInterval = loginResult.syncInterval;
            accountState.fileQuota = loginResult.fileQuota;
            accountState.templateQuota = loginResult.templateQuota;
            boolean isPremium = accountState.premium;
            accountState.save(true);
        }
        // After the lock is released: mode 1 in FiiNote returns to the page and opens a UrlDialog;
        // otherwise it syncs if the network suits the Wi-Fi-only setting, or asks whether to sync
        // now.
        if ((owner.activity instanceof FiiNote) && owner.mode == 1) {
            leaveSyncScreen(owner.activity, owner.mode);
            new UrlDialog((FiiNote) owner.activity, null).show8();
        } else if (AppUtils.isNetworkAvailable((ConnectivityManager) owner.activity.getSystemService("connectivity"), AppSettings.load(owner.activity).onlyWifiSync)) {
            runSyncTask(owner.activity, owner.mode, AppSettings.load(owner.activity).onlyWifiSync);
        } else {
            // Yes, No and cancel each go to a listener that holds this dialog.
            new AlertDialog.Builder(owner.activity).setOnCancelListener(new DialogCancelListener(owner)).setPositiveButton(android.R.string.yes, new DismissAndRetryListener(owner)).setNegativeButton(android.R.string.no, new DialogCancelClickListener(owner)).setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.prompt_sync_now_3g).show();
        }
    }

    // An account folder must be a direct child of syncDir.
    private static boolean isAccountDirName(String userId) {
        // Prefixes @ as the folder name does and rejects any ID holding '/' or the platform
        // separator; for example, a/b gives @a/b and fails.
        String name = "@" + userId;
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Shows a progress dialog running LinkSyncTask. Its button, in the positive slot (-1), goes to
     * ButtonDisableListener with the same NetworkState that the task receives.
     */
    static void runSyncTask(Activity activity, int mode, boolean onlyWifi) {
        ProgressTaskDialog progress = new ProgressTaskDialog(activity, R.string.prompt_processing, 100, null);
        NetworkState networkState = new NetworkState(activity, onlyWifi);
        progress.setButton(-1, activity.getString(android.R.string.cancel), new ButtonDisableListener(networkState, progress));
        progress.setListener(new LinkSyncTask(progress, networkState, activity, mode, onlyWifi));
        progress.show();
    }

    /**
     * Mode 2 restarts the activity. Other modes clear the page cache slots before reopening the
     * page in FiiNote or reloading the notebook in BrowserActivity.
     */
    static void leaveSyncScreen(Activity activity, int mode) {
        if (mode == 2) {
            AppUtils.restartActivity(activity, true);
            return;
        }
        PageCache.getInstance().clearSlots();
        if (activity instanceof FiiNote) {
            ((FiiNote) activity).reopenPage();
        } else if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).reloadNotebook();
        }
    }

    /**
     * Builds the dialog from dlg_login; bindButtons later replaces the builder's OK and Cancel
     * listeners, and mode 2 adds a work-offline button. If a sync key is stored, it prefills the
     * account field and focuses the password.
     */
    private AccountLoginDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        View dialogView = ViewInflater.inflate3(activity, R.layout.dlg_login);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialogView).setTitle(R.string.link_account).setNegativeButton(android.R.string.cancel, new DialogDismissListener(this)).setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this)).setCancelable(true).setOnCancelListener(new DialogCancelRefreshListener(this));
        if (mode == 2) {
            builder.setNeutralButton(R.string.work_offline, new DialogRefreshClickListener(this));
        }
        dialog = builder.create();
        dialog.setIcon(android.R.drawable.ic_popup_sync);
        dialogView.findViewById(R.id.forget).setOnClickListener(new ViewShowClickListener(this));
        dialogView.findViewById(R.id.reg).setOnClickListener(new AccountRegisterListener(this));
        accountInput = (EditText) dialogView.findViewById(R.id.account);
        passwordInput = (EditText) dialogView.findViewById(R.id.password);
        String userId = SyncState.getInstance().syncKey;
        if (userId == null) {
            accountInput.requestFocus();
            return;
        }
        accountInput.setText(userId);
        passwordInput.requestFocus();
    }

    /**
     * AlertDialog buttons exist only once the dialog is shown, so bindButtons runs from an
     * OnShowListener on API 8 and later, and directly after show() on older versions, which lack
     * that listener.
     */
    private void showDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dialog.setOnShowListener(new AccountLoginShowListener(this));
        }
        dialog.show();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            bindButtons();
        }
    }

    /**
     * Mode 2 first asks for confirmation to work offline; other modes clear instance so show5
     * builds a new dialog next time, then dismiss.
     */
    static void closeLogin(AccountLoginDialog owner) {
        owner.hideKeyboards();
        if (owner.mode == 2) {
            new AlertDialog.Builder(owner.activity).setPositiveButton(android.R.string.ok, new ConfirmAndDismissListener(owner)).setNegativeButton(android.R.string.cancel, new DialogNegativeListener(owner)).setOnCancelListener(new NoopCancelListener(owner)).setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.prompt_work_offline).show();
        } else {
            instance = null;
            owner.dialog.dismiss();
        }
    }

    // Drops the pending login dialog, so the next show5 builds a new one.
    static void closeAllDialogs() {
        instance = null;
    }

    /**
     * Replacing the button click listeners after show keeps the dialog open on click, so a failed
     * login leaves it showing with an error. This must run after the dialog is shown, because
     * getButton returns null before then.
     */
    final void bindButtons() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ViewActionClickListener(this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new LoginCloseListener(this));
        if (mode == 2) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ViewRefreshClickListener(this));
        }
    }

    final void hideKeyboards() {
        AppUtils.hideKeyboard(accountInput);
        AppUtils.hideKeyboard(passwordInput);
    }

    // Stores the account's data folders and restores the offline ones.
    static void switchToOffline(AccountLoginDialog owner) {
        // The stored sync key names the folder to fill; a key holding a path separator stops here
        // with no changes.
        String userId = SyncState.getInstance().syncKey;
        if (!isAccountDirName(userId)) {
            return;
        }
        AppSettings.load(owner.activity).layout.observer.stopWatching();
        File accountDir = new File(AppSettings.syncDir, "@" + userId);
        // Empties the account folder before the live folders are moved into it.
        AppUtils.deleteRecursive(accountDir);
        accountDir.mkdirs();
        new File(AppSettings.load((Context) null).appDir).renameTo(new File(accountDir, "fiinote"));
        new File(AppSettings.thirdPartyDir).renameTo(new File(accountDir, "fiinote_3rdparty"));
        File offlineDir = new File(AppSettings.syncDir, "offline");
        if (offlineDir.exists()) {
            new File(offlineDir, "fiinote").renameTo(new File(AppSettings.load((Context) null).appDir));
            new File(offlineDir, "fiinote_3rdparty").renameTo(new File(AppSettings.thirdPartyDir));
        }
        // Restarts so the app loads the restored folders.
        AppUtils.restartActivity(owner.activity, true);
    }

    public final void openRecoveryPage() {
        AppUtils.openUrl(activity, "http://" + AppSettings.serverHost + "/recovery.jsp");
    }

    /**
     * Clears and focuses the password, then shows a toast chosen by code: 3 is a network error,
     * 999 an invalid password, and any other a failed link.
     */
    public final void onLoginError(int errorCode) {
        passwordInput.setText("");
        passwordInput.requestFocus();
        Toast.makeText(activity, errorCode == 3 ? R.string.prompt_err_network : errorCode == 999 ? R.string.password_invalid : R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
    }

    public final void openRegisterPage() {
        AppUtils.openUrl(activity, "http://" + AppSettings.serverHost + "/reg.jsp");
    }

    /**
     * Checks the trimmed password first, then the account, marking the first empty field with an
     * error. Nothing starts unless checkNetwork passes, and this check ignores the Wi-Fi-only
     * setting.
     */
    public final void login() {
        String password = passwordInput.getText().toString().trim();
        if (password.length() == 0) {
            passwordInput.requestFocus();
            passwordInput.setError(activity.getString(R.string.password_invalid));
            return;
        }
        String account = accountInput.getText().toString().trim();
        if (account.length() == 0) {
            accountInput.requestFocus();
            accountInput.setError(activity.getString(R.string.username_invalid));
        } else if (AppUtils.checkNetwork((Context) activity, false)) {
            hideKeyboards();
            ProgressTaskDialog progress = new ProgressTaskDialog(activity, R.string.prompt_processing, -1, null);
            NetworkState networkState = new NetworkState(activity, false);
            // The button sits in the positive slot (-1); SyncCancelListener sets the shared
            // cancelled flag that AccountLoginTask checks before acting on the result.
            progress.setButton(-1, activity.getString(android.R.string.cancel), new SyncCancelListener(this, networkState, progress));
            progress.setListener(new AccountLoginTask(this, account, password, networkState));
            progress.show();
        }
    }
}
