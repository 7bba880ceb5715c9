/*
 * Maps up to ten objects, matched by reference, to an int value and an int extra, and returns -2
 * for absent keys or unset fields. A new key takes the next slot in circular order, so the
 * eleventh distinct key overwrites the oldest slot and that entry is lost.
 */
package com.selrara.fiinote.android;

final class IdentityIntMap  {
	
	private final Object[] keys = new Object[10];
	private final int[] values;
	private final int[] extras;
	private int nextSlot;
	
	public IdentityIntMap() {
		
		this.values=new int[keys.length];
		this.extras=new int[keys.length];
		
		clear();
	}
	
	private int indexOf(Object key){
		if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                    return i;
                }
            }
        }
        return -1;
	}
	protected final int get(Object key){
		if (keys != null) {
            for (int i = 0; i< keys.length; i++) {
                if (keys[i] == key) {
                    return values[i];
                }
            }
        }
        return -2;
	}
	protected final void clear(){
		for(int i=0;i<keys.length;i++){
			keys[i]=null;
			extras[i]=values[i]=-2;
		}
	}
	protected final void put(Object key, int start){
		int j=indexOf(key);
		
		if(j==-1){
			// nextSlot starts at 0 and advances before use, so the first key lands in slot 1 and
			// slot 0 is filled only after wrapping from 9.
			nextSlot++;
			if(nextSlot==keys.length){
				nextSlot=0;
			}
			j=nextSlot;
			keys[j]=key;
		}
		// An existing key keeps its slot; only its value is replaced.
		values[j]=start;
	}
	protected final void putWithExtra(Object key, int ep, int flags){
		int j=indexOf(key);
		if(j==-1){
			nextSlot++;
			if(nextSlot==keys.length){
				nextSlot=0;
			}
			j=nextSlot;
			keys[j]=key;
		}
		values[j]=ep;
		extras[j]=flags;
	}
	protected final int getExtra(Object key){
		if (keys != null) {
            for (int i = 0; i< keys.length; i++) {
                if (keys[i] == key) {
                    return extras[i];
                }
            }
        }
        return -2;
	}
	protected final void putExtra(Object key, int flags){
		int j=indexOf(key);
		if(j==-1){
			nextSlot++;
			if(nextSlot==keys.length){
				nextSlot=0;
			}
			j=nextSlot;
			keys[j]=key;
		}
		extras[j]=flags;
	}
}
