/*
 * Keeps one static free list of PoolableElement nodes, each with an offset pair: obtain takes the
 * newest pooled node or allocates one, and recycle moves all of a list's nodes back into it.
 */
package com.selrara.fiinote.core.shape;

import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.io.NodeList;

public final class PoolableElement extends ListNode {
    
    private static NodeList pool = new NodeList();
    
    public static PoolableElement obtain() {
        if (pool.size == 0) {
            return new PoolableElement();
        }
        PoolableElement e = (PoolableElement) pool.tail;
        pool.remove(e);
        return e;
    }
    
    public static void recycle(NodeList list) {
        pool.addAll(list);
        list.clear();
    }
    
    public float offsetX, offsetY;
}
