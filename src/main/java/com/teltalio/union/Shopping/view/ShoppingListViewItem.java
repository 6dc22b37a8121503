/*
 * Builds shopping product list rows in code and fills a ProductViewHolder for each product cell.
 * getProductItemView picks a cell builder from the products-per-row count: one product gives the
 * horizontal getOne row, two give getTwo square tiles, and other counts give getThree tiles placed
 * side by side in a RelativeLayout. Each cell builder stores its holder as the cell's tag.
 * Multi-cell rows store an array of those holders as their own tag, so every cell's views can be
 * reached from the row. Cell sizes are all derived from the width passed in, and a tiled row's
 * height follows the tiles' side length.
 */
package com.teltalio.union.Shopping.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.union.yt.R;

/**
 * Holds only static builders and keeps no state between calls, so each call makes a fresh view
 * tree and fresh holders.
 */
public class ShoppingListViewItem {
	/**
	 * Lays out lenth getOne rows, each a third of width wide, left to right in one RelativeLayout
	 * sized width by wrap content. lenth must be at most 3, the size of tags. With 0 the layout is
	 * empty and its tag is an array of three nulls.
	 */
	public static View getProductItemView1(Context mCtx, int width, int lenth) {
		RelativeLayout item = new RelativeLayout(mCtx);
		AbsListView.LayoutParams paramsFrame = new AbsListView.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 保存孩子View的holder数组
		Object[] tags = new ProductViewHolder[3];
		for (int i = 0; i < lenth; i++) {
			View productItemt = getOne(mCtx, width / 3);
			// Converts the child's AbsListView params (width / 3 by wrap content) into new
			// RelativeLayout params, so the position rules below can be added.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(productItemt
					.getLayoutParams());

			switch (i) {
			case 0:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;

			case 1:
			case 2:
				// Child i - 1 gets id i below, so each later child is anchored right of the one
				// before it on the same top line. For example, the third child (i = 2) follows id
				// 2, which is the second child.
				params.addRule(RelativeLayout.RIGHT_OF, i);
				params.addRule(RelativeLayout.ALIGN_TOP, i);
				break;
			}
			// Ids start at 1 because the rules refer to siblings by number, and a RelativeLayout
			// anchor of 0 would read as no rule.
			productItemt.setId(i + 1);
			item.addView(productItemt, params);

			// 把孩子View的holder放到数组中
			tags[i] = productItemt.getTag();
		}

		// 把孩子保存holder的数组保存到父View中
		item.setTag(tags);

		item.setLayoutParams(paramsFrame);

		return item;
	}
	/**
	 * 获取条目视图
	 * 
	 * @param mCtx
	 *            上下文
	 * @param width
	 *            宽度
	 * @param pcounts
	 *            每行商品个数
	 * @return
	 */
	public static ViewGroup getProductItemView(Context mCtx, int width, int pcounts) {
		// One product per row returns the getOne row itself, tagged with a single holder. Other
		// counts return a RelativeLayout tagged with an array of holders, so the tag's type
		// depends on pcounts.
		ViewGroup item = null;
		if (pcounts == 1) {
			item = (ViewGroup) getOne(mCtx, width);
		} else {
			 item = new RelativeLayout(mCtx);
			// Height starts at 0 and is replaced after the loop, because it is only known once a
			// tile has been built.
			AbsListView.LayoutParams paramsFrame = new AbsListView.LayoutParams(width,0);
			int itemWidth = 0;
			int padding = 0;
			int itemHeight = 0;
			// 保存孩子View的holder数组
			Object[] tags = new ProductViewHolder[pcounts];
			for (int i = 0; i < pcounts; i++) {
				View productItemt;
				RelativeLayout.LayoutParams params;
				// Two tiles share the width with a one-percent gap. For width 720, padding = 7 and
				// itemWidth = (720 - 7) / 2 = 356, so the second tile starts at 363 and ends at
				// 719.
				if(pcounts==2){// 图片两张的时候
					// Sizes are computed on the first pass only and reused for every later tile.
					if (itemWidth == 0) {
						padding=width/100;
						itemWidth =(width-padding)/2;
					}
					productItemt = getTwo(mCtx,itemWidth );
					 // The tile's own params are cast, not copied, so the rules added below change
					 // the same params the tile is added with.
					 params = (RelativeLayout.LayoutParams) productItemt
								.getLayoutParams();
				}else if(pcounts==3){
					if (itemWidth == 0) {
						// Three tiles split the width evenly with no gap, and padding stays 0.
						// Integer division can leave up to 2 spare pixels; for example, width 722
						// gives three 240-pixel tiles.
						itemWidth = width / 3;
					}
					productItemt = getThree(mCtx, itemWidth);
					 params = (RelativeLayout.LayoutParams) productItemt
								.getLayoutParams();
				}else{
					// Any other count sizes tiles as for two but builds them with getThree, all in
					// the same single row.
					if (itemWidth == 0) {
						padding=width/100;
						itemWidth =(width-padding)/2;
					}
					productItemt = getThree(mCtx, itemWidth );
					 params = (RelativeLayout.LayoutParams) productItemt
								.getLayoutParams();
				}

				// 计算item的高度
				itemHeight = params.height;

					switch (i) {
					case 0:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						break;

					default:
						// Tile i - 1 has id i, so each later tile follows its neighbour, with
						// padding as the gap on its left.
						params.addRule(RelativeLayout.RIGHT_OF, i);
						params.addRule(RelativeLayout.ALIGN_TOP, i);
						params.setMargins(padding, 0, 0, 0);
						break;
					}
				productItemt.setId(i + 1);
				// Added without params, so the tile keeps its own params, which now carry the
				// rules set above.
				item.addView(productItemt);
				// 把孩子View的holder放到数组中
				tags[i] = productItemt.getTag();
			}

			paramsFrame.height = itemHeight;
			// 把孩子保存holder的数组保存到父View中
			item.setTag(tags);
			// Color 0 is fully transparent, so any gaps between tiles show what lies behind the
			// row.
			item.setBackgroundColor(0);
			item.setLayoutParams(paramsFrame);
		}
		return item;
	}

	// 创建子条目很据图片的张数
	public static View getThree(Context mCtx, int width) {

		// Builds a square tile of side width from three layers: an image filling it, the
		// bottomView price strip over its bottom edge, and a hidden detail panel over its lower
		// half. All of these are registered in a new holder stored as the tile's tag. The tile
		// itself is returned GONE.
		ProductViewHolder tag = new ProductViewHolder();
		RelativeLayout item = new RelativeLayout(mCtx);

		RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
				width, width);

		item.setBackgroundColor(Color.WHITE);
		item.setLayoutParams(itemParams);

		RelativeLayout.LayoutParams paramsvImg = new RelativeLayout.LayoutParams(
				width, width);
		paramsvImg.setMargins(4,4,4,4);
		ImageView fp = new ImageView(mCtx);

		fp.setLayoutParams(paramsvImg);
		fp.setScaleType(ImageView.ScaleType.CENTER_CROP);
		fp.setImageResource(R.drawable.shopping_default_img);
		tag.facePhoto = fp;
		item.addView(fp);

		RelativeLayout reLayout = new RelativeLayout(mCtx);
		RelativeLayout.LayoutParams paramsvrereLayout = new RelativeLayout.LayoutParams(
				width, width);
		reLayout.setLayoutParams(paramsvrereLayout);
		// bottomView fills its price fields in tag before returning. The strip is added after the
		// image, so it draws on top of it.
		RelativeLayout bottom = bottomView(mCtx, tag, reLayout);
		item.addView(bottom);



		RelativeLayout rlMore = new RelativeLayout(mCtx);
		// The panel spans the full width (-1 is MATCH_PARENT) and half the tile height, for
		// example 120 pixels for width 240, anchored to the bottom.
		RelativeLayout.LayoutParams params_yincang = new RelativeLayout.LayoutParams(
				-1, width / 2);
		rlMore.setBackgroundResource(R.drawable.shopping_item_bj_list);

		params_yincang.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlMore.setLayoutParams(params_yincang);

		tag.moreInfo = rlMore;
		// 地址
		TextView tvAD = new TextView(mCtx);
		tvAD.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvAD.setTextColor(Color.parseColor("#292e31"));
		tvAD.setTextSize(12);
		tvAD.setMaxLines(4);
		tvAD.setEllipsize(TextUtils.TruncateAt.END);
		tag.address = tvAD;
		rlMore.addView(tvAD);
		// 购物车
		RelativeLayout.LayoutParams gouwuche = new RelativeLayout.LayoutParams(
				-2, -2);

		gouwuche.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		gouwuche.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ImageView iv_cartIv = new ImageView(mCtx);

		// 边距
		gouwuche.setMargins(0, 0, 2, 0);
		iv_cartIv.setImageResource(R.drawable.shopping_item_cart);

		iv_cartIv.setLayoutParams(gouwuche);
		tag.cartIv = iv_cartIv;
		rlMore.addView(iv_cartIv);

		// The panel starts hidden and is added last, so when it is shown it covers both the image
		// and the strip.
		rlMore.setVisibility(View.GONE);
		item.addView(rlMore);

		tag.mainreout = item;
		item.setTag(tag);
		item.setVisibility(View.GONE);
		return item;
	}

	/**
	 * Builds an 80-pixel-high, full-width strip anchored to the parent's bottom. It fills
	 * tag.bottom, tag.total_amount and tag.specialInt, and returns the strip for the caller to
	 * add.
	 */
	private static RelativeLayout bottomView(Context mCtx, ProductViewHolder tag,
			RelativeLayout reLayout) {
		// Ids only need to be unique among priceView's children, because RelativeLayout resolves
		// rules against its own children.
		int id=1;
		// 底部显示图片信息条
		RelativeLayout relativeLayout = new RelativeLayout(mCtx);
		RelativeLayout.LayoutParams paramsvrelativeLayout = new RelativeLayout.LayoutParams(
				-1, 80);

		paramsvrelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tag.bottom = relativeLayout;

		 relativeLayout.setBackgroundDrawable(mCtx.getResources().getDrawable(
		 R.drawable.shoppingitem_down_bj));
		relativeLayout.setLayoutParams(paramsvrelativeLayout);

		// priceView wraps its contents and sits in the strip's bottom-right corner.
		RelativeLayout priceView = new RelativeLayout(mCtx);
		RelativeLayout.LayoutParams priceViewParam = new RelativeLayout.LayoutParams(
				-2,-2);
		priceViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		priceView.setLayoutParams(priceViewParam);

		// price
		RelativeLayout.LayoutParams paramsv3 = new RelativeLayout.LayoutParams(
				-2, -2);
		paramsv3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsv3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsv3.setMargins(5, 5, 5, 5);

		tag.total_amount = new TextView(mCtx);
		tag.total_amount.setPadding(0, 0, 0, 0);
		tag.total_amount.setTextSize(11f);
		tag.total_amount.setTextColor(mCtx.getResources().getColor(
				com.teltalio.p2p.R.color.grey));
		tag.total_amount.setId(id);
		tag.total_amount.setLayoutParams(paramsv3);
		priceView.addView(tag.total_amount);
		id++;
		tag.specialInt = new TextView(mCtx);
		tag.specialInt.setPadding(0, 0, 0, 0);

		tag.specialInt.setTextColor(Color.RED);
		tag.specialInt.setTextSize(14);
		RelativeLayout.LayoutParams specialIntLP = new RelativeLayout.LayoutParams(
				-2, -2);
		// specialInt sits left of total_amount by id and shares its bottom line, so the pair stays
		// right-aligned and grows leftwards.
		specialIntLP.addRule(RelativeLayout.LEFT_OF, tag.total_amount.getId());
		specialIntLP.addRule(RelativeLayout.ALIGN_BOTTOM, tag.total_amount.getId());

		tag.specialInt.setLayoutParams(specialIntLP);
		priceView.addView(tag.specialInt);

		relativeLayout.addView(priceView);

		return relativeLayout;
	}

	public static View getOne(Context mCtx, int width) {
		// Builds a horizontal list row with a thumbnail on the left. To its right is a column of
		// name, sales and distance, a price line and a divider, plus a hidden detail panel that
		// can cover that column. The root carries AbsListView params so it can serve as a list row
		// by itself, and its tag is the filled holder.
		ProductViewHolder tag = new ProductViewHolder();
		tag.mainListLout = new LinearLayout(mCtx);

		AbsListView.LayoutParams mainParams = new AbsListView.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tag.mainListLout.setOrientation(LinearLayout.HORIZONTAL);
		tag.mainListLout.setBackgroundColor(mCtx.getResources().getColor(
				com.teltalio.p2p.R.color.white));
		tag.mainListLout.setLayoutParams(mainParams);
		tag.mainListLout.setGravity(Gravity.CENTER_VERTICAL);

		tag.facePhoto = new ImageView(mCtx);
		// The image is a third of the width wide and four fifths of that tall, dividing before
		// multiplying. Width 720 gives 240 by 192, and width 729 gives 243 by 192, since 243 / 5
		// truncates to 48.
		int imgwith = width / 3;
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				imgwith, imgwith / 5 * 4);

		imgParams.gravity = Gravity.CENTER;

		imgParams.setMargins(6, 0, 6, 0);

		tag.facePhoto.setLayoutParams(imgParams);
		tag.facePhoto
				.setImageResource(R.drawable.shopping_default_img);
		tag.facePhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		tag.mainListLout.addView(tag.facePhoto);

		/**
		 * 分界线
		 * 
		 */

		RelativeLayout maininforeout = new RelativeLayout(mCtx);
		// The right side takes the remaining width, for example 720 - 240 = 480, and the full row
		// height.
		RelativeLayout.LayoutParams mianreout = new RelativeLayout.LayoutParams(
				width - imgwith, ViewGroup.LayoutParams.MATCH_PARENT);
		maininforeout.setBackgroundColor(mCtx.getResources().getColor(com.teltalio.p2p.R.color.white));
		maininforeout.setLayoutParams(mianreout);


		tag.mainInforeLout = new LinearLayout(mCtx);
		LinearLayout.LayoutParams main_rout_Params = new LinearLayout.LayoutParams(
				width - imgwith, ViewGroup.LayoutParams.MATCH_PARENT);
		//调整下距离
		tag.mainInforeLout.setPadding(12,13,16,10);
		tag.mainInforeLout.setOrientation(LinearLayout.VERTICAL);
		tag.mainInforeLout.setBackgroundColor(mCtx.getResources().getColor(com.teltalio.p2p.R.color.white));
		tag.mainInforeLout.setLayoutParams(main_rout_Params);

		tag.pname = new TextView(mCtx);
		RelativeLayout.LayoutParams title_Params = new RelativeLayout.LayoutParams(
				-1, -2);
		tag.pname.setLayoutParams(title_Params);
		tag.pname.setTextSize(14);
		tag.pname.setTextColor(Color.parseColor("#1b2125"));
		tag.pname.setEllipsize(TextUtils.TruncateAt.END);
		// 设置显示的行数最大值
		tag.pname.setMaxLines(1);
		tag.mainInforeLout.addView(tag.pname);


		LinearLayout wLayout= new LinearLayout(mCtx);
		LinearLayout.LayoutParams wLayoutParams  = new LinearLayout.LayoutParams(
				-2, -2);
		wLayout.setOrientation(LinearLayout.HORIZONTAL);
		wLayoutParams.setMargins(0, 15, 0, 0);
		wLayout.setLayoutParams(wLayoutParams);
		tag.saleCount = new TextView(mCtx);
		LinearLayout.LayoutParams saleCountParams = new LinearLayout.LayoutParams(
				-2, -2);
		tag.saleCount.setLayoutParams(saleCountParams);
		tag.saleCount.setTextColor(Color.parseColor("#929292"));
		tag.saleCount.setTextSize(12);
		wLayout.addView(tag.saleCount);

		tag.distance = new TextView(mCtx);
		LinearLayout.LayoutParams distanceParams = new LinearLayout.LayoutParams(
				-2, -2);
		distanceParams.setMargins(12,0,0,0);
		tag.distance.setLayoutParams(distanceParams);
		tag.distance.setTextColor(Color.parseColor("#929292"));
		tag.distance.setTextSize(12);
		wLayout.addView(tag.distance);
		tag.mainInforeLout.addView(wLayout);
		// This zero-height spacer with weight 1 takes all spare height in the column, pushing the
		// price line and divider to its bottom.
		LinearLayout linelout= new LinearLayout(mCtx);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				-1, 0,1);
		linelout.setLayoutParams(lineParams );
		tag.mainInforeLout.addView(linelout);

		tag.itemreout = new LinearLayout(mCtx);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);

		tag.itemreout.setOrientation(LinearLayout.HORIZONTAL);
		tag.itemreout.setGravity(Gravity.CENTER_VERTICAL);
		tag.itemreout.setLayoutParams(layoutParams);


		TextView tubiao =  new TextView(mCtx);

		LinearLayout.LayoutParams tubiaoParams = new LinearLayout.LayoutParams(
				-2, -2);
		tubiao.setLayoutParams(tubiaoParams);
		tubiao.setTextColor(Color.parseColor("#cd0000"));
		tubiao.setTextSize(10);
		tubiao.setText("￥");
		tag.itemreout.addView(tubiao);

		tag.specialInt = new TextView(mCtx);
		LinearLayout.LayoutParams specialParams = new LinearLayout.LayoutParams(
				-2, -2);
		tag.specialInt.setLayoutParams(specialParams);
		tag.specialInt.setTextColor(Color.parseColor("#cd0000"));
		tag.specialInt.setTextSize(16);
		tag.itemreout.addView(tag.specialInt );

		tag.price = new TextView(mCtx);
		// price and ExpressCost both have zero width and weight 1, so they split equally whatever
		// width the currency sign and specialInt leave.
		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
				0, -2,1);

		priceParams.setMargins(12,0,0,0);
		tag.price.setLayoutParams(priceParams);
		tag.price.setTextColor(Color.parseColor("#8b8b8b"));
		tag.price.setTextSize(12);
		tag.itemreout.addView(tag.price);
		/** 快递 */
		tag.ExpressCost = new TextView(mCtx);
		LinearLayout.LayoutParams ExpressCostParams = new LinearLayout.LayoutParams(
				0, -2,1);
		ExpressCostParams.setMargins(12,0,0,0);
		tag.ExpressCost.setLayoutParams(ExpressCostParams);
		tag.ExpressCost.setTextColor(Color.parseColor("#8b8b8b"));
		tag.ExpressCost.setTextSize(12);
		tag.itemreout.addView(tag.ExpressCost);
		tag.mainInforeLout.addView(tag.itemreout );

		// A 1-pixel grey divider closes the column.
		View viewlins= new View(mCtx);
		viewlins.setLayoutParams( new ViewGroup.LayoutParams(-1, 1));
		viewlins.setBackgroundColor(Color.parseColor("#c4c4c4"));
		tag.mainInforeLout.addView(viewlins);
		maininforeout.addView(tag.mainInforeLout);
		//添加隐藏的信息；
		tag.moreInfo = new RelativeLayout(mCtx);
		// moreInfo matches its parent and is added after the column in the same RelativeLayout, so
		// once visible it covers the column.
		RelativeLayout.LayoutParams params_yincang = new RelativeLayout.LayoutParams(
				-1, -1);
		tag.moreInfo.setBackgroundResource(R.drawable.shopping_item_bj_list);
		tag.moreInfo.setPadding(13,13,13,10);
		params_yincang.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tag.moreInfo.setLayoutParams(params_yincang);
		//地址
		tag.address = new TextView(mCtx);
		tag.address.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tag.address.setTextColor(Color.parseColor("#292e31"));
		tag.address.setTextSize(13);
		tag.address.setText("");
		tag.address.setMaxLines(4);
		tag.address.setEllipsize(TextUtils.TruncateAt.END);
		tag.moreInfo.addView(tag.address);
		//底部购物车
		LinearLayout layoutdown = new LinearLayout(mCtx);
		RelativeLayout.LayoutParams paramsDOWN = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		paramsDOWN.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsDOWN.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsDOWN.setMargins(12, 0, 24, 0);

		layoutdown.setGravity(Gravity.BOTTOM);
		layoutdown.setOrientation(LinearLayout.HORIZONTAL);

		layoutdown.setLayoutParams(paramsDOWN);
		tag.total_amount_tv = new TextView(mCtx);
		RelativeLayout.LayoutParams total_amountparams = new RelativeLayout.LayoutParams(
				-2, -2);
		total_amountparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		total_amountparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		total_amountparams.setMargins(13,0,0,4);
		tag.total_amount_tv.setTextSize(10);
		tag.total_amount_tv.setTextColor(Color.parseColor("#6c6c6c"));
		tag.total_amount_tv.setLayoutParams(total_amountparams);
		layoutdown.addView(tag.total_amount_tv);


		tag.total_amount = new TextView(mCtx);
		// Zero width with weight 1 lets total_amount take the free width of the bottom line, which
		// pushes the cart icon to the right end.
		LinearLayout.LayoutParams totalparams = new LinearLayout.LayoutParams(
				0, -2,1);
		totalparams.setMargins(0,0,0,4);
		tag.total_amount.setText("");
		tag.total_amount.setTextSize(13);
		tag.total_amount.setTextColor(Color.parseColor("#cd0000"));
		tag.total_amount.setLayoutParams(totalparams);
		layoutdown.addView(tag.total_amount);



		// 购物车
		RelativeLayout.LayoutParams gouwuche = new RelativeLayout.LayoutParams(
				-2, -2);
		gouwuche.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		gouwuche.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tag.cartIv = new ImageView(mCtx);

		// 边距
		gouwuche.setMargins(0, 0, 2, 0);
		tag.cartIv.setImageResource(R.drawable.shopping_item_cart);
		tag.cartIv.setLayoutParams(gouwuche);
		layoutdown.addView(tag.cartIv);
		tag.moreInfo.addView(layoutdown);
		tag.moreInfo.setVisibility(View.GONE);
		maininforeout.addView(tag.moreInfo);

		tag.mainListLout.addView(maininforeout);

		// getProductItemView1 and getProductItemView read this holder back through getTag.
		tag.mainListLout.setTag(tag);

		return tag.mainListLout;
	}

	public static View getTwo(Context mCtx, int width) {

		// Builds a square tile of side width with a cropped image filling it. A half-transparent
		// title band overlays the bottom, with the name on its first line and the price and sales
		// count sharing its second.
		ProductViewHolder tag = new ProductViewHolder();
		RelativeLayout item = new RelativeLayout(mCtx);
		
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					width, width);
			item.setBackgroundColor(Color.WHITE);
			item.setLayoutParams(itemParams);
		
		int id = 1;
		ImageView icon = new ImageView(mCtx);
		icon.setBackgroundColor(Color.TRANSPARENT);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		icon.setImageResource(R.drawable.shopping_default_img);
		// Sets id 1 on the tile itself; getProductItemView then replaces it with its own i + 1.
		item.setId(id++);
		item.addView(icon);
		tag.facePhoto = icon;

		// title
		 int titleGroupHeight = width*80/358;
	
		RelativeLayout titleGroup = new RelativeLayout(mCtx);
		// An alpha of 128 out of 255 makes the band about half transparent over the image.
		titleGroup.setBackgroundColor(Color.argb(128, 248, 248, 248));
		RelativeLayout.LayoutParams titleGroupParams = null;
			titleGroupParams= new RelativeLayout.LayoutParams(
					width, titleGroupHeight);
		titleGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titleGroup.setLayoutParams(titleGroupParams);
		titleGroup.setId(id++);
		TextView pname = new TextView(mCtx);
		RelativeLayout.LayoutParams pnameParams = null;
			pnameParams = new RelativeLayout.LayoutParams(
					width, titleGroupHeight / 2);
			// m is the side margin of the name line and also sets the width of the two lower cells
			// as (width - 2m) / 2. For example, width 356 gives m = 17 and cells of 161.
			int m = width/20;
			pnameParams.setMargins(m, 0, m, 0);
			
		pname.setText("商品名称");
		pname.setGravity(Gravity.CENTER_VERTICAL);
		pname.setLayoutParams(pnameParams);
		pname.setId(id++);
		pname.setTextColor(Color.BLACK);
		pname.setSingleLine();
		pname.setTextSize(14f);
		titleGroup.addView(pname);
		tag.pname = pname;
		// 价格
		TextView price = new TextView(mCtx);
		RelativeLayout.LayoutParams priceParams = null;
	
			priceParams = new RelativeLayout.LayoutParams(
					(width - m * 2) / 2, titleGroupHeight / 2);
		// Id 3 is pname, set just above, so the price sits below the name and shares its left
		// edge.
		priceParams.addRule(RelativeLayout.ALIGN_LEFT, 3);
		priceParams.addRule(RelativeLayout.BELOW, 3);
		price.setLayoutParams(priceParams);
		price.setGravity(Gravity.CENTER_VERTICAL);
		price.setTextColor(Color.rgb(205, 0, 0));
		price.setText("￥ 1499");

		price.setId(id++);
		price.setTextSize(13f);
		titleGroup.addView(price);
		tag.price = price;

		TextView saleCount = new TextView(mCtx);
		RelativeLayout.LayoutParams saleCountParams = null;
			saleCountParams = new RelativeLayout.LayoutParams(
					(width - m * 2) / 2, titleGroupHeight / 2);
			
		// Ids 3 and 4 are pname and price. The sales count starts right of the price, is aligned
		// to it vertically, and ends at the name's right edge.
		saleCountParams.addRule(RelativeLayout.ALIGN_RIGHT, 3);

		saleCountParams.addRule(RelativeLayout.RIGHT_OF, 4);
		saleCountParams.addRule(RelativeLayout.ALIGN_BOTTOM, 4);
		saleCountParams.addRule(RelativeLayout.ALIGN_TOP, 4);
		saleCount.setLayoutParams(saleCountParams);
		saleCount.setGravity(Gravity.CENTER_VERTICAL | 5);// 右居中
		saleCount.setTextColor(Color.rgb(111, 111, 111));
		saleCount.setId(id++);
		saleCount.setTextSize(12f);
		saleCount.setSingleLine();
		saleCount.setText("0人已买");

		titleGroup.addView(saleCount);
		tag.saleCount = saleCount;
		

		item.addView(titleGroup);
		tag.mainreout = item;

		item.setTag(tag);

		return item;
	}

}
