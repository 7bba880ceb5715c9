/*
 * Builds one binary upload request for a note and posts it, keeping the local sync records in
 * step. upload first checks that the note's sync time still matches the index. Under the SyncState
 * lock, it then loads the note file and writes the key, id, metadata, stale attachment names,
 * flags and the optional text and draft sections into a buffer. After a second sync-time check, it
 * reserves a record in SyncState and posts the bytes with an UploadCancelCheck, so later edits
 * stop the transfer. On status 0 it replaces the note's record list and saves. It returns 4 when
 * the upload is dropped before posting and 5 when an existing note file cannot be loaded.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.AppSettings;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;

public final class SyncUploader extends SyncBase {

    // Sends a single-note upload to up.jsp and updates the local sync bookkeeping.
    // Serializes the note metadata and its attachment list, then records the
    // uploaded times in SyncState.
    public static int upload(SyncFileInfo local, SyncFileInfo cloud, byte[] copyBuf, CancelCheck cancel, boolean unlimited) {

        // ztData is used without a null check, so the folder must have a store.
        NoteIndex ztData = NoteManager.findStore(local.folder);
        SyncState si = SyncState.getInstance();
        if (si == null) {
            return 4;
        }

        NoteFile fNote = null;
        String atbnlist[] = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        synchronized (NoteManager.lock) {
            // If note modification time changed, drop upload
            NoteEntry ndr = ztData.findNoteById(local.noteId);
            if (ndr == null || ndr.syncTime != local.syncTime) {
                return 4;
            }
        }

        String k, id;
        synchronized (si.lock) {
            // If sync key is missing or older than allowed, drop upload
            k = si.syncKey;
            id = si.getSyncId();
            // UploadResult.sendMultipart uses the same key-missing and staleness test with the
            // same limit.
            if (k == null || si.isStale(604800000L)) {
                return 4;
            }

            File f = new File(NoteFile.buildFilePath(local.folder, local.noteId));
            fNote = NoteFile.loadFromFile(local.folder, local.noteId, f, -1, false, false);
            // A missing file is allowed and yields default fields below, but a file that exists
            // and fails to load returns 5.
            if (fNote == null && f.exists()) {
                return 5;
            }

            try {
                // Capture metadata fields for upload
                buffer.write(0);
                AppUtils.writeShortString(buffer, k);
                AppUtils.writeShortString(buffer, id);
                AppUtils.writeShortString(buffer, local.noteId);
                // lastver is the live cloud copy's sync time, or -1 when there is no cloud copy or
                // it is deleted.
                long lastver = (cloud != null && cloud.deleted == false) ? cloud.syncTime : -1L;
                AppUtils.writeLong(buffer, lastver, copyBuf);
                AppUtils.writeLong(buffer, local.syncTime, copyBuf);
                AppUtils.writeString(buffer, local.title, copyBuf);
                AppUtils.writeString(buffer, NoteManager.stripFolder(local.folder), copyBuf);
                AppUtils.writeLong(buffer, local.createdTime, copyBuf);
                AppUtils.writeInt(buffer, local.mode, copyBuf);
                AppUtils.writeShortString(buffer, fNote != null ? fNote.templateName : null);
                // Without a note file these fields get defaults; pageWidth is sent plus one, and 0
                // is sent when there is no note file.
                AppUtils.writeShort(buffer, ((fNote != null) ? fNote.zoomPercent : 0), copyBuf);
                AppUtils.writeShort(buffer, (short) ((fNote != null) ? fNote.layoutMode : -1), copyBuf);
                AppUtils.writeShort(buffer, ((fNote != null) ? (fNote.pageWidth + 1) : 0), copyBuf);
                buffer.write(((fNote != null) ? fNote.lineStyle : 0));
                buffer.write(((fNote != null) ? fNote.darkMode : 0));
                AppUtils.writeInt(buffer, ((fNote != null) ? fNote.lineColor : 0), copyBuf);
                buffer.write(((fNote != null) ? fNote.fontSize : 0));
                AppUtils.writeInt(buffer, ((fNote != null) ? fNote.textColor : 0), copyBuf);
                AppUtils.writeShort(buffer, ((fNote != null) ? fNote.fontStyle : 0), copyBuf);
                AppUtils.writeString(buffer, ((fNote != null) ? fNote.fontName : null), copyBuf);
                // write keeps only the low 8 bits, so the -1 default goes out as 255.
                buffer.write(((fNote != null) ? fNote.backgroundIndex : -1) & 0xff);
                buffer.write(((fNote != null) ? fNote.lineSpacingIndex : -1) & 0xff);
                buffer.write(((fNote != null) ? fNote.alignMode : 0));
                AppUtils.writeString(buffer, ((fNote != null) ? fNote.themeId : null), copyBuf);
                local.metadata.writeTo(buffer, copyBuf);

                HashSet<String> atblist = new HashSet<>();
                if (fNote != null) {
                    fNote.collectAttachments(atblist, false, null, true);
                    // local.fileNames is overwritten here with the note's current attachment names
                    // before anything is sent, even if the upload later fails.
                    local.fileNames = atblist.toArray(new String[0]);
                }
                else {
                    local.fileNames = new String[0];
                }
                if (cloud != null && cloud.deleted == false) {
                    // Attachments the cloud copy has but the local note no longer uses
                    HashSet<String> tbd = new HashSet<>();
                    for (String a : cloud.fileNames) {
                        if (!atblist.contains(a)) {
                            tbd.add(a);
                        }
                    }
                    // atbnlist lists cloud attachments the note no longer references; e.g. cloud
                    // {a,b} and local {b,c} send a count of 1 and the name a.
                    atbnlist = tbd.toArray(new String[0]);

                    if (atbnlist != null) {
                        AppUtils.writeShort(buffer, (short) atbnlist.length, copyBuf);
                        for (int i = 0; i < atbnlist.length; i++) {
                            AppUtils.writeShortString(buffer, atbnlist[i]);
                        }
                    }
                    else {
                        AppUtils.writeShort(buffer, (short) 0, copyBuf);
                    }
                    tbd.clear();

                    // The cloud copy is in sync when it already has every local attachment
                    cloud.attachmentsSynced = true;
                    HashSet<String> tba = new HashSet<>();
                    for (String a : cloud.fileNames) {
                        tba.add(a);
                    }
                    // With the same example, c is missing from the cloud set, so attachmentsSynced
                    // becomes false.
                    for (String na : atblist) {
                        if (!tba.contains(na)) {
                            cloud.attachmentsSynced = false;
                            break;
                        }
                    }
                }
                else {
                    AppUtils.writeShort(buffer, (short) 0, copyBuf);
                }

                // Upload flags: attachments in sync, trash, archive, and note options
                String root = NoteManager.rootFolder(local.folder);
                // Bit 0x01 follows attachmentsSynced for a live cloud copy; with no live copy it
                // is set only when the note has no attachments.
                int flag = (cloud != null && cloud.deleted == false) ? (cloud.attachmentsSynced == true ? 0x01 : 0) : (atblist.isEmpty() ? 0x01 : 0);
                // root is compared by reference with the literals, so these bits are set only when
                // rootFolder returns those same String objects.
                if (root == "##trashbox/")
                    flag |= 0x02;
                if (root == "##archive/")
                    flag |= 0x04;
                if (fNote != null && fNote.rtl == true)
                    flag |= 0x08;
                if (fNote != null && fNote.isBold == true)
                    flag |= 0x10;

                // Example: a live cloud copy with attachments in sync, a trash-box note and a
                // changed text time give 0x01 | 0x02 | 0x20 = 0x23.
                if (cloud == null || cloud.deleted == true || cloud.textTime != local.textTime) {
                    flag |= 0x20;
                }
                if (cloud == null || cloud.deleted == true || cloud.attachTime != local.attachTime) {
                    flag |= 0x40;
                }
                if (fNote != null && fNote.encrypted) {
                    flag |= 0x80;
                }
                buffer.write(flag);
                // pageKey follows the flag byte only when bit 0x80 is set.
                if (fNote != null && fNote.encrypted) {
                    AppUtils.writeString(buffer, fNote.pageKey, copyBuf);
                }

                // These conditions repeat the ones for bits 0x20 and 0x40, so each section is
                // present exactly when its bit is set; changing one without the other would break
                // that match.
                if (cloud == null || cloud.deleted == true || cloud.textTime != local.textTime) {
                    buffer.write((local.textMarked ? 0x01 : 0) | (local.textPinned ? 0x02 : 0) | (local.textLocked ? 0x04 : 0));
                    AppUtils.writeLong(buffer, local.textTime, copyBuf);
                    AppUtils.writeLongString(buffer, (fNote != null ? fNote.getTextSource() : null), copyBuf);
                }
                if (cloud == null || cloud.deleted == true || cloud.attachTime != local.attachTime) {
                    // Bit 0x04 in this byte marks a note file whose attachments are not all
                    // present.
                    buffer.write((local.draftMarked ? 0x01 : 0) | (local.draftPinned ? 0x02 : 0) | (fNote != null && fNote.allAttachmentsExist() == false ? 0x04 : 0));
                    AppUtils.writeLong(buffer, local.attachTime, copyBuf);
                    AppUtils.writeLongString(buffer, (fNote != null ? fNote.getDraftSource() : null), copyBuf);
                }

                // This nests NoteManager.lock inside si.lock, the same order that
                // UploadCancelCheck.check uses.
                synchronized (NoteManager.lock) {
                    // Drop the upload if the note changed while it was being serialized
                    NoteEntry ndr = ztData.findNoteById(local.noteId);
                    if (ndr == null || ndr.syncTime != local.syncTime) {
                        return 4;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return 4;
            }
        }
        // The buffer is complete here, and the post below runs outside si.lock, so SyncState is
        // not held during the network transfer.
        byte[] data = buffer.toByteArray();

        UploadCancelCheck cn = new UploadCancelCheck(cancel, k, ztData, local);

        // Mark the note as uploading in sync state (reserve revision time)
        synchronized (si.lock) {
            // The reservation appends to the note's existing record list, creating one on first
            // upload, and is saved before posting; it is not removed if the post fails.
            RecordList zr = si.entriesByName.get(local.noteId);
            if (zr == null) {
                zr = new RecordList(null);
                si.entriesByName.put(local.noteId, zr);
            }
            CategoryRules zz = new CategoryRules();
            zz.syncTime = local.syncTime;
            zz.keyLo = local.keyLo;
            zz.keyHi = local.keyHi;
            zr.add(zz);
            si.save(true);
        }

        // HttpClient.post receives the shared SyncBase.copyBuffer, not the caller's copyBuf.
        int sv = SyncBase.parseStatus(HttpClient.post("http://" + AppSettings.serverHost + "/sync/up.jsp", data, cn, SyncBase.copyBuffer));

        if (sv == 0) {
            // On success, finalize the record and update sync revision counters
            si = SyncState.getInstance();
            if (si == null)
                return 4;
            synchronized (si.lock) {
                CategoryRules zz = new CategoryRules();
                // On success the list is replaced by one that holds only the new record,
                // discarding earlier reservations.
                RecordList zr = new RecordList(zz);
                si.entriesByName.put(local.noteId, zr);
                zz.syncTime = local.syncTime;
                zz.keyLo = local.keyLo;
                zz.keyHi = local.keyHi;
                // maxRevision only moves forward, and only for unlimited uploads with a cloud
                // record, whether or not that record is deleted.
                if (cloud != null && unlimited && si.maxRevision < cloud.serverTime)
                    si.maxRevision = cloud.serverTime;
                si.save(true);
            }
        }

        // Non-zero server statuses are returned unchanged and leave the reservation in place.
        return sv;
    }
}
