/*
 * Shows a dialog over a half-transparent black background with a title, one text field and a
 * button, and hands the entered text to HLHelper. The constructor only stores the caller's
 * settings. onCreate builds the views in code and turns the integer mode, flag and return-type
 * codes into Android input-type and IME-option bits. It then applies the length and character
 * filters, and 200 ms later focuses the field and opens the keyboard. Text leaves through
 * setEditTextDialogResult, from either the button or a keyboard action, and each path closes the
 * keyboard and dismisses; Back calls deactiveTextInput instead.
 */
package com.belrevex.engine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.shenqusea.R;

public class HLEditBoxDialog extends Dialog
{
    private TextView mTextViewTitle;
    private EditText mInputEditText;
    final private String mTitle;
    final private String mMessage;
    final private String mDigitsFilter;
    final private int mInputMode;
    final private int mInputFlag;
    final private int mReturnType;
    final private int mMaxLength;
    /**
     * Input-type bits built in onCreate from mInputMode and mInputFlag; the field finally gets the
     * OR of the two.
     */
    private int mInputModeContraints;
    private int mInputFlagConstraints;
    private boolean mIsMultiline;
    /**
     * These codes are final fields with constant initializers, so Java treats them as constant
     * expressions and the switches in onCreate can use them as case labels; callers pass the same
     * numbers, e.g. 3 for numeric input.
     */
    private final int kEditBoxInputModeAny = 0;
    private final int kEditBoxInputModeAscii = 1;
    private final int kEditBoxInputModeEmailAddr = 2;
    private final int kEditBoxInputModeNumeric = 3;
    private final int kEditBoxInputModeNumberPad = 4;
    private final int kEditBoxInputModePhoneNumber = 5;
    private final int kEditBoxInputModeUrl = 6;
    private final int kEditBoxInputModeDecimal = 7;
    /**
     * Flag codes; only 0 (password) adds input-type bits in onCreate, and codes 1 to 4 add
     * nothing.
     */
    private final int kEditBoxInputFlagPassword = 0;
    private final int kEditBoxInputFlagSensitive = 1;
    private final int kEditBoxInputFlagInitialCapsWord = 2;
    private final int kEditBoxInputFlagInitialCapsSentence = 3;
    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
    /**
     * Return-type codes 0 to 5 map one-to-one onto IME actions in onCreate; any other number takes
     * the default branch and gets the same options as 0.
     */
    private final int kKeyboardReturnTypeDefault = 0;
    private final int kKeyboardReturnTypeNext = 1;
    private final int kKeyboardReturnTypeDone = 2;
    private final int kKeyboardReturnTypeSend = 3;
    private final int kKeyboardReturnTypeSearch = 4;
    private final int kKeyboardReturnTypeGo = 5;

    /**
     * Only stores the arguments, and views are built later in onCreate. A maxLength of 0 or less
     * means no length limit, and multiline turns off submit-on-Enter in the editor-action
     * listener.
     */
    public HLEditBoxDialog(Context context, String title, String message, int inputMode, int inputFlag, int returnType, int maxLength, boolean multiline, String digitsFilter)
    {
        super(context, R.style.TransparentPanel);
        
        mTitle = title;
        mMessage = message;
        mInputMode = inputMode;
        mInputFlag = inputFlag;
        mReturnType = returnType;
        mMaxLength = maxLength;
        mIsMultiline = multiline;
        mDigitsFilter = digitsFilter;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 0x80000000 is ARGB black at alpha 0x80 (128 of 255), so whatever is behind the dialog
        // shows through at about half strength.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mTextViewTitle = new TextView(getContext());
        LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // convertDipsToPixels keeps the 10 dp side margins the same physical size at any screen
        // density.
        textviewParams.leftMargin = textviewParams.rightMargin = convertDipsToPixels(10);
        mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layout.addView(mTextViewTitle, textviewParams);
        LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInputEditText = new EditText(getContext());
        // FILL_PARENT width with weight 1.0 lets the field take all the row width that the
        // WRAP_CONTENT button leaves over.
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        editTextParams.leftMargin = editTextParams.rightMargin = convertDipsToPixels(10);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Button button = new Button(getContext());
        button.setText(getContext().getString(R.string.tc_login_tip06));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // false marks a button submit; the keyboard-action path below passes true for the
                // same text.
                HLHelper.setEditTextDialogResult(mInputEditText.getText().toString(), false);
                HLEditBoxDialog.this.dismiss();
            }
        });
        horizontalLayout.addView(mInputEditText, editTextParams);
        horizontalLayout.addView(button, buttonParams);
        layout.addView(horizontalLayout);
        setContentView(layout, layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTextViewTitle.setText(mTitle);
        // The field starts with mMessage as its text; the delayed runnable below puts the cursor
        // after its last character.
        mInputEditText.setText(mMessage);
        
        
        // No default branch: a code outside 0 to 7 leaves mInputModeContraints as it was, which is
        // 0 the first time, so the field gets no class bits apart from any multiline flags.
        switch (mInputMode)
        {
            case kEditBoxInputModeAny:
            case kEditBoxInputModeAscii:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT;
                break;
            case kEditBoxInputModeEmailAddr:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case kEditBoxInputModeNumeric:
                // Numeric allows a sign and a decimal point, unlike number pad (plain digits) and
                // decimal (a point but no sign).
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModeNumberPad:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER;
                break;
            case kEditBoxInputModePhoneNumber:
                mInputModeContraints = InputType.TYPE_CLASS_PHONE;
                break;
            case kEditBoxInputModeUrl:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case kEditBoxInputModeDecimal:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
        }
        
        // Multiline adds both the text and IME multiline flags, top-aligns the text and makes the
        // field three lines tall.
        if (mIsMultiline) {
            mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            mInputModeContraints |= InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
            mInputEditText.setGravity(Gravity.TOP);
            mInputEditText.setSingleLine(false);
            mInputEditText.setLines(3);
        }
        
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);
        
        // Example: mode 0 with flag 0 ends as TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, a
        // masked text field; flag codes 1 to 4 leave mInputFlagConstraints unchanged.
        switch (mInputFlag)
        {
            case kEditBoxInputFlagPassword:
                mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case kEditBoxInputFlagInitialCapsWord:
                break;
            case kEditBoxInputFlagInitialCapsSentence:
                break;
            case kEditBoxInputFlagInitialCapsAllCharacters:
                break;
        }
        
        mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);
        
        // mDigitsFilter must not be null. An empty string keeps the EditText's default key
        // listener; otherwise only the listed characters are accepted.
        // It comes after setInputType, which would replace the key listener.
        if (mDigitsFilter.length() > 0) {
            mInputEditText.setKeyListener(DigitsKeyListener.getInstance(mDigitsFilter));
        }
        
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract editor,
        // so the dialog's own field stays in view. The action part sets the Enter key's action and
        // the actionId that the listener below receives.
        switch (mReturnType)
        {
            case kKeyboardReturnTypeDefault:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
                
                break;
            case kKeyboardReturnTypeNext:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                
                break;
            case kKeyboardReturnTypeDone:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                
                break;
            case kKeyboardReturnTypeSend:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
                
                break;
            case kKeyboardReturnTypeSearch:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
                
                break;
            case kKeyboardReturnTypeGo:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO);
                
                break;
            default:
            	mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
                
                break;
        }
        
        // A maxLength of 0 or below installs no filter. setFilters replaces the whole filter
        // array, so this LengthFilter is the field's only InputFilter.
        if (mMaxLength > 0) {
            mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
        }
        
        // new Handler() binds to the looper of the thread running onCreate, the UI thread, so the
        // runnable may touch views.
        Handler initHandler = new Handler();
        // The 200 ms wait lets the dialog window show and gain focus before requestFocus and
        // showSoftInput run; setSelection(length) puts the cursor after the initial text, e.g. at
        // 5 for "hello".
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputEditText.requestFocus();
                mInputEditText.setSelection(mInputEditText.length());
                openKeyboard();
            }
        }, 200);
        
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In single-line mode any IME action submits. A hardware Enter comes with its key
                // event (as IME_NULL, or since Android 14 as the field's action) and fires on both
                // down and up, so only ACTION_DOWN counts, which stops a second
                // submit. In multiline mode this returns false, so Enter inserts a newline.
                if (!mIsMultiline && (event == null ? actionId != EditorInfo.IME_NULL : event.getAction() == KeyEvent.ACTION_DOWN)) {
                    closeKeyboard();
                    HLHelper.setEditTextDialogResult(mInputEditText.getText().toString(), true);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        
    }
    
    /**
     * Multiplies by the display density and rounds: 10 dp is 15 px at density 1.5 and 20 px at
     * 2.0.
     */
    private int convertDipsToPixels(float pDIPs)
    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return Math.round(pDIPs * scale);
    }
    
    /**
     * Back reports no text through setEditTextDialogResult; it calls deactiveTextInput first, and
     * then the base Dialog handling cancels the dialog if it is cancelable.
     */
    @Override
    public void onBackPressed() {
        HLHelper.deactiveTextInput();
        super.onBackPressed();
    }
    
    /**
     * Called from the delayed runnable once the field has focus.
     */
    private void openKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditText, 0);
    }
    
    /**
     * Uses the field's window token, so both submit paths call it before dismiss, while the window
     * still exists.
     */
    private void closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
    

}
