/*
 * Drives NativeUIContext's dialog functions through host.call and inspects the resulting Android
 * dialogs with Robolectric shadows. Each test reads the newest dialog and acts on it as the user
 * would. It then calls host.settle before reading host.events, because status events are posted to
 * the main looper rather than delivered during the click. Clicks come back as "nativeClick index"
 * and list picks as "nativeClickList index".
 */
package com.dalratro.extensions;

import static com.adobe.fre.FREObject.newObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.adobe.fre.FREArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class NativeUIContextTest extends HostedTest {

	/**
	 * Builds an FREArray of string FREObjects in the given order. With no values it is the empty
	 * array that the button-less alert test passes.
	 */
	static FREArray array(String... values) {
		FREArray array = FREArray.newArray(values.length);
		for (int i = 0; i < values.length; i++)
			array.setObjectAt(i, newObject(values[i]));
		return array;
	}

	/**
	 * Returns whatever dialog was shown last by any code. ProgressDialog is an AlertDialog, so the
	 * progress tests can cast the result again to reach the progress getters.
	 */
	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	//----------------------------------------------------------------------------------------------

	@Test
	public void alertDialogSecondButtonSendsOneAndDismisses() {
		host.call("NativeUIContext", "alertDialog", newObject("Save"), newObject("Keep it?"), array("Yes", "No"));
		assertEquals("Keep it?", shadowOf(dialog()).getMessage());

		// The second entry of the button array becomes the negative button, so its click is
		// reported with index 1, and the dialog is dismissed.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();

		assertEquals(Arrays.asList("nativeClick 1"), host.events);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void alertDialogWithoutButtonsHasCloseThatSendsZero() {
		// This passes a null message and an empty button array. The dialog still gets a positive
		// button labelled Close, and clicking it reports index 0.
		host.call("NativeUIContext", "alertDialog", newObject("Notice"), null, array());
		assertEquals("Close", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();

		assertEquals(Arrays.asList("nativeClick 0"), host.events);
	}

	@Test
	public void singleChoiceListPreselectsAndSendsThePickedIndex() {
		// The arguments are the title, the buttons, the items, the preselected indices as strings,
		// and false for single choice. Here "1" preselects Normal.
		host.call("NativeUIContext", "listDialog", newObject("Level"), array("OK"), array("Easy", "Normal", "Hard"), array("1"), newObject(false));
		ListView list = dialog().getListView();
		assertEquals(1, list.getCheckedItemPosition());

		shadowOf(dialog()).clickOnItem(2);
		host.settle();

		assertEquals(Arrays.asList("nativeClickList 2"), host.events);
		// In single-choice mode, picking an item reports it but leaves the dialog open.
		assertTrue(dialog().isShowing());
	}

	@Test
	public void multiChoiceListChecksEachPreselection() {
		// Title and buttons are null here, and true asks for checkboxes. Every index in the
		// preselection array ends up checked, and the others stay unchecked.
		host.call("NativeUIContext", "listDialog", null, null, array("Music", "Sound", "Hints"), array("0", "2"), newObject(true));
		ListView list = dialog().getListView();
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		assertTrue(list.isItemChecked(2));

		shadowOf(dialog()).clickOnItem(1);
		host.settle();

		assertEquals(Arrays.asList("nativeClickList 1"), host.events);
	}

	@Test
	public void busyDialogShowsAnIndeterminateSpinner() {
		host.call("NativeUIContext", "busyDialog", newObject("Loading"));
		ProgressDialog dialog = (ProgressDialog) dialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.isIndeterminate());
		assertEquals("Loading", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void setProgressMovesTheBarAndANegativeValueLeavesIt() {
		host.call("NativeUIContext", "progressDialog", newObject("Download"), newObject("Arena pack"));
		ProgressDialog dialog = (ProgressDialog) dialog();
		host.call("NativeUIContext", "setProgress", newObject(40), newObject("40%"));
		assertEquals(40, dialog.getProgress());
		assertEquals("40%", shadowOf(dialog).getMessage().toString());

		// A value of -1 leaves the bar unchanged and also ignores the message sent with it. The
		// bar stays at 40 and the message stays "40%".
		host.call("NativeUIContext", "setProgress", newObject(-1), newObject(""));
		assertEquals(40, dialog.getProgress());
		assertEquals("40%", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void dismissDialogClosesTheDialog() {
		host.call("NativeUIContext", "busyDialog", newObject("Loading"));
		host.call("NativeUIContext", "dismissDialog");
		assertFalse(dialog().isShowing());
	}

}
