package com.selrara.fiinote.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrara.fiinote.fileops.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PdfConvertTaskTest {

	private static Intent handOff(Activity activity, PdfExporter exporter, File pdf) {
		new PdfConvertTask(exporter, 1.4142857F, 0, activity, new String[] { "a", "b" }, null, null,
				false, false, false, false, false, pdf).onResult(Boolean.TRUE);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void renderedPagesGoToFile2PdfAtPaperSizeAndTempFileMeansPrint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppSettings.load(activity);
		PdfExporter exporter = new PdfExporter();
		exporter.filePaths.add("/pages/a.jpg");
		exporter.filePaths.add("/pages/b.jpg");
		exporter.paperColors.add(0xff336699);
		exporter.paperColors.add(0xff000000);
		exporter.width = 1000;
		exporter.height = 1414;
		File pdf = new File(activity.getCacheDir(), "notes.pdf");

		Intent intent = handOff(activity, exporter, pdf);
		assertEquals("com.selrara.action.File2PDF", intent.getAction());
		Bundle extras = intent.getExtras();
		float ptPerPixel = 72F / AppSettings.paperSizes[2] * 8.5F;
		assertEquals(1000 * ptPerPixel, extras.getFloat("pageWidth"), 0.01F);
		assertEquals(1414 * ptPerPixel, extras.getFloat("pageHeight"), 0.01F);
		assertEquals(0F, extras.getFloat("marginLeft"), 0F);
		assertEquals(0F, extras.getFloat("marginBottom"), 0F);
		assertEquals(pdf.getAbsolutePath(), extras.getString("pdfPath"));
		assertEquals(Arrays.asList("/pages/a.jpg", "/pages/b.jpg"), extras.getStringArrayList("filePath"));
		assertEquals(new ArrayList<Integer>(Arrays.asList(0xff336699, 0xff000000)), extras.getIntegerArrayList("paperColor"));
		assertFalse(extras.getBoolean("print"));

		// Without a chosen file (print) the PDF goes to a temporary file and File2PDF prints it.
		Intent print = handOff(activity, exporter, null);
		assertTrue(print.getExtras().getBoolean("print"));
		assertTrue(print.getExtras().getString("pdfPath").endsWith(".pdf"));
	}

	@Test
	public void nothingRenderedStartsNoApp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppSettings.load(activity);
		assertEquals(null, handOff(activity, new PdfExporter(), null));
		new PdfConvertTask(new PdfExporter(), 1F, 0, activity, new String[0], null, null,
				false, false, false, false, false, null).onResult(Boolean.FALSE);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
