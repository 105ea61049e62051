/*
 * Robolectric tests open the text-entry dialog through HLHelper.showEditTextDialog, with label
 * "Name" and starting text "Ann", then check the field's input settings, the filtering of typed
 * text, and the messages logged under the "engine" tag. setUp builds the main activity and clears
 * the log, and tearDown resets its static object, so each test starts clean. Every check goes
 * through show, which returns the focused field, and engineLog, which reads back what reached the
 * engine.
 */
package com.belrevex.engine;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.divinecomedy.DivineComedyMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HLEditBoxDialogTest
{
	@Before
	public void setUp()
	{
		// setup() runs the activity through create, start and resume; the log is cleared after it
		// so engineLog sees only messages caused by the dialog.
		Robolectric.buildActivity(DivineComedyMain.class).setup();
		ShadowLog.clear();
	}

	@After
	public void tearDown()
	{
		// The static object is cleared so the next test's activity does not find this one left
		// over.
		DivineComedyMain.DivineComedyMainobj = null;
	}

	@Test
	public void buttonHandsTextToEngine()
	{
		// Single-line text field with returnType 2 and no length cap or digit filter.
		EditText edit = show(0, 1, 2, 0, false, "");
		ViewGroup row = (ViewGroup) edit.getParent();
		// The label is the first child of the row's parent, and the row holds the field and, at
		// index 1, the button.
		assertEquals("Name", ((TextView) ((ViewGroup) row.getParent()).getChildAt(0)).getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
		// NO_EXTRACT_UI is set in every case; returnType 2 gives IME_ACTION_DONE.
		assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
		type(edit, "Bob");
		row.getChildAt(1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The typed text lands after the starting "Ann", giving "AnnBob". The button reports false
		// as the trailing flag, while the keyboard submits in keyboardActionAndBack report true.
		assertEquals(List.of("setEditTextDialogResult AnnBob false"), engineLog());
	}

	@Test
	public void keyboardActionAndBack()
	{
		// The Done action alone submits and dismisses the dialog.
		show(0, 1, 2, 0, false, "").onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A hardware Enter, down and up, submits once.
		enter(show(0, 1, 2, 0, false, ""));
		EditText edit = show(0, 1, 0, 0, true, "");
		enter(edit);
		// In a multi-line field Enter inserts a newline and logs nothing to the engine.
		assertEquals("Ann\n", edit.getText().toString());
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The two single-line submits each log "Ann" with true, and Back logs only
		// deactiveTextInput, with no result.
		assertEquals(List.of("setEditTextDialogResult Ann true", "setEditTextDialogResult Ann true", "deactiveTextInput"), engineLog());
	}

	@Test
	public void fieldSettings()
	{
		// inputMode 4 gives a number field, returnType 5 gives the Go action, and maxLength is 4.
		EditText edit = show(4, 1, 5, 4, false, "");
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO, edit.getImeOptions());
		type(edit, "123456");
		// The cap counts the starting text, so of "123456" only "1" fits after the three letters
		// of "Ann".
		assertEquals("Ann1", edit.getText().toString());
		edit = show(0, 0, 0, 0, false, "");
		// inputFlag 0 turns the field into a masked password field.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		edit = show(0, 1, 0, 0, true, "");
		// Multiline adds both multi-line flags and a minimum of three lines.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE, edit.getInputType());
		assertEquals(3, edit.getMinLines());
		edit = show(0, 1, 0, 0, false, "0123456789");
		// The digits string drops every other character, so "a1b2" adds "12"; maxLength 0 sets no
		// cap.
		type(edit, "a1b2");
		assertEquals("Ann12", edit.getText().toString());
	}

	/** Shows the dialog as the engine does and gives its field, focused after the dialog's delay. */
	private static EditText show(int inputMode, int inputFlag, int returnType, int maxLength, boolean multiline, String digits)
	{
		HLHelper.showEditTextDialog("Name", "Ann", inputMode, inputFlag, returnType, maxLength, multiline, digits);
		// Idles 200 ms of fake time so the dialog's delayed focus has run and the field is the
		// focused view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// getLatestDialog is the one this call just opened, even when a test calls show several
		// times.
		return (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
	}

	private static void enter(EditText edit)
	{
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Types as the soft keyboard does, at the caret. */
	private static void type(EditText edit, String text)
	{
		// commitText with cursor position 1 leaves the caret after the insert, and the field's
		// length and digit filters apply to it as they do to the keyboard.
		edit.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	private static List<String> engineLog()
	{
		return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).toList();
	}
}
