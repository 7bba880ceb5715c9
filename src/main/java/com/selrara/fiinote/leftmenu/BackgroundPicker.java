/*
 * Wires the background menu of a FiiNote. Seven built-in buttons each get a
 * BackgroundChoiceListener with their own path and tiled flag. The gallery, camera, file and
 * no-image buttons get their pick listeners. A two-item stretch/tile spinner switches which of the
 * tile and fill groups is visible. The pick listeners read tileView's visibility to choose their
 * request code, so the spinner state decides which code they send.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.AutoListAdapter;

public final class BackgroundPicker {
  /**
   * Both groups are package-visible because the select and pick listeners toggle and read them.
   */
  ViewGroup tileView;
  ViewGroup fillView;
  private Spinner typeSpinner;
  final FiiNote note;

  public BackgroundPicker(FiiNote note) {
    this.note = note;
    tileView = (ViewGroup) note.findViewById(R.id.tile);
    fillView = (ViewGroup) note.findViewById(R.id.fill);
    // The four bg_t*_r buttons, paths /3 to /6, are tiled. Paths /1, /2 and /7 are not.
    note.findViewById(R.id.bg_pic).setOnClickListener(new BackgroundChoiceListener(this, "/1", false));
    note.findViewById(R.id.bg_paper).setOnClickListener(new BackgroundChoiceListener(this, "/2", false));
    note.findViewById(R.id.bg_t1_r).setOnClickListener(new BackgroundChoiceListener(this, "/3", true));
    note.findViewById(R.id.bg_t2_r).setOnClickListener(new BackgroundChoiceListener(this, "/4", true));
    note.findViewById(R.id.bg_t3_r).setOnClickListener(new BackgroundChoiceListener(this, "/5", true));
    note.findViewById(R.id.bg_t4_r).setOnClickListener(new BackgroundChoiceListener(this, "/6", true));
    note.findViewById(R.id.bg_blue).setOnClickListener(new BackgroundChoiceListener(this, "/7", false));
    note.findViewById(R.id.gallery).setOnClickListener(new GalleryPickListener(this, note));
    note.findViewById(R.id.camera).setOnClickListener(new CameraPickListener(this, note));
    note.findViewById(R.id.file).setOnClickListener(new FilePickListener(this, note));
    note.findViewById(R.id.no_image).setOnClickListener(new NoImagePickListener(this, note));
    String labels[] = new String[2];
    labels[0] = note.getString(R.string.stretch);
    labels[1] = note.getString(R.string.tile);
    typeSpinner = (Spinner) note.findViewById(R.id.bgtype);
    typeSpinner.setAdapter(new AutoListAdapter(note, R.layout.spinner_list_item, android.R.id.text1, labels));
    // Index 0 is the stretch entry. The visibility lines below set the matching state directly:
    // fill shown, tile hidden, the same result as position 0 in BackgroundTypeSelectListener.
    typeSpinner.setSelection(0);
    typeSpinner.setOnItemSelectedListener(new BackgroundTypeSelectListener(this));
    tileView.setVisibility(View.GONE);
    fillView.setVisibility(View.VISIBLE);
  }
}
