/*
 * Builds a numeric keypad as a vertical LinearLayout of four rows of three TextView keys: digits 1
 * to 9, then dot, 0 and a confirm key. The typed value builds up in a StringBuilder. init
 * allocates keyWordViews, then generateView creates and places the keys, then setContent labels
 * them, and this order must hold. A click goes through onClick to a handler that edits number,
 * then dealInputText copies number into inputString and resultString and reports both to the
 * listener. The confirm key instead returns early and hands resultString to listener.ok. onTouch
 * only recolors the touched key.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用键盘组件 提供 num 输入 point 输入 xxxcall
 */
public class KeyBoard extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	final protected int COLOR_V_LINE = Color.rgb(202, 204, 203);
	final protected int COLOR_H_LINE = Color.rgb(230, 230, 230);
	final protected int SIZE_V_LINE = 3;
	final protected int SIZE_H_LINE = 2;
	final protected int COLOR_KEYBACK_NORMAL = Color.rgb(243, 243, 243);
	final protected int COLOR_KEYBACK_PRESSED = Color.rgb(201, 201, 201);
	final protected int COLOR_DEL_NORMAL = Color.rgb(229, 104, 104);
	final protected int COLOR_DEL_PRESSED = Color.rgb(201, 205, 208);
	final protected int COLOR_OK_NORMAL = Color.rgb(104, 208, 121);
	final protected int COLOR_OK_PRESSED = Color.rgb(201, 205, 208);
	final protected int COLOR_KEY_NORMAL = Color.BLACK;
	final protected int COLOR_KEY_PRESSED = Color.WHITE;

	/**
	 * IDs for the special keys. Digit keys use their grid index (0 to 8 and 10) as their ID, so
	 * these values must stay above 11 or onClick and setKeyState would confuse them with digits.
	 */
	final protected static int ID_DEL = 0xFFF001;
	final protected static int ID_OK = 0xFFF002;
	final protected static int ID_PLUS = 0xFFF003;
	final protected static int ID_MINUS = 0xFFF004;
	final protected static int ID_MULTI = 0xFFF005;
	final protected static int ID_DOT = 0xFFF006;

	/**
	 * Keys in row-major order, index = row * columns + column; setContent relies on this order to
	 * choose each label.
	 */
	protected View[] keyWordViews = null;
	protected KeyBoradListener listener;
	protected StringBuilder number = new StringBuilder();
	protected String inputString = "";
	protected String resultString = "";
	/**
	 * Checked by inputNumber and dot before they append; the default puts no practical limit on
	 * the length.
	 */
	private int maxlength = Integer.MAX_VALUE;

	/**
	 * Overriding the grid size changes the array and layout, but generateView and setContent still
	 * fix the dot at index 9, 0 at index 10 and confirm at index 11.
	 */
	protected int getRowCounts() {
		return 4;
	}

	protected int getColumnCounts() {
		return 3;
	}

	public KeyBoard(Context context) {
		super(context);
		init();
	}

	public KeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The array must exist before generateView fills it, and setContent must run afterwards
		// because it reads each view's ID.
		keyWordViews = new View[getRowCounts() * getColumnCounts()];
		this.setOrientation(VERTICAL);
		generateView();
		setContent();
	}

	/**
	 * 双向回调
	 * 
	 * @param listener
	 */
	public void setListener(KeyBoradListener listener) {
		this.listener = listener;
	}

	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	/**
	 * Clears the value without calling the listener, so the caller sees no change until the next
	 * key press runs dealInputText.
	 */
	public void reset() {
		inputString = "";
		resultString = "";
		number = new StringBuilder();
	}

	/**
	 * 内容 布局完毕后设置
	 */
	protected void setContent() {
		for (int i = 0; i < keyWordViews.length; i++) {
			TextView tv = (TextView) keyWordViews[i];
			switch (tv.getId()) {
			case ID_DOT:
				setKeyTextView(tv, ".");
				break;
			case ID_OK:
				setConfirmTextView(tv);
				break;
			default:
				// 1-9 in the first three rows, 0 in the middle of the last row
				setKeyTextView(tv, i == 10 ? "0" : String.valueOf(i + 1));
				break;
			}
		}
	}

	/**
	 * 生成基本布局: 数字键 1-9, 最后一行为 小数点 0 确定
	 */
	protected void generateView() {
		int row = getRowCounts();
		int column = getColumnCounts();
		// Every row has weight 1 against a sum equal to the row count, and every key has weight 1
		// against the column count, so all keys get equal height and width.
		setWeightSum(row);
		for (int i = 0; i < row; i++) {
			LinearLayout mLinearLayout = new LinearLayout(getContext());
			LayoutParams mLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mLinearLayoutParams.weight = 1;
			mLinearLayout.setOrientation(HORIZONTAL);
			mLinearLayout.setLayoutParams(mLinearLayoutParams);
			mLinearLayout.setWeightSum(column);
			for (int j = 0; j < column; j++) {
				// Example: row 1, column 2 gives index 5 and ID 5, and setContent labels it "6";
				// index 9 (bottom left) becomes the dot and index 11 (bottom right) becomes
				// confirm.
				int index = i * column + j;
				int tvID = index;
				if (index == 9) {
					tvID = ID_DOT;
				} else if (index == 11) {
					tvID = ID_OK;
				}
				TextView tv = getTextView(tvID);
				keyWordViews[index] = tv;
				mLinearLayout.addView(tv);
			}
			this.addView(mLinearLayout);
		}
	}

	protected TextView getTextView(int id) {
		TextView tv = new TextView(getContext());
		tv.setId(id);
		tv.setGravity(Gravity.CENTER);
		LayoutParams mTextViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTextViewParams.weight = 1;
		mTextViewParams.setMargins(4, 4, 4, 4);
		tv.setLayoutParams(mTextViewParams);
		tv.setTextSize(18);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(COLOR_KEYBACK_NORMAL);
		tv.getPaint().setFakeBoldText(true);
		tv.setOnClickListener(this);
		tv.setOnTouchListener(this);
		return tv;
	}

	protected View getHLine() {
		View line = new View(getContext());
		LayoutParams mViewParams = new LayoutParams(SIZE_H_LINE,
				LayoutParams.MATCH_PARENT);
		line.setBackgroundColor(COLOR_H_LINE);
		line.setLayoutParams(mViewParams);
		return line;
	}

	protected View getVLine() {
		View line = new View(getContext());
		LayoutParams mViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				SIZE_V_LINE);
		line.setBackgroundColor(COLOR_V_LINE);
		line.setLayoutParams(mViewParams);
		return line;
	}

	protected void setDeleteTextView(TextView tv) {
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(COLOR_DEL_NORMAL);
		tv.setText("删除");
	}

	/**
	 * 确定 按键颜色
	 * 
	 * @param tv
	 */
	protected void setConfirmTextView(TextView tv) {
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(COLOR_OK_NORMAL);
		tv.setText("确定");
	}

	protected void setDotTextView(TextView tv) {
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(COLOR_KEYBACK_NORMAL);
		tv.setText("*");
	}

	protected void setPlusTextView(TextView tv) {
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(COLOR_KEYBACK_NORMAL);
		tv.setText("+");
	}

	protected void setMultiTextView(TextView tv) {
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(COLOR_KEYBACK_NORMAL);
		tv.setText("X");
	}

	/**
	 * 字母和 数字按键颜色
	 * 
	 * @param tv
	 */
	protected void setKeyTextView(TextView tv, String text) {
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(COLOR_KEYBACK_NORMAL);
	}

	/**
	 * 触点的变化灰
	 * 
	 * @param tv
	 * @param isPressed
	 */
	private void setKeyState(TextView tv, boolean isPressed) {
		// Confirm and delete keys only swap their background; every other key also turns its text
		// white while pressed.
		int id = tv.getId();
		switch (id) {
		case ID_DEL:
			tv.setBackgroundColor(isPressed ? COLOR_DEL_PRESSED
					: COLOR_DEL_NORMAL);
			break;
		case ID_OK:
			tv.setBackgroundColor(isPressed ? COLOR_OK_PRESSED
					: COLOR_OK_NORMAL);
			break;
		default:
			tv.setBackgroundColor(isPressed ? COLOR_KEYBACK_PRESSED
					: COLOR_KEYBACK_NORMAL);
			tv.setTextColor(isPressed ? COLOR_KEY_PRESSED : COLOR_KEY_NORMAL);
			break;
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case ID_DEL:
			del();
			break;
		case ID_OK:
			ok();
			// Returning here skips dealInputText, so ok() sends the resultString left by the
			// previous key press.
			return;
		case ID_PLUS:
			plus();
			break;
		case ID_MINUS:

			break;
		case ID_MULTI:
			multi();
			break;
		case ID_DOT:
			dot();
			break;
		default:
			inputNumber(((TextView) view).getText().toString());

			break;
		}

		dealInputText();
	}

	protected void dealInputText() {
		if (number != null) {
			// Both strings get the same text; after pressing 1, 2 and the dot key, both are "12.".
			inputString = number.toString();
			resultString = number.toString();
			if (listener != null) {
				listener.onKeyBoardClick(inputString, resultString);
			}
		}

	}

	/**
	 * 改变界面输出声明
	 */
	protected void showInputText() {
	}

	/**
	 * 覆写处理
	 */
	protected void del() {
		// On an empty value, delete becomes listener.cancel(), and onClick then still reports the
		// empty string through dealInputText.
		if (number.length() > 0) {
			number = number.deleteCharAt(number.length() - 1);
		} else {
			if (listener != null)
				listener.cancel();
		}
	}

	protected void ok() {
		if (listener != null)
			listener.ok(resultString);
	}

	/**
	 * 输入小数点，已有小数点时忽略，空输入时补 0
	 */
	protected void dot() {
		// Empty input becomes "0." without a maxlength check; "12" becomes "12."; "1.5" stays as
		// it is; with maxlength 2, "12" stays as it is.
		String str = number.toString();
		if (str.length() == 0) {
			number.append("0.");
		} else if (!str.contains(".") && str.length() < maxlength) {
			number.append(".");
		}
	}

	protected void addCommand(String command) {

	}

	protected void plus() {

	}

	protected void multi() {
	}

	protected void inputNumber(String str) {
		if (str.equals("0")) {

		}
		// Input is refused once the length reaches maxlength.
		if(number.length() >= maxlength){
			
		}else{
			number.append(str);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		// Every action except UP, CANCEL and OUTSIDE counts as pressed, including MOVE.
		boolean isPressed = (action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) ? false
				: true;
		setKeyState((TextView) view, isPressed);
		// Returning false leaves the event unconsumed, so the view's normal handling still raises
		// onClick.
		return false;
	}

	/**
	 * This class calls onKeyBoardClick after every key except confirm, cancel on delete with empty
	 * input, and ok on confirm; it never calls showToast.
	 */
	public interface KeyBoradListener {
		void onKeyBoardClick(String inputString, String resultString);

		void cancel();

		void ok(Object value);

		void showToast();
	}

}
