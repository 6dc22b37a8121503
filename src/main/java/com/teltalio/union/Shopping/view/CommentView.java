/*
 * Builds one comment row for a list entirely in code, sized from the width w, and returns it with
 * a ViewHolder as its tag so an adapter can fill and reuse it. The row is a RelativeLayout whose
 * children get ids 1 to 5 in creation order: icon, member name, time, content and expand button.
 * Later children place themselves with rules that name those ids as literal numbers. The expand
 * button carries the same holder as its tag, so its click handler can call folding to switch the
 * content between its short and full line count.
 */
package com.teltalio.union.Shopping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;

public class CommentView {
    /**
     * Holds the row's child views and its fold state. folding reads lines and lineCount, which
     * start at zero, so whoever binds the row sets them before the first toggle.
     */
    public static class ViewHolder{
        TextView tvMemberName;
        TextView tvTime;
        ImageView icon;
        ImageButton more;
        TextView tvContent;
        int  lineCount= 0;// 初始显示行数
        int  lines = 0;// 全部显示行数
        boolean folding = false;//展开、收起

        /**
         * Each call flips folding. When it becomes true the content may show up to lines rows and
         * the up arrow appears; when it becomes false the content is capped at lineCount rows and
         * the down arrow returns.
         */
        void folding(){
            folding = !folding;
            tvContent.setMaxLines(folding?lines:lineCount);
            more.setImageResource(folding?R.drawable.bg_mall_arrow_up:R.drawable.bg_mall_arrow_down);
        }
    }

    public static ViewGroup getCommentItemView(Context mContext, int w ){
        // Padding scales 26 against 720: w=720 gives 26, and w=1080 gives 1080*26/720=39. The
        // multiplication comes before the integer division, so only a w under 28 rounds it down to
        // zero.
        int padding = w*26/720;
        // Ids start at 1 and rise by one per child, and the rules below use 1, 2, 3 and 4 as
        // literals, so the order in which children are created must stay as it is.
        int id = 1;

        ViewHolder holder = new ViewHolder();
        RelativeLayout item = new RelativeLayout(mContext);
        item.setBackgroundColor(Color.WHITE);
        item.setPadding(padding,padding,padding,padding);

        // icon
        ImageView icon = new ImageView(mContext);
        Drawable drawable  = mContext.getResources().getDrawable(R.drawable.default_ads);
        // The cast assumes default_ads is a bitmap resource; any other drawable type throws
        // ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable)drawable;
        Bitmap bt = bd.getBitmap();
        icon.setImageBitmap(BMapUtil.toRoundBitmap(bt));
        icon.setBackgroundColor(Color.TRANSPARENT);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is a square twice the padding on a side, for example 52 by 52 when w is 720.
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(padding*2,padding*2);
        icon.setLayoutParams(iconParam);
        icon.setId(id++);
        item.addView(icon);
        holder.icon = icon;

        // 名称
        TextView memberName = new TextView(mContext);
        memberName.setTextSize(14);
        memberName.setTextColor(Color.rgb(51,63,88));
        memberName.setBackgroundColor(Color.TRANSPARENT);
        memberName.setGravity(Gravity.CENTER_VERTICAL);
        memberName.setSingleLine();
        // Id 1 is the icon. The name sits to its right and is stretched to the icon's top and
        // bottom, so within its half-width box it is centred vertically beside the icon.
        RelativeLayout.LayoutParams memberNameParams = new RelativeLayout.LayoutParams(w/2,padding*2);
        memberNameParams.addRule(RelativeLayout.RIGHT_OF,1);
        memberNameParams.addRule(RelativeLayout.ALIGN_TOP,1);
        memberNameParams.addRule(RelativeLayout.ALIGN_BOTTOM,1);
        memberNameParams.setMargins(padding,0,padding,0);
        memberName.setLayoutParams(memberNameParams);
        memberName.setId(id++);
        item.addView(memberName);
        holder.tvMemberName = memberName;

        // 时间
        TextView time = new TextView(mContext);
        time.setTextSize(11);
        time.setTextColor(Color.rgb(163,163,163));
        time.setBackgroundColor(Color.TRANSPARENT);
        time.setGravity(Gravity.CENTER_VERTICAL);
        time.setSingleLine();
        // The zero height is replaced by aligning top and bottom to id 2, the name, so the time
        // shares the name's row at the right edge.
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
        timeParams.addRule(RelativeLayout.ALIGN_TOP,2);
        timeParams.addRule(RelativeLayout.ALIGN_BOTTOM,2);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        time.setLayoutParams(timeParams);
        time.setId(id++);
        item.addView(time);
        holder.tvTime =time;

        // 内容
        TextView content = new TextView(mContext);
        content.setTextSize(14);
        content.setTextColor(Color.rgb(47,47,47));
        content.setBackgroundColor(Color.TRANSPARENT);
        // Two lines is the collapsed default; folding later changes this cap.
        content.setMaxLines(2);
        // The content's left edge follows the icon (id 1) and its right edge follows the time (id
        // 3), so these two rules set its width, and it starts below the icon.
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(w-26,RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParam.setMargins(0,10,0,0);
        contentParam.addRule(RelativeLayout.ALIGN_LEFT,1);
        contentParam.addRule(RelativeLayout.ALIGN_RIGHT,3);
        contentParam.addRule(RelativeLayout.BELOW,1);

        content.setLayoutParams(contentParam);
        content.setId(id++);
        item.addView(content);
        holder.tvContent =  content;


        ImageButton more = new ImageButton(mContext);
        more.setBackgroundColor(Color.TRANSPARENT);
        more.setPadding(padding,0,padding,0);
        RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParam.setMargins(0,padding,0,0);
        // The button sits under id 4, the content, and is centred across the row.
        moreParam.addRule(RelativeLayout.BELOW,4);
        moreParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        more.setLayoutParams(moreParam);
        more.setImageResource(R.drawable.bg_mall_arrow_down);
        more.setId(id++);
        // The holder tag lets a click listener on the button reach the row's state and call
        // folding.
        more.setTag(holder);
        item.addView(more);
        holder.more = more;

        // item layout params
        AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(w,AbsListView.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemParam);
        item.setTag(holder);
        return item;
    }
}
