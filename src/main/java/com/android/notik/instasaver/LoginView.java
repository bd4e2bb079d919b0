/*
 * Builds the Instapaper sign-in form in code as a RelativeLayout: a bold white message, a username
 * field, a masked password field and a sign-in button, stacked vertically. Each child gets a fixed
 * numeric id (5, 10, 20, 30). The ids let each child be placed with BELOW and ALIGN rules against
 * an earlier child, and they let RestFragment find the fields and button with findViewById. The
 * constructor builds everything at once, so the form is complete as soon as the view exists.
 */
package com.android.notik.instasaver;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.notik.instasaver.R;

public class LoginView extends RelativeLayout{

    public LoginView(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Builds the login form: a message, the username and password fields and the sign-in button.
     * @param context the context of the activity.
     */
    private void setupView(Context context) {

        setBackgroundResource(R.drawable.repeat_farmer);

        //message shown above the input fields.
        TextView tv = new TextView(context);

        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Id 5 is what the username field's BELOW rule points at, so changing it means changing
        // that rule too.
        tv.setId(5);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Please enter your Instapaper credentials");
        // The message is fixed at 150 dip wide so its text wraps into a centred block instead of
        // spanning the screen, and its height follows the text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.dip(150,context), ActionBar.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.setMargins(0, DeviceInfo.dip(50, context), 0, 0);
        addView(tv, params);

        // A fresh LayoutParams is made for each child, since the view keeps the params object it
        // was added with and reusing one would make children share rules.
        params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        EditText et = new EditText(context);
        et.setHint("Email or Username");
        et.setTextColor(Color.WHITE);
        et.setTextSize(16);
        et.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Id 10 is read back by RestFragment as the username field, and the password field and
        // button are placed below and beside it.
        et.setId(10);
        params.setMargins(0, DeviceInfo.dip(20, context), 0, 0);
        params.addRule(RelativeLayout.BELOW, 5);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(et, params);

        EditText et2 = new EditText(context);
        et2.setHint("Password");
        et2.setTextColor(Color.WHITE);
        et2.setTextSize(16);

        // The password input type plus the transformation method show typed characters as dots.
        // The typeface is set only after this, since choosing a password input type resets it to
        // monospace.
        et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        et2.setTypeface(Typeface.DEFAULT_BOLD);
        params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DeviceInfo.dip(20, context), 0, 0);
        params.addRule(RelativeLayout.BELOW, 10);
        // Rules are resolved at layout time, so assigning id 20 after the params are built is
        // fine. RestFragment reads this id as the password field.
        et2.setId(20);
        // Aligning both edges with the username field makes the password field exactly as wide as
        // it, whatever each hint's natural width.
        params.addRule(RelativeLayout.ALIGN_LEFT, 10);
        params.addRule(RelativeLayout.ALIGN_RIGHT, 10);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(et2, params);


        Button signin = new Button(context);
        signin.setText("Sign in");
        params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

        // The button is matched to the username field's width in the same way.
        params.addRule(RelativeLayout.ALIGN_LEFT,10);
        params.addRule(RelativeLayout.ALIGN_RIGHT,10);
        signin.setTextSize(18);
        signin.setTextColor(Color.WHITE);
        signin.setTypeface(Typeface.DEFAULT_BOLD);
        
        params.addRule(RelativeLayout.BELOW,20);
        // Id 30 is the id RestFragment looks up to attach its click listener, and the one its
        // onClick switch matches on.
        signin.setId(30);
        params.setMargins(0, DeviceInfo.dip(20, context), 0, 0);
        addView(signin, params);
    }
}
