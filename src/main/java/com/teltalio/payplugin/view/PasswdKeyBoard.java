/*
 * Builds a grid keyboard for PIN entry whose digit keys are shuffled each time content is set.
 * generateView lays out one horizontal row per row count, stores the views in keyWordViews in
 * row-major order and gives positions 9 and 11 two special ids. setContent then walks those stored
 * views, turning the special ids into the confirm and delete keys and giving every other view a
 * digit from randomKeyNum. dealInputText reports the typed number to the listener as both input
 * and result text.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PasswdKeyBoard
        extends KeyBoard
{
    public PasswdKeyBoard(Context context)
    {
        super(context);
    }
    public PasswdKeyBoard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void setContent()
    {
        List<String> keyNums = randomKeyNum();
        int index = 0;

        // Each view that is not the confirm or delete key takes the next shuffled digit; there are
        // only ten digits, so an eleventh such view would make keyNums.get throw
        // IndexOutOfBoundsException.
        for(int i = 0; i < keyWordViews.length; i++)
        {
            switch (keyWordViews[i].getId())
            {
                case 16773122:
                    setConfirmTextView((TextView) keyWordViews[i]);
                    break;
                case 16773121:
                    setDeleteTextView((TextView) keyWordViews[i]);
                    break;
                default:
                    setKeyTextView((TextView) keyWordViews[i],
                                   keyNums.get(index++));
            }
        }
    }
    
    /**
     * 产生随机数字
     * */
    private List<String> randomKeyNum()
    {
    	// Draws digits 0 to 9 at random and keeps only unseen ones until all ten are present, so
    	// the list is a random ordering of "0" through "9".
    	List<String> keySet = new ArrayList<String>(10);
    	
        Random random     = new Random();
        
        while(keySet.size() < 10)
        {
           String index = new StringBuilder().append(random.nextInt(10)).toString();
           if(!keySet.contains(index))
        		 keySet.add(index);
        }

        return keySet;
    }

    @Override
    protected void generateView()
    {
        int row = getRowCounts();
        int column = getColumnCounts();
        
    	setWeightSum(row);
        for(int i = 0; i < row; i++)
        {
            LinearLayout mLinearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mLinearLayoutParams.weight = 1;
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLinearLayout.setLayoutParams(mLinearLayoutParams);
            mLinearLayout.setWeightSum(column);
            
            for(int j = 0; j < column; j++)
	        {
	        	// Row-major position: with three columns, row 3 column 0 gives 9 and row 3 column
	        	// 2 gives 11, the delete and confirm slots; every other view uses its position as
	        	// its id.
	        	int index = i*column + j;
	        	int tvID   = index;
	        	// 第10个位置为删除键，第12个位置为确认键
	        	if(index == 9)
        			tvID = 16773121;
	        	else if(index == 11)
            		tvID = 16773122;
	        	TextView tv = getTextView(tvID);
	        	keyWordViews[index] = tv;
	        	mLinearLayout.addView(tv);
	        }
            this.addView(mLinearLayout);
        }
    }

    @Override
    protected void dealInputText()
    {
        if (number != null)
        {
            inputString = number.toString();
            resultString = number.toString();
            if (listener != null)
            {
                listener.onKeyBoardClick(inputString, resultString);
            }
        }
    }

    @Override
    protected void ok()
    {
        super.ok();
    }
}
