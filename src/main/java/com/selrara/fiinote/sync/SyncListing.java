/*
 * Reconciles local notes with a server listing. syncAll and syncOne each encode a request carrying
 * the sync key, device id, flags and note ids, post it to /sync/lp.jsp, and parse the reply with
 * parseListing into entries. Each remote entry is then compared with the local note and its stored
 * records in SyncState to choose an upload, a fetch, a duplicate fetch, a deletion or no transfer,
 * and syncEntry reconciles that note's attachment files. When both locks are held, SyncState.lock
 * is taken before NoteManager.lock. Results are integer codes: 0 is success, 998 means some
 * uploads were postponed, and other non-zero codes mostly end a pass at once.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.dialog.ProgressTaskDialog;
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
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;
import com.selrara.fiinote.transfer.SyncThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Holds one parsed listing reply; the static methods run the sync passes that consume it.
 */
public final class SyncListing extends SyncBase {
    /**
     * Keyed by note id in the order the reply lists them; syncAll walks it in that order and
     * checks membership in it to find local notes the server did not list.
     */
    public LinkedHashMap<String, SyncFileInfo> entries = new LinkedHashMap();

    /**
     * Only parseListing creates instances, passing either the parsed status or 4.
     */
    private SyncListing(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Spreads 70 points of the dialog's percentage over total steps, starting from the 10 set once
     * the listing arrives. With total 7, each step adds 10, so the dialog shows 20 to 70, and the
     * step that reaches 80 is not shown, which keeps the dialog below 80. Without a dialog the
     * value comes back unchanged, so total may be 0 then.
     */
    private static float advanceProgress(ProgressTaskDialog dialog, float progress, int total) {
        if (dialog != null) {
            progress += 70.0f / ((float) total);
            if (progress < 80.0f) {
                dialog.setProgress((int) progress);
            }
        }
        return progress;
    }

    /**
     * Synchronizes the attachments of a note. Returns 998 when some uploads were
     * postponed, 0 on success, or another error code.
     */
    private static int syncEntry(SyncState sync, NoteIndex index, SyncFileInfo local, SyncFileInfo remote, byte[] buffer, CancelCheck check, boolean key) {
        // Attachment names are filled in lazily. When the caller has none, the note is checked
        // under both locks, and 4 is returned if it has gone or its syncTime differs from local.
        // Otherwise the note file is loaded and its attachment names are collected, and a file
        // that fails to load gives an empty array.
        if (local.fileNames == null) {
            synchronized (sync.lock) {
                synchronized (NoteManager.lock) {
                    NoteEntry entry = NoteManager.findStore(local.folder).findNoteById(local.noteId);
                    if (entry == null || entry.syncTime != local.syncTime) {
                        return 4;
                    }
                }
                NoteFile file = NoteFile.loadFromFile(local.folder, local.noteId, new File(NoteFile.buildFilePath(local.folder, local.noteId)), -1, false, false);
                if (file == null) {
                    local.fileNames = new String[0];
                } else {
                    HashSet<String> names = new HashSet();
                    file.collectAttachments(names, false, null, true);
                    local.fileNames = (String[]) names.toArray(new String[0]);
                }
            }
        }
        boolean failed = false;
        boolean uploadFailed;
        // With no live remote copy, each local attachment that exists and whose length fits in an
        // int is uploaded on its own. The serverTime of each successful upload feeds the next one,
        // starting from 0, and the account counters in SyncState are overwritten with the latest
        // reply. A 998 marks the note as postponed but the loop goes on; any other non-zero code
        // returns at once.
        if (remote == null || remote.deleted) {
            uploadFailed = false;
            long lastServerTime = 0;
            for (String fileName : local.fileNames) {
                File attachment = new File(NoteFile.buildAttachDirPath(local.folder, local.noteId) + fileName);
                if (attachment.exists() && attachment.length() <= Integer.MAX_VALUE) {
                    CloudUpload uploadResult = CloudUpload.upload(key, attachment, local.noteId, local.syncTime, lastServerTime, fileName, buffer, check);
                    if (uploadResult.resultCode != 0) {
                        if (uploadResult.resultCode != 998) {
                            return uploadResult.resultCode;
                        }
                        uploadFailed = true;
                    } else {
                        synchronized (sync.lock) {
                            sync.accountType = uploadResult.accountType;
                            sync.usedChunks = uploadResult.usedChunks;
                            sync.dirtyCount = uploadResult.dirtyCount;
                            sync.uploadPending = true;
                        }
                        lastServerTime = uploadResult.serverTime;
                    }
                }
            }
            // AttachmentSync is skipped when any upload in this branch returned 998.
            if (!uploadFailed) {
                AttachmentSync.syncAttachments(local.noteId, local.syncTime, local.fileNames, buffer, check);
            }
            if (uploadFailed) {
                return 998;
            }
            return 0;
        }
        // With a remote copy, both name lists become sets for membership checks, and duplicate
        // names collapse.
        String folder = NoteFile.buildAttachDirPath(local.folder, local.noteId);
        String[] localNames = local.fileNames;
        HashSet<String> localNameSet = new HashSet();
        for (String name : localNames) {
            localNameSet.add(name);
        }
        HashSet<String> remoteNameSet = new HashSet();
        for (String name : remote.fileNames) {
            remoteNameSet.add(name);
        }
        LinkedList<String> toUpload = new LinkedList();
        // Names that both sides list but that are absent on disk are downloaded with the remote's
        // download key. Names only the remote lists are gathered for one batch call. A name
        // without a download key is skipped without any error.
        for (String fileName : remote.fileNames) {
            if (localNameSet.contains(fileName)) {
                File attachment = new File(new StringBuilder(String.valueOf(folder)).append(fileName).toString());
                // isInsideFolder compares canonical paths, so a remote name whose segments resolve
                // outside the attachment directory is not written.
                if (!attachment.exists() && isInsideFolder(folder, attachment)) {
                    String downloadKey = (String) remote.downloadKeys.get(fileName);
                    if (downloadKey != null) {
                        StringBuilder append = new StringBuilder("http://").append(AppSettings.serverHost);
                        HttpClient.downloadToFile(append.append("/fc/download.jsp?bkp=").append(downloadKey).append("&name=1").toString(), attachment, check, copyBuffer);
                    }
                }
            } else {
                toUpload.add(fileName);
            }
        }
        if (toUpload.size() > 0) {
            // The batch call uses the remote note id and times, and its serverTime replaces
            // remote.serverTime so the per-file uploads below continue from it.
            BatchUpload uploadResult = BatchUpload.uploadBatch(remote.noteId, remote.syncTime, remote.serverTime, (String[]) toUpload.toArray(new String[0]), buffer, check);
            if (uploadResult.resultCode != 0) {
                return uploadResult.resultCode;
            }
            remote.serverTime = uploadResult.serverTime;
        }
        // set to false as soon as one local attachment is missing
        uploadFailed = true;
        // Local-only names that exist and fit in an int length are uploaded one by one, each
        // advancing remote.serverTime. A 998 sets failed and the loop continues; other errors
        // return.
        for (String name : local.fileNames) {
            File localFile = new File(new StringBuilder(String.valueOf(folder)).append(name).toString());
            if (!localFile.exists()) {
                uploadFailed = false;
            } else if (!remoteNameSet.contains(name) && localFile.length() <= Integer.MAX_VALUE) {
                CloudUpload upload = CloudUpload.upload(key, localFile, local.noteId, local.syncTime, remote.serverTime, name, buffer, check);
                if (upload.resultCode != 0) {
                    if (upload.resultCode != 998) {
                        return upload.resultCode;
                    }
                    failed = true;
                } else {
                    remote.serverTime = upload.serverTime;
                }
            }
        }
        // Runs after all downloads and uploads, with the local name set as the reference list.
        NoteFile.markUnusedFiles(folder, localNameSet, false);
        // The note's isFlagged receives the result of the presence check above and the index is
        // rebuilt. If the note has left the index meanwhile, nothing is stored.
        synchronized (NoteManager.lock) {
            NoteEntry entry = index.findNoteById(local.noteId);
            if (entry != null) {
                entry.isFlagged = uploadFailed;
                index.rebuildIndex();
            }
        }
        // AttachmentSync runs only when the remote entry is not flagged and no upload here was
        // postponed.
        if (!remote.flagged && !failed) {
            AttachmentSync.syncAttachments(local.noteId, local.syncTime, local.fileNames, buffer, check);
        }
        if (failed) {
            return 998;
        }
        return 0;
    }

    /**
     * Runs a full listing pass. Under sync.lock it snapshots the key, device id and revisionMark
     * and collects changed notes; it then posts the request and walks each returned entry. After
     * that it prunes orphaned records, applies tag orders, prunes empty categories and uploads
     * notes the server did not list. Returns 998 if any attachment upload was postponed and 0 if
     * everything finished.
     */
    public static int syncAll(SyncThread client, SyncPayload payload, ProgressTaskDialog dialog, byte[] buffer, CancelCheck check) {
        SyncState sync = SyncState.getInstance();
        if (sync == null) {
            return 4;
        }
        // Request flags start with bit 1, meaning the revision mark is sent. A non-zero
        // revisionMark with needsSync true and three changed notes gives 3 | 4 = 7. A zero
        // revisionMark, or more than 50 changed notes, gives 0, which sends neither the mark nor a
        // list and makes the final phase consider notes from both indexes.
        int flags = 1;
        LinkedHashMap<String, SyncFileInfo> changed = new LinkedHashMap();
        HashSet<String> orphanedRecords = new HashSet();
        boolean key = AppSettings.isRegistered((Context) null);
        String syncKey;
        String deviceId;
        long ts;
        synchronized (sync.lock) {
            syncKey = sync.syncKey;
            deviceId = sync.getSyncId();
            // A missing sync key, or isStale returning true for 604800000 ms (seven days), ends
            // the pass with 4 before any request is made.
            if (syncKey == null || sync.isStale(604800000L)) {
                return 4;
            }
            ts = sync.revisionMark;
            if (ts != 0) {
                if (sync.needsSync(key, 0)) {
                    flags = 3;
                }
                NoteIndex noteIndex = NoteManager.getNotes();
                if (noteIndex == null) {
                    return 4;
                }
                NoteIndex archive = NoteManager.getArchive();
                if (archive == null) {
                    return 4;
                }
                synchronized (NoteManager.lock) {
                    // Main notes are collected first, then archive notes, into one
                    // insertion-ordered map; the boolean distinguishes the archive.
                    noteIndex.collectNotes(sync, changed, false);
                    archive.collectNotes(sync, changed, true);
                    if (changed.size() > 50) {
                        changed.clear();
                        flags = 0;
                    } else if (!changed.isEmpty()) {
                        flags |= 4;
                    }
                    // Each stored record whose id matches no note in either index becomes an
                    // orphan candidate. The ids are sent to the server and pruned at the end
                    // unless a listing entry removes them from the set. They are collected even
                    // when more than 50 changes reset the flags.
                    for (String id : (Set<String>) sync.entriesByName.keySet()) {
                        if (noteIndex.findNoteById(id) == null && archive.findNoteById(id) == null) {
                            orphanedRecords.add(id);
                        }
                    }
                }
            } else {
                flags = 0;
            }
        }
        // Request layout: a zero byte, the sync key, the device id and the flags byte. Then come
        // the revision mark when bit 1 is set, and the changed-id count and ids when bit 4 is set.
        // The orphan count and ids are always written last.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(0);
            AppUtils.writeShortString(out, syncKey);
            AppUtils.writeShortString(out, deviceId);
            out.write(flags);
            if (1 == (flags & 1)) {
                AppUtils.writeLong(out, ts, buffer);
            }
            if (4 == (flags & 4)) {
                AppUtils.writeShort(out, changed.size(), buffer);
                for (SyncFileInfo single : changed.values()) {
                    AppUtils.writeShortString(out, single.noteId);
                }
            }
            AppUtils.writeShort(out, orphanedRecords.size(), buffer);
            for (String id : orphanedRecords) {
                AppUtils.writeShortString(out, id);
            }
        } catch (IOException e) {
        }
        StringBuilder append = new StringBuilder("http://");
        // A non-zero status from the reply, including 4 for a body that fails to parse, is
        // returned unchanged.
        SyncListing newListing = parseListing(HttpClient.post(append.append(AppSettings.serverHost).append("/sync/lp.jsp").toString(), out.toByteArray(), check, copyBuffer));
        if (newListing.resultCode != 0) {
            return newListing.resultCode;
        }
        // The state and both indexes are fetched again after the network round trip, and the pass
        // ends with 4 if any of them is gone.
        sync = SyncState.getInstance();
        if (sync == null) {
            return 4;
        }
        NoteIndex noteIndex = NoteManager.getNotes();
        if (noteIndex == null) {
            return 4;
        }
        NoteIndex archive = NoteManager.getArchive();
        if (archive == null) {
            return 4;
        }
        int totalSize = 0;
        // totalSize counts the listing entries plus the local notes the final upload phase may
        // visit. When flags is 0, that is every note in either index that is missing from the
        // listing; otherwise it is the changed notes missing from it. It stays 0 without a dialog.
        if (dialog != null) {
            dialog.setProgress(10);
            totalSize = newListing.entries.size();
            if (flags == 0) {
                synchronized (NoteManager.lock) {
                    NoteEntry entry = (NoteEntry) noteIndex.noteList.head;
                    while (entry != null) {
                        if (!newListing.entries.containsKey(entry.fileName)) {
                            totalSize++;
                        }
                        entry = (NoteEntry) entry.next;
                    }
                    entry = (NoteEntry) archive.noteList.head;
                    while (entry != null) {
                        if (!newListing.entries.containsKey(entry.fileName)) {
                            totalSize++;
                        }
                        entry = (NoteEntry) entry.next;
                    }
                }
            } else {
                for (SyncFileInfo single : changed.values()) {
                    if (!newListing.entries.containsKey(single.noteId)) {
                        totalSize++;
                    }
                }
            }
        }
        boolean pause = false;
        boolean partial = false;
        float progress = 10.0f;
        int resultCode;
        // Each entry is classified into an action code under sync.lock, and the action, which
        // makes network requests, runs after the lock is released.
        for (SyncFileInfo remote : newListing.entries.values()) {
            // After a local deletion, the loop waits 20 ms before handling the next entry.
            if (pause) {
                pause = false;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e2) {
                }
            }
            // Cancellation is checked once per entry and returns 4.
            if (check.check()) {
                return 4;
            }
            SyncFileInfo local;
            int needsUpdate;
            synchronized (sync.lock) {
                local = findEntry(noteIndex, archive, remote.noteId);
                // With no local note, a remote deletion only drops the stored record. No stored
                // records, or records lacking the remote syncTime, lead to fetching the remote
                // note (1). Records already holding that syncTime send the entry to EntryRemover
                // (4). In the fetch case with records present, the id leaves the orphan set so its
                // records survive the final prune.
                if (local == null) {
                    if (remote.deleted) {
                        EntryRemover.removeEntry(sync, remote, true);
                        progress = advanceProgress(dialog, progress, totalSize);
                        continue;
                    }
                    RecordList records = (RecordList) sync.entriesByName.get(remote.noteId);
                    if (records == null) {
                        needsUpdate = 1;
                    } else if (!records.containsId(remote.syncTime)) {
                        orphanedRecords.remove(remote.noteId);
                        needsUpdate = 1;
                    } else {
                        needsUpdate = 4;
                    }
                } else {
                    // With a local note present, the id is never pruned as an orphan. A remote
                    // deletion deletes the local note only when the local syncTime equals the
                    // first stored record's; otherwise the local copy is uploaded (2).
                    orphanedRecords.remove(remote.noteId);
                    if (remote.deleted) {
                        CategoryRules record = RecordList.firstRecord((RecordList) sync.entriesByName.get(remote.noteId));
                        if (record != null && local.syncTime == record.syncTime) {
                            // isStale refuses the deletion when the open note has unsaved edits or
                            // the index copy no longer matches the snapshot. This ends the whole
                            // pass with 4 rather than skipping the entry.
                            if (isStale(local.inSecondary ? archive : noteIndex, local)) {
                                return 4;
                            }
                            NoteManager.deleteNote(null, local.folder, local.noteId, false);
                            EntryRemover.removeEntry(sync, remote, true);
                            if (dialog == null) {
                                client.showStatus(local.noteId);
                            } else {
                                progress = advanceProgress(dialog, progress, totalSize);
                            }
                            pause = true;
                            continue;
                        }
                        needsUpdate = 2;
                    } else {
                        // With no records, the code is 2 when the key pairs match and 3 otherwise.
                        // With records lacking the remote syncTime, the code is 1 if local still
                        // equals the first record's syncTime. If not, it is 2 when the records or
                        // the local note carry the remote key pair, and otherwise 3, or 1 when the
                        // local key pair equals the first record's. With records holding the
                        // remote syncTime, the code is 0 if local equals the first record's
                        // syncTime, else 2.
                        RecordList records = (RecordList) sync.entriesByName.get(remote.noteId);
                        CategoryRules record = RecordList.firstRecord(records);
                        if (records == null) {
                            needsUpdate = (remote.keyHi == local.keyHi && remote.keyLo == local.keyLo) ? 2 : 3;
                        } else if (!records.containsId(remote.syncTime)) {
                            if (record == null || local.syncTime != record.syncTime) {
                                if (records.containsKey(remote.keyHi, remote.keyLo)) {
                                    needsUpdate = 2;
                                } else if (remote.keyHi == local.keyHi && remote.keyLo == local.keyLo) {
                                    needsUpdate = 2;
                                } else {
                                    needsUpdate = (record == null || local.keyHi != record.keyHi || local.keyLo != record.keyLo) ? 3 : 1;
                                }
                            } else {
                                needsUpdate = 1;
                            }
                        } else if (record == null || local.syncTime != record.syncTime) {
                            needsUpdate = 2;
                        } else {
                            needsUpdate = 0;
                        }
                    }
                }
            }
            int entryResult;
            // Action 2 uploads the local note. Code 5 skips the entry without moving the progress
            // bar, and when both sides are flagged the attachment step is skipped.
            if (needsUpdate == 2) {
                resultCode = SyncUploader.upload(local, remote, buffer, check, true);
                if (resultCode == 5) {
                    continue;
                }
                if (resultCode != 0) {
                    return resultCode;
                }
                if (remote.flagged && local.flagged) {
                    progress = advanceProgress(dialog, progress, totalSize);
                    continue;
                }
                entryResult = syncEntry(sync, local.inSecondary ? archive : noteIndex, local, remote, buffer, check, key);
                if (entryResult != 0) {
                    if (entryResult != 998) {
                        return entryResult;
                    }
                    partial = true;
                }
            } else if (needsUpdate == 1) {
                // Action 1 fetches the remote note. The attachment step uses the returned info and
                // the index chosen by the remote's inSecondary, and it is skipped when no info
                // came back or when both the remote and the result are flagged. Without a dialog,
                // the note id goes to the client instead of advancing progress.
                SyncResponse newNote = SyncResponse.syncNote(payload, remote, local, false, buffer, check, true);
                if (newNote.resultCode != 0) {
                    return newNote.resultCode;
                }
                SyncFileInfo info = newNote.info;
                if (info == null || remote.flagged && info.flagged) {
                    if (dialog == null) {
                        if (info != null) {
                            client.showStatus(info.noteId);
                        }
                        continue;
                    }
                    progress = advanceProgress(dialog, progress, totalSize);
                    continue;
                }
                entryResult = syncEntry(sync, remote.inSecondary ? archive : noteIndex, info, remote, buffer, check, key);
                if (dialog == null) {
                    client.showStatus(info.noteId);
                }
                if (entryResult != 0) {
                    if (entryResult != 998) {
                        return entryResult;
                    }
                    partial = true;
                }
            } else if (needsUpdate == 4) {
                // Action 4 hands the remote entry to EntryRemover, and any non-zero code ends the
                // pass.
                entryResult = EntryRemover.removeEntry(remote, buffer, check, true);
                if (entryResult != 0) {
                    return entryResult;
                }
            } else if (needsUpdate == 3) {
                // Action 3 works like action 1 but with the duplicate argument set. When the reply
                // names another local note and the request carried flags, that note is added to
                // changed, so the final phase uploads it if the listing lacks it.
                SyncResponse dupNote = SyncResponse.syncNote(payload, remote, local, true, buffer, check, true);
                if (dupNote.resultCode != 0) {
                    return dupNote.resultCode;
                }
                if (flags != 0 && dupNote.noteFileName != null) {
                    SyncFileInfo duplicate = findEntry(noteIndex, archive, dupNote.noteFileName);
                    if (duplicate != null) {
                        changed.put(duplicate.noteId, duplicate);
                    }
                }
                SyncFileInfo info = dupNote.info;
                if (info == null || remote.flagged && info.flagged) {
                    if (dialog == null) {
                        if (info != null) {
                            client.showStatus(info.noteId);
                        }
                        continue;
                    }
                    progress = advanceProgress(dialog, progress, totalSize);
                    continue;
                }
                entryResult = syncEntry(sync, remote.inSecondary ? archive : noteIndex, info, remote, buffer, check, key);
                if (dialog == null) {
                    client.showStatus(info.noteId);
                }
                if (entryResult != 0) {
                    if (entryResult != 998) {
                        return entryResult;
                    }
                    partial = true;
                }
            } else {
                // Action 0 raises revisionMark to the entry's timestamp and saves when it grows,
                // so the next request sends the newest mark. Attachments are then reconciled
                // unless both sides are flagged.
                synchronized (sync.lock) {
                    if (sync.revisionMark < remote.timestamp) {
                        sync.revisionMark = remote.timestamp;
                        sync.save(true);
                    }
                }
                if (!remote.flagged || !local.flagged) {
                    entryResult = syncEntry(sync, local.inSecondary ? archive : noteIndex, local, remote, buffer, check, key);
                    if (entryResult != 0) {
                        if (entryResult != 998) {
                            return entryResult;
                        }
                        partial = true;
                    }
                }
            }
            // Reached by actions 1, 2 and 3 after their attachment step, and by actions 4 and 0.
            // The early continue paths advance progress themselves or skip it.
            progress = advanceProgress(dialog, progress, totalSize);
        }
        // Orphan ids still in the set after the loop are removed from SyncState only if neither
        // index has gained a note with that id since the snapshot. One save covers all removals.
        if (!orphanedRecords.isEmpty()) {
            synchronized (sync.lock) {
                boolean pending;
                synchronized (NoteManager.lock) {
                    pending = false;
                    for (String name : orphanedRecords) {
                        if (noteIndex.findNoteById(name) == null && archive.findNoteById(name) == null) {
                            sync.entriesByName.remove(name);
                            pending = true;
                        }
                    }
                }
                if (pending) {
                    sync.save(true);
                }
            }
        }
        // Applies the server's ordering to the main index and moves the stored tag stamps forward.
        // With tagsStamp and tagsStampSynced both 5 and payload.tagsTime 9, both become 9. If
        // tagsStamp were 7 instead, only tagsStampSynced becomes 9 and tagsStamp stays 7.
        if (payload.hasTagsA) {
            applyStates(payload.noteTagsA, NoteManager.getNotes());
            synchronized (sync.lock) {
                if (sync.tagsStampSynced != payload.tagsTime) {
                    if (sync.tagsStampSynced == sync.tagsStamp) {
                        sync.tagsStampSynced = payload.tagsTime;
                        sync.tagsStamp = payload.tagsTime;
                    } else {
                        sync.tagsStampSynced = payload.tagsTime;
                    }
                    sync.save(true);
                }
            }
        }
        // Does the same for the archive index, using the notes stamps.
        if (payload.hasTagsB) {
            applyStates(payload.noteTagsB, NoteManager.getArchive());
            synchronized (sync.lock) {
                if (sync.notesStampSynced != payload.notesTime) {
                    if (sync.notesStampSynced == sync.notesStamp) {
                        sync.notesStampSynced = payload.notesTime;
                        sync.notesStamp = payload.notesTime;
                    } else {
                        sync.notesStampSynced = payload.notesTime;
                    }
                    sync.save(true);
                }
            }
        }
        synchronized (NoteManager.lock) {
            noteIndex.pruneEmptyCategories();
            archive.pruneEmptyCategories();
        }
        // With flags 0, changed is filled from both indexes through collectAllNotes, so the upload
        // phase covers notes the request did not name.
        if (flags == 0) {
            noteIndex.collectAllNotes(changed);
            archive.collectAllNotes(changed);
        }
        // Notes the listing does not mention are uploaded with no remote copy, and code 5 skips
        // the note. Attachments are reconciled only when the collected entry's fileNames array is
        // non-empty, so that array must be set here.
        for (SyncFileInfo single : changed.values()) {
            if (!newListing.entries.containsKey(single.noteId)) {
                resultCode = SyncUploader.upload(single, null, buffer, check, false);
                if (resultCode != 5) {
                    if (resultCode != 0) {
                        return resultCode;
                    }
                    if (single.fileNames.length != 0) {
                        int result = syncEntry(sync, single.inSecondary ? archive : noteIndex, single, null, buffer, check, key);
                        if (result != 0) {
                            if (result != 998) {
                                return result;
                            }
                            partial = true;
                        }
                    }
                    progress = advanceProgress(dialog, progress, totalSize);
                }
            }
        }
        // Postponed uploads do not stop the pass; they only show up here as 998.
        if (partial) {
            return 998;
        }
        return 0;
    }

    /**
     * Syncs only the currently open note. noteId must equal the hint's storage, the hint's noteId
     * must not be a trash folder, and dialog must be non-null because it is used without a check.
     * The single returned entry goes through the same classification as in syncAll, and each
     * action's result is returned directly.
     */
    public static int syncOne(SyncThread client, String noteId, ProgressTaskDialog dialog, byte[] buffer, CancelCheck check) {
        SyncState sync = SyncState.getInstance();
        if (sync == null) {
            return 4;
        }
        boolean key = AppSettings.isRegistered((Context) null);
        SyncFileInfo local;
        String syncKey;
        String deviceId;
        synchronized (sync.lock) {
            NoteFile hint = AppSettings.currentHint;
            syncKey = sync.syncKey;
            deviceId = sync.getSyncId();
            if (hint == null || !noteId.equals(hint.storage) || NoteManager.isTrashFolder(hint.noteId) || syncKey == null || sync.isStale(604800000L)) {
                return 4;
            }
            synchronized (NoteManager.lock) {
                NoteEntry localEntry = NoteManager.findStore(hint.noteId).findNoteById(hint.storage);
                if (localEntry == null) {
                    return 4;
                }
                // isArchiveFolder decides which index the attachment step uses later.
                local = new SyncFileInfo(localEntry, NoteManager.isArchiveFolder(localEntry.folder));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Request: a zero byte, the key and device id, flags 4 with no revision mark, one id,
            // and an orphan count of 0.
            out.write(0);
            AppUtils.writeShortString(out, syncKey);
            AppUtils.writeShortString(out, deviceId);
            out.write(4);
            AppUtils.writeShort(out, 1, buffer);
            AppUtils.writeShortString(out, local.noteId);
            AppUtils.writeShort(out, 0, buffer);
        } catch (IOException e) {
        }
        StringBuilder append = new StringBuilder("http://");
        SyncListing newListing = parseListing(HttpClient.post(append.append(AppSettings.serverHost).append("/sync/lp.jsp").toString(), out.toByteArray(), check, copyBuffer));
        if (newListing.resultCode != 0) {
            return newListing.resultCode;
        }
        sync = SyncState.getInstance();
        if (sync == null) {
            return 4;
        }
        NoteIndex noteIndex = NoteManager.getNotes();
        if (noteIndex == null) {
            return 4;
        }
        NoteIndex secondaryIndex = NoteManager.getArchive();
        if (secondaryIndex == null) {
            return 4;
        }
        dialog.setProgress(10);
        int result;
        // When the listing has no entry for the note, the note is uploaded with no remote copy and
        // its attachments are reconciled.
        if (newListing.entries.isEmpty()) {
            result = SyncUploader.upload(local, null, buffer, check, false);
            dialog.setProgress(50);
            if (result != 0) {
                return result;
            }
            return syncEntry(sync, local.inSecondary ? secondaryIndex : noteIndex, local, null, buffer, check, key);
        }
        int needsUpdate;
        RecordList records;
        CategoryRules record;
        // Only the first listed entry is considered.
        SyncFileInfo remote = (SyncFileInfo) newListing.entries.values().iterator().next();
        synchronized (sync.lock) {
            // A remote deletion is applied locally only when the local syncTime equals the first
            // record's; otherwise the local copy is uploaded. Code 5 marks a completed deletion.
            if (remote.deleted) {
                record = RecordList.firstRecord((RecordList) sync.entriesByName.get(remote.noteId));
                if (record == null || local.syncTime != record.syncTime) {
                    needsUpdate = 2;
                } else {
                    NoteFile hint = AppSettings.currentHint;
                    // the note may only be removed while it is the open one without unsaved changes
                    if (hint == null || !hint.storage.equals(local.noteId) || hint.needsSave(false)) {
                        return 4;
                    }
                    NoteManager.deleteNote(null, local.folder, local.noteId, false);
                    EntryRemover.removeEntry(sync, remote, false);
                    client.showStatus(local.noteId);
                    needsUpdate = 5;
                }
            } else {
                // Uses the same decision table as syncAll's local-note case.
                records = (RecordList) sync.entriesByName.get(remote.noteId);
                record = RecordList.firstRecord(records);
                if (records == null) {
                    needsUpdate = (remote.keyHi == local.keyHi && remote.keyLo == local.keyLo) ? 2 : 3;
                } else if (!records.containsId(remote.syncTime)) {
                    if (record == null || local.syncTime != record.syncTime) {
                        if (records.containsKey(remote.keyHi, remote.keyLo)) {
                            needsUpdate = 2;
                        } else if (remote.keyHi == local.keyHi && remote.keyLo == local.keyLo) {
                            needsUpdate = 2;
                        } else {
                            needsUpdate = (record == null || local.keyHi != record.keyHi || local.keyLo != record.keyLo) ? 3 : 1;
                        }
                    } else {
                        needsUpdate = 1;
                    }
                } else if (record == null || local.syncTime != record.syncTime) {
                    needsUpdate = 2;
                } else {
                    needsUpdate = 0;
                }
            }
        }
        // Each branch sets the dialog to 50 after its network step. The attachment step's result,
        // including 998, becomes the method's result.
        if (needsUpdate == 2) {
            result = SyncUploader.upload(local, remote, buffer, check, false);
            dialog.setProgress(50);
            if (result != 0) {
                return result;
            }
            if (remote.flagged && local.flagged) {
                return result;
            }
            return syncEntry(sync, local.inSecondary ? secondaryIndex : noteIndex, local, remote, buffer, check, key);
        } else if (needsUpdate == 1) {
            SyncResponse newNote = SyncResponse.syncNote(null, remote, local, false, buffer, check, false);
            dialog.setProgress(50);
            if (newNote.resultCode != 0) {
                return newNote.resultCode;
            }
            // The attachment step is skipped when the fetch returned no info or both sides are
            // flagged. The client is told about the note either way whenever info exists.
            if (newNote.info != null && (!remote.flagged || !newNote.info.flagged)) {
                result = syncEntry(sync, remote.inSecondary ? secondaryIndex : noteIndex, newNote.info, remote, buffer, check, key);
                client.showStatus(newNote.info.noteId);
                return result;
            }
            if (newNote.info != null) {
                client.showStatus(newNote.info.noteId);
            }
            return newNote.resultCode;
        } else if (needsUpdate == 4) {
            result = EntryRemover.removeEntry(remote, buffer, check, false);
            dialog.setProgress(50);
            return result;
        } else if (needsUpdate == 3) {
            SyncResponse dupNote = SyncResponse.syncNote(null, remote, local, true, buffer, check, false);
            dialog.setProgress(50);
            if (dupNote.resultCode != 0) {
                return dupNote.resultCode;
            }
            if (dupNote.info != null && (!remote.flagged || !dupNote.info.flagged)) {
                result = syncEntry(sync, remote.inSecondary ? secondaryIndex : noteIndex, dupNote.info, remote, buffer, check, key);
                client.showStatus(dupNote.info.noteId);
                return result;
            }
            if (dupNote.info != null) {
                client.showStatus(dupNote.info.noteId);
            }
            return 0;
        } else if (needsUpdate == 0) {
            dialog.setProgress(50);
            if (remote.flagged && local.flagged) {
                return 0;
            }
            return syncEntry(sync, local.inSecondary ? secondaryIndex : noteIndex, local, remote, buffer, check, key);
        } else {
            dialog.setProgress(50);
            return 0;
        }
    }

    /**
     * Both paths are made canonical, so dot segments and symbolic links are resolved before the
     * prefix test. A separator is appended to the base so that a sibling such as /a/bc does not
     * count as inside /a/b. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Searches the main index first, so an id present in both indexes resolves to the main note.
     * Returns a new SyncFileInfo built with true for an archive note, or null if neither index has
     * the id.
     */
    private static SyncFileInfo findEntry(NoteIndex noteIndex, NoteIndex archiveIndex, String noteId) {
        synchronized (NoteManager.lock) {
            NoteEntry entry = noteIndex.findNoteById(noteId);
            if (entry == null) {
                NoteEntry archived = archiveIndex.findNoteById(noteId);
                if (archived != null) {
                    return new SyncFileInfo(archived, true);
                }
                return null;
            }
            return new SyncFileInfo(entry, false);
        }
    }

    /**
     * Each map entry pairs a sortTime with note ids in the wanted order. Found notes with that
     * sortTime are unlinked and then relinked in array order: the first through insert(note,
     * false), each later one right after the one before. For ids c and a that both have sortTime
     * 7, c is inserted and a follows it. Other ids keep their place, and one rebuild follows if
     * any note moved.
     */
    private static void applyStates(HashMap<Long, String[]> noteTags, NoteIndex index) {
        synchronized (NoteManager.lock) {
            boolean needsUpdate = false;
            for (Map.Entry<Long, String[]> entry : noteTags.entrySet()) {
                long folderTime = ((Long) entry.getKey()).longValue();
                String[] fileNames = (String[]) entry.getValue();
                NoteEntry[] states = new NoteEntry[fileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    NoteEntry note = index.findNoteById(fileNames[i]);
                    states[i] = note;
                    if (note != null) {
                        if (note.sortTime != folderTime) {
                            states[i] = null;
                        } else {
                            index.noteList.remove(note);
                            needsUpdate = true;
                        }
                    }
                }
                NoteEntry predecessor = null;
                for (NoteEntry note : states) {
                    if (note != null) {
                        if (predecessor == null) {
                            index.noteList.insert(note, false);
                        } else {
                            index.noteList.insertAfter(predecessor, note);
                        }
                        predecessor = note;
                    }
                }
            }
            if (needsUpdate) {
                index.rebuildIndex();
            }
        }
    }

    /**
     * Returns true when the open note is this one and has unsaved changes, when the note is no
     * longer in the index, or when its syncTime differs from the record's. A null record is never
     * stale. The hint check runs outside NoteManager.lock.
     */
    public static boolean isStale(NoteIndex index, SyncFileInfo record) {
        if (record == null) {
            return false;
        }
        NoteFile hint = AppSettings.currentHint;
        if (hint != null) {
            if (hint.storage.equals(record.noteId)) {
                if (hint.needsSave(false)) {
                    return true;
                }
            }
        }
        synchronized (NoteManager.lock) {
            NoteEntry note = index.findNoteById(record.noteId);
            if (note == null) {
                return true;
            }
            if (note.syncTime != record.syncTime) {
                return true;
            }
            return false;
        }
    }

    /**
     * After three leading bytes are skipped, the reply holds an unsigned-short count and then, per
     * entry, an id string, a timestamp long and a flags byte. Bit 1 marks a deletion and ends the
     * entry. Otherwise bit 4 sets flagged, and a short attachment count precedes download-key and
     * file-name pairs. Four longs follow: serverTime, syncTime, keyHi and keyLo.
     */
    private static SyncListing parseListing(byte[] data) {
        SyncListing result;
        int resultCode = SyncBase.parseStatus(data);
        if (resultCode != 0) {
            result = new SyncListing(resultCode);
        } else {
            byte[] buffer = new byte[8];
            result = new SyncListing(resultCode);
            ByteArrayInputStream in = null;
            try {
                in = new ByteArrayInputStream(data);
                in.skip(3);
                int count = AppUtils.readUnsignedShort(in, buffer);
                for (int i = 0; i < count; i++) {
                    String noteId = AppUtils.readString(in);
                    SyncFileInfo record = new SyncFileInfo(noteId);
                    record.timestamp = AppUtils.readLong(in, buffer);
                    int flags = in.read();
                    if ((flags & 1) == 1) {
                        record.deleted = true;
                    } else {
                        record.deleted = false;
                    }
                    if (!record.deleted) {
                        record.flagged = (flags & 4) == 4;
                        short attachCount = AppUtils.readShort(in, buffer);
                        for (int j = 0; j < attachCount; j++) {
                            String downloadKey = AppUtils.readString(in);
                            String fileName = AppUtils.readString(in);
                            record.downloadKeys.put(fileName, downloadKey);
                        }
                        // fileNames comes from the map keys, so a repeated file name appears once
                        // and keeps its last download key. A negative attachment count reads no
                        // pairs.
                        record.fileNames = (String[]) record.downloadKeys.keySet().toArray(new String[0]);
                        record.serverTime = AppUtils.readLong(in, buffer);
                        record.syncTime = AppUtils.readLong(in, buffer);
                        record.keyHi = AppUtils.readLong(in, buffer);
                        record.keyLo = AppUtils.readLong(in, buffer);
                    }
                    // A repeated note id overwrites the earlier record, which keeps its original
                    // position.
                    result.entries.put(noteId, record);
                }
            } catch (Exception ex) {
                // Any read error, such as a truncated body, discards the partial result and
                // returns a fresh listing carrying code 4.
                ex.printStackTrace();
                result = new SyncListing(4);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }
}
