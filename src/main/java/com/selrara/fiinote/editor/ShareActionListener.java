/*
 * Calls nextPage on the AudioBar it was built with; the clicked view itself is ignored.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Click listener that forwards to the AudioBar.
 */
final class ShareActionListener implements View.OnClickListener
{
    final AudioBar owner;
    
    ShareActionListener(AudioBar owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v)
    {
        owner.nextPage();
    }
}
