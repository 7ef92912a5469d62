/*
 * All four views send their clicks to one onClick, which tells them apart by view id and forwards
 * each to the listener given at construction; a click on any other view does nothing.
 */
package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.belrelin.rxdrone.R;

/**
 * The user agreement on first launch: agree, decline, and the links to the agreement
 * (onTextClick(1)) and the privacy policy (onTextClick(2)). Only the two buttons close it.
 */
public class UserAgreementDialog extends Dialog implements View.OnClickListener {

    public interface OnUserAgreementListener {
        void onPositiveClick();

        void onNegativeClick();

        void onTextClick(int userChoice);
    }

    private final OnUserAgreementListener listener;

    public UserAgreementDialog(Context context, OnUserAgreementListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_agreement);
        // Back presses and outside taps cannot close it, so only the listener's handling of a
        // button click decides when it goes.
        setCancelable(false);
        findViewById(R.id.agreement_agree).setOnClickListener(this);
        findViewById(R.id.agreement_decline).setOnClickListener(this);
        findViewById(R.id.agreement_link).setOnClickListener(this);
        findViewById(R.id.policy_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // onClick only forwards; no branch dismisses the dialog, so the listener has to dismiss it
        // after agree or decline.
        int id = v.getId();
        if (id == R.id.agreement_agree) {
            listener.onPositiveClick();
        } else if (id == R.id.agreement_decline) {
            listener.onNegativeClick();
        } else if (id == R.id.agreement_link) {
            listener.onTextClick(1);
        } else if (id == R.id.policy_link) {
            listener.onTextClick(2);
        }
    }
}
