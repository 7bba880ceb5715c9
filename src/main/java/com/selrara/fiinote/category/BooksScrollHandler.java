package com.selrara.fiinote.category;

import android.os.Handler;
import android.os.Message;

/**
 * Posts scroll steps and shelf hiding for the owning BooksViewGroup.
 */
final class BooksScrollHandler extends Handler {

	final BooksViewGroup owner;

	BooksScrollHandler(BooksViewGroup owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// arg2 is re-sent as the message code, so it chooses which shelf is hidden next (2
			// sub, 3 group, 4 root). The delay is 200 ms or 100 ms depending on scrollToward.
			case 1: {
				owner.container.scrollTo(0, 0);
				if (msg.arg2 == 2) {
					if (msg.arg1 == 0) {
						owner.scrollTo(0, owner.rootShelf.getMeasuredHeight());
					}
				} else if (msg.arg2 == 3) {
					owner.scrollTo(0, owner.getContentHeight());
				}
				if (BooksViewGroup.scrollToward(owner, msg.arg1)) {
					owner.handler.sendEmptyMessageDelayed(msg.arg2, 200);
				} else {
					owner.handler.sendEmptyMessageDelayed(msg.arg2, 100);
				}
				break;
			}
			case 2: {
				owner.subShelf.hide();
				owner.tagBar.hide();
				owner.scrollTo(0, 0);
				break;
			}
			case 3: {
				owner.groupShelf.hide();
				owner.scrollTo(0, 0);
				break;
			}
			case 4: {
				owner.rootShelf.hide();
				owner.scrollTo(0, 0);
				break;
			}
		}
	}

}
