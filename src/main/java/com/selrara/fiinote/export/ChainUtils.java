/*
 * Walks a note's history chain, where the text of each note's last mark box names the next note
 * id. The walk stops on a repeated id, a missing, unreadable or encrypted note, an empty mark list
 * or a null link. resolveChain returns the gathered ids as an array in HashSet order, starting
 * either from a given id or from the current note.
 */
package com.selrara.fiinote.export;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;

import java.util.HashSet;

/**
 * 笔记 history 链的共用遍历工具.
 */
public final class ChainUtils {

    /** 沿 history 链把链上全部 storage 名一路收集进 set, 遇到已收集过的名字即停. */
    private static void collectChain(NoteIndex index, HashSet set, String id) {
        // set.add returns false for an id already seen, which ends the loop so a cyclic chain
        // cannot run forever.
        while (set.add(id)) {
            NoteEntry entry = index.findNoteById(id);
            if (entry == null)
                break;
            NoteFile nf = NoteFile.openNote(entry, -1, false, false);
            if (nf == null || nf.encrypted)
                break;
            if (nf.document.marks.count > 0) {
                // The last box's text is taken as the id of the next note to visit.
                id = nf.document.marks.boxes[nf.document.marks.count - 1].text;
                if (id == null)
                    break;
            } else break;
        }
    }

    /**
     * 对外便捷接口: 给定 id (null 表示当前笔记) 返回去重后的版本链 storage 数组.
     */
    public static String[] resolveChain(NoteIndex mNoteIndex, String id) {
        if (id != null) {
            HashSet set = new HashSet();
            collectChain(mNoteIndex, set, id);
            return (String[]) set.toArray(new String[0]);
        }
        // With a null id the current note's storage is always in the result, even when its chain
        // cannot be followed.
        if (AppSettings.currentHint.document.marks.count > 0) {
            String h = AppSettings.currentHint.document.marks.boxes[AppSettings.currentHint.document.marks.count - 1].text;
            if (h != null) {
                HashSet set = new HashSet();
                set.add(AppSettings.currentHint.storage);
                collectChain(mNoteIndex, set, h);
                return (String[]) set.toArray(new String[0]);
            }
        }
        return new String[]{AppSettings.currentHint.storage};
    }
}
