/*
 * Outcome hooks: success on saving or removing a type, failure on cancel or bad input.
 */
package com.selrara.fiinote.dialog;

public interface FileAssociationCallback {
	
	public void onSuccess();
	
	public void onFailure();
}
