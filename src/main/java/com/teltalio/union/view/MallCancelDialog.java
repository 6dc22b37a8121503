package com.teltalio.union.view;

import com.teltalio.fastpayment.CancelDialog;

/**
 * 询问是否放弃付款的提示框(商城). The dialog itself is fastpayment's CancelDialog.
 */
public class MallCancelDialog extends CancelDialog {

	/** 按钮的回调函数 */
	public interface MallCancelDialogListener extends CancelDialog.MallCancelDialogListener {
	}
}
