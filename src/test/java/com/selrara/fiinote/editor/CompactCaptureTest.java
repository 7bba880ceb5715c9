package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;

/** The editor tool acts as the camera for another app: the note drawn comes back as the photo. */
@RunWith(RobolectricTestRunner.class)
public class CompactCaptureTest {
	/** Starts the tool for the capture, writes on a blank page and sends it back to the caller. */
	private static CompactFiiNote sendBlankNoteBack(Intent capture) throws InterruptedException {
		CompactFiiNote tool = Robolectric.buildActivity(CompactFiiNote.class, capture).setup().get();
		// The tool first asks where the picture comes from; the blank page is chosen.
		Intent chooser = shadowOf(tool).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(tool).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FIINOTE_COMPACT_INTERNAL12345", true));
		tool.onModeChanged(1, true);
		// Typed into the page the editor shows.
		tool.editor.getText().insert(0, "Meet at the gate");
		// Back offers the picture; sharing it hands it to the caller and ends the tool.
		tool.onBackPressed();
		for (int i = 0; i < 1000 && !tool.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			if (shown != null && shown.isShowing() && !(shown instanceof ProgressDialog))
				shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Thread.sleep(10);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
		return tool;
	}

	@Test
	public void blankNoteWrittenAndSentBackIsWrittenToTheCallersOutput() throws Exception {
		File device = TestDevice.mount("device-capture");
		TestDevice.signPackage();
		File output = new File(device, "shot.jpg");
		output.delete();
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))
				.setClass(RuntimeEnvironment.getApplication(), CompactFiiNote.class);
		sendBlankNoteBack(capture);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(output.getAbsolutePath(), size);
		assertTrue(size.outWidth > 0 && size.outHeight > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void toolStartedFromItsLauncherEntryDrawsItsFirstScreen() {
		TestDevice.mount("device-capture");
		TestDevice.signPackage();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), CompactFiiNote.class);
		CompactFiiNote tool = Robolectric.buildActivity(CompactFiiNote.class, launcher).setup().get();
		Intent chooser = shadowOf(tool).getNextStartedActivityForResult().intent;
		shadowOf(tool).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FIINOTE_COMPACT_INTERNAL12345", true));
		shadowOf(Looper.getMainLooper()).idle();
		View root = tool.getWindow().getDecorView();
		assertEquals(View.VISIBLE, tool.findViewById(R.id.app_root).getVisibility());
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void blankNoteAskedForWithoutExtrasComesBackInline() throws Exception {
		TestDevice.mount("device-capture");
		TestDevice.signPackage();
		// A caller that wants only a small picture sends the capture action with no extras at all.
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(RuntimeEnvironment.getApplication(), CompactFiiNote.class);
		CompactFiiNote tool = sendBlankNoteBack(capture);
		Bitmap picture = shadowOf(tool).getResultIntent().getParcelableExtra("data");
		assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
	}
}
