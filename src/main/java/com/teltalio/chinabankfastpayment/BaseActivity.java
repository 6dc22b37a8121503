/*
 * Base activity for the payment screens. onCreate inflates the layout the subclass gives through
 * getLayoutId, registers the activity with Global and binds an optional header made of left,
 * center and right TextViews plus a center ImageView. Subclasses fill the header with setLeft,
 * setCenter and setRight, and handle header clicks by overriding doLeft and doRight. The tip,
 * confirm and progress dialogs are each created on first use and then reused. onDestroy closes all
 * three and unregisters the activity.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.chinabankfastpayment.ui.ConfirmDialog;
import com.teltalio.union.AnimationDelog;
import com.teltalio.chinabankfastpayment.ui.DialogLinstener;
import com.teltalio.chinabankfastpayment.ui.TipDialog;

/**
 * UI抽象类
 */
public abstract class BaseActivity extends Activity{

    /**
     * Shared by showErrorMsg, showTipDialog and setTipDialogListener; its "操作提示" title is set only
     * when it is created.
     */
    private TipDialog mTipDialog = null;
    private ConfirmDialog mConfirmDialog = null;
    private AnimationDelog mProgressDialog = null;

    protected abstract int getLayoutId();

    private ImageView ivCenter;

    private TextView tvLeft;
    private TextView tvCenter;
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, since findViewById searches the content view set here.
        setContentView(getLayoutId());
        // doLeft and onDestroy remove the activity from Global again.
        Global.addActivity(this);
        initView();
    }

    /**
     * A header view missing from the layout is left null. Click listeners are attached only to the
     * left and right views that exist, but the setters below do not null-check, so calling one
     * requires its view in the layout.
     */
    protected void initView(){
        tvLeft = (TextView) findViewById(R.id.tvHeaderLeft);
        tvCenter = (TextView) findViewById(R.id.tvHeaderCenter);
        tvRight = (TextView) findViewById(R.id.tvHeaderRight);

        ivCenter = (ImageView) findViewById(R.id.ivHeaderCenter);

        if (tvLeft != null){
            tvLeft.setOnClickListener(headerClicklistener);
        }

        if (tvRight != null){
            tvRight.setOnClickListener(headerClicklistener);
        }
    }

    /**
     * 设置tv顶部左边按钮的图标
     * @param resId 图片资源id
     */
    protected void setLeft(int resId){
        tvLeft.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws a drawable at its existing bounds, so without this setBounds
        // call the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置tv顶部左边按钮的文字
     * @param msg 文字
     */
    protected void setLeft(String msg){
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(msg);
    }

    /**
     * 设置tv顶部左边按钮的图标和文字
     * @param resId 图片资源id
     * @param msg 文字
     */
    protected void setLeft(int resId,String msg){
        tvLeft.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvLeft.setText(msg);
    }

    /**
     * 设置顶部中间的图片
     * @param resId 图片资源id
     */
    protected void setCenter(int resId){
        // The two setCenter overloads toggle between image and text, so only one center view is
        // visible at a time.
        tvCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.VISIBLE);
        ivCenter.setImageResource(resId);
    }

    /**
     * 设置tv顶部中间按钮的文字
     * @param msg 文字
     */
    protected void setCenter(String msg){
        ivCenter.setVisibility(View.GONE);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(msg);
    }

    /**
     * 设置tv顶部右边按钮的图标
     * @param resId 图片资源id
     */
    protected void setRight(int resId){
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 设置tv顶部右边按钮的文字
     * @param msg 文字
     */
    protected void setRight(String msg){
        tvRight.setVisibility(View.VISIBLE);
        // Clears any icon from an earlier setRight(int) so that only text shows; setLeft(String)
        // does not clear an icon in the same way.
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setText(msg);
    }

    /**
     * 设置tv顶部右边按钮的图标和文字
     * @param resId 图片资源id
     * @param msg 文字
     */
    protected void setRight(int resId,String msg){
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
        tvRight.setText(msg);
    }


    /**
     * Only the left and right views get this listener, so any click that is not on tvHeaderLeft
     * comes from the right view.
     */
    private View.OnClickListener headerClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvHeaderLeft) {
                doLeft();
            } else {
                doRight();
            }
        }
    };

    /**
     * No-op by default; subclasses that show a right button override it.
     */
    protected void doRight() {

    }

    protected void doLeft(){
        // Removing from Global here happens before onDestroy, which calls removeActivity again for
        // the same activity.
        this.finish();
        Global.removeActivity(this);
    }

    /**
     * 显示错误提示框
     * @param errorMsg
     */
    protected void showErrorMsg(String errorMsg){
        if(mTipDialog  == null)
        {
            mTipDialog = new TipDialog(this);
            mTipDialog.setTitle("操作提示");
        }

        // Any listener set through setTipDialogListener stays on the shared dialog for this and
        // later shows.
        mTipDialog.setMessage(errorMsg).show();
    }

    protected void showTipDialog(String tag,String msg)
    {
        if(mTipDialog  == null)
        {
            mTipDialog = new TipDialog(this);
            mTipDialog.setTitle("操作提示");
        }

        mTipDialog.setMessage(msg).show(tag);
    }

    protected void setTipDialogListener(DialogLinstener dl)
    {
        if(mTipDialog  == null)
        {
            mTipDialog = new TipDialog(this);
            mTipDialog.setTitle("操作提示");
        }

        mTipDialog.setListener(dl);
    }

    protected void showConfirmDialog(String tag,String msg,DialogLinstener dl)
    {

        if(mConfirmDialog == null)
        {
            mConfirmDialog = new ConfirmDialog(this);
        }
        // The listener is replaced on every call, so each confirmation answers only to the latest
        // caller's DialogLinstener.
        mConfirmDialog.setMessage(msg).setListener(dl).show(tag);
    }

    /**
     * 取消提示框显示
     */
    protected void cancelTipDialog(){
        if(mTipDialog != null) {
            mTipDialog.hide();
        }
    }

    /**
     * 取消确认框显示
     */
    protected void cancelConfirmDialog(){
        if(mConfirmDialog != null) {
            mConfirmDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // All three dialogs are closed before super.onDestroy(), so none is left showing for the
        // finishing activity.
        cancelTipDialog();
        cancelProgressDialog();
        cancelConfirmDialog();
        Global.removeActivity(this);
        super.onDestroy();
    }

    protected void showProgressDialog(String msg){
        if(mProgressDialog == null)
        {
            // Created on first use; later calls only change the message and show the same dialog
            // again.
            mProgressDialog = AnimationDelog.createDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void cancelProgressDialog()
    {
        if(mProgressDialog != null)
        {
            // Unlike the tip and confirm dialogs, which are hidden, the progress dialog is
            // dismissed.
            mProgressDialog.dismiss();
        }
    }

    protected void showNoDataView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
