/*
 * Runs one round of two-way sync with the server and holds the decoded reply. sync snapshots each
 * section's stamp and synced stamp under the SyncState lock, treats a section as changed when the
 * two differ, and writes the stamps plus the changed local data into one request body. parse
 * decodes the reply into a new instance. Then, under the same lock order (SyncState lock outside,
 * NoteManager lock inside), each section either takes the server's data or is marked as uploaded.
 * A section whose stamp moved while the request was running is left alone, and the call then
 * reports status 4.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.fileops.SymbolCache;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

/**
 * Instances are built only by the private constructor: sync uses it for bare failure results, and
 * parse uses it both for a non-zero status and as the holder of a decoded reply.
 */
public final class SyncPayload extends SyncBase {
  /**
   * Header integers of the reply, read in this order by parse and copied unchanged into SyncState
   * after a reply with status 0.
   */
  public int formatVersion,
             revision,
             syncRevision,
             serverRevision,
             sequence,
             generation;
  /**
   * Read from the reply header; sync stores it in syncState.syncTimestamp after the current
   * milliseconds and the letter 'a'.
   */
  public String deviceId;
  /**
   * Section flags decoded from the two reply flag bytes; each flag gates both the reading of its
   * section in parse and the applying of it in sync.
   */
  boolean hasSettings,
          hasTagsA,
          hasTagsB,
          hasGestures,
          hasBookmarks,
          hasSharedFiles,
          hasPrimaryEntries,
          hasSecondaryEntries,
          hasSyncItems;
  /**
   * Bit 0x40 of the first reply flag byte, copied to syncState.forceRefresh; the request's first
   * flag byte never sets that bit.
   */
  public boolean forceRefresh;
  
  /**
   * Settings section: settingsVersion becomes the new settings stamp. settingsKey, settingsSlotA
   * and settingsSlotB go to the NTP server address, offset and interval. settingsSequence,
   * settingsRevisionA and settingsRevisionB become the sort modes of notes, archive and trash.
   */
  long settingsVersion;
  String settingsKey;
  int settingsSlotA,
      settingsSlotB,
      settingsSequence,
      settingsRevisionA,
      settingsRevisionB;

  /**
   * gesturesVersion is read in the bookmarks section and becomes the new bookmarks stamp.
   * gesturesData holds the gesture file bytes and stays null when the reply gives length 0, which
   * sync handles by deleting the file.
   */
  long gesturesVersion;
  byte[] gesturesData;
  
  /**
   * Read in the primary-entries section; becomes the new primary stamp once the merge changes
   * something.
   */
  long bookmarksVersion;
  /**
   * Bookmark text from the reply, handed to ShortcutCache.setContent.
   */
  String bookmarkKey;
  
  /**
   * Version and text of the shared-files section, handed to SymbolCache.
   */
  long sharedFilesVersion;
  String sharedFilesKey;
  
  /**
   * Read in the secondary-entries section; becomes the new secondary stamp.
   */
  long bookmarksTime;
  /**
   * Sync items from the reply. The A lists carry a tag per item and the B lists do not; primary
   * items go to the notes index and secondary items to the archive index.
   */
  LinkedList primaryItemsA = new LinkedList(),
             primaryItemsB = new LinkedList(),
             secondaryItemsA = new LinkedList(),
             secondaryItemsB = new LinkedList();
  /**
   * Keyed by file name, so a name repeated in the reply keeps only its last item.
   */
  HashMap bookmarkEntries = new HashMap(),
          sharedFileEntries = new HashMap();
  
  /**
   * gesturesTime becomes the new gestures stamp.
   */
  long gesturesTime;
  /**
   * Note id (boxed Long) to tag array, from the two tag sections; sync itself uses only their
   * flags and times.
   */
  public HashMap noteTagsA = new HashMap(),
                 noteTagsB = new HashMap();
  /**
   * tagsTime and notesTime are stored plus one as the new tag stamps. settingsTime is read in the
   * sync-items section and becomes the sync-items stamp.
   */
  long tagsTime,
       notesTime,
       settingsTime;
  
  private SyncPayload(int status) {
    resultCode = status;
  }
  
  /**
   * guid is passed to every numeric and string writer and to the index serializers. Returns the
   * parsed reply on success. A non-zero status from parseStatus is returned unchanged. Status 4
   * comes back for a missing singleton or index, a null or stale sync key, a changed key after the
   * reply, or any section whose stamp changed during the request.
   */
  public static SyncPayload sync(byte[] guid, CancelCheck cancelCheck) {
    NtpPrefs ntpPrefs = NtpPrefs.getInstance();
    if(ntpPrefs == null)
      return new SyncPayload(4);
    SyncState syncState = SyncState.getInstance();
    if(syncState == null)
      return new SyncPayload(4);
    NoteIndex notes = NoteManager.getNotes();
    if(notes == null)
      return new SyncPayload(4);
    NoteIndex archive = NoteManager.getArchive();
    if(archive == null)
      return new SyncPayload(4);
    
    // The NTP values are read without prefs.lock and before the snapshot; they are sent only when
    // settings changed.
    String ntpServer = ntpPrefs.serverAddress;
    int ntpOffset = ntpPrefs.offsetMillis;
    int ntpInterval = ntpPrefs.intervalSeconds;
    
    String syncKey,
           syncId;
    long stateStamp,
         settingsStamp,
         syncItemsStamp,
         syncItemsSynced,
         tagsSynced,
         notesTagsSynced,
         gesturesStamp,
         bookmarksStamp,
         sharedFilesStamp,
         primaryEntriesStamp,
         secondaryEntriesStamp,
         tagsStamp,
         notesStamp;
    
    boolean settingsChanged,
            gesturesChanged,
            bookmarksChanged,
            sharedFilesChanged,
            primaryEntriesChanged,
            secondaryEntriesChanged,
            tagsChanged,
            notesTagsChanged,
            syncItemsChanged;
    
    String bookmarkKey,
           sharedFilesKey;
    int sortModeA,
        sortModeB,
        sortModeC;
    byte[] gesturesData,
           syncItemsData;
    
    // All upload decisions come from one consistent snapshot taken under the state lock. The later
    // comparisons against these locals are what reveal local edits made during the network call.
    synchronized(syncState.lock) {
      syncKey = syncState.syncKey;
      syncId = syncState.getSyncId();
      // 604800000 ms = seven days
      if(syncKey == null || syncState.isStale(604800000L)) {
        // Fails before any data is serialized or sent.
        return new SyncPayload(4);
      }
      
      stateStamp = syncState.stateStamp;
      settingsStamp = syncState.settingsStamp;
      syncItemsStamp = syncState.syncItemsStamp;
      syncItemsSynced = syncState.syncItemsStampSynced;
      tagsSynced = syncState.tagsStampSynced;
      notesTagsSynced = syncState.notesStampSynced;
      bookmarksStamp = syncState.bookmarksStamp;
      sharedFilesStamp = syncState.sharedFilesStamp;
      primaryEntriesStamp = syncState.primaryStamp;
      secondaryEntriesStamp = syncState.secondaryStamp;
      tagsStamp = syncState.tagsStamp;
      notesStamp = syncState.notesStamp;
      gesturesStamp = syncState.gesturesStamp;
      
      // A section is pending when its stamp differs from its synced stamp. For example, with stamp
      // 7 and synced stamp 5 it is uploaded, and after the reply its synced stamp becomes 7 if the
      // stamp is still 7.
      tagsChanged = syncState.tagsStamp != tagsSynced;
      notesTagsChanged = syncState.notesStamp != notesTagsSynced;
      gesturesChanged = syncState.gesturesStamp != syncState.gesturesStampSynced;
      settingsChanged = syncState.settingsStamp != syncState.settingsStampSynced;
      bookmarksChanged = syncState.bookmarksStamp != syncState.bookmarksStampSynced;
      sharedFilesChanged = syncState.sharedFilesStamp != syncState.sharedFilesStampSynced;
      primaryEntriesChanged = syncState.primaryStamp != syncState.primaryStampSynced;
      secondaryEntriesChanged = syncState.secondaryStamp != syncState.secondaryStampSynced;
      syncItemsChanged = syncState.syncItemsStamp != syncState.syncItemsStampSynced;
      
      bookmarkKey = null;
      sharedFilesKey = null;
      gesturesData = null;
      
      // The text is fetched only when it will be sent; a missing cache fails the whole round
      // rather than sending without it.
      if(bookmarksChanged) {
        ShortcutCache cache = ShortcutCache.getInstance();
        if(cache == null)
          return new SyncPayload(4);
        bookmarkKey = cache.getText();
      }
      if(sharedFilesChanged) {
        SymbolCache cache = SymbolCache.getInstance();
        if(cache == null)
          return new SyncPayload(4);
        sharedFilesKey = cache.getText();
      }
      // A read failure leaves gesturesData null, so the request carries length 0 for the gestures
      // body.
      if(gesturesChanged) {
        try {
          gesturesData = AppUtils.readAll(new FileInputStream(AppSettings.gestureDir), (FileLock)null);
        }
        catch(Exception sue) {
        }
      }
      
      // Zero unless settings changed, because the sort modes are written only in that case.
      sortModeA =
      sortModeB =
      sortModeC = 0;
      if(settingsChanged) {
        // NoteManager.lock is nested inside the state lock here, and the reply stage nests them
        // the same way.
        synchronized(NoteManager.lock) {
          NoteIndex notesIndex = NoteManager.getNotes();
          if(notesIndex == null)
            return new SyncPayload(4);
          sortModeA = notesIndex.sortMode;
          NoteIndex archiveIndex = NoteManager.getArchive();
          if(archiveIndex == null)
            return new SyncPayload(4);
          sortModeB = archiveIndex.sortMode;
          NoteIndex trashIndex = NoteManager.getTrash();
          if(trashIndex == null)
            return new SyncPayload(4);
          sortModeC = trashIndex.sortMode;
        }
      }

      // The four writers share one stream, so the order of these calls is the byte order of the
      // sync-items body.
      syncItemsData = null;
      
      if(syncItemsChanged) {
        synchronized(NoteManager.lock) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          
          notes.writeCategoriesWithoutFile(out, guid);
          archive.writeCategoriesWithoutFile(out, guid);
          notes.writeCategories(out, guid);
          archive.writeCategories(out, guid);
          
          syncItemsData = out.toByteArray();
        }
      }
    }
    
    // The request always goes to this path on AppSettings.serverHost.
    String connection = new StringBuilder(256).append("http://").append(AppSettings.serverHost).append("/sync/user.jsp").toString();
    
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // Request header: a zero byte, then the sync key and sync id as short strings.
      out.write(0);
      AppUtils.writeShortString(out, syncKey);
      AppUtils.writeShortString(out, syncId);
      
      // Bit layout matches the reply flags in parse, apart from 0x40. For example, settings plus
      // gestures changed gives 1 | 8 = 9, and secondary entries add 128 through the byte cast.
      byte bOut = 0;
      if(settingsChanged)
        bOut |= 1;
      if(bookmarksChanged)
        bOut |= 2;
      if(sharedFilesChanged)
        bOut |= 4;
      if(gesturesChanged)
        bOut |= 8;
      if(syncItemsChanged)
        bOut |= 32;
      if(primaryEntriesChanged)
        bOut |= 16;
      if(secondaryEntriesChanged)
        bOut |= (byte)128;
      out.write(bOut);
      
      // Second flag byte: bit 1 for tags, bit 2 for notes tags.
      bOut = 0;
      if(tagsChanged)
        bOut |= 1;
      if(notesTagsChanged)
        bOut |= 2;
      out.write(bOut);
      
      // Each section writes its stamp every time and its body only when its flag is set. The body
      // for settings is the server address, offset and interval, then the sort modes of notes,
      // archive and trash.
      AppUtils.writeLong(out, settingsStamp, guid);
      if(settingsChanged) {
        AppUtils.writeShortString(out, ntpServer);
        AppUtils.writeInt(out, ntpOffset, guid);
        AppUtils.writeInt(out, ntpInterval, guid);
        AppUtils.writeInt(out, sortModeA, guid);
        AppUtils.writeInt(out, sortModeB, guid);
        AppUtils.writeInt(out, sortModeC, guid);
      }
      
      AppUtils.writeLong(out, bookmarksStamp, guid);
      if(bookmarksChanged)
        AppUtils.writeString(out, bookmarkKey, guid);
 
      AppUtils.writeLong(out, sharedFilesStamp, guid);
      if(sharedFilesChanged)
        AppUtils.writeString(out, sharedFilesKey, guid);
 
      // Entry bodies get an int length prefix. Each is serialized into its own buffer under
      // NoteManager.lock, while the state lock is no longer held.
      AppUtils.writeLong(out, primaryEntriesStamp, guid);
      if(primaryEntriesChanged) {
        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        synchronized(NoteManager.lock) {
          notes.writeSpecialCategories(out2, guid);
        }
        byte[] entries = out2.toByteArray();
        if(entries != null) {
          AppUtils.writeInt(out, entries.length, guid);
          out.write(entries);
        }
        else
          AppUtils.writeInt(out, 0, guid);
      }

      AppUtils.writeLong(out, secondaryEntriesStamp, guid);
      if(secondaryEntriesChanged) {
        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        synchronized(NoteManager.lock) {
          archive.writeSpecialCategories(out2, guid);
        }
        byte[] entries = out2.toByteArray();
        if(entries != null) {
          AppUtils.writeInt(out, entries.length, guid);
          out.write(entries);
        }
        else
          AppUtils.writeInt(out, 0, guid);
      }
      
      AppUtils.writeLong(out, gesturesStamp, guid);
      if(gesturesChanged) {
        if(gesturesData != null) {
          AppUtils.writeInt(out, gesturesData.length, guid);
          out.write(gesturesData);
        }
        else
          AppUtils.writeInt(out, 0, guid);
      }

      // stateStamp has no body; after the reply it is only compared to detect concurrent changes.
      AppUtils.writeLong(out, stateStamp, guid);
      
      // Sync items and both tag sections also send the stamp last marked as synced, ahead of the
      // length-prefixed body.
      AppUtils.writeLong(out, syncItemsStamp, guid);
      if(syncItemsChanged) {
        AppUtils.writeLong(out, syncItemsSynced, guid);
        if(syncItemsData != null) {
          AppUtils.writeInt(out, syncItemsData.length, guid);
          out.write(syncItemsData);
        }
        else
          AppUtils.writeInt(out, 0, guid);
      }

      // Tags come from the notes index's date groups and notes tags from the archive's.
      AppUtils.writeLong(out, tagsStamp, guid);
      if(tagsChanged) {
        AppUtils.writeLong(out, tagsSynced, guid);
        ByteArrayOutputStream output2 = new ByteArrayOutputStream();
        synchronized(NoteManager.lock) {
          notes.writeDateGroups(output2, guid);
        }
        byte[] data2 = output2.toByteArray();
        if(data2 != null) {
          AppUtils.writeInt(out, data2.length, guid);
          out.write(data2);
        }
        else
          AppUtils.writeInt(out, 0, guid);
      }

      AppUtils.writeLong(out, notesStamp, guid);
      if(notesTagsChanged) {
        AppUtils.writeLong(out, notesTagsSynced, guid);
        ByteArrayOutputStream output2 = new ByteArrayOutputStream();
        synchronized(NoteManager.lock) {
          archive.writeDateGroups(output2, guid);
        }
        byte[] data2 = output2.toByteArray();
        if(data2 != null) {
          AppUtils.writeInt(out, data2.length, guid);
          out.write(data2);
        }
        else
          AppUtils.writeInt(out, 0, guid);
      }
    }
    catch(IOException ioe) {
    }
    
    byte[] data = out.toByteArray();
    // Wraps the caller's cancel check together with the key and the snapshot stamps for use during
    // the post.
    NoteChangeCancelCheck noteChangeCheck = new NoteChangeCancelCheck(cancelCheck, syncKey, stateStamp, settingsStamp, syncItemsStamp, bookmarksStamp, sharedFilesStamp, primaryEntriesStamp, secondaryEntriesStamp, tagsStamp, notesStamp, gesturesStamp);

    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // Months count as 31 days, so every calendar day gets its own number that grows over time. For
    // example, month index 2, day 10 adds 2 * 31 + 10 = 72 to the year term.
    int today = cal.get(Calendar.YEAR) * 12 * 31 + cal.get(Calendar.MONTH) * 31 + cal.get(Calendar.DAY_OF_MONTH);
    // syncDay is read without the lock. It is updated only after a reply with status 0 and a
    // matching sync key.
    boolean firstSyncOfDay = syncState.syncDay != today;
    
    // The marker is "H" on the first sync of the UTC day and "L" otherwise. A null manufacturer or
    // model becomes "UNKNOWN".
    String userAgent = new StringBuilder(256)
                              .append("FiiNote/")
                              .append(AppSettings.versionText)
                              .append(" (")
                              .append(firstSyncOfDay ? "H; " : "L; ")
                              .append(AppSettings.androidId)
                              .append("; ")
                              .append(Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER)
                              .append("; ")
                              .append(Build.MODEL == null ? "UNKNOWN" : Build.MODEL)
                              .append("; Android ")
                              .append(Build.VERSION.SDK_INT)
                              .append("; ")
                              .append(AppSettings.languageCode)
                              .append('-')
                              .append(AppSettings.countryCode)
                              .append(')')
                              .toString();
    
    // copyBuffer is inherited from SyncBase and handed to the HTTP post.
    SyncPayload payload = parse(HttpClient.postWithUserAgent(connection, data, userAgent, noteChangeCheck, copyBuffer));
    if(payload.resultCode == 0) {
      // Singletons and indexes are fetched again, since they may have been replaced during the
      // request; any missing one fails the round without saving state.
      syncState = SyncState.getInstance();
      ShortcutCache shortcutCache = ShortcutCache.getInstance();
      SymbolCache symbolCache = SymbolCache.getInstance();
      
      notes = NoteManager.getNotes();
      if(notes == null)
        return new SyncPayload(4);
      archive = NoteManager.getArchive();
      if(archive == null)
        return new SyncPayload(4);
      
      if(syncState == null || shortcutCache == null || symbolCache == null)
        return new SyncPayload(4);
      synchronized(syncState.lock) {
        // Compares the key by reference, so any reassignment of syncState.syncKey during the
        // request fails the round, as does a null syncTimestamp.
        if(syncKey != syncState.syncKey || syncState.syncTimestamp == null)
          return new SyncPayload(4);
        
        // Header values and the day are set before the section checks and reach storage through
        // the save at the end, whether or not every section succeeds.
        syncState.syncDay = today;
        syncState.syncTimestamp = new StringBuilder(22).append(System.currentTimeMillis()).append('a').append(payload.deviceId).toString();
        syncState.formatVersion = payload.formatVersion;
        syncState.revision = payload.revision;
        syncState.syncRevision = payload.syncRevision;
        syncState.serverRevision = payload.serverRevision;
        syncState.sequence = payload.sequence;
        syncState.generation = payload.generation;
        syncState.forceRefresh = payload.forceRefresh;
        
        // Each section below follows one pattern. If its stamp changed since the snapshot, success
        // becomes false and the section is untouched. If nothing local was pending, server data,
        // when present, is applied and the server's version becomes both stamps. Otherwise the
        // upload is taken as accepted and the synced stamp catches up.
        boolean success = true;
        if(settingsStamp == syncState.settingsStamp) {
          if(syncState.settingsStampSynced == syncState.settingsStamp) {
            // Without settings in the reply, both settings stamps stay as they are.
            if(payload.hasSettings) {
              NtpPrefs prefs = NtpPrefs.getInstance();
              if(prefs == null)
                return new SyncPayload(4);
              synchronized(prefs.lock) {
                // Prefs are saved only when a value differs. equalsNullable lets a null address on
                // either side be compared.
                if(prefs.offsetMillis != payload.settingsSlotA ||
                   prefs.intervalSeconds != payload.settingsSlotB ||
                   !AppUtils.equalsNullable(prefs.serverAddress, payload.settingsKey)) {
                  prefs.offsetMillis = payload.settingsSlotA;
                  prefs.intervalSeconds = payload.settingsSlotB;
                  prefs.serverAddress = payload.settingsKey;
                  prefs.save();
                }
              }
              NoteIndex trashIndex = NoteManager.getTrash();
              if(trashIndex == null)
                return new SyncPayload(4);
              synchronized(NoteManager.lock) {
                // Each index is re-sorted and rebuilt only when its mode actually changes. Trash
                // takes settingsRevisionB and archive takes settingsRevisionA.
                if(notes.sortMode != payload.settingsSequence) {
                  notes.sortMode = payload.settingsSequence;
                  notes.rebuildIndex();
                }
                if(trashIndex.sortMode != payload.settingsRevisionB) {
                  trashIndex.sortMode = payload.settingsRevisionB;
                  trashIndex.rebuildIndex();
                }
                if(archive.sortMode != payload.settingsRevisionA) {
                  archive.sortMode = payload.settingsRevisionA;
                  archive.rebuildIndex();
                }
              }
              syncState.settingsStamp = payload.settingsVersion;
              syncState.settingsStampSynced = syncState.settingsStamp;
            }
          }
          else
            syncState.settingsStampSynced = syncState.settingsStamp;
        }
        else
          success = false;
        
        // Gestures follow the same pattern. A null body means delete the file, and a failed delete
        // or write leaves both stamps unchanged.
        if(gesturesStamp == syncState.gesturesStamp) {
          if(syncState.gesturesStampSynced == syncState.gesturesStamp) {
            if(payload.hasGestures) {
              if(payload.gesturesData == null) {
                if(AppSettings.gestureDir.delete()) {
                  AppSettings.resetGestures();
                  syncState.gesturesStamp = payload.gesturesTime;
                  syncState.gesturesStampSynced = syncState.gesturesStamp;
                }
              }
              else
                try {
                  // The file is replaced through writeAtomically. resetGestures runs only after
                  // the file is deleted or replaced.
                  AppUtils.writeAtomically(AppSettings.thirdPartyDir, AppSettings.gestureDir.getAbsolutePath(), "gestures", payload.gesturesData, -1L, 0L);
                  AppSettings.resetGestures();
                  syncState.gesturesStamp = payload.gesturesTime;
                  syncState.gesturesStampSynced = syncState.gesturesStamp;
                }
                catch(Exception e) {
                }
            }
          }
          else
            syncState.gesturesStampSynced = syncState.gesturesStamp;
        }
        else
          success = false;

        // The server's bookmarks are adopted only if setContent returns true; the new stamp is
        // gesturesVersion, read in the bookmarks section.
        if(bookmarksStamp == syncState.bookmarksStamp) {
          if(syncState.bookmarksStampSynced == syncState.bookmarksStamp) {
            if(payload.hasBookmarks && shortcutCache.setContent(payload.bookmarkKey)) {
              syncState.bookmarksStamp = payload.gesturesVersion;
              syncState.bookmarksStampSynced = syncState.bookmarksStamp;
            }
          }
          else
            syncState.bookmarksStampSynced = syncState.bookmarksStamp;
        }
        else
          success = false;

        if(sharedFilesStamp == syncState.sharedFilesStamp) {
          if(syncState.sharedFilesStampSynced == syncState.sharedFilesStamp) {
            if(payload.hasSharedFiles && symbolCache.setContent(payload.sharedFilesKey)) {
              syncState.sharedFilesStamp = payload.sharedFilesVersion;
              syncState.sharedFilesStampSynced = syncState.sharedFilesStamp;
            }
          }
          else
            syncState.sharedFilesStampSynced = syncState.sharedFilesStamp;
        }
        else
          success = false;

        if(primaryEntriesStamp == syncState.primaryStamp) {
          if(syncState.primaryStampSynced == syncState.primaryStamp) {
            // mergeEntries returns true only when it altered the notes index, so an unchanged
            // merge keeps the old primary stamp.
            if(payload.hasPrimaryEntries && mergeEntries(payload.bookmarkEntries, notes)) {
              syncState.primaryStamp = payload.bookmarksVersion;
              syncState.primaryStampSynced = syncState.primaryStamp;
            }
          }
          else
            syncState.primaryStampSynced = syncState.primaryStamp;
        }
        else
          success = false;

        // Same as the primary entries, but merged into the archive with bookmarksTime as the new
        // stamp.
        if(secondaryEntriesStamp == syncState.secondaryStamp) {
          if(syncState.secondaryStampSynced == syncState.secondaryStamp) {
            if(payload.hasSecondaryEntries && mergeEntries(payload.sharedFileEntries, archive)) {
              syncState.secondaryStamp = payload.bookmarksTime;
              syncState.secondaryStampSynced = syncState.secondaryStamp;
            }
          }
          else
            syncState.secondaryStampSynced = syncState.secondaryStamp;
        }
        else
          success = false;

        // tag stamps only take the server's answer while local changes are pending
        if(tagsStamp == syncState.tagsStamp) {
          // Tags are the reverse case: they change only while a local edit is pending. If the
          // reply has no tags section, the upload counts as synced.
          if(syncState.tagsStampSynced != syncState.tagsStamp) {
            if(!payload.hasTagsA)
              syncState.tagsStampSynced = syncState.tagsStamp;
            else {
              // The stamp moves one past the server time, for example tagsTime 500 gives stamp and
              // synced stamp 501.
              syncState.tagsStamp = payload.tagsTime + 1L;
              syncState.tagsStampSynced = syncState.tagsStamp;
            }
          }
        }
        else
          success = false;

        if(notesStamp == syncState.notesStamp) {
          if(syncState.notesStampSynced != syncState.notesStamp) {
            if(!payload.hasTagsB)
              syncState.notesStampSynced = syncState.notesStamp;
            else {
              syncState.notesStamp = payload.notesTime + 1L;
              syncState.notesStampSynced = syncState.notesStamp;
            }
          }
        }
        else
          success = false;

        // Sync items are applied whenever the reply carries them. With nothing pending locally
        // they go in with authoritative true and the stamp becomes settingsTime. With local edits
        // pending they go in with false and the local stamp is kept as synced.
        if(syncItemsStamp == syncState.syncItemsStamp) {
          if(syncState.syncItemsStampSynced == syncState.syncItemsStamp) {
            if(payload.hasSyncItems) {
              applyPendingItems(payload, notes, archive, true);
              syncState.syncItemsStamp = payload.settingsTime;
              syncState.syncItemsStampSynced = syncState.syncItemsStamp;
            }
          }
          else {
            if(payload.hasSyncItems)
              applyPendingItems(payload, notes, archive, false);
            syncState.syncItemsStampSynced = syncState.syncItemsStamp;
          }
        }
        else
          success = false;

        // stateStamp is only checked, never written here.
        if(stateStamp != syncState.stateStamp)
          success = false;
        
        // Saves even when success is false, so sections that did go through persist, while the
        // caller still receives status 4.
        syncState.save(true);
        if(!success)
          return new SyncPayload(4);
      }
    }
    return payload;
  }

  /**
   * Applies the four sync-item lists to the two indexes under NoteManager.lock. authoritative is
   * passed straight to setCategoryInfo, and each index is rebuilt at most once.
   */
  private static void applyPendingItems(SyncPayload serverPayload, NoteIndex localNotes, NoteIndex localArchive, boolean authoritative) {
    boolean changedPrimary = false,
            changedSecondary = false;

    synchronized(NoteManager.lock) {
      NoteItem item;

      for(Iterator<NoteItem> it = serverPayload.primaryItemsA.iterator(); it.hasNext();) {
        item = it.next();

        // An item with color 0, no tag and a name unknown locally is skipped. The same item with a
        // locally known name is passed on, so the local entry can be reset.
        if(item.color != 0 || item.tag != null || localNotes.categories.get(item.fileName) != null) {
          if(localNotes.setCategoryInfo(item.fileName, item.color, item.tag, authoritative))
            changedPrimary = true;
        }
      }

      for(Iterator<NoteItem> it = serverPayload.primaryItemsB.iterator(); it.hasNext();) {
        item = it.next();

        // B lists carry no tag, so null is passed and only color and presence matter.
        if(item.color != 0 || localNotes.categories.get(item.fileName) != null) {
          if(localNotes.setCategoryInfo(item.fileName, item.color, null, authoritative))
            changedPrimary = true;
        }
      }

      // Rebuilt once after the loops, and only when setCategoryInfo reported a change.
      if(changedPrimary)
        localNotes.rebuildIndex();

      for(Iterator<NoteItem> it = serverPayload.secondaryItemsA.iterator(); it.hasNext();) {
        item = it.next();

        if(item.color != 0 || item.tag != null || localArchive.categories.get(item.fileName) != null) {
          if(localArchive.setCategoryInfo(item.fileName, item.color, item.tag, authoritative))
            changedSecondary = true;
        }
      }

      for(Iterator<NoteItem> it = serverPayload.secondaryItemsB.iterator(); it.hasNext();) {
        item = it.next();

        if(item.color != 0 || localArchive.categories.get(item.fileName) != null) {
          if(localArchive.setCategoryInfo(item.fileName, item.color, null, authoritative))
            changedSecondary = true;
        }
      }

      if(changedSecondary)
        localArchive.rebuildIndex();
    }
  }

  /**
   * Makes the index's "$$" entries match the server map and copies server colors onto existing
   * names. Returns true only if the index was changed, in which case it has already been rebuilt.
   */
  private static boolean mergeEntries(HashMap serverEntries, NoteIndex localIndex) {
    synchronized(NoteManager.lock) {
      boolean changed = false;

      // drop "$$" entries the server no longer knows
      for(Iterator it = localIndex.categories.entrySet().iterator(); it.hasNext();) {
        // Removal goes through the iterator so the map can shrink during the walk. Keys without
        // the "$$" prefix stay even when the server omits them.
        String key = (String)((Map.Entry)it.next()).getKey();
        if(key.startsWith("$$") && !serverEntries.containsKey(key)) {
          it.remove();
          changed = true;
        }
      }

      NoteItem item,
               localItem;

      for(Iterator it = serverEntries.values().iterator(); it.hasNext();) {
        item = (NoteItem)it.next();

        // A new name inserts the server's NoteItem object itself; an existing entry only has its
        // color updated.
        localItem = (NoteItem)localIndex.categories.get(item.fileName);
        if(localItem == null) {
          localIndex.categories.put(item.fileName, item);
          changed = true;
        }
        else if(localItem.color != item.color) {
          localItem.color = item.color;
          changed = true;
        }
      }

      if(changed) {
        localIndex.rebuildIndex();
        return true;
      }
      return false;
    }
  }
  
  /**
   * Decodes a reply into a new payload. Sections are read only when their flag is set, and in a
   * fixed order, so any mismatch with the server's layout shifts every later field.
   */
  private static SyncPayload parse(byte[] response) {
    // parseStatus from SyncBase decides the status; a non-zero value returns a payload with no
    // body fields set.
    int status = parseStatus(response);
    if(status != 0)
      return new SyncPayload(status);
    // Eight-byte scratch buffer shared by all numeric and string readers.
    byte[] buffer = new byte[8];
    SyncPayload payload = new SyncPayload(status);
    ByteArrayInputStream in = null;
    try {
      in = new ByteArrayInputStream(response);
      
      // Three bytes are skipped. formatVersion is one unsigned byte, 0 to 255, or -1 at end of
      // stream.
      in.skip(3);
      payload.formatVersion = in.read();
      payload.revision = AppUtils.readInt(in, buffer);
      payload.syncRevision = AppUtils.readInt(in, buffer);
      payload.serverRevision = AppUtils.readInt(in, buffer);
      payload.sequence = AppUtils.readInt(in, buffer);
      payload.generation = AppUtils.readInt(in, buffer);
      payload.deviceId = AppUtils.readString(in);
      // Same bit layout as the request's first flag byte, plus 0x40 for forceRefresh.
      int flags = in.read();
      payload.hasSettings = (flags & 0x01) == 0x01;
      payload.hasBookmarks = (flags & 0x02) == 0x02;
      payload.hasSharedFiles = (flags & 0x04) == 0x04;
      payload.hasGestures = (flags & 0x08) == 0x08;
      payload.hasSyncItems = (flags & 0x20) == 0x20;
      payload.forceRefresh = (flags & 0x40) == 0x40;
      payload.hasPrimaryEntries = (flags & 0x10) == 0x10;
      payload.hasSecondaryEntries = (flags & 0x80) == 0x80;
      
      flags = in.read();
      payload.hasTagsA = (flags & 0x01) == 0x01;
      payload.hasTagsB = (flags & 0x02) == 0x02;
      
      // Section order is settings, bookmarks, shared files, primary entries, secondary entries,
      // gestures, sync items, then the two tag sections; this differs from the bit order.
      if(payload.hasSettings) {
        payload.settingsVersion = AppUtils.readLong(in, buffer);
        payload.settingsKey = AppUtils.readString(in);
        payload.settingsSlotA = AppUtils.readInt(in, buffer);
        payload.settingsSlotB = AppUtils.readInt(in, buffer);
        payload.settingsSequence = AppUtils.readInt(in, buffer);
        payload.settingsRevisionA = AppUtils.readInt(in, buffer);
        payload.settingsRevisionB = AppUtils.readInt(in, buffer);
      }
      
      if(payload.hasBookmarks) {
        payload.gesturesVersion = AppUtils.readLong(in, buffer);
        payload.bookmarkKey = AppUtils.readLongString(in, buffer);
      }
      
      if(payload.hasSharedFiles) {
        payload.sharedFilesVersion = AppUtils.readLong(in, buffer);
        payload.sharedFilesKey = AppUtils.readLongString(in, buffer);
      }
      
      if(payload.hasPrimaryEntries) {
        payload.bookmarksVersion = AppUtils.readLong(in, buffer);
        
        NoteItem item;
        // Counts are signed shorts, so a negative count reads no entries.
        short keyCount = AppUtils.readShort(in, buffer);
        for(int index = 0; index < keyCount; ++index) {
          item = new NoteItem(AppUtils.readShortString(in, buffer), 0);
          item.color = AppUtils.readInt(in, buffer);
          payload.bookmarkEntries.put(item.fileName, item);
        }
      }
      
      if(payload.hasSecondaryEntries) {
        payload.bookmarksTime = AppUtils.readLong(in, buffer);
        
        NoteItem item;
        short keyCount = AppUtils.readShort(in, buffer);
        for(int index = 0; index < keyCount; ++index) {
          item = new NoteItem(AppUtils.readShortString(in, buffer), 0);
          item.color = AppUtils.readInt(in, buffer);
          payload.sharedFileEntries.put(item.fileName, item);
        }
      }
      
      if(payload.hasGestures) {
        payload.gesturesTime = AppUtils.readLong(in, buffer);
        // A zero length leaves gesturesData null, which sync turns into deleting the gesture file.
        int gestureLength = AppUtils.readInt(in, buffer);
        if(gestureLength != 0) {
          payload.gesturesData = new byte[gestureLength];
          in.read(payload.gesturesData, 0, gestureLength);
        }
      }

      if(payload.hasSyncItems) {
        NoteItem item;

        // The version of the sync-items section is stored in settingsTime.
        payload.settingsTime = AppUtils.readLong(in, buffer);

        // The four lists arrive as primary with tags, secondary with tags, primary without tags,
        // secondary without tags.
        short itemCount = AppUtils.readShort(in, buffer);
        for(int index = 0; index < itemCount; ++index) {
          item = new NoteItem(AppUtils.readShortString(in, buffer), 0);
          item.color = AppUtils.readInt(in, buffer);
          item.tag = AppUtils.readString(in);
          payload.primaryItemsA.add(item);
        }
        itemCount = AppUtils.readShort(in, buffer);
        for(int index = 0; index < itemCount; ++index) {
          item = new NoteItem(AppUtils.readShortString(in, buffer), 0);
          item.color = AppUtils.readInt(in, buffer);
          item.tag = AppUtils.readString(in);
          payload.secondaryItemsA.add(item);
        }
        itemCount = AppUtils.readShort(in, buffer);
        for(int index = 0; index < itemCount; ++index) {
          item = new NoteItem(AppUtils.readShortString(in, buffer), 0);
          item.color = AppUtils.readInt(in, buffer);
          payload.primaryItemsB.add(item);
        }
        itemCount = AppUtils.readShort(in, buffer);
        for(int index = 0; index < itemCount; ++index) {
          item = new NoteItem(AppUtils.readShortString(in, buffer), 0);
          item.color = AppUtils.readInt(in, buffer);
          payload.secondaryItemsB.add(item);
        }
      }

      if(payload.hasTagsA) {
        String[] tags;
        payload.tagsTime = AppUtils.readLong(in, buffer);
        // Each note is a long id, an int tag count, then that many strings.
        int noteCount = AppUtils.readInt(in, buffer);
        for(int index = 0; index < noteCount; ++index) {
          long noteId = AppUtils.readLong(in, buffer);
          tags = new String[AppUtils.readInt(in, buffer)];
          for(int tagIndex = 0; tagIndex < tags.length; ++tagIndex)
            tags[tagIndex] = AppUtils.readString(in);
          // The long id is boxed to Long as the map key; a repeated id keeps its last tag array.
          payload.noteTagsA.put(noteId, tags);
        }
      }
      
      if(payload.hasTagsB) {
        String[] tags;
        payload.notesTime = AppUtils.readLong(in, buffer);
        int noteCount = AppUtils.readInt(in, buffer);
        for(int index = 0; index < noteCount; ++index) {
          long noteId = AppUtils.readLong(in, buffer);
          tags = new String[AppUtils.readInt(in, buffer)];
          for(int tagIndex = 0; tagIndex < tags.length; ++tagIndex)
            tags[tagIndex] = AppUtils.readString(in);
          payload.noteTagsB.put(noteId, tags);
        }
      }
    }
    catch(Exception e) {
      // Any decoding failure, including a truncated reply, discards the whole reply and yields
      // status 4, so no partly filled payload reaches sync.
      e.printStackTrace();
      return new SyncPayload(4);
    }
    finally {
      // Runs on both the success and failure paths.
      if(in != null) {
        try {
          in.close();
        }
        catch(Exception e) {
        }
      }
    }
    return payload;
  }
}
