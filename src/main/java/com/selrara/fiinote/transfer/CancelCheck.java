package com.selrara.fiinote.transfer;

/** Polled between network reads and sync steps: true stops the work. */
public interface CancelCheck {
	boolean check();
}
