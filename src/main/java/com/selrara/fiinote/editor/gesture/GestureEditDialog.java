/*
 * Edits the action of one gesture already in the library, inside an AlertDialog owned by
 * GestureBuilderActivity. The constructor decodes the stored entry name with GestureActions and
 * presets the spinner and argument fields from it; EditActionSpinnerListener then keeps those
 * fields in step with the chosen action. show binds ConfirmClickListener and CancelClickListener
 * onto the dialog's buttons in place of the empty builder listeners. That lets confirm keep the
 * dialog open on invalid input, and otherwise rename the gesture through the activity.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.AutoListAdapter;

/**
 * Dialog for editing one existing gesture action mapping.
 */
public final class GestureEditDialog
{
    private final GestureBuilderActivity activity;

    private Gesture gesture;

    private Spinner actionSpinner;

    Spinner appSpinner;

    EditText infoField;

    String[] appEntries;

    boolean appsLoaded;

    AlertDialog dialog;

    /**
     * Creates an edit dialog for a gesture and stored entry name.
     *
     * @param context activity context
     * @param gesture gesture displayed in the editor
     * @param entryName encoded action entry name
     */
    public GestureEditDialog( Context context, Gesture gesture, String entryName )
    {
        // The context must be a GestureBuilderActivity; any other context makes this cast throw.
        this.activity = (GestureBuilderActivity) context;

        this.gesture = gesture;

        View addExe = LayoutInflater.from( context ).inflate( R.layout.gesture_edit, null );

        // Not cancelable, so the back key and taps outside do not close it; it closes only through
        // the bound buttons.
        dialog = new AlertDialog.Builder( context ).setView( addExe )
                .setTitle( R.string.edit )
                .setNegativeButton( android.R.string.cancel, new NoOpClickListener( this ) )
                .setPositiveButton( android.R.string.ok, new PlaceholderPositiveListener( this ) )
                .setCancelable( false )
                .create();

        actionSpinner = (Spinner) addExe.findViewById( R.id.actions );
        appSpinner = (Spinner) addExe.findViewById( R.id.apps );
        infoField = (EditText) addExe.findViewById( R.id.info );

        actionSpinner.setAdapter( new AutoListAdapter( activity, R.layout.spinner_list_item,
                android.R.id.text1, activity.nameCodec.actionNames ) );
        actionSpinner.setOnItemSelectedListener( new EditActionSpinnerListener( this ) );

        // An id of 0 is replaced by 9 before the zero-based selection is made, so id 18 selects
        // position 17 and id 0 selects position 8.
        int actionId = GestureActions.parseActionId( entryName );
        if ( actionId == 0 )
            actionId = 9;

        actionSpinner.setSelection( actionId - 1 );

        String info = GestureActions.parseArgument( entryName );

        // With no decoded argument, the fields stay as the spinner listener sets them.
        if ( info != null )
        {
            // 18 is the application launcher action
            if ( actionId == 18 )
            {
                infoField.setVisibility( View.GONE );
                appSpinner.setVisibility( View.VISIBLE );
                // Loads the list here with the stored entry so that app is preselected; appsLoaded
                // keeps the listener from reloading it and resetting the choice to the first app.
                appsLoaded = true;
                appEntries = CreateGestureActivity.populateAppSpinner( appSpinner, info );
            }
            else
                infoField.setText( info );
        }
    }

    /**
     * Replacing the buttons' own click listeners stops AlertDialog from closing itself on a tap,
     * so each listener decides when to dismiss.
     */
    final void bindButtons()
    {
        dialog.getButton( DialogInterface.BUTTON_POSITIVE )
                .setOnClickListener( new ConfirmClickListener( this ) );
        dialog.getButton( DialogInterface.BUTTON_NEGATIVE )
                .setOnClickListener( new CancelClickListener( this ) );
    }

    /**
     * Shows the dialog and binds its action buttons.
     */
    public final void show()
    {
        // On API 8 and later, the buttons are bound from the show callback; on older releases,
        // right after show returns.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
        {
            dialog.setOnShowListener( new DialogShowListener( this ) );
        }

        dialog.show();

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
            bindButtons();
    }

    /**
     * Encodes the selection the same way as CreateGestureActivity.addGesture; a null result marks
     * the text field with an error and leaves the dialog open.
     */
    public final void confirm()
    {
        String entryName = null;

        int typeIndex = actionSpinner.getSelectedItemPosition() + 1;

        if ( typeIndex == 18 )
        {
            int x = appSpinner.getSelectedItemPosition();
            if ( appEntries != null && x >= 0 && x < appEntries.length )
                entryName = GestureActions.encodeAction( typeIndex, appEntries[x] );
        }
        else
            entryName = GestureActions.encodeAction( typeIndex, infoField.getText()
                    .toString()
                    .trim() );

        if ( entryName == null )
            infoField.setError( activity.getString( R.string.invalid_format ) );
        else
        {
            activity.renameGesture( gesture, entryName );
            dialog.dismiss();
        }
    }
}
