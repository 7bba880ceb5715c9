/*
 * Keeps three static note indexes (main notes, archive, trash) and maps folder keys such as
 * "##notes/##Work" onto them, where the root prefix picks the store and the rest names a category,
 * tag key or "$$$$" new-folder marker. String helpers strip, compare and format these keys for the
 * move and copy dialogs, which list targets and hand the chosen key to progress tasks. Those tasks
 * call the mutating methods here, which take SyncState's lock and then NoteManager.lock, edit
 * entries and on-disk ".notz" directories, save the index, and bump SyncState stamps for every
 * store but trash. prepare must run (settings, caches, sync state, then initStores) before the
 * store getters return non-null; reset sets them back to null.
 */
package com.selrara.fiinote.fileops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.category.CategoryGroup;
import com.selrara.fiinote.commonviews.TreeSpinnerAdapter;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.fileops.cache.PageCache;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.search.SearchCache;
import com.selrara.fiinote.text.IconCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public final class NoteManager
{
    /**
     * Guards the three store fields and the maps inside them. Every method here that also needs
     * SyncState takes control.lock first and this lock second; new code should keep that order.
     */
    public static final Object lock=new Object();

    /**
     * Null until initStores builds them and null again after reset, so the getters, isChanged,
     * clearChanged, countNotes and totalSize need prepare to have succeeded first.
     */
    private static NoteIndex notesStore,trashStore,archiveStore;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static NoteIndex getNotes()
    {
        return notesStore;
    }
    public static NoteIndex getArchive()
    {
        return archiveStore;
    }
    public static NoteIndex getTrash()
    {
        return trashStore;
    }
    /**
     * Compares by reference, so only the exact constant strings "##archive/" and "##trashbox/"
     * select those stores; any other string, including a full key like "##archive/##Old", yields
     * notesStore. findStore matches by prefix instead.
     */
    public static final NoteIndex storeFor(String folder)
    {
        return folder=="##archive/" ? archiveStore : folder=="##trashbox/" ? trashStore : notesStore;
    }
    /**
     * Prefix match on the root, e.g. "##trashbox/##Work" gives trashStore; null or any unknown
     * prefix falls back to notesStore.
     */
    public static NoteIndex findStore(String folder)
    {
        if(folder!=null)
        {
            if(folder.startsWith("##archive/"))
            {
                return archiveStore;
            }
            if(folder.startsWith("##trashbox/"))
            {
                return trashStore;
            }
        }
        return notesStore;
    }
    /**
     * Looks in the given store first, then in notes, archive and trash, skipping whichever one was
     * already searched. The first entry not deleted remotely wins; if only remotely deleted copies
     * exist, the first of those found is returned; null when the id is in no store. A null store
     * just skips the first lookup.
     */
    public static NoteEntry findNote(String noteId, NoteIndex store)
    {
        if(noteId==null)
        {
            return null;
        }

        NoteEntry deleted=null,note;

        synchronized(NoteManager.lock)
        {
            if(store!=null && (note=(NoteEntry)store.notesById.get(noteId))!=null)
            {
                if(!note.isDeletedRemotely())
                {
                    return note;
                }
                deleted=note;
            }
            if(notesStore!=null && notesStore!=store && (note=(NoteEntry)notesStore.notesById.get(noteId))!=null)
            {
                if(!note.isDeletedRemotely())
                {
                    return note;
                }
                // Keeps the earliest remotely deleted match so the preferred store's copy is
                // returned when nothing live is found.
                deleted=(deleted==null?note:deleted);
            }
            if(archiveStore!=null && archiveStore!=store && (note=(NoteEntry)archiveStore.notesById.get(noteId))!=null)
            {
                if(!note.isDeletedRemotely())
                {
                    return note;
                }
                deleted=(deleted==null?note:deleted);
            }
            if(trashStore!=null && trashStore!=store && (note=(NoteEntry)trashStore.notesById.get(noteId))!=null)
            {
                if(!note.isDeletedRemotely())
                {
                    return note;
                }
                deleted=(deleted==null?note:deleted);
            }
        }
        return deleted;
    }
    /**
     * Builds a new unique category key for an imported title. Example: "Trip.notes.txt" loses only
     * the last extension, giving "Trip.notes"; t>0 leaves a name such as ".hidden" whole because
     * its only dot is at index 0. The sanitized name is made unique within the store and prefixed
     * with "##".
     */
    public static String folderPath(Context context, NoteIndex store, String title)
    {
        title=AppUtils.getFileName(title);

        int t=title.lastIndexOf('.');

        if(t>0)
        {
            title=title.substring(0,t);
        }

        title=AppUtils.sanitizeName(title);

        return "##"+store.uniqueCategoryName(context, title);
    }
    /**
     * Both keys must share a root; rootFolder returns constants, so the reference test is enough.
     * Then c2 matches when it is "##all", a tag key (no "##"), or exactly the part of c1 after its
     * first slash: "##notes/##Work" against "##notes/##Work" strips c2 to "##Work", which
     * endsWithFolder accepts.
     */
    public static boolean isSameFolder(String c1, String c2)
    {
        if(NoteManager.rootFolder(c1)!=NoteManager.rootFolder(c2))
        {
            return false;
        }

        c2=NoteManager.stripFolder(c2);

        if("##all".equals(c2) || !c2.startsWith("##") || endsWithFolder(c1,c2))
        {
            return true;
        }

        return false;
    }
    /**
     * Decrypts each listed encrypted note with the password, clears its key and marks every dirty
     * flag so save writes the plain text. Returns null when at least one note was saved; otherwise
     * the pageKey of the first note that failed to decrypt, or "". Also returns "" without
     * SyncState or on the first failed save, even if earlier notes were already written.
     */
    public static String saveSelected(Context context, NoteIndex store, String[] ids, String password)
    {
        String errKey=null;
        SyncState control=SyncState.getInstance();
        if(control==null)
        {
            return "";
        }
        boolean issave=false;
        for(String id : ids)
        {
            NoteEntry note=store.findNoteById(id);
            if(note==null)
            {
                continue;
            }

            File file=new File(NoteFile.buildFilePath(note.folder,note.fileName));

            NoteFile item=NoteFile.loadFromFile(note.folder,note.fileName, file,-1,false,false);
            if(item!=null && item.encrypted)
            {
                try
                {
                    item.decryptContent(password);
                }
                catch(Exception e)
                {
                    // Only the first failing note's key is kept; later failures are skipped
                    // silently.
                    if(errKey==null)
                    {
                        errKey=item.pageKey;
                    }
                    continue;
                }
                item.pageKey=null;
                item.encrypted=false;
                item.document.dirty=true;
                item.textDirty=true;
                item.dirty=true;
                if(!item.save(context,false,false,true))
                {
                    return "";
                }
                issave=true;
            }
            else if(note.isPinned)
            {
                note.isPinned=false;
            }
        }
        if(!issave)
        {
            return errKey==null ? "" : errKey;
        }
        return null;
    }
    /**
     * Compares by reference against the root constants; every other string, including full folder
     * keys, gets the secret title.
     */
    public static final String folderTitle(Context context, String folder)
    {
        if(folder=="##notes/")
        {
            return context.getString(R.string.pub_db);
        }
        if(folder=="##archive/")
        {
            return context.getString(R.string.archive_db);
        }
        if(folder=="##trashbox/")
        {
            return context.getString(R.string.trashbox_db);
        }
        if(folder=="##calendar/")
        {
            return context.getString(R.string.calendar);
        }
        return context.getString(R.string.secret);
    }
    /**
     * Keeps the user in the folder currently shown when the note lives under the same root;
     * otherwise the note's own folder key is returned.
     */
    public static final String folderOf(NoteEntry note)
    {
        if(AppSettings.currentPath!=null && NoteManager.rootFolder(note.folder)==NoteManager.rootFolder(AppSettings.currentPath))
        {
            return AppSettings.currentPath;
        }
        return note.folder;
    }
    /**
     * Sums file lengths recursively; a missing directory or a listing that returns null counts as
     * 0 at that level.
     */
    private static long sizeOf(File dir)
    {
        long size=0;
        if(dir.exists()==false)
        {
            return size;
        }
        File[] list=dir.listFiles();
        if(list==null)
        {
            return size;
        }
        for(File item : list)
        {
            if(item.isFile())
            {
                size+=item.length();
            }
            else
            {
                size+=NoteManager.sizeOf(item);
            }
        }
        return size;
    }
    // A "$$$$" target is a new sub folder named after the note's current folder
    private static String resolveFolder(SyncState control, NoteIndex store, String srcFolder, String folder)
    {
        if(folder==null)
        {
            return null;
        }
        String t = stripFolder(folder);
        if(t.startsWith("$$$$"))
        {
            String label=stripFolder(srcFolder);
            folder=store.getPrefix()+"##"+t.substring(4)+"/"+AppUtils.getFileName(label.substring(2));
            NoteItem labelExtra=NoteManager.findStore(label).getCategory(label);
            NoteItem labelItem=new NoteItem(stripFolder(folder), 0);
            labelItem.color=(labelExtra!=null?labelExtra.color:0);
            labelItem.tag=(labelExtra==null?null:labelExtra.tag);
            if(store.addCategoryEntry(labelItem) && store!=NoteManager.trashStore)
            {
                control.syncItemsStamp=System.currentTimeMillis();
                control.changed=true;
            }
        }
        return folder;
    }
    /**
     * Builds the move-to list for one store: the store prefix, then sorted category keys without
     * tag keys and, when src is the destination store, without the current folder. Before the
     * first subfolder of each parent a "$$$$parent" entry is inserted. Example with prefix
     * "##notes/" and categories "##A", "##B/x", "##B/y": "##notes/", "##notes/##A",
     * "##notes/$$$$B", "##notes/##B/x", "##notes/##B/y".
     */
    private static ArrayList listFolders(NoteIndex src, NoteIndex dst, String destFolder)
    {
        ArrayList textList=new ArrayList();

        for(String folder : (Set<String>)src.categories.keySet())
        {
            if(isNoteKey(folder))
            {
                continue;
            }
            if(src==dst && folder.equals(destFolder))
            {
                continue;
            }
            textList.add(folder);
        }
        // Sorting groups subfolders of one parent together, so comparing with lastPub is enough to
        // emit a single header per parent.
        String[] arr=(String[])textList.toArray(new String[0]);
        Arrays.sort(arr);

        String lastPub=null;
        String pub;

        textList.clear();
        textList.add(src.getPrefix());

        for(int t=0;t<arr.length;t++)
        {
            pub=NoteManager.subfolderName(arr[t]);
            if(pub!=null)
            {
                if(lastPub==null || !lastPub.equals(pub))
                {
                    textList.add(src.getPrefix()+"$$$$"+pub);
                }
            }
            else
            {
                // A top-level folder keeps the previous parent as lastPub, so a following
                // subfolder of that parent gets no second header.
                pub=lastPub;
            }
            textList.add(src.getPrefix() + arr[t]);
            lastPub=pub;
        }
        return textList;
    }
    /**
     * Same scan as listFolders, but only the store prefix and the "$$$$parent" headers are listed,
     * never the folders themselves. The header for srcPub is left out when the prefix is the same
     * string object as src. Example: categories "##B/x", "##B/y", "##C" with srcPub "B" in the
     * same store give just the prefix.
     */
    private static ArrayList listFolderTargets(NoteIndex store, String src, String srcPub)
    {
        ArrayList textList=new ArrayList();

        for(String folder : (Set<String>)store.categories.keySet())
        {
            if(isNoteKey(folder)==false)
            {
                textList.add(folder);
            }
        }
        String[] arr=(String[])textList.toArray(new String[0]);
        Arrays.sort(arr);

        String lastPub=null;
        String pub;

        textList.clear();
        textList.add(store.getPrefix());

        for(int t=0;t<arr.length;t++)
        {
            pub=NoteManager.subfolderName(arr[t]);
            if(pub!=null)
            {
                if(lastPub==null || !lastPub.equals(pub))
                {
                    if(store.getPrefix()!=src || !pub.equals(srcPub))
                    {
                        textList.add(store.getPrefix()+"$$$$"+pub);
                    }
                }
            }
            else
            {
                pub=lastPub;
            }
            lastPub=pub;
        }
        return textList;
    }
    /**
     * Returns notes folders, an optional "##notes/$$$$" entry, archive folders, an optional
     * "##archive/$$$$" entry, then "##trashbox/", in that order. src selects the store and
     * stripped folder that listFolders leaves out; null src excludes nothing.
     */
    public static String[] allFolderKeys(final String src, boolean addCalendar)
    {
        String srcDest=null;
        NoteIndex store=null;

        if(src!=null)
        {
            store=NoteManager.findStore(src);
            srcDest=NoteManager.stripFolder(src);
        }

        String[] arrT;

        synchronized(NoteManager.lock)
        {
            ArrayList list=listFolders(notesStore, store, srcDest);
            if(addCalendar)
            {
                // Stripped to "$$$$" of length 4, this entry is shown by folderName as the
                // new-folder text.
                list.add("##notes/$$$$");
            }

            list.addAll(listFolders(archiveStore, store, srcDest));
            if(addCalendar)
            {
                list.add("##archive/$$$$");
            }
            list.add("##trashbox/");

            arrT=(String[])list.toArray(new String[0]);
        }
        return arrT;
    }
    /**
     * True only when the text after the first slash has exactly the suffix's length and the key
     * ends with it, i.e. that remainder equals the suffix. "##notes/##Work" with "##Work": slash
     * at 7, remainder length 14-7-1=6, equal, so true. Keys with no slash, or whose only slash is
     * last, give false.
     */
    private static boolean endsWithFolder(String fullFolder,String folderSuffix)
    {
        int t=fullFolder.indexOf('/');
        if(t!=-1 && t!=fullFolder.length()-1)
        {
            t=fullFolder.length()-t-1;
            if(t==folderSuffix.length())
            {
                return fullFolder.endsWith(folderSuffix);
            }
        }
        return false;
    }
    /**
     * Root constants give their title plus "/"; other keys give the root title, "/" and folderName
     * of the stripped part, e.g. "##archive/##Old" yields the archive title followed by "/Old".
     */
    public static final String folderDir(Context context, String folderKey)
    {
        if(isSpecialFolder(folderKey))
        {
            folderKey=folderTitle(context, folderKey)+"/";
        }
        else
        {
            String t = NoteManager.rootFolder(folderKey);
            String n = NoteManager.stripFolder(folderKey);
            folderKey=folderTitle(context, t)+"/"+NoteManager.folderName(context, n);
        }
        return folderKey;
    }
    /**
     * Root constants show their title; other keys show only the file-name part of folderName, so a
     * subfolder "##notes/##B/x" is shown by its last segment.
     */
    public static final String folderDisplay(Context context, String folderKey)
    {
        if(isSpecialFolder(folderKey))
        {
            folderKey=folderTitle(context, folderKey);
        }
        else
        {
            folderKey=NoteManager.stripFolder(folderKey);
            folderKey=folderName(context, folderKey);
            folderKey=AppUtils.getFileName(folderKey);
        }
        return folderKey;
    }
    /**
     * Cases: "$$$$" alone is the new-folder text and "$$$$B" shows "B"; tag keys show as is, with
     * a leading "$$" dropped, so "$$a;b" shows "a;b"; "##Work" shows "Work"; "##all" and
     * "##unfiled" are localized; a subfolder "##B/x" shows "B/x", with "all" or "unfiled" as the
     * last segment localized too.
     */
    public static final String folderName(Context context, String folderKey)
    {
        if(folderKey.startsWith("$$$$"))
        {
            if(folderKey.length()==4)
            {
                return context.getString(R.string.new_folder);
            }
            return folderKey.substring(4);
        }
        else if(isNoteKey(folderKey))
        {
            if(folderKey.startsWith("$$"))
            {
                return folderKey.substring(2);
            }
            return folderKey;
        }

        String myName;

        String pubName=NoteManager.subfolderName(folderKey);
        if(pubName==null)
        {
            if(folderKey.equals("##all"))
            {
                myName=context.getString(R.string.all);
            }
            else if(folderKey.equals("##unfiled"))
            {
                myName=context.getString(R.string.unfiled);
            }
            else
            {
                myName=folderKey.substring(2);
            }
            folderKey=myName;
        }
        else
        {
            myName="##"+AppUtils.getFileName(folderKey);
            if(myName.equals("##all"))
            {
                folderKey=pubName+"/"+context.getString(R.string.all);
            }
            else if(myName.equals("##unfiled"))
            {
                folderKey=pubName+"/"+context.getString(R.string.unfiled);
            }
            else
            {
                folderKey=pubName+"/"+myName.substring(2);
            }
        }
        return folderKey;
    }
    /**
     * Runs CopyToCategoryTask behind a progress dialog; the task does the work.
     */
    public static void showMoveTask(Activity context, CategoryBar cats, NoteIndex curStore, String[] ids, String dstFolder)
    {
        new ProgressTaskDialog(context,R.string.prompt_processing,-1,new CopyToCategoryTask(context,ids,curStore,dstFolder,cats)).show();
    }
    public static void showCopyToDialog(Context context)
    {
        new ProgressTaskDialog(context,R.string.prompt_processing,-1,new CountRecoverableTask(context)).show();
    }
    public static void runLongTask(Context context,long totalStorage)
    {
        new ProgressTaskDialog(context,R.string.prompt_processing,-1,new UnusedSizeTask(totalStorage,context)).show();
    }
    /**
     * The actual emptying happens in DeleteConfirmListener, only after the user confirms.
     */
    public static void confirmEmptyTrash(final Context context, CategoryBar categories)
    {
        Dialogs.showConfirmDialog(context, R.string.empty_trash, context.getString(R.string.prompt_empty_trash),
                android.R.string.yes,new DeleteConfirmListener(context,categories));
    }
    /**
     * Lists parent-folder targets for moving the folder named by title; passing title as srcPub
     * hides that folder's own parent header in the current store. titles and ids stay
     * index-parallel so MoveConfirmListener can map the tapped row back to a key.
     */
    public static void showMoveDialog(Context context, CategoryBar cats, NoteIndex store, String title)
    {
        String[] ids=collectFolders(store.getPrefix(), title);
        String[] titles=new String[ids.length];
        for(int t=0;t<ids.length;t++)
        {
            titles[t]=folderDisplay(context,ids[t]);
        }
        View titleView =ViewInflater.inflate3(context, R.layout.dlg_move_to_title);
        ((TextView)titleView.findViewById(R.id.title)).setText(R.string.move_to);
        titleView.findViewById(R.id.right_btn).setVisibility(View.GONE);

        AlertDialog diag=new AlertDialog.Builder(context).setCustomTitle(titleView).setAdapter(new TreeSpinnerAdapter(context,titles,ids,false),
                new MoveConfirmListener(store,ids,context,title,cats)).setCancelable(true).create();

        diag.setCanceledOnTouchOutside(true);
        diag.show();
    }
    /**
     * Nothing starts when the current folder already matches the destination per
     * CategoryGroup.matchesPath; a null curFolder always starts the task.
     */
    static void startMoveFolder(Context context, CategoryBar cats, NoteIndex store, String curFolder, String dstFolder, String[] ids)
    {
        if(curFolder==null || !CategoryGroup.matchesPath(curFolder,dstFolder))
        {
            new ProgressTaskDialog(context,R.string.prompt_processing,-1,new MoveTask(context,ids,store,dstFolder,cats,curFolder)).show();
        }
    }
    /**
     * Inside the trash the user chooses between permanent delete, emptying the trash and cancel;
     * from any other store the notes go to TrashMoveTask at once with no prompt.
     */
    public static void confirmDelete(Context context, CategoryBar cats, NoteIndex store, String[] ids, String[] folders, int messageId)
    {
        if(trashStore==store)
        {
            new AlertDialog.Builder(context).setNeutralButton(R.string.empty_trash,new ClearListener(context,cats)).
                    setPositiveButton(R.string.delete,new TrashConfirmListener(context, folders, store, cats, ids)).
                    setNegativeButton(android.R.string.cancel, new CancelListener()).
                    setCancelable(true).setTitle(R.string.prompt).setMessage(messageId).show();
        }
        else
        {
            new ProgressTaskDialog(context,R.string.prompt_processing,-1,new TrashMoveTask(context, folders, store, cats, ids)).show();
        }
    }
    /**
     * Target keys include the "$$$$" new-folder rows; titles is index-parallel with folders for
     * MoveClickListener. With toolbar the title's right button opens DialogMenuClickListener,
     * otherwise it is hidden.
     */
    public static void showMoveToDialog(Context context, CategoryBar cats, String folderKey, String[] ids, boolean toolbar)
    {
        String[] folders=allFolderKeys(folderKey,true);
        String[] titles=new String[folders.length];
        for(int t=0;t<folders.length;t++)
        {
            titles[t]=folderDisplay(context,folders[t]);
        }
        View titleView =ViewInflater.inflate3(context, R.layout.dlg_move_to_title);
        ((TextView)titleView.findViewById(R.id.title)).setText(R.string.move_to);
        NoteIndex curStore=findStore(folderKey);

        AlertDialog diag=new AlertDialog.Builder(context).setCustomTitle(titleView).setAdapter(new TreeSpinnerAdapter(context,titles,folders,false),
                new MoveClickListener(folders,context,cats,curStore,folderKey,ids)).setCancelable(true).create();

        if(toolbar)
        {
            titleView.findViewById(R.id.right_btn).setOnClickListener(new DialogMenuClickListener(diag,context));
        }
        else
        {
            titleView.findViewById(R.id.right_btn).setVisibility(View.GONE);
        }
        diag.setCanceledOnTouchOutside(true);
        diag.show();
    }
    /**
     * Same guard as startMoveFolder: copying into the folder that already matches is skipped.
     */
    static void startCopy(Context context, NoteIndex store, String curFolder, String dstFolder, String[] ids)
    {
        if(curFolder==null || !CategoryGroup.matchesPath(curFolder,dstFolder))
        {
            new ProgressTaskDialog(context,R.string.prompt_processing,-1,new CopyTask(context,ids,store,dstFolder)).show();
        }
    }
    /**
     * Copy-to variant of showMoveToDialog; the right button only dismisses the dialog.
     */
    public static void showBatchDialog(Context context, String curFolder, String[] noteIds)
    {
        String[] folders=allFolderKeys(curFolder,true);
        String[] titles=new String[folders.length];
        for(int t=0;t<folders.length;t++)
        {
            titles[t]=folderDisplay(context,folders[t]);
        }
        View titleView =ViewInflater.inflate3(context, R.layout.dlg_move_to_title);
        ((TextView)titleView.findViewById(R.id.title)).setText(R.string.copy_to);
        NoteIndex curStore=findStore(curFolder);

        AlertDialog diag=new AlertDialog.Builder(context).setCustomTitle(titleView).setAdapter(new TreeSpinnerAdapter(context,titles,folders,false),
                new CopyConfirmListener(folders,context,curStore,curFolder,noteIds)).setCancelable(true).create();

        titleView.findViewById(R.id.right_btn).setOnClickListener(new DismissClickListener(diag,context));
        diag.setCanceledOnTouchOutside(true);
        diag.show();
    }
    /**
     * Deletes each note's directory and index entry permanently under the lock; ids not found are
     * skipped, and nothing goes through the trash.
     */
    public static void deleteNotes(Context context, String[] ids, NoteIndex store)
    {
        synchronized(NoteManager.lock)
        {
            for(int t=0;t<ids.length;t++)
            {
                NoteEntry note=store.findNoteById(ids[t]);
                if(note!=null)
                {
                    AppUtils.deleteRecursive(new File(NoteFile.buildDirPath(note.folder,note.fileName)));
                    store.removeNote(context,note.fileName,false);
                }
            }
        }
    }
    /**
     * The store is picked by findStore(page.noteId) and the entry looked up by page.storage; when
     * found, its sortTime becomes the page's createdTime, otherwise the page is left as it was.
     */
    public static void loadNoteMeta(NoteFile page)
    {
        NoteIndex store=findStore(page.noteId);
        synchronized(NoteManager.lock)
        {
            NoteEntry entry=store.findNoteById(page.storage);
            if(entry!=null)
            {
                page.createdTime=entry.sortTime;
            }
        }
    }
    /**
     * Clears caches, then drops all three stores under the lock, so the getters return null until
     * prepare runs again; clearHistory is passed through to SyncState.clear.
     */
    public static void reset(boolean clearHistory)
    {
        IntentStack.clearStack();

        TemplateManager.reset();

        PageCache.getInstance().clearSlots();
        AppSettings.clearCurrentHint();

        synchronized(NoteManager.lock)
        {
            trashStore=null;
            archiveStore=null;
            notesStore=null;
        }

        AppSettings.clearMenuCache();
        AlarmScheduler.clearInstance();
        NtpPrefs.reset();
        ShortcutCache.release();
        SymbolCache.release();
        CalendarIndex.clearInstance();
        SyncState.clear(clearHistory);
    }
    /**
     * Places the current note (AppSettings.currentHint) on the given date and copies the entry's
     * sortTime and scrollPosition back into the hint, marking it dirty. Stamps are bumped and
     * SyncState saved only when the entry shares its time with a neighbour and the store is not
     * trash: tagsStamp for notesStore, notesStamp for archive. Returns false without SyncState or
     * when placeNoteOnDate returns null.
     */
    public static boolean openNote(Context context, int year, int month, int day)
    {
        final NoteIndex store=findStore(AppSettings.currentHint.noteId);

        SyncState control=SyncState.getInstance();

        if(control==null)
        {
            return false;
        }
        NoteEntry entry;
        boolean ret;
        synchronized(control.lock)
        {
            synchronized(NoteManager.lock)
            {
                entry=store.placeNoteOnDate(AppSettings.currentHint.storage, year, month, day);
                if(entry!=null)
                {
                    AppSettings.currentHint.createdTime=entry.sortTime;
                    AppSettings.currentHint.titleStyle=entry.scrollPosition;
                    AppSettings.currentHint.dirty=true;
                    store.saveIndex(context);
                    if(NoteIndex.sharesTimeWithNeighbor(entry) && store!=NoteManager.trashStore)
                    {
                        if(store==NoteManager.notesStore)
                        {
                            control.tagsStamp=System.currentTimeMillis();
                        }
                        else
                        {
                            control.notesStamp=System.currentTimeMillis();
                        }
                        control.save(true);
                    }
                    ret=true;
                }
                else
                {
                    ret=false;
                }
            }
        }
        return ret;
    }
    /**
     * Batch form of openNote for the given ids. The index is saved once if any note moved, and
     * stamps are bumped only when at least one moved entry shares its time with a neighbour.
     * Returns false only when SyncState is missing, true even if nothing changed.
     */
    public static boolean touchNotes(Context context, NoteIndex store, String[] ids, int year, int month, int day)
    {
        NoteEntry entry;
        final SyncState control=SyncState.getInstance();
        if(control==null)
        {
            return false;
        }

        synchronized(control.lock)
        {
            synchronized(NoteManager.lock)
            {
                boolean anyChange=false,sharedDate=false;
                for(String id : ids)
                {
                    if((entry=store.placeNoteOnDate(id, year, month, day))!=null)
                    {
                        entry.syncTime=System.currentTimeMillis();
                        anyChange=true;
                        if(NoteIndex.sharesTimeWithNeighbor(entry))
                        {
                            sharedDate=true;
                        }
                    }
                }
                if(anyChange)
                {
                    store.saveIndex(context);
                    if(sharedDate && store!=NoteManager.trashStore)
                    {
                        if(store==NoteManager.notesStore)
                        {
                            control.tagsStamp=System.currentTimeMillis();
                        }
                        else
                        {
                            control.notesStamp=System.currentTimeMillis();
                        }
                        control.save(true);
                    }
                }
            }
        }
        return true;
    }
    /**
     * Re-encrypts notes with desCoder and stores hint as their key. Encrypted pages are skipped
     * when srcCoder is empty or already equals desCoder; unencrypted pages go straight to
     * encryption. Skipped notes are not errors, but a failed decrypt or encrypt is: the loop
     * continues and the method returns false at the end. A failed save returns false at once,
     * leaving later notes untouched.
     */
    public static boolean moveNotes(Context context, NoteIndex store, String[] ids, String srcCoder, String desCoder, String hint)
    {
        SyncState control=SyncState.getInstance();
        if(control==null)
        {
            return false;
        }
        boolean errDecrypt=false;

        for(String id : ids)
        {
            NoteEntry entry=store.findNoteById(id);
            if(entry==null)
            {
                continue;
            }

            File mf=new File(NoteFile.buildFilePath(entry.folder,entry.fileName));
            NoteFile page=NoteFile.loadFromFile(entry.folder, entry.fileName, mf, -1, false, false);
            if(page==null)
            {
                continue;
            }

            if(page.encrypted)
            {
                if(srcCoder.length()==0)
                {
                    continue;
                }
                try
                {
                    page.decryptContent(srcCoder);
                }
                catch(Exception e)
                {
                    errDecrypt=true;
                    continue;
                }

                if(desCoder.equals(srcCoder))
                {
                    continue;
                }
            }

            try
            {
                page.encryptContent(desCoder);
            }
            catch(Exception e)
            {
                errDecrypt=true;
                continue;
            }

            page.pageKey=hint;
            page.encrypted=true;
            page.document.dirty=true;
            page.textDirty=true;
            page.dirty=true;
            if(page.save(context, false,false,true)==false)
            {
                return false;
            }
            // delete thumbnail
            File thumb=new File(page.getStorageDir()+"thumbnail.jpg");
            thumb.delete();
            AppSettings.gridEnabled=true;
        }
        return !errDecrypt;
    }
    /**
     * Places each id relative to the entry placed before it, starting with lastId, passing before
     * on to moveNote. When before is false the ids are walked from the end: ids [a,b,c] with
     * target x place c against x, then b against c, then a against b. Missing ids, a missing
     * target and an id equal to its target are skipped. Any change saves the index and bumps a
     * stamp for non-trash stores without checking neighbours.
     */
    public static boolean reorderNotes(Context context, NoteIndex store, String[] ids, String lastId, boolean before)
    {
        final SyncState control=SyncState.getInstance();

        if(control==null)
        {
            return false;
        }

        synchronized(control.lock)
        {
            synchronized(NoteManager.lock)
            {
                boolean anyChange=false;
                String vLast,vCurrent=lastId;
                NoteEntry targetEntry,insertEntry;
                for(int t=0;t<ids.length;t++)
                {
                    if(before)
                    {
                        vLast=ids[t];
                    }
                    else
                    {
                        vLast=ids[ids.length-1-t];
                    }
                    if((targetEntry=store.findNoteById(vCurrent))==null)
                    {
                        continue;
                    }
                    if((insertEntry=store.findNoteById(vLast))==null)
                    {
                        continue;
                    }
                    if(insertEntry==targetEntry)
                    {
                        continue;
                    }

                    // The entry is taken out of noteList first; moveNote then places it relative
                    // to the target.
                    store.noteList.remove(insertEntry);

                    store.moveNote(insertEntry, targetEntry, before);

                    // The next id is placed against the one just moved, which keeps the chain of
                    // ids together.
                    vCurrent=insertEntry.fileName;
                    anyChange=true;
                }
                if(anyChange)
                {
                    store.saveIndex(context);
                    if(store!=NoteManager.trashStore)
                    {
                        if(store==NoteManager.notesStore)
                        {
                            control.tagsStamp=System.currentTimeMillis();
                        }
                        else
                        {
                            control.notesStamp=System.currentTimeMillis();
                        }
                        control.save(true);
                    }
                }
            }
        }
        return true;
    }
    /**
     * Across stores the note directory is renamed into the target store's folder under appDir;
     * within one store only the index changes. If the target already holds a note file with this
     * id and the target index knows it, that note is renamed to a fresh id (directory, inner file,
     * fileName and map key), so both notes survive. A failed rename returns false before any index
     * change. A null id means the current note.
     */
    private static boolean moveFile(Context context, SyncState control, NoteIndex prevStore, NoteIndex nextStore, String folder, File dir, String id)
    {
        if(prevStore!=nextStore)
        {
            String noteId=(id==null ? AppSettings.currentHint.storage : id);
            File dest=new File(AppSettings.load(context).appDir + nextStore.folder + noteId + ".notz/");
            if(new File(AppSettings.load(context).appDir+nextStore.folder+noteId+".notz/"+noteId+".note").exists())
            {
                // a note with the same id already lives in the target store: give it a new id
                NoteEntry note=nextStore.findNoteById(noteId);
                if(note!=null)
                {
                    String name=NoteEntry.newId();
                    File mf=new File(dest.getParent(),name+".notz/");
                    AppUtils.deleteRecursive(mf);
                    if(dest.renameTo(mf))
                    {
                        File dest2=new File(mf,note.fileName+".note");
                        dest2.renameTo(new File(mf,name+".note"));
                        note.fileName=name;
                        nextStore.notesById.remove(noteId);
                        nextStore.notesById.put(name, note);
                    }
                }
            }

            // The parent is created and anything left at the destination path is removed before
            // the rename.
            dest.getParentFile().mkdirs();
            AppUtils.deleteRecursive(dest);
            if(dir.renameTo(dest)==false)
            {
                return false;
            }
        }

        // create is true only for a cross-store move, which makes applyMove touch the entry.
        return NoteManager.applyMove(context, control, prevStore, nextStore, folder, id, prevStore!=nextStore);
    }
    /**
     * Within one store only the entry's folder changes, and only when folder is non-null and not
     * already matching. Across stores the entry is removed from prevStore and rebuilt when absent:
     * from AppSettings.currentHint for a null id, else as a new entry in "##unfiled". A null
     * folder keeps the category name under the new prefix: "##notes/##Work" into archive becomes
     * "##archive/##Work", and a "##Work" category is added to archive with the old color and tag.
     * Without a context the index is rebuilt instead of saved.
     */
    private static boolean applyMove(Context context, SyncState control, NoteIndex prevStore, NoteIndex nextStore, String folder, String id, boolean create)
    {
        String noteId=(id==null ? AppSettings.currentHint.storage : id);

        NoteEntry entry;
        if(prevStore==nextStore)
        {
            if((entry=prevStore.findNoteById(noteId))!=null && folder!=null)
            {
                if(CategoryGroup.matchesPath(entry.folder,folder))
                {
                    return true;
                }
                entry.folder=NoteManager.resolveFolder(control ,nextStore, entry.folder, folder);
                entry.syncTime=System.currentTimeMillis();

                return context!=null ? nextStore.saveIndexFor(context,entry) : nextStore.rebuildIndex();
            }
            return true;
        }

        entry=prevStore.removeNote(context, noteId, true);
        if(entry==null)
        {
            if(id==null)
            {
                entry=new NoteEntry(AppSettings.currentHint, true);
                entry.folder=(folder==null ? nextStore.getPrefix()+NoteManager.stripFolder(AppSettings.currentHint.noteId)
                        : NoteManager.resolveFolder(control,nextStore,AppSettings.currentHint.noteId, folder));
                entry.syncTime=System.currentTimeMillis();
            }
            else
            {
                String unfiled=(folder==null ? nextStore.getPrefix()+"##unfiled" : NoteManager.resolveFolder(control, nextStore,
                        nextStore.getPrefix()+"##unfiled", folder));
                entry=new NoteEntry(unfiled, noteId, null);
                entry.touch();
                entry.syncTime=System.currentTimeMillis();
            }
        }
        else
        {
            entry.folder=(folder==null ? nextStore.getPrefix()+NoteManager.stripFolder(entry.folder) : NoteManager.resolveFolder(control, nextStore, entry.folder, folder));
            entry.syncTime=System.currentTimeMillis();
            if(create)
            {
                entry.touch();
            }
        }
        // Stamps are bumped only when putNote reports a change and the target is not trash;
        // tagsStamp is used for notesStore and notesStamp for archive, the same split as in the
        // other methods.
        if(nextStore.putNote((HashMap)null, entry) && nextStore!=trashStore)
        {
            if(nextStore==notesStore)
            {
                control.tagsStamp=System.currentTimeMillis();
            }
            else
            {
                control.notesStamp=System.currentTimeMillis();
            }
            control.changed=true;
        }
        if(folder==null)
        {
            String labelString = NoteManager.stripFolder(entry.folder);
            NoteItem labelExtra = prevStore.getCategory(labelString);
            NoteItem labelItem = new NoteItem(labelString, 0);
            labelItem.color = (labelExtra == null) ? 0 : labelExtra.color;
            labelItem.tag = (labelExtra == null) ? null : labelExtra.tag;
            if (nextStore.addCategoryEntry(labelItem) && nextStore != trashStore) {
                control.syncItemsStamp = System.currentTimeMillis();
                control.changed = true;
            }
        }

        return context!=null ? nextStore.saveIndexFor(context,entry) : nextStore.rebuildIndex();
    }
    /**
     * folder selects the source store. A hard delete, a missing note file, or a note already in
     * trash deletes the directory and entry for good. Otherwise the note moves to trash with its
     * category name kept. The editor activity then gets pendingTrashKey set, other contexts get a
     * message, and a null context gets nothing. Returns true whenever SyncState exists, even if
     * the move failed.
     */
    public static boolean deleteNote(Context context, String folder, String nodeId, boolean hardDelete)
    {
        final NoteIndex fromStore=findStore(folder),toStore=trashStore;
        final SyncState control=SyncState.getInstance();

        if(control==null)
        {
            return false;
        }

        synchronized(control.lock)
        {
            synchronized(NoteManager.lock)
            {
                File dir=new File(NoteFile.buildDirPath(folder,nodeId));
                File mf=new File(NoteFile.buildFilePath(folder,nodeId));

                if(!mf.exists() || hardDelete || fromStore==toStore)
                {
                    if(dir.exists())
                    {
                        AppUtils.deleteRecursive(dir);
                    }
                    fromStore.removeNote(context,nodeId, true);
                    if(context!=null)
                    {
                        AppUtils.showMessage(context,R.string.deleted);
                    }
                }
                else
                {
                    if(moveFile(context, control, fromStore, toStore, null, dir, nodeId))
                    {
                        if(context!=null)
                        {
                            if(context instanceof FiiNote)
                            {
                                ((FiiNote)context).pendingTrashKey=nodeId;
                            }
                            else
                            {
                                AppUtils.showMessage(context,R.string.prompt_lastpage2trash);
                            }
                        }
                    }
                    else
                    {
                        if(context!=null)
                        {
                            AppUtils.showMessage(context,R.string.prompt_save_err);
                        }
                    }
                }
            }
        }
        return true;
    }
    public static boolean moveNotesTo(Context context, String[] ids, NoteIndex curStore, String newFolder)
    {
        NoteEntry note;

        NoteIndex newStore=NoteManager.findStore(newFolder);

        // A root key as target means keep each note's category under the new store's prefix,
        // signalled by a null mark.
        String mark=NoteManager.isSpecialFolder(newFolder)?null:newFolder;

        // Same store with a root target would change nothing.
        if(curStore==newStore && mark==null)
        {
            return true;
        }

        SyncState control=SyncState.getInstance();
        if(control==null)
        {
            return false;
        }

        synchronized(control.lock)
        {
            synchronized(NoteManager.lock)
            {
                try
                {
                    for(int t=0;t<ids.length;t++)
                    {
                        note=curStore.findNoteById(ids[t]);
                        // Notes already in exactly the target folder are skipped.
                        if(note!=null && (mark==null || !mark.equals(note.folder)))
                        {
                            File dir=new File(NoteFile.buildDirPath(note.folder, note.fileName));

                            File mf=new File(NoteFile.buildFilePath(note.folder,note.fileName));

                            // A directory without its note file is discarded. Going to trash from
                            // another store simply drops the entry; any other target moves only
                            // the index entry, with create false.
                            if(!mf.exists())
                            {
                                if(dir.exists())
                                {
                                    AppUtils.deleteRecursive(dir);
                                }
                                if(NoteManager.trashStore==newStore && curStore!=newStore)
                                {
                                    curStore.removeNote(context,note.fileName, true);
                                }
                                else if(NoteManager.applyMove(context, control, curStore, newStore, mark, note.fileName, false)==false)
                                {
                                    return false;
                                }
                            }
                            else if(NoteManager.moveFile(context, control, curStore, newStore, mark, dir, note.fileName)==false)
                            {
                                return false;
                            }
                        }
                    }
                }
                finally
                {
                    control.save(false);
                }
            }
        }
        return true;
    }
    /**
     * Copies, or duplicates when copy is true, each id into the store chosen by folder; the first
     * failure stops the loop and returns false, and SyncState is still saved in finally. A root
     * key passes a null mark, keeping each note's category name.
     */
    public static boolean copyNotes(Context context, String[] ids, NoteIndex prevStore, String folder, boolean copy)
    {
        NoteIndex nextStore=NoteManager.findStore(folder);

        String mark=NoteManager.isSpecialFolder(folder)?null:folder;

        SyncState control=SyncState.getInstance();
        if(control==null)
        {
            return false;
        }

        synchronized(control.lock)
        {
            synchronized(NoteManager.lock)
            {
                try
                {
                    for(int t=0;t<ids.length;t++)
                    {
                        if(!moveNote(context, control, prevStore, nextStore, mark, ids[t], copy))
                        {
                            return false;
                        }
                    }
                }
                finally
                {
                    control.save(false);
                }
            }
        }
        return true;
    }
    /**
     * Uses the current hint's noteId as the folder key and storage as the note id, the same
     * pairing loadNoteMeta uses.
     */
    public static boolean deleteCurrentNote(FiiNote context, boolean hardDelete)
    {
        return deleteNote(context, AppSettings.currentHint.noteId, AppSettings.currentHint.storage, hardDelete);
    }
    /**
     * "##all" matches every entry; keys without "##" are tags looked up in entry.tags; other "##"
     * keys must equal the part of entry.folder after its first slash, so "##Work" matches
     * "##notes/##Work" but not "##notes/##Work/sub".
     */
    public static boolean isInFolder(NoteEntry entry, String folderKey)
    {
        if(!"##all".equals(folderKey))
        {
            if(!folderKey.startsWith("##"))
            {
                return entry.tags.contains(folderKey);
            }
            if(!endsWithFolder(entry.folder, folderKey))
            {
                return false;
            }
        }
        return true;
    }
    /**
     * Every key must be one of the entry's tags; an empty array matches every entry.
     */
    public static boolean isInFolders(NoteEntry entry, String[] folderKeys)
    {
        for(String key : folderKeys)
        {
            if(!entry.tags.contains(key))
            {
                return false;
            }
        }
        return true;
    }
    // Called by restartActivity once the notes folder was replaced: the private copies of the old
    // indexes go, and nothing of the old index is written into the new folder.
    public static void saveAll(Context context)
    {
        synchronized(NoteManager.lock)
        {
            notesStore.deleteIndexFile(context);
            archiveStore.deleteIndexFile(context);
            trashStore.deleteIndexFile(context);
        }
    }
    /**
     * The store is derived from the folder key by prefix before DuplicateTask gets it.
     */
    public static void runNotesTask(Context context, String folder, String[] ids)
    {
        new ProgressTaskDialog(context,R.string.prompt_processing,-1,new DuplicateTask(context,ids,findStore(folder),folder)).show();
    }
    // copies the note directory under a new id; with copy the entry keeps its folder and is placed next to the original
    private static boolean moveNote(Context context, SyncState control, NoteIndex prevStore, NoteIndex nextStore, String folder, String id, boolean copy)
    {
        NoteEntry entry=prevStore.findNoteById(id);
        if(entry==null)
        {
            return true;
        }
        NoteEntry dest;

        File dir=new File(NoteFile.buildDirPath(entry.folder, entry.fileName));
        File mf=new File(NoteFile.buildFilePath(entry.folder,entry.fileName));
        String name=NoteEntry.newId();
        if(mf.exists())
        {
            File toName=new File(AppSettings.load(context).appDir+nextStore.folder+name+".notz/");
            AppUtils.deleteRecursive(toName);
            try
            {
                AppUtils.copyFile(dir, toName, true);
            }
            catch(Exception e)
            {
                AppUtils.deleteRecursive(toName);
                return false;
            }
            File noteFile=new File(AppSettings.load(context).appDir+nextStore.folder+name+".notz/"+entry.fileName+".note");
            if(noteFile.renameTo(new File(AppSettings.load(context).appDir+nextStore.folder+name+".notz/"+name+".note"))==false)
            {
                AppUtils.deleteRecursive(toName);
                return false;
            }
        }
        if(copy)
        {
            dest=entry.copyAs(entry.folder, name);
            nextStore.notesById.put(dest.fileName,dest);
            nextStore.moveNote(dest, entry, true);
            if(nextStore!=trashStore)
            {
                if(nextStore==notesStore)
                {
                    control.tagsStamp=System.currentTimeMillis();
                }
                else
                {
                    control.notesStamp=System.currentTimeMillis();
                }
                control.changed=true;
            }
        }
        else
        {
            dest=entry.copyAs(folder==null ? nextStore.getPrefix()+NoteManager.stripFolder(entry.folder) : NoteManager.resolveFolder(control, nextStore, entry.folder, folder), name);
            if(nextStore.putNote((HashMap)null, dest) && nextStore!=trashStore)
            {
                if(nextStore==notesStore)
                {
                    control.tagsStamp=System.currentTimeMillis();
                }
                else
                {
                    control.notesStamp=System.currentTimeMillis();
                }
                control.changed=true;
            }
            nextStore.normalizeNoteOrder(dest);

            if(folder==null)
            {
                String labelString = NoteManager.stripFolder(dest.folder);
                NoteItem labelExtra = prevStore.getCategory(labelString);
                NoteItem labelItem = new NoteItem(labelString, 0);
                labelItem.color = (labelExtra == null) ? 0 : labelExtra.color;
                labelItem.tag = (labelExtra == null) ? null : labelExtra.tag;
                if (nextStore.addCategoryEntry(labelItem) && nextStore != trashStore) {
                    control.syncItemsStamp = System.currentTimeMillis();
                    control.changed = true;
                }
            }
        }
        return nextStore.saveIndexFor(context, dest);
    }
    /**
     * folderKey is a bare parent name: "B" matches "##notes/##B/x" but not "##notes/##B", since
     * the slash after the name is required.
     */
    public static boolean isUnderFolder(NoteEntry entry, String folderKey)
    {
        return NoteManager.stripFolder(entry.folder).startsWith("##"+folderKey+"/");
    }
    /**
     * Reference comparison, so only the root constants (as returned by rootFolder or written as
     * literals) count; "##notes/##Work" is not special.
     */
    public static final boolean isSpecialFolder(String root)
    {
        return root=="##trashbox/"
                || root=="##archive/"
                || root=="##notes/";
    }
    // error codes: 4 storage, 5 templates, 6 data dir, 7-9 note stores, 10-15 caches; -1 when the data dir was just created
    private static int initStores(Context context)
    {
        // Each store is reused when its index is still up to date, with only its data reloaded;
        // otherwise a fresh NoteIndex is built with its key prefix and directory name. Stores are
        // handled in the order notes, trash, archive; a failed initialize nulls that store and
        // returns its code, leaving the stores after it as they were.
        synchronized(NoteManager.lock)
        {
            if(notesStore!=null && notesStore.isIndexUpToDate())
            {
                notesStore.store.loadFrom(context);
            }
            else
            {
                notesStore=new NoteIndex("##notes/","notes/");
                if(notesStore.initialize(context)==false)
                {
                    notesStore=null;
                    return 7;
                }
            }
            if(trashStore!=null && trashStore.isIndexUpToDate())
            {
                trashStore.store.loadFrom(context);
            }
            else
            {
                trashStore=new NoteIndex("##trashbox/","trash/");
                if(trashStore.initialize(context)==false)
                {
                    trashStore=null;
                    return 9;
                }
            }
            if(archiveStore!=null && archiveStore.isIndexUpToDate())
            {
                archiveStore.store.loadFrom(context);
            }
            else
            {
                archiveStore=new NoteIndex("##archive/","archive/");
                if(archiveStore.initialize(context)==false)
                {
                    archiveStore=null;
                    return 8;
                }
            }
        }
        return 0;
    }
    /**
     * Steps run in a fixed order and the first failure returns its code: storage 4, templates 5,
     * missing data dir 6, NtpPrefs 1, ShortcutCache 11, SymbolCache 12, AlarmScheduler 10,
     * CalendarIndex 15, SyncState 13, then the codes from initStores. The data directory is
     * created only when create is true. Returns -1 when it was just created, else 0.
     */
    public static int prepare(Context context, boolean create)
    {
        if(AppUtils.isStorageMounted()==false)
        {
            return 4;
        }

        IconCache.getInstance(context);

        AppSettings.load(context);

        FileWatcher layout=AppSettings.load(context).layout;

        SearchCache.initialize(context);

        if(TemplateManager.open()==false)
        {
            return 5;
        }

        // Checked once before creating the directory, so the final return can still report that it
        // was new.
        final boolean datDirNE=(new File(AppSettings.load(null).appDir).exists()==false);
        if(datDirNE)
        {
            if(create==false || !(new File(AppSettings.load(null).appDir).mkdirs()))
            {
                return 6;
            }
            AppUtils.createNoMediaFile();
        }

        if(!NtpPrefs.load(context, false))
        {
            return 1;
        }
        if(!ShortcutCache.load(context))
        {
            return 11;
        }
        if(!SymbolCache.load(context))
        {
            return 12;
        }
        if(!AlarmScheduler.reload(context))
        {
            return 10;
        }
        if(!CalendarIndex.loadIndex(context))
        {
            return 15;
        }
        if(!SyncState.load(context))
        {
            return 13;
        }

        int err=initStores(context);
        if(err!=0)
        {
            return err;
        }

        // Only the editor activity owns an undo handler whose clip is loaded here.
        if(context instanceof FiiNote)
        {
            ((FiiNote)context).undoHandler.loadClip(context);
        }

        return datDirNE ? -1 : 0;
    }
    /**
     * Roots must match first. A stripped key starting with "$$" is a tag list split on ';' and
     * every tag must be present: "##notes/$$red;work" needs both "red" and "work". Other keys go
     * to isInFolder.
     */
    public static boolean matchesFolder(NoteEntry entry, String folderKey)
    {
        if(NoteManager.rootFolder(entry.folder)!=NoteManager.rootFolder(folderKey))
        {
            return false;
        }
        String key=NoteManager.stripFolder(folderKey);
        return key.startsWith("$$") ? isInFolders(entry, AppUtils.split(key.substring(2), ';')) : isInFolder(entry, key);
    }
    /**
     * Lists parent targets of notes, then archive, then the trash root, built under the lock so
     * the stores cannot be swapped meanwhile.
     */
    private static String[] collectFolders(String prefix, String inFolder)
    {
        String[] arr;
        synchronized(NoteManager.lock)
        {
            ArrayList nameList=listFolderTargets(notesStore, prefix, inFolder);
            nameList.addAll(listFolderTargets(archiveStore, prefix, inFolder));
            nameList.add("##trashbox/");
            arr=(String[])nameList.toArray(new String[0]);
        }
        return arr;
    }
    public static final boolean isChanged()
    {
        return notesStore.hasUnindexedFiles || archiveStore.hasUnindexedFiles || trashStore.hasUnindexedFiles;
    }
    /**
     * Case-insensitive test against every localized root and book name plus the plain words "all"
     * and "unfiled".
     */
    public static boolean isBuiltinFolder(Context context, String title)
    {
        return title.equalsIgnoreCase(context.getString(R.string.pub_db)) ||
                title.equalsIgnoreCase(context.getString(R.string.archive_db)) ||
                title.equalsIgnoreCase(context.getString(R.string.trashbox_db)) ||
                    title.equalsIgnoreCase(context.getString(R.string.calendar)) ||
                        title.equalsIgnoreCase(context.getString(R.string.secret)) ||
                                title.equalsIgnoreCase(context.getString(R.string.all)) ||
                                    title.equalsIgnoreCase(context.getString(R.string.unfiled))||
                                title.equalsIgnoreCase("##all".substring(2)) ||
                            title.equalsIgnoreCase("##unfiled".substring(2));
    }
    /** True for the books every store has, "##all" and "##unfiled". */
    public static boolean isBuiltinBook(String key)
    {
        return "##all".equals(key) || "##unfiled".equals(key);
    }
    /**
     * True for a root constant or for a key whose stripped part starts with "$$$$", i.e. a
     * new-folder entry.
     */
    public static final boolean isFolderKey(String root)
    {
        if(isSpecialFolder(root))
        {
            return true;
        }
        return NoteManager.stripFolder(root).startsWith("$$$$");
    }
    public static void clearChanged()
    {
        notesStore.hasUnindexedFiles=false;
        archiveStore.hasUnindexedFiles=false;
        trashStore.hasUnindexedFiles=false;
    }
    /**
     * Tag keys and "$$" multi-tag keys count as note keys: "red" and "$$a;b" are, "##Work" and
     * "$$$$B" are not.
     */
    public static boolean isNoteKey(String id)
    {
        return !id.startsWith("##") && !id.startsWith("$$$$");
    }
    /**
     * Trash is not counted; only the notes and archive lists are summed.
     */
    public static int countNotes()
    {
        int total=0;
        synchronized(NoteManager.lock)
        {
            total+=notesStore.noteList.size;
            total+=archiveStore.noteList.size;
        }
        return total;
    }
    /**
     * Returns the part after the first slash: "##notes/##B/x" gives "##B/x". A key with no slash,
     * or whose first slash is last such as "##notes/", comes back unchanged.
     */
    public static String stripFolder(String fullFolder)
    {
        int t=fullFolder.indexOf('/');
        if(t!=-1 && t!=fullFolder.length()-1)
        {
            fullFolder=fullFolder.substring(t+1);
        }
        return fullFolder;
    }
    /**
     * Sums calcUnusedBytes of all three stores under the lock.
     */
    public static long totalSize()
    {
        long total=0;
        synchronized(NoteManager.lock)
        {
            total+=notesStore.calcUnusedBytes();
            total+=archiveStore.calcUnusedBytes();
            total+=trashStore.calcUnusedBytes();
        }
        return total;
    }
    public static boolean isNotesFolder(String fullFolder)
    {
        return fullFolder.startsWith("##notes/");
    }
    /**
     * Absolute paths joined by ';' in this order: noteDir, tempNoteDir, appDir, thirdPartyDir,
     * tempDir.
     */
    public static String storagePaths()
    {
        return new File(AppSettings.noteDir).getAbsolutePath()+";"+new File(AppSettings.load(null).tempNoteDir).getAbsolutePath()+";"+new File(AppSettings.load(null).appDir).getAbsolutePath()+";"+
            new File(AppSettings.thirdPartyDir).getAbsolutePath()+";"+new File(AppSettings.tempDir).getAbsolutePath();
    }
    public static boolean isArchiveFolder(String fullFolder)
    {
        return fullFolder.startsWith("##archive/");
    }
    /**
     * Sizes the temporary folders only; when tempNoteDir names tempDir it is counted once.
     */
    public static long storageSize()
    {
        File notedir= new File(AppSettings.tempDir),secretdir=new File(AppSettings.load(null).tempNoteDir);
        long total=0;
        if(notedir.equals(secretdir))
        {
            total+=NoteManager.sizeOf(notedir);
        }
        else
        {
            total+=NoteManager.sizeOf(notedir);
            total+=NoteManager.sizeOf(secretdir);
        }
        return total;
    }
    public static boolean isTrashFolder(String fullFolder)
    {
        return fullFolder.startsWith("##trashbox/");
    }
    /**
     * Always returns one of the three constants, which is why callers such as isSameFolder and
     * matchesFolder can compare its results by reference; any key not in archive or trash counts
     * as notes.
     */
    public static String rootFolder(String fullFolder)
    {
        if(fullFolder.startsWith("##archive/"))
        {
            return "##archive/";
        }
        if(fullFolder.startsWith("##trashbox/"))
        {
            return "##trashbox/";
        }
        return "##notes/";
    }
    /**
     * Removes the same two temporary directories that storageSize measures.
     */
    public static void deleteStorage()
    {
        File notedir=new File(AppSettings.tempDir), secretdir=new File(AppSettings.load(null).tempNoteDir);

        AppUtils.deleteRecursive(notedir);
        AppUtils.deleteRecursive(secretdir);
    }
    /**
     * Prefix match like rootFolder; the names are the same directory names initStores gives each
     * NoteIndex.
     */
    public static String rootDir(String fullFolder)
    {
        if(fullFolder.startsWith("##archive/"))
        {
            return "archive/";
        }
        if(fullFolder.startsWith("##trashbox/"))
        {
            return "trash/";
        }
        return "notes/";
    }
    public static void resetAll()
    {
        NoteManager.reset(true);
    }
    /**
     * A fixed value per root by reference comparison; any other string gets the notes value.
     */
    public static final int folderColor(String root)
    {
        if(root=="##archive/")
        {
            return -2013291008;
        }
        if(root=="##trashbox/")
        {
            return -2013331456;
        }
        return -2030021342;
    }
    /**
     * Returns the trimmed parent of a subfolder key: "##B/x" gives "B". Keys without "##",
     * top-level keys, "##/x" (slash at index 2) and a parent made of blanks all give null.
     */
    public static String subfolderName(String name)
    {
        if(name.startsWith("##"))
        {
            int t=name.indexOf('/');
            if(t>2)
            {
                String pub=name.substring(2,t).trim();
                if(pub.length()!=0)
                {
                    return pub;
                }
            }
        }
        return null;
    }
}
