package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.io.StateNode;

/* Edit actions are those changing the data. */
public abstract class EditAction extends StateNode {
  /* Editor mode the action was recorded in. */
  public final int type;

  /**
   * Each subclass passes its own fixed sequence number to StateNode.
   */
  public EditAction(int sequence, int type) {
    super(sequence);

    this.type = type;
  }
}
