/*
 * Screen where a member writes a comment about one customer and sends it to the server. launch
 * puts the customer ID into the intent, and initView reads it back and wires the keyboard's Done
 * key. Both that key and the header's right button lead to sendComment, which rejects blank text
 * and then makes one API call. Its listener shows progress, reports errors as toasts, and closes
 * the screen only when the response flag is non-zero.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

/**
 * 点评
 * 
 * @name SendCommentActivity
 *
 */
public class SendCommentActivity extends BaseActivity {
    public static void launch(Context c, String customerID) {
        Intent m = new Intent(c, SendCommentActivity.class);
        m.putExtra("customerID", customerID);
        c.startActivity(m);
    }

    private String customerID;
    private EditText etContent;

    @Override
    protected int getLayoutId() {
        return R.layout.send_comment;
    }

    @Override
    protected void initView() {
        setTitle("会员点评");
        setRight("发送", R.drawable.bg_header_right_login);

        // Set by launch under the same key, so the two key strings must match.
        customerID = getIntent().getStringExtra("customerID");

        etContent = (EditText) findViewById(R.id.comment_content);
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1,
                    KeyEvent arg2) {
                if (arg1 == EditorInfo.IME_ACTION_DONE)
                    sendComment();
                // Returning false lets the keyboard still run its default Done handling after the
                // send has been started.
                return false;
            }
        });
    }

    @Override
    protected void doRight() {
        super.doRight();
        sendComment();/* 发送点评 */
    }

    private void sendComment() {
        String content = etContent.getText().toString();
        // Only plain spaces are stripped for this check, so "   " is rejected while text made only
        // of newlines or tabs passes; the text actually sent is the unstripped original.
        if (TextUtils.isEmpty(content.replace(" ", ""))) {
            editTextShowError("发送的内容不能为空", etContent);
            return;
        }
        getApi().sendComment(
                UnionApplication.getCurrentUser().getMemberID(),
                UnionApplication.getBusinessAreaAccountID(),
                UnionApplication.getBusinessAreaID(), customerID, content,
                new ApiListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在发送...");
                    }

                    @Override
                    public void onError(Object mError) {
                        cancelProgress();
                        if (mError != null)
                            showToastMessage(mError.toString());
                    }

                    @Override
                    public void onCompelete(Object mData) {
                        cancelProgress();
                        ApiResponse mResponse = (ApiResponse) mData;
                        // A flag of 0 is the failure case: the server's errorMessage is shown and
                        // the screen stays open so the text can be sent again; any other flag
                        // counts as success.
                        if (mResponse.flag == 0){
                            showToastMessage(mResponse.errorMessage);
                        } else {
                            showToastMessage("发送成功");
                            doBack();
                        }
                    }
                });
    }
}
