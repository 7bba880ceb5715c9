/*
 * Downloads one note from the sync server and writes it into local storage. syncNote checks the
 * shared SyncState session and the local note's record, then posts a request, and parseResponse
 * decodes the reply into a SyncResponse while also filling the caller's remote SyncFileInfo. Under
 * the session lock, syncNote checks again that nothing changed during the transfer. It may then
 * copy the local note under a new id or move it across root folders, builds or updates the
 * NoteFile, saves it, and records the sync time and revision in SyncState. Each failure detected
 * here returns result code 4.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.CategoryRules;
import com.selrara.fiinote.storage.RecordList;
import com.selrara.fiinote.storage.SyncFileInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.StringList;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * Holds the decoded reply of one download, as well as the result code and, after a successful
 * merge, the updated file info and any new duplicate id.
 */
public final class SyncResponse extends SyncBase
{
    /**
     * Filled only when the reply's 0x40 flag sets hasExtra; otherwise it stays empty.
     */
    public StringList extraData = new StringList();
    public String header;
    public String tag;
    public String noteFileName;
    public SyncFileInfo info;
    public String contentHash;
    public String checksum;
    public String extraText;
    public String author;
    public boolean hasGroup;
    public boolean hasHeader;
    public boolean hasExtra;
    public boolean encrypted;
    public boolean locked;
    public int revision;
    public int size;
    public int mode;
    public int createdTime;
    public int priority;
    public int level;
    public int modifiedTime;
    public int version;
    public int color;
    public int flags;
    public int rank;
    public int sortType;

    /**
     * A result of 0 means success. Non-zero codes from parseStatus pass through unchanged, and
     * every failure this class detects itself uses 4.
     */
    private SyncResponse(int result)
    {
        this.resultCode = result;
    }

    /**
     * Resolves both paths canonically, so ".." segments and links cannot place a server-supplied
     * folder outside the app directory. Any IOException counts as outside.
     */
    private static boolean isInsideAppDir(String path)
    {
        try
        {
            String base = new File(String.valueOf(AppSettings.load((Context) null).appDir)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling that shares the prefix from passing: with
            // base "/data/app", the target "/data/apps/x" would match without it, but does not
            // match "/data/app/".
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return target.startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Reads the fields in fixed wire order, so each read must stay in the same position. It writes
     * title, folder, times, mode and attachment data straight into the caller's file object, which
     * syncNote reads later.
     */
    private static SyncResponse parseResponse(SyncFileInfo file, byte[] data)
    {
        int responseCode = SyncBase.parseStatus(data);
        SyncResponse res = new SyncResponse(responseCode);
        // On a non-zero status only the code is returned, and the body is not read.
        if (responseCode != 0) return res;

        byte[] buf = new byte[8];
        ByteArrayInputStream input = null;
        try
        {
            input = new ByteArrayInputStream(data);
            // The first three bytes come before the body fields and are not read as data.
            input.skip(3);

            file.title = AppUtils.readShortString(input, buf);
            file.folder = AppUtils.readShortString(input, buf);
            file.createdTime = AppUtils.readLong(input, buf);
            file.mode = AppUtils.readInt(input, buf);

            res.checksum = AppUtils.readString(input);

            res.revision = AppUtils.readUnsignedShort(input, buf);
            res.size = AppUtils.readShort(input, buf);
            // The value is stored on the wire plus one, so a wire value of 0 gives a sortType of
            // -1.
            res.sortType = AppUtils.readUnsignedShort(input, buf) - 1;

            res.mode = input.read();
            res.priority = input.read();

            res.createdTime = AppUtils.readInt(input, buf);
            res.level = input.read();

            res.modifiedTime = AppUtils.readInt(input, buf);
            res.version = AppUtils.readUnsignedShort(input, buf);

            res.contentHash = AppUtils.readShortString(input, buf);

            res.color = input.read();
            res.flags = input.read();
            res.rank = input.read();

            res.author = AppUtils.readShortString(input, buf);

            // bit flags telling which optional sections follow
            int packedFlags = input.read();

            // Each bit enables one section or option. For example, packedFlags 0x21 sets
            // hasAttachments and hasHeader, and leaves every other bit false.
            boolean hasAttachments = (packedFlags & 0x1) == 0x1;
            file.inSecondary = (packedFlags & 0x2) == 0x2;
            res.encrypted = (packedFlags & 0x4) == 0x4;
            res.locked = (packedFlags & 0x8) == 0x8;
            res.hasGroup = (packedFlags & 0x10) == 0x10;
            res.hasHeader = (packedFlags & 0x20) == 0x20;
            res.hasExtra = (packedFlags & 0x40) == 0x40;

            if (res.hasExtra)
            {
                res.extraText = AppUtils.readShortString(input, buf);
                res.extraData.readFrom(input, buf);
            }

            // The folder is prefixed only after the flags are read, because the prefix depends on
            // the inSecondary bit.
            file.folder = file.inSecondary ? "##archive/" + file.folder : "##notes/" + file.folder;

            if (hasAttachments)
            {
                file.complete = input.read() == 1;
                int pairCount = AppUtils.readShort(input, buf);

                for (int i = 0; i < pairCount; i++)
                {
                    String localPath = AppUtils.readString(input);
                    String remoteId = AppUtils.readString(input);
                    // The map is keyed by remote id, so a repeated id replaces the earlier local
                    // path.
                    file.downloadKeys.put(remoteId, localPath);
                }
                file.fileNames = file.downloadKeys.keySet().toArray(new String[0]);

                file.syncTime = AppUtils.readLong(input, buf);
                file.serverTime = AppUtils.readLong(input, buf);
                file.textTime = AppUtils.readLong(input, buf);
                file.attachTime = AppUtils.readLong(input, buf);
            }

            if (res.hasGroup)
            {
                res.header = AppUtils.readLongString(input, buf);
            }
            if (res.hasHeader)
            {
                res.tag = AppUtils.readLongString(input, buf);
            }
        }
        catch (Exception e)
        {
            // Any exception while decoding, such as a truncated body, replaces the partly filled
            // result with code 4.
            e.printStackTrace();
            return new SyncResponse(4);
        }
        finally
        {
            if (input != null) try
            {
                input.close();
            }
            catch (Exception e)
            {
            }
        }
        return res;
    }

    /**
     * Returns early, without writing anything local, when the session, the local record or the
     * reply is unusable. The two state-lock sections are separate, so the network call runs
     * without holding the lock. When local is null, storage is null and no local file is loaded.
     */
    public static SyncResponse syncNote(SyncPayload payload, SyncFileInfo remote, SyncFileInfo local, boolean allowDuplicate, byte[] buf, CancelCheck check, boolean updateRevision)
    {
        NoteIndex storage = local == null ? null : NoteManager.findStore(local.folder);

        SyncState state = SyncState.getInstance();
        if (state == null) return new SyncResponse(4);
        String key, uid;
        NoteFile file = null;
        synchronized (state.lock)
        {
            key = state.syncKey;
            uid = state.getSyncId();
            // A session with no key, or one that isStale rejects, aborts before any request is
            // sent.
            if (key == null || state.isStale(604800000L)) return new SyncResponse(4);

            if (local != null)
            {
                synchronized (NoteManager.lock)
                {
                    NoteEntry localState = storage.findNoteById(local.noteId);
                    // The local entry must still exist with the same syncTime that the caller
                    // listed, or the local note has changed since the decision to sync.
                    if (localState == null || localState.syncTime != local.syncTime) return new SyncResponse(4);
                }

                File f = new File(NoteFile.buildFilePath(local.folder, local.noteId));
                file = NoteFile.loadFromFile(local.folder, local.noteId, f, -1, false, false);
            }

            if (file == null)
            {
                // Without a loaded local file there is nothing to copy, so the duplicate step is
                // turned off.
                allowDuplicate = false;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // The request body holds a leading zero byte, then the session key, the sync id, the
            // remote note id, the remote sync time, and the local text and attachment times. The
            // two local times are -1 when no local file was loaded.
            out.write(0);
            AppUtils.writeShortString(out, key);
            AppUtils.writeShortString(out, uid);
            AppUtils.writeShortString(out, remote.noteId);
            AppUtils.writeLong(out, remote.syncTime, buf);
            AppUtils.writeLong(out, file == null ? -1 : local.textTime, buf);
            AppUtils.writeLong(out, file == null ? -1 : local.attachTime, buf);
        }
        catch (IOException e)
        {
        }
        byte[] bytes = out.toByteArray();
        // The wrapper stops the transfer if the session key changes, the session is reset, or the
        // local record goes stale while the request runs.
        check = new SyncValidityCheck(check, key, storage, local);

        bytes = HttpClient.post("http://" + AppSettings.serverHost + "/sync/dp.jsp", bytes, check, copyBuffer);

        SyncResponse response = parseResponse(remote, bytes);
        // With no local file to merge into, the reply must carry both the text part (hasGroup) and
        // the draft part (hasHeader). This also ensures that file is non-null in the else branch
        // further down.
        if (response.resultCode != 0 || remote.localOnly || file == null && (!response.hasGroup || !response.hasHeader))
            return response;

        SyncState state2 = SyncState.getInstance();
        if (state2 == null) return new SyncResponse(4);
        else synchronized (state2.lock)
        {

            // This repeats the staleness check, because the local note may have changed while the
            // lock was released during the network call.
            if (SyncListing.isStale(storage, local)) return new SyncResponse(4);
            // The remote folder and id come from the server, so the target directory must resolve
            // inside the app directory before anything is written there.
            if (!isInsideAppDir(NoteFile.buildDirPath(remote.folder, remote.noteId))) return new SyncResponse(4);
            // Keeps the local version by copying its whole directory under a fresh id before the
            // download overwrites the original.
            if (allowDuplicate)
            {
                File sourceDir = new File(NoteFile.buildDirPath(local.folder, local.noteId));
                File sourceNote = new File(NoteFile.buildFilePath(local.folder, local.noteId));
                if (sourceNote.exists())
                {
                    String newId = NoteEntry.newId();
                    File targetDir = new File(AppSettings.load((Context) null).appDir + storage.folder + newId + ".notz/");
                    // Clears any leftovers at the target so the copy starts from an empty
                    // directory.
                    AppUtils.deleteRecursive(targetDir);
                    try
                    {
                        AppUtils.copyFile(sourceDir, targetDir, true);
                    }
                    catch (Exception e)
                    {
                        AppUtils.deleteRecursive(targetDir);
                        return new SyncResponse(4);
                    }

                    // The copied directory still holds the note file under the old id, so it is
                    // renamed to match the new id.
                    File oldFile = new File(AppSettings.load((Context) null).appDir + storage.folder + newId + ".notz/" + local.noteId + ".note");
                    File newFile = new File(AppSettings.load((Context) null).appDir + storage.folder + newId + ".notz/" + newId + ".note");

                    if (!oldFile.renameTo(newFile))
                    {
                        AppUtils.deleteRecursive(targetDir);
                        return new SyncResponse(4);
                    }

                    synchronized (NoteManager.lock)
                    {
                        // This check runs again under NoteManager.lock, just before the index
                        // changes. A stale record discards the copy.
                        if (SyncListing.isStale(storage, local))
                        {
                            AppUtils.deleteRecursive(targetDir);
                            return new SyncResponse(4);
                        }

                        NoteEntry localState = storage.findNoteById(local.noteId);
                        // The new entry clones the local entry's metadata under the new id. It is
                        // registered by file name and then placed relative to the original.
                        NoteEntry newState = localState.copyAs(localState.folder, newId);

                        storage.notesById.put(newState.fileName, newState);
                        storage.moveNote(newState, localState, true);
                        storage.rebuildIndex();
                    }

                    // Records the change time on the stamp that matches the store that changed:
                    // tagsStamp when the store is the main notes store, otherwise notesStamp.
                    if (storage == NoteManager.getNotes())
                    {
                        state2.tagsStamp = System.currentTimeMillis();
                    }
                    else
                    {
                        state2.notesStamp = System.currentTimeMillis();
                    }
                    state2.save(true);
                    response.noteFileName = newId;
                }
            }

            File duplicateNote = null, duplicateDir = null;
            // When local and remote are in different root folders, the local directory is copied
            // to the remote location first. The old directory is deleted only after the save
            // succeeds.
            if (local != null && NoteManager.rootFolder(local.folder) != NoteManager.rootFolder(remote.folder))
            {
                duplicateDir = new File(NoteFile.buildDirPath(local.folder, local.noteId));
                File duplicateRec = new File(NoteFile.buildFilePath(local.folder, local.noteId));
                if (duplicateRec.exists())
                {
                    duplicateNote = new File(NoteFile.buildDirPath(remote.folder, remote.noteId));

                    AppUtils.deleteRecursive(duplicateNote);
                    try
                    {
                        AppUtils.copyFile(duplicateDir, duplicateNote, true);
                    }
                    catch (Exception e)
                    {
                        AppUtils.deleteRecursive(duplicateNote);
                        return new SyncResponse(4);
                    }
                }
            }

            // When both parts arrive, a new NoteFile is built from them alone. Otherwise the
            // loaded local file is kept and only the parts received replace its sources.
            if (response.hasGroup && response.hasHeader)
            {
                file = new NoteFile(remote.folder, remote.noteId, response.checksum, null);
                file.encrypted = response.hasExtra;
                file.setTextSource(response.header);
                file.setDraftSource(response.tag);
            }
            else
            {
                file.encrypted = response.hasExtra;
                if (response.hasGroup) file.setTextSource(response.header);
                if (response.hasHeader) file.setDraftSource(response.tag);
            }

            if (response.hasExtra)
            {
                file.pageKey = response.extraText;
                file.attachFiles = remote.fileNames;
                file.spanKeys = response.extraData.toArray();
            }

            // Times and title come from the remote info that parseResponse filled in. The lines
            // after this copy the decoded reply fields onto the file.
            file.textTime = remote.textTime;
            file.attachTime = remote.attachTime;
            file.title = remote.title;
            file.createdTime = remote.createdTime;
            file.modifiedTime = remote.syncTime;
            file.noteId = remote.folder;
            file.templateName = response.checksum;

            file.zoomPercent = response.revision;
            file.layoutMode = response.size;
            file.lineSpacingIndex = response.flags;
            file.lineStyle = response.mode;
            file.lineColor = response.createdTime;

            file.fontName = response.contentHash;
            file.textColor = response.modifiedTime;
            file.fontSize = response.level;

            file.fontStyle = response.version;
            file.rtl = response.encrypted;
            file.darkMode = response.priority;
            file.themeId = response.author;
            file.backgroundIndex = response.color;
            file.isBold = response.locked;

            file.alignMode = response.rank;
            file.pageWidth = response.sortType;

            // complete becomes false if any attachment the note refers to has no file under the
            // remote attachment directory. That value is saved with the note and reported in info.
            HashSet<String> attachSet = new HashSet<>();
            String attachDir = NoteFile.buildAttachDirPath(remote.folder, remote.noteId);
            file.collectAttachments(attachSet, false, null, true);
            boolean complete = true;
            for (String relPath : attachSet)
            {
                File attachFile = new File(attachDir + relPath);
                if (!attachFile.exists()) complete = false;
            }

            // If the save fails, the directory copied across roots is removed so no orphan copy is
            // left.
            if (!file.saveAndIndex(payload, state2, remote.mode, complete))
            {
                if (duplicateNote != null) AppUtils.deleteRecursive(duplicateNote);
                return new SyncResponse(4);
            }

            // The old location is deleted and dropped from its index only now, after the new copy
            // has been saved.
            if (duplicateDir != null)
            {
                AppUtils.deleteRecursive(duplicateDir);
                storage.removeNote(null, local.noteId, false);
            }

            // Deletes the stored thumbnail and releases its cache entry, so no image of the old
            // content remains.
            File thumb = new File(file.getStorageDir() + "thumbnail.jpg");
            thumb.delete();

            synchronized (BitmapCache.instance)
            {
                BitmapCache.instance.release("thumb" + file.storage + "+" + file.noteId);
            }

            // Reuses the caller's local info object when there is one and updates it to describe
            // the downloaded note.
            response.info = local;
            if (response.info == null) response.info = new SyncFileInfo(remote.noteId);
            response.info.folder = remote.folder;
            response.info.inSecondary = remote.inSecondary;
            response.info.syncTime = remote.syncTime;
            response.info.complete = complete;
            response.info.fileNames = attachSet.toArray(new String[0]);

            // Records the remote sync time and key pair under the remote note id in the shared
            // state.
            CategoryRules info = new CategoryRules();
            RecordList entry = new RecordList(info);
            state2.entriesByName.put(remote.noteId, entry);
            info.syncTime = remote.syncTime;
            info.keyLo = remote.keyLo;
            info.keyHi = remote.keyHi;

            // maxRevision only ever grows. It changes only when the caller asks for it and the
            // server time is newer.
            if (updateRevision && state2.maxRevision < remote.serverTime) state2.maxRevision = remote.serverTime;
            state2.save(true);

            return response;
        }
    }
}
