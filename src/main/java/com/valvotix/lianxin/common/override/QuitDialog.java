/*
 * Shows a confirmation dialog of fixed width with a message, an optional title, and submit and
 * cancel buttons; each button notifies its listener and then dismisses the dialog. The
 * constructors only store the texts and listeners. onCreate inflates the layout, sizes the window
 * and then binds the views, so the texts must be supplied before the dialog is first created.
 */
package com.valvotix.lianxin.common.override;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.common.fileManage.FileBase;

/**
 * 提示框
 */
public class QuitDialog extends Dialog implements View.OnClickListener {

    /**
     * An empty message keeps the layout's default text, and an empty title hides the title view.
     */
    private String mName, mTitle;
    private Activity mActivity;
    private SelectDialogListener mListener;
    private SelectDialogCancelListener mCancelListener;

    public QuitDialog(Activity activity, int theme, SelectDialogListener listener, String name) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mName = name;

        this.setCanceledOnTouchOutside(true);
    }

    /**
     * This overload, with a cancel listener and no title, is the only one that keeps the dialog
     * open when the user touches outside it; the other three allow closing that way.
     */
    public QuitDialog(Activity activity, int theme, SelectDialogListener listener,
                      SelectDialogCancelListener cancelListener, String name) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mCancelListener = cancelListener;
        this.mName = name;

        this.setCanceledOnTouchOutside(false);
    }

    public QuitDialog(Activity activity, int theme, SelectDialogListener listener,
                      String name, String title) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mName = name;
        this.mTitle = title;

        this.setCanceledOnTouchOutside(true);
    }

    public QuitDialog(Activity activity, int theme, SelectDialogListener listener,
                      SelectDialogCancelListener cancelListener, String name, String title) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mCancelListener = cancelListener;
        this.mName = name;
        this.mTitle = title;

        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView = getLayoutInflater().inflate(R.layout.view_dialog_out, null);
        setContentView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mDialogWindow = getWindow();
        WindowManager.LayoutParams wl = null;
        if (mDialogWindow != null) {
            wl = mDialogWindow.getAttributes();
            // The width is fixed at 270 dp, converted to pixels for the current density, and the
            // height follows the content.
            wl.width = FileBase.dpToPx(getContext(), 270);
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Applies the edited attributes so that the width takes effect.
        onWindowAttributesChanged(wl);

        initViews();
    }

    private void initViews() {
        TextView cancel = findViewById(R.id.tv_cancel);
        TextView title = findViewById(R.id.tv_title);
        TextView submit = findViewById(R.id.tv_submit);
        TextView message = findViewById(R.id.tv_message);
        // Texts are applied only when non-empty, so the layout's own strings remain otherwise.
        if (!TextUtils.isEmpty(mName))
            message.setText(mName);
        if (!TextUtils.isEmpty(mTitle))
            title.setText(mTitle);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // No adapter view backs this dialog, so the AdapterView-style callback
                    // receives a null parent and 0 for position and id.
                    mListener.onItemClick(null, v, 0, 0);
                }
                // Both buttons run their callback before dismissing, so listeners run while the
                // dialog is still showing.
                QuitDialog.this.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onCancelClick(v);
                }
                QuitDialog.this.dismiss();
            }
        });

        // Title visibility is decided here, after the text; a null title view is left untouched.
        if (!TextUtils.isEmpty(mTitle) && title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);
        } else if (title != null) {
            title.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Mirrors the submit button: it notifies mListener with the same placeholder arguments,
        // then dismisses.
        mListener.onItemClick(null, v, 0, 0);
        this.dismiss();
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface SelectDialogCancelListener {
        void onCancelClick(View v);
    }
}
