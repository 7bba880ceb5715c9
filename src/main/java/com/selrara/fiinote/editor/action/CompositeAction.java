/*
 * Combines a text replacement with a text removal into one step. canAdvance runs the replacement's
 * canAdvance and then the removal's, and activate runs them in the opposite order, so each inner
 * step acts on the state the other one left behind.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.io.StateNode;

/* Pairs a text replacement with a second action. */
public final class CompositeAction extends EditAction {
  private TextReplaceAction textStep;
  private TextRemoveAction otherStep;

  public CompositeAction(int type, TextReplaceAction textStep, TextRemoveAction otherStep) {
    super(21, type);

    this.textStep = textStep;
    this.otherStep = otherStep;
  }

  @Override
  protected final void activate(Context context) {
    // Applied in the reverse order of canAdvance.
    otherStep.activate(context);
    textStep.activate(context);
  }

  @Override
  protected final boolean canAdvance(Context context, StateNode skipper) {
    textStep.canAdvance(context, skipper);
    otherStep.canAdvance(context, skipper);

    // The composite reports true whatever the inner steps return.
    return true;
  }
}
