/*
 * Checks FileAssocDb's lookup by file name. A built-in type answers until setType stores an
 * override; a second instance on the same application returns that override, getAllTypes lists it,
 * and removeType drops it so the built-in type comes back.
 */
package com.selrara.fiinote.fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssocDbTest {
	@Test
	public void storedAssociationWinsOverBuiltInTypeAndIsForgottenOnRemove() {
		FileAssocDb db = new FileAssocDb(RuntimeEnvironment.getApplication());
		// The upper-case extension still maps to the built-in type.
		assertEquals("application/pdf", db.getTypeForExt("report.PDF"));
		db.setType("report.PDF", "application/x-custom");
		assertEquals("application/x-custom", new FileAssocDb(RuntimeEnvironment.getApplication()).getTypeForExt("report.PDF"));
		assertTrue(Arrays.asList(db.getAllTypes()).contains("application/x-custom"));
		db.removeType("report.PDF");
		assertEquals("application/pdf", db.getTypeForExt("report.PDF"));
		// A name with no dot gives null rather than some default type.
		assertNull(db.getTypeForExt("noextension"));
	}
}
