/*
 * Shows a text box and an OK button along the bottom of the screen, keeps the soft keyboard open,
 * and returns the typed text to the activity that started it. The caller limits the text length
 * through the "LENGTH" extra. finishTextInput puts the text in the "RESULT" extra and finishes
 * with RESULT_OK, or with RESULT_CANCELED when the text is empty. Tapping OK, the editor's
 * IME_NULL action and the keyboard being hidden all end in finishTextInput.
 */
package com.jaltara.rann;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RMInputActivity extends Activity
{
    static final int REQUESTCODE            = 1235; 

    private EditText m_EditBox              = null;
    private static final String CONFIRM       = "OK";
        
    private static final int DEF_CONVERT_BCOUNT_TO_SCOUNT   = 4;

    private static final String TAG    = "RANN";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ALWAYS_VISIBLE opens the keyboard on entry, and ADJUST_PAN moves the window so the
        // bottom-aligned box stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        RelativeLayout layout = new RelativeLayout(this);
        layout.setGravity(Gravity.BOTTOM);
        // setContentView must run before setEditBox, which reads this layout back as the first
        // child of android.R.id.content.
        setContentView(layout);
        
        // Defaults to 16 when the caller leaves out the extra; initEditBox divides the value by 4.
        int nLimitedLength  = getIntent().getIntExtra("LENGTH", 16);
        
        // The edit box is added at index 0 before setButton adds the button at index 1; if the
        // calls were reversed, addView would fail because index 1 would exceed the child count.
        setEditBox(layout, nLimitedLength);
        setButton(layout);

        m_EditBox.requestFocus();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
                
        if(newConfig.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES || newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
        {
            Log.d(TAG, "RMTextInput::onConfigurationChanged - HARDKEYBOARDHIDDEN_YES / KEYBOARDHIDDEN_YES");
            // The empty result makes finishTextInput return RESULT_CANCELED.
            finishTextInput("");
        }
    }
    
    private void initEditBox(RelativeLayout layout, int nLimitedLength, String initStr, boolean isMulti)
    {
        // Integer division: e.g. LENGTH 16 and LENGTH 18 both allow 4 characters, while values
        // below 4 give 0, and a zero-length filter rejects all typed text.
        int scaledLength = nLimitedLength / DEF_CONVERT_BCOUNT_TO_SCOUNT;
        
        m_EditBox = new EditText(this);
        m_EditBox.setText(initStr);

        int inputFlag = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        m_EditBox.setInputType(inputFlag);
        m_EditBox.setImeOptions(EditorInfo.IME_ACTION_DONE);

        m_EditBox.setFocusable(true);
        // MULTI_LINE input, so long text wraps within at most three visible lines.
        m_EditBox.setMaxLines(3);
        m_EditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event)
            {
                boolean handled = false;
                
                // setEditBox always passes false, so the IME_NULL action, which is reported for an
                // Enter key press, ends input; other actions return false and get the default
                // handling.
                if(isMulti == false)
                {
                    switch(actionID)
                    {
                        case EditorInfo.IME_NULL:
                            finishTextInput(v.getText().toString());
                        handled = true;
                        break;
                    }
                }
                return handled;
            }
        });
        
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(scaledLength);
        
        m_EditBox.setFilters(FilterArray);

        LayoutListener layoutListener = new LayoutListener();
        layoutListener.m_InputCtrl =  this;
        layoutListener.m_RootView = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        // The listener gets this activity and the root view before it is registered for global
        // layout changes of that view.
        layoutListener.m_RootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The box takes 80% of the width and the button 20%: on a 1080 px screen, 864 + 216.
        RelativeLayout.LayoutParams LParam = new RelativeLayout.LayoutParams((int)(this.getResources().getDisplayMetrics().widthPixels * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
        LParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        LParam.setMargins(0, 0, 0, 0);
        
        layout.addView(m_EditBox, 0, LParam);
    }
    
    private void setEditBox(RelativeLayout layout, int nLimitedLength)
    {
        initEditBox(layout, nLimitedLength, "", false);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setButton(RelativeLayout layout)
    {
        RelativeLayout.LayoutParams LParam = new RelativeLayout.LayoutParams((int)(this.getResources().getDisplayMetrics().widthPixels * 0.2), RelativeLayout.LayoutParams.WRAP_CONTENT);
                 
        Button Confirm = new Button(this);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            Confirm.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        else
            Confirm.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        
        Confirm.setLayoutParams(LParam);
        Confirm.setText(CONFIRM);
        Confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(m_EditBox != null) 
                    finishTextInput(m_EditBox.getText().toString());
                else
                    finishTextInput("");
            }
        });
        
        LParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LParam.setMargins(0, 0, 0, 0);
        
        layout.addView(Confirm, 1, LParam);
    }
  
    public void finishTextInput(String result)
    {
    	Log.d(TAG, "finishTextInput - result:" + result);
        
        Intent ResultIntent = new Intent();
        ResultIntent.putExtra("RESULT", result);

        // The extra is set in both cases; only an empty string turns into RESULT_CANCELED, e.g.
        // tapping OK with an empty box.
        if(result.isEmpty() == false) setResult(Activity.RESULT_OK, ResultIntent);
        else                          setResult(Activity.RESULT_CANCELED, ResultIntent);

        finish();
    }
}
