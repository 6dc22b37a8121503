/*
 * Shows one mall product. On creation it requests the product for the pid in its launch intent and
 * shows a loading screen; when the response arrives through the BeanListener callbacks, it
 * replaces that screen with a layout built in code. The layout has a bottom action bar, a
 * scrollable product summary with a three-tab fragment pager below it, and a transparent top bar
 * drawn over them. Buy-now and add-to-cart both first get the product's detail variants, either
 * from the product or from a "Detail" request, and show them in a ShoppingFramentDown chooser. Its
 * ok callback then adds the chosen variant to the cart or opens order confirmation, depending on
 * which button started it. The action string routes each request's start, result and error
 * callbacks, and the views built by loadDataView must exist before putInfo and setTableIndex run.
 */
package com.teltalio.union.Shopping.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ProductBean;
import com.teltalio.bean.union.ShoppingCartBean;
import com.teltalio.model.Customer;
import com.teltalio.model.mall.Product;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.union.Shopping.ProductItemClickListener;
import com.teltalio.union.Shopping.ShoppingFramentDown;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.address.ScrollViewContainer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.customer.CustomerNewActivity;
import com.teltalio.union.view.ProductShowPhotoesView;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as BeanListener for both its ProductBean and its ShoppingCartBean, as the listener of the
 * variant chooser dialog, and as the item-click listener of the shop recommendation fragment, so
 * all of these report back into this activity's fields.
 */
public class ProductDetailActivity extends BaseFragmentActivity implements BeanListener, ShoppingFramentDown.ShoppingFramentDownListener, ProductItemClickListener {

    /**
     * Set by getTopView and matched by reference in onClick; the same holds for the other
     * clickable view fields.
     */
    private View topBack;
    private View topHome;
    /**
     * Created once in initView with this activity as listener; it serves both the product info
     * request and the "Detail" variant request.
     */
    private ProductBean mProductBean;
    /**
     * Assigned in onCompelete right after loadDataView builds the views, in the same main-thread
     * call, so the buttons that read it cannot be clicked before it is set.
     */
    private Product mProduct;
    /**
     * Stays null when the product response has no "joinCustomer" object; call and putInfo check
     * for that before using it.
     */
    private Customer mCustomer;
    private Context mContext;

    /**
     * Starts a detail screen for the given product id; initView reads the id back under the same
     * "pid" key. onItemClick uses this to open a recommended product on top of the current one.
     */
    public static void lanuch(Context context, String pid) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }

    /**
     * Photo carousel created by getProductShowPhotoView and filled with full photo URLs by
     * putInfo.
     */
    private ProductShowPhotoesView mProductShowPhotoesView;
    private String pid;

    @Override
    protected int getLayoutId() {
        return R.layout.mall_productdetail;
    }

    /**
     * Builds the full-screen loading layout on first use and wires its back button to onClick. On
     * later calls it detaches the cached view from its current parent first, because a view that
     * still has a parent cannot be added to another one.
     */
    private View getLoadView() {
        if (loadView == null) {
            loadView = getLayoutInflater().inflate(R.layout.mall_loading_back, null);
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            loadView.setLayoutParams(param);
            header_left1 = loadView.findViewById(R.id.header_left1);
            header_left1.setOnClickListener(this);
        } else {
            ViewGroup parent = (ViewGroup) loadView.getParent();
            parent.removeView(loadView);
        }
        return loadView;
    }

    /**
     * Replaces the loading screen with the product layout inside the root RelativeLayout. The ids
     * 1 to 5 are assigned in build order, and the relative rules below refer to them.
     */
    private void loadDataView() {
        int w = UnionApplication.SCREEN_WIDTH;
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        // Removing all children drops the loading view added by initView.
        root.removeAllViews();

        int i = 1;
        // The footer is built and given its id first because the content is laid out above it, and
        // getContentView reads the footer's layout params to size the pager.
        footerView = getFooterView(w);
        ((LayoutParams) footerView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerView.setId(i++);
        root.addView(footerView);

        ScrollViewContainer content = new ScrollViewContainer(mContext);
        content.setBackgroundColor(0);
        LayoutParams contentParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fills the space between the top of the root and the footer.
        contentParam.addRule(RelativeLayout.ABOVE, footerView.getId());
        content.setLayoutParams(contentParam);
        content.setId(i++);
        // The product summary and the tab area go into the same ScrollViewContainer, with the
        // summary first and the tab area second.
        View productInfoView = getProductView(w);
        productInfoView.setId(i++);
        content.addView(productInfoView);
        View contentView = getContentView();
        LayoutParams param = (LayoutParams) contentView.getLayoutParams();
        contentView.setId(i++);
        param.addRule(RelativeLayout.BELOW, 4);
        content.addView(contentView);
        root.addView(content);

        // Added last so that, in RelativeLayout drawing order, the transparent bar with back and
        // home icons sits on top of the scrolling content instead of taking space above it.
        View topView = getTopView(w);
        ((LayoutParams) topView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topView.setId(i++);
        root.addView(topView);
    }

    /**
     * One fragment per tab title, in tab order; built once by initFragemts and handed out by
     * TabsFragmentPagerAdapter.
     */
    private Fragment[] contentFragments;

    /**
     * Creates the three tab fragments only on the first call, all sharing one argument bundle, so
     * it requires mProduct to be set. The shop recommendation fragment also gets this activity as
     * its item-click listener, which routes its clicks to onItemClick.
     */
    private void initFragemts() {
        if (contentFragments == null) {
            Bundle bundle = newArgmentBundle();
            // Sized from titles, so index 0 is photo details, 1 is parameters and 2 is shop
            // recommendations, matching the tab strip.
            contentFragments = new Fragment[titles.length];
            // 图文详情
            contentFragments[0] = new ProductPhotoesFragment();
            contentFragments[0].setArguments(bundle);
            // 产品参数
            contentFragments[1] = new ProductParametersFragment();
            contentFragments[1].setArguments(bundle);
            // 店铺推荐
            contentFragments[2] = new CustomerPromotionProductsFragment();
            contentFragments[2].setArguments(bundle);
            ((CustomerPromotionProductsFragment) contentFragments[2]).setmProductItemClickListener(this);
        }
    }

    /**
     * Packs the pid, shop id, full intro photo URLs and optional parameter list into the arguments
     * the tab fragments read.
     */
    private Bundle newArgmentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        bundle.putString("customerId", mProduct.getCustomerId());
        ArrayList<String> photoes = new ArrayList<String>();
        String path;
        // Each URL is the shared path prefix followed by one file name, for example path "img/"
        // and name "a.jpg" give "img/a.jpg". If there is no prefix or no photo, the list is empty
        // rather than missing.
        if (!StringUtil.isEmpty(mProduct.getIntroPhotoPath()) && mProduct.getIntroPhotoes() != null && mProduct.getIntroPhotoes().size() > 0) {
            path = mProduct.getIntroPhotoPath();
            for (int j = 0; j < mProduct.getIntroPhotoes().size(); j++) {
                photoes.add(path + mProduct.getIntroPhotoes().get(j));
            }
        }
        bundle.putStringArrayList("photoes", photoes);
        // "params" is only present when the product has parameters, so the fragments must handle a
        // missing key. The cast needs the list object to be Serializable at runtime.
        if (mProduct.getParams() != null && mProduct.getParams().size() > 0) {
            bundle.putSerializable("params", (Serializable) mProduct.getParams());
        }
        return bundle;
    }

    /**
     * Registers this screen in the "shopping" process controller, starts the product info request
     * and shows the loading view until the response arrives.
     */
    @Override
    protected void initView() {
        ProcessController.createController("shopping").addCache(this);
        mContext = this;
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        int w = UnionApplication.SCREEN_WIDTH;
        pid = getIntent().getStringExtra("pid");
        // The bean carries the business account id, the service endpoint and the pid, and reports
        // back to this activity through onStart, onCompelete and onError.
        mProductBean = new ProductBean(mContext, this, UnionApplication.getBusinessAreaAccountID(), "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?", pid);
        // onCompelete and onError treat any action other than "Detail" and
        // "AddProductToShoppingCart" as the reply to this info request.
        mProductBean.getInfo("");
        View view = getLoadView();
        root.addView(view);
    }

    private View header_left1;
    private View inShop;
    private View contactShop;
    private View inShop2;
    private View addShoppCart;
    private View buyNow;
    private View footerView;

    /**
     * Builds the bottom bar with the shopkeeper call item, the enter-shop item, and the
     * add-to-cart and buy-now buttons. All sizes are scaled from a 720-pixel design width.
     */
    private View getFooterView(int w) {
        RelativeLayout rl;
        int i = 1;
        int ww = 720;
        rl = new RelativeLayout(mContext);
        rl.setBackgroundColor(Color.WHITE);
        // For example, at w = 1080 the bar is 90 * 1080 / 720 = 135 pixels high, and each button
        // below is 200 * 1080 / 720 = 300 wide and 4 * 135 / 5 = 108 high.
        int headerHeight = (90 * w / ww);
        LayoutParams param = new LayoutParams(w, headerHeight);
        rl.setLayoutParams(param);
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);
        TextView firstItem = new TextView(mContext);
        firstItem.setTextSize(10);
        Drawable iconFirst = getResources().getDrawable(R.drawable.call_1);
        firstItem.setCompoundDrawablesWithIntrinsicBounds(null, iconFirst, null, null);
        firstItem.setCompoundDrawablePadding(6);
        firstItem.setTextColor(Color.rgb(94, 98, 104));
        firstItem.setText("掌柜");
        firstItem.setGravity(Gravity.CENTER);
        LayoutParams firstParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstParam.setMargins(padding, 0, 0, 0);
        firstParam.addRule(RelativeLayout.CENTER_VERTICAL);
        firstItem.setLayoutParams(firstParam);
        firstItem.setId(i++);
        rl.addView(firstItem);
        // Tapping this item goes to call(), which opens the dialer with the shop's phone number.
        contactShop = firstItem;
        contactShop.setOnClickListener(this);

        TextView secondItem = new TextView(mContext);
        secondItem.setTextSize(10);
        Drawable iconSecond = getResources().getDrawable(R.drawable.in_shop);
        secondItem.setCompoundDrawablesWithIntrinsicBounds(null, iconSecond, null, null);
        secondItem.setCompoundDrawablePadding(6);
        secondItem.setTextColor(Color.rgb(94, 98, 104));
        secondItem.setText("进入店铺");
        secondItem.setGravity(Gravity.CENTER);
        LayoutParams secondParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondParam.setMargins(60 * w / ww, 0, 0, 0);
        secondParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchor id 1 is firstItem's id within this RelativeLayout, so the enter-shop item sits to
        // the right of the call item.
        secondParam.addRule(RelativeLayout.RIGHT_OF, 1);
        secondItem.setLayoutParams(secondParam);
        secondItem.setId(i++);
        rl.addView(secondItem);
        inShop = secondItem;
        inShop.setOnClickListener(this);

        Button thridItem = new Button(mContext);
        thridItem.setText("加入购物车");
        thridItem.setTextSize(14);
        thridItem.setGravity(Gravity.CENTER);
        thridItem.setBackgroundResource(R.drawable.by_car);
        int width = 200 * w / ww;
        LayoutParams thridParam = new LayoutParams(width, 4 * headerHeight / 5);

        // Places the add-to-cart button by a fixed left margin of two fifths of the bar width, for
        // example 288 pixels at w = 720.
        thridParam.setMargins(2 * w / 5, 0, 0, 0);
        thridParam.addRule(RelativeLayout.CENTER_VERTICAL);
        thridParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 2);
        thridItem.setLayoutParams(thridParam);
        thridItem.setId(i++);
        rl.addView(thridItem);
        addShoppCart = thridItem;
        addShoppCart.setOnClickListener(this);

        Button fourthItem = new Button(mContext);
        fourthItem.setText("立即购买");
        fourthItem.setTextSize(14);
        fourthItem.setGravity(Gravity.CENTER);
        fourthItem.setBackgroundResource(R.drawable.buy);
        LayoutParams fourthParam = new LayoutParams(width, 4 * headerHeight / 5);
        fourthParam.setMargins(10, 0, 0, 0);
        fourthParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchor id 3 is the add-to-cart button, so buy-now follows it with a 10-pixel gap.
        fourthParam.addRule(RelativeLayout.RIGHT_OF, 3);
        fourthItem.setLayoutParams(fourthParam);
        fourthItem.setId(i++);
        rl.addView(fourthItem);
        buyNow = fourthItem;
        buyNow.setOnClickListener(this);
        return rl;
    }

    /**
     * Builds the transparent header bar with back on the left and home on the right. Its height
     * comes from the shared header dimension, not from the 720-based scaling.
     */
    private View getTopView(int w) {
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setBackgroundColor(Color.TRANSPARENT);
        int headerHeight = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.header);
        LayoutParams param = new LayoutParams(w, headerHeight);
        rl.setLayoutParams(param);
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);

        ImageView imageView;
        LayoutParams layoutParams;

        imageView = new ImageView(mContext);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(padding, 0, 0, 0);
        imageView.setImageResource(R.drawable.icon_mall_productdetail_back);
        imageView.setLayoutParams(layoutParams);
        rl.addView(imageView);
        topBack = imageView;
        topBack.setOnClickListener(this);

        imageView = new ImageView(mContext);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setImageResource(R.drawable.icon_mall_productdetail_home);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0, 0, padding, 0);
        imageView.setLayoutParams(layoutParams);
        rl.addView(imageView);
        topHome = imageView;
        topHome.setOnClickListener(this);

        return rl;
    }

    /**
     * Wraps the summary sections in a vertical LinearLayout inside a ScrollView, in display order:
     * photos, title and price, address, sales row, shop block and the drag hint. The sections use
     * LinearLayout.LayoutParams because their parent is that LinearLayout.
     */
    private View getProductView(int w) {
        ScrollView mScrollView = new ScrollView(mContext);
        LayoutParams mScrollViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(mScrollViewParam);
        mScrollView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout container = new LinearLayout(mContext);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(container);
        View productShowPhotoes = getProductShowPhotoView(w);

        container.addView(productShowPhotoes);
        container.addView(getProductTitle(w));
        container.addView(getProductActivity(w));
        container.addView(getProductComments(w));
        container.addView(getCustomerView(w));
        container.addView(getBtweenView(w));
        return mScrollView;
    }

    private TextView textProductAddress;
    private TextView price;
    private TextView pname;
    private TextView specialPrice;
    private TextView des;

    /**
     * Builds the name, description, sale price and original price block and keeps references to
     * the text views that putInfo fills. The texts set here are placeholders.
     */
    private View getProductTitle(int w) {
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);
        int h = 130 * w / 720;

        RelativeLayout view = new RelativeLayout(mContext);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(param);
        // After the container's own params are set, w and h are reduced to the inner size inside
        // the padding. For example, w = 720 and padding 20 give an inner width of 680, a 544-wide
        // title and an inner h of 110.
        w -= padding * 2;
        h -= padding;
        int i = 1;
        TextView tvTitle = new TextView(mContext);
        tvTitle.setTextSize(14);
        tvTitle.setTextColor(Color.rgb(34, 34, 34));
        tvTitle.setMaxLines(2);
        tvTitle.setText("商品名称");

        LayoutParams tvTitleParam = new LayoutParams(w * 4 / 5, 2 * h / 3);
        tvTitle.setLayoutParams(tvTitleParam);
        tvTitle.setId(i++);
        view.addView(tvTitle);
        pname = tvTitle;

        ImageView share = new ImageView(mContext);
        LayoutParams shareParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        share.setLayoutParams(shareParam);
        share.setImageResource(R.drawable.share);
        share.setId(i++);
        view.addView(share);

        RelativeLayout priceView = new RelativeLayout(mContext);
        LayoutParams priceViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        priceView.setLayoutParams(priceViewParam);

        TextView tvPrice = new TextView(mContext);
        tvPrice.setTextSize(12);
        tvPrice.setTextColor(getResources().getColor(com.teltalio.p2p.R.color.grey));
        tvPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        tvPrice.setSingleLine();
        // The original price is drawn struck through; putInfo hides it when it equals the sale
        // price.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvPrice.setText("¥0.0. 00.0");
        tvPrice.setPadding(0, 0, 0, 0);
        LayoutParams tvPriceParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvPriceParam.addRule(RelativeLayout.BELOW, tvTitle.getId());
        tvPriceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvPrice.setLayoutParams(tvPriceParam);
        tvPrice.setId(i++);

        TextView tvSpecialPrice = new TextView(mContext);
        tvSpecialPrice.setTextSize(16);
        tvSpecialPrice.setTextColor(Color.rgb(205, 0, 00));
        tvSpecialPrice.setSingleLine();
        tvSpecialPrice.setText("¥ 0.0");
        tvSpecialPrice.setPadding(0, 0, 0, 0);
        LayoutParams tvSpecialPriceParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The sale price sits to the left of the original price, bottom-aligned with it, inside
        // the bottom-right priceView.
        tvSpecialPriceParam.addRule(RelativeLayout.LEFT_OF, tvPrice.getId());
        tvSpecialPriceParam.setMargins(0, 0, 10, 0);
        tvSpecialPriceParam.addRule(RelativeLayout.ALIGN_BOTTOM, tvPrice.getId());
        tvSpecialPrice.setLayoutParams(tvSpecialPriceParam);
        tvSpecialPrice.setId(i++);


        TextView tvDes = new TextView(mContext);
        tvDes.setBackgroundColor(Color.TRANSPARENT);
        tvDes.setTextSize(11);
        tvDes.setTextColor(Color.rgb(205, 0, 00));
        tvDes.setGravity(Gravity.CENTER_VERTICAL);
        tvDes.setSingleLine();
        tvDes.setText("");
        LayoutParams tvDesParam = new LayoutParams(w * 3 / 5, LayoutParams.WRAP_CONTENT);
        tvDesParam.addRule(RelativeLayout.BELOW, tvTitle.getId());
        tvDesParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvDes.setLayoutParams(tvDesParam);
        tvDes.setId(i++);
        view.addView(tvDes);
        des = tvDes;

        priceView.addView(tvSpecialPrice);
        priceView.addView(tvPrice);
        view.addView(priceView);
        specialPrice = tvSpecialPrice;
        this.price = tvPrice;
        return view;
    }

    /**
     * Builds the white address row with a grey divider at its bottom. textProductAddress is filled
     * or hidden by putInfo.
     */
    private View getProductActivity(int w) {
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);
        int h = 105 * w / 720;

        RelativeLayout view = new RelativeLayout(mContext);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
        view.setLayoutParams(param);
        int width = w - padding * 2;
        h -= padding;
        int i = 1;
        TextView tvAddress = new TextView(mContext);
        tvAddress.setBackgroundColor(Color.TRANSPARENT);
        tvAddress.setTextSize(12);
        tvAddress.setTextColor(Color.rgb(150, 150, 150));
        tvAddress.setGravity(Gravity.CENTER_VERTICAL);
        tvAddress.setSingleLine();
        tvAddress.setText("示例省示例市示例大厦示例门店");
        LayoutParams tvDesParam = new LayoutParams(width, h / 2);
        tvAddress.setLayoutParams(tvDesParam);
        tvAddress.setId(i++);
        view.addView(tvAddress);
        textProductAddress = tvAddress;

        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#D7D7D7"));
        LayoutParams lineParam = new LayoutParams(w, 2);
        lineParam.setMargins(0, 5, 0, 0);
        lineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(lineParam);
        view.addView(line);

        return view;
    }

    private TextView tvSaledCount;

    /**
     * Builds the white row showing the merchant level, warranty and sales count labels; only the
     * sales count is updated later, in putInfo.
     */
    private View getProductComments(int w) {
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);
        int i = 300 * w / 720;
        LinearLayout item = new LinearLayout(mContext);
        item.setBackgroundColor(0);
        item.setOrientation(LinearLayout.VERTICAL);
        // The row height is (55 - 20) * w / 720, for example 35 pixels at w = 720.
        int titleH = 55 * w / 720 - 20 * w / 720;
        RelativeLayout view = new RelativeLayout(mContext);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, titleH);
        view.setLayoutParams(param);
        int j = 1;
        TextView tvLevel = new TextView(mContext);
        tvLevel.setTextSize(11);
        tvLevel.setTextColor(Color.rgb(100, 104, 107));
        tvLevel.setMaxLines(1);
        tvLevel.setGravity(Gravity.CENTER_VERTICAL);
        tvLevel.setText("商户级别");
        // The level label takes 278/720 of the width minus the left padding it is shifted by, so
        // the warranty label starts at 278/720 of the width.
        LayoutParams tvlevelParam = new LayoutParams((278 * w / 720 - padding), titleH);
        tvlevelParam.setMargins(padding, 0, 0, 0);
        tvLevel.setLayoutParams(tvlevelParam);
        tvLevel.setId(j++);
        view.addView(tvLevel);

        TextView tv1 = new TextView(mContext);
        tv1.setBackgroundColor(Color.TRANSPARENT);
        tv1.setTextSize(11);
        tv1.setTextColor(Color.rgb(100, 104, 107));
        tv1.setMaxLines(1);
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setSingleLine();
        tv1.setText("全国联保");
        LayoutParams tv1Param = new LayoutParams(159 * w / 720, titleH);
        tv1Param.addRule(RelativeLayout.RIGHT_OF, tvLevel.getId());
        tv1.setLayoutParams(tv1Param);
        tv1.setId(j++);
        view.addView(tv1);

        TextView saleCount = new TextView(mContext);
        saleCount.setBackgroundColor(Color.TRANSPARENT);
        saleCount.setTextSize(11);
        saleCount.setTextColor(Color.rgb(100, 104, 107));
        saleCount.setMaxLines(1);
        saleCount.setSingleLine();
        saleCount.setText("已销售(0)笔");
        LayoutParams saleCountParam = new LayoutParams(LayoutParams.MATCH_PARENT, titleH);
        saleCountParam.addRule(RelativeLayout.RIGHT_OF);
        saleCount.setPadding(0, 0, 24, 0);
        saleCountParam.rightMargin = 18;
        saleCount.setGravity(Gravity.RIGHT);
        saleCount.setLayoutParams(saleCountParam);
        saleCount.setId(j++);
        view.addView(saleCount);
        // putInfo rewrites this label as "已销售(n)笔" from the product's pay count.
        tvSaledCount = saleCount;

        ImageView mImageView = new ImageView(mContext);
        mImageView.setVisibility(View.GONE);
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        mImageView.setImageResource(R.drawable.customer_icon_favorite);
        LayoutParams ImageViewParam = new LayoutParams(tv1Param.width, titleH);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageView.setLayoutParams(ImageViewParam);
        ImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mImageView.setId(j++);
        view.addView(mImageView);

        item.addView(view);
        return item;
    }

    /**
     * Builds one comment row for an AbsListView: a round avatar, the member name beside it, and up
     * to two lines of content below. A CommentViewHolder with the three views is stored in the
     * row's tag.
     */
    private ViewGroup getCommentItemView(int w) {
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);
        int i = 1;
        CommentViewHolder holder = new CommentViewHolder();
        RelativeLayout item = new RelativeLayout(mContext);
        item.setBackgroundColor(Color.TRANSPARENT);
        item.setPadding(padding, 0, padding, 0);
        ImageView icon = new ImageView(mContext);
        // round avatar from the default image
        Drawable drawable = getResources().getDrawable(R.drawable.default_ads);
        // The cast requires default_ads to be a bitmap drawable; any other drawable type would
        // throw ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bt = bd.getBitmap();
        icon.setImageBitmap(BMapUtil.toRoundBitmap(bt));

        icon.setBackgroundColor(Color.TRANSPARENT);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams iconParam = new LayoutParams(padding * 2, padding * 2);
        icon.setLayoutParams(iconParam);
        icon.setId(i++);
        item.addView(icon);
        holder.icon = icon;

        TextView tvMemberName = new TextView(mContext);
        tvMemberName.setTextSize(15);
        tvMemberName.setTextColor(Color.rgb(118, 118, 118));
        tvMemberName.setBackgroundColor(Color.TRANSPARENT);
        tvMemberName.setGravity(Gravity.CENTER_VERTICAL);
        tvMemberName.setSingleLine();
        LayoutParams memberNameParams = new LayoutParams(LayoutParams.MATCH_PARENT, padding * 2);
        memberNameParams.addRule(RelativeLayout.RIGHT_OF, 1);
        memberNameParams.addRule(RelativeLayout.ALIGN_TOP, 1);
        memberNameParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        memberNameParams.setMargins(padding, 0, padding, 0);
        tvMemberName.setLayoutParams(memberNameParams);
        tvMemberName.setId(i++);
        item.addView(tvMemberName);
        holder.tvMemberName = tvMemberName;

        TextView tvContent = new TextView(mContext);
        tvContent.setTextSize(14);
        tvContent.setTextColor(Color.rgb(49, 57, 67));
        tvContent.setBackgroundColor(Color.TRANSPARENT);
        tvContent.setMaxLines(2);
        // The content is placed below the avatar and spans from the avatar's left edge to the
        // name's right edge.
        LayoutParams tvContentParam = new LayoutParams(w - 26, LayoutParams.WRAP_CONTENT);
        tvContentParam.setMargins(0, 10, 0, 0);
        tvContentParam.addRule(RelativeLayout.ALIGN_LEFT, icon.getId());
        tvContentParam.addRule(RelativeLayout.ALIGN_RIGHT, tvMemberName.getId());
        tvContentParam.addRule(RelativeLayout.BELOW, icon.getId());
        tvContent.setLayoutParams(tvContentParam);
        tvContent.setId(i++);
        item.addView(tvContent);
        holder.tvContent = tvContent;

        AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(w, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemParam);

        // Keeping the holder in the tag lets whoever fills the row reach its views without
        // searching the hierarchy.
        item.setTag(holder);
        return item;
    }

    /**
     * Holds the avatar, name and content views of one row built by getCommentItemView.
     */
    class CommentViewHolder {
        ImageView icon;
        TextView tvMemberName;
        TextView tvContent;
    }

    private ImageView customerLogo;
    private TextView customerName;

    /**
     * Builds the shop block: logo and name on top, three rating labels in equal thirds below, then
     * the enter-shop button. The logo and name are filled by putInfo.
     */
    private View getCustomerView(int w) {
        int padding = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.padding_content);
        int h = 250 * w / 720;
        int j = 1;
        RelativeLayout item = new RelativeLayout(mContext);
        item.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        item.setBackgroundColor(Color.WHITE);
        ImageView icon = new ImageView(mContext);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(R.drawable.cmcc);
        LayoutParams iconParam = new LayoutParams(96 * w / 720, 96 * w / 720);
        iconParam.setMargins(padding, padding, 0, 0);
        icon.setId(j++);
        icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shopping_bt_home));
        icon.setLayoutParams(iconParam);
        item.addView(icon);
        customerLogo = icon;

        TextView cn = new TextView(mContext);
        cn.setText("");
        cn.setTextSize(16);
        cn.setGravity(Gravity.CENTER_VERTICAL);
        cn.setTextColor(Color.rgb(60, 65, 68));
        // The name takes the width left after the logo, 96/720 of the screen, and the padding on
        // both sides of it. Its height is half the logo's, so it covers the upper half beside the
        // logo.
        LayoutParams customerNameParam = new LayoutParams(w - padding - (96 * w / 720) - padding, 96 * w / 720 / 2);
        customerNameParam.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
        customerNameParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        customerNameParam.leftMargin = padding;
        cn.setLayoutParams(customerNameParam);
        cn.setId(j++);
        item.addView(cn);
        customerName = cn;

        TextView tv1 = new TextView(mContext);
        tv1.setText("描述相符");
        tv1.setTextSize(10);
        tv1.setTextColor(Color.rgb(139, 139, 139));
        tv1.setGravity(Gravity.CENTER);
        // Each rating label is one third of the width and half a logo high, chained left to right
        // below the logo.
        LayoutParams tv1Param = new LayoutParams(w / 3, 96 * w / 720 / 2);
        tv1Param.addRule(RelativeLayout.BELOW, icon.getId());
        tv1.setLayoutParams(tv1Param);
        tv1.setId(j++);
        item.addView(tv1);

        TextView tv2 = new TextView(mContext);
        tv2.setText("服务态度");
        tv2.setTextSize(10);
        tv2.setTextColor(Color.rgb(139, 139, 139));
        tv2.setGravity(Gravity.CENTER);
        LayoutParams tv2Param = new LayoutParams(w / 3, 96 * w / 720 / 2);
        tv2Param.addRule(RelativeLayout.RIGHT_OF, tv1.getId());
        tv2Param.addRule(RelativeLayout.ALIGN_TOP, tv1.getId());
        tv2.setLayoutParams(tv2Param);
        tv2.setId(j++);
        item.addView(tv2);

        TextView tv3 = new TextView(mContext);
        tv3.setText("发货态度");
        tv3.setTextSize(10);
        tv3.setTextColor(Color.rgb(139, 139, 139));
        tv3.setGravity(Gravity.CENTER);
        LayoutParams tv3Param = new LayoutParams(w / 3, 96 * w / 720 / 2);
        tv3Param.addRule(RelativeLayout.RIGHT_OF, tv2.getId());
        tv3Param.addRule(RelativeLayout.ALIGN_TOP, tv2.getId());
        tv3.setLayoutParams(tv3Param);
        tv3.setId(j++);
        item.addView(tv3);

        int marginWidth = 10;
        // Two buttons with a 10-pixel gap would share the inner width, for example (720 - 40 - 10)
        // / 2 = 335 with padding 20. Only btn1 is shown, 20 pixels narrower and centred.
        int buttonWidth = (w - padding - padding - marginWidth) / 2;
        int buttonHeight = 68 * w / 720;

        Button btn1 = new Button(mContext);
        btn1.setBackgroundResource(R.drawable.content_bg);
        btn1.setGravity(Gravity.CENTER);
        btn1.setTextSize(14);
        btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_bt_home, 0, 0, 0);
        btn1.setText("进店逛逛");
        btn1.setPadding(50, 0, 0, 0);
        btn1.setTextColor(Color.rgb(94, 99, 109));
        LayoutParams btn1Param = new LayoutParams(buttonWidth - 20, buttonHeight);
        btn1Param.addRule(RelativeLayout.BELOW, tv1.getId());
        btn1Param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn1.setLayoutParams(btn1Param);
        btn1.setId(j++);
        item.addView(btn1);
        btn1.setOnClickListener(this);

        Button btn2 = new Button(mContext);
        btn2.setVisibility(View.GONE);
        btn2.setBackgroundResource(R.drawable.content_bg);
        btn2.setGravity(Gravity.CENTER);
        btn2.setTextSize(14);
        btn2.setText("进店逛逛");
        btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_bt_home, 0, 0, 0);
        btn2.setTextColor(Color.rgb(94, 99, 109));
        LayoutParams btn2Param = new LayoutParams(buttonWidth, buttonHeight);

        btn2Param.setMargins(10, 0, 0, 0);
        btn2Param.addRule(RelativeLayout.ALIGN_TOP, btn1.getId());
        btn2Param.addRule(RelativeLayout.RIGHT_OF, btn1.getId());
        btn2.setLayoutParams(btn2Param);
        btn2.setId(j++);
        item.addView(btn2);
        btn2.setOnClickListener(this);
        // Storing the visible button as inShop2 makes onClick treat it like the footer's
        // enter-shop item.
        inShop2 = btn1;
        return item;
    }

    /**
     * Builds the "keep dragging for photo details" hint between two grey lines that share the
     * width left beside the text.
     */
    private View getBtweenView(int w) {
        LinearLayout item = new LinearLayout(mContext);
        item.setBackgroundColor(0);
        int h = 100 * w / 720;
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        int tvWidth = 250 * w / 720;
        // At w = 720 the text is 250 wide and each line is (720 - 250) / 2 = 235 wide, so the
        // three fill the row exactly.
        int lineWidth = (w - tvWidth) / 2;
        View line1 = new View(mContext);
        line1.setBackgroundColor(Color.parseColor("#D7D7D7"));
        line1.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, 2));
        item.addView(line1);

        TextView tv = new TextView(mContext);
        tv.setTextSize(10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.rgb(152, 152, 152));
        tv.setText("继续拖动，查看图文详情");
        tv.setLayoutParams(new LinearLayout.LayoutParams(tvWidth, LayoutParams.WRAP_CONTENT));
        item.addView(tv);

        View line2 = new View(mContext);
        line2.setBackgroundColor(Color.parseColor("#D7D7D7"));
        line2.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, 2));
        item.addView(line2);
        return item;
    }

    private ViewPager mViewPager;
    private ViewGroup tabs;
    private View indicateView;

    /**
     * Builds the three-tab title strip with a red indicator under the selected title. Tab i gets
     * id i + 1, is placed right of id i, and is tagged with its index for tabClickListener.
     */
    private View getTitleView(int w) {
        int h = 110 * w / 720;
        int indicateH = 10 * w / 720;
        tabs = new RelativeLayout(this);
        tabs.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams rgParam = new LinearLayout.LayoutParams(w, h);
        int itemH = w * 80 / 720;

        // width of one tab title in pixels, used to space the tabs evenly
        TextPaint paint = new TextPaint();
        paint.setTextSize(14);
        // Only the first title is measured, so every title is spaced as if it had that width.
        float cw = paint.measureText(titles[0]);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The size-14 measurement is scaled by screen density and rounded, to come close to the
        // width of the tabs' 14sp text.
        cw = cw * dm.density + 0.5f;
        int totalTextwidth = ((int) cw);
        // When the scaled width has a fractional part, 10 extra pixels are added instead of
        // rounding up by one.
        if (cw > totalTextwidth) {
            totalTextwidth += 10;
        }
        // Every tab gets this margin on both sides, so the three text widths and six margins fill
        // w. For example, w = 720 and a text width of 168 give (720 - 504) / 6 = 36.
        int inputWidth = (w - totalTextwidth * 3) / 6;
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(this);
            title.setBackgroundColor(0);
            title.setTextSize(14);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.parseColor("#08202B"));
            ColorStateList color = getResources().getColorStateList(R.color.customer_table_title);
            title.setTextColor(color);
            title.setText(titles[i]);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    itemH);
            layoutParam.setMargins(inputWidth, 0, inputWidth, 0);
            title.setLayoutParams(layoutParam);
            title.setId(i + 1);
            if (i != 0) {
                layoutParam.addRule(RelativeLayout.RIGHT_OF, i);
            }
            title.setTag(i);
            title.setOnClickListener(tabClickListener);
            tabs.addView(title);
        }
        indicateView = new View(this);
        indicateView.setBackgroundColor(Color.parseColor("#cd0000"));
        // The indicator is as wide as one title and sits just below the title row at the first
        // tab's left margin; setTableIndex then moves it under the selected tab.
        LayoutParams indicateViewParam = new LayoutParams(totalTextwidth, indicateH);
        indicateViewParam.setMargins(inputWidth, itemH, 0, 0);
        indicateViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        indicateView.setLayoutParams(indicateViewParam);
        tabs.addView(indicateView);
        tabs.setLayoutParams(rgParam);
        return tabs;
    }

    /**
     * Reads the tab index from the tag set in getTitleView and selects that tab and page.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            setTableIndex(index);
        }
    };
    /**
     * Keeps the tab strip in step when the user swipes the pager. Calling setCurrentItem on the
     * page already shown does not fire onPageSelected again, so this and setTableIndex do not call
     * each other endlessly.
     */
    private ViewPager.OnPageChangeListener pageChangerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            setTableIndex(index);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Selects tab index: the chosen child is disabled while the others are enabled, the indicator
     * jumps to the chosen title's x, the pager shows that page and contentView records the index.
     * It needs tabs, indicateView and mViewPager, so it is only called after loadDataView.
     */
    private void setTableIndex(int index) {
        // The bound is the child count of the strip, which is the three titles plus the indicator,
        // so indexes 0 to 3 pass.
        if (index < tabs.getChildCount()) {
            View selectItem = null;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View item = tabs.getChildAt(i);
                // The selected tab is marked by being disabled, which the customer_table_title
                // colour list styles differently from enabled tabs.
                boolean enable = (index != i);
                if (!enable) {
                    selectItem = item;
                }
                item.setEnabled(enable);
            }
            // setX places the indicator at the title's laid-out position, which already includes
            // the title's left margin.
            indicateView.setX(selectItem.getX());
            mViewPager.setCurrentItem(index);
            contentView.currentIndex = index;
        }
    }

    /**
     * Tab titles in page order; their count sets the number of fragments and pager pages.
     */
    private final String[] titles = new String[]{"图文详情", "产品参数", "店铺推荐"};

    /**
     * Sizes the photo carousel to the full width with a height of 600/720 of it, for example 900
     * pixels tall at w = 1080.
     */
    private View getProductShowPhotoView(int w) {
        mProductShowPhotoesView = new ProductShowPhotoesView(this);
        int h = w * 600 / 720;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
        mProductShowPhotoesView.setLayoutParams(param);
        return mProductShowPhotoesView;
    }

    private MyLinearLayout contentView;
    private View loadView = null;

    /**
     * Builds the tab strip plus pager, sized so that together they fill the screen height minus
     * the status bar and the footer. Height is taken off in two steps so the pager gets what
     * remains under the strip.
     */
    private View getContentView() {
        int w = UnionApplication.SCREEN_WIDTH;
        int h = UnionApplication.SCREEN_HEIGHT;
        h = h - ViewUtil.getStatusHeight((Activity) mContext);
        LayoutParams footerViewParam = (LayoutParams) footerView.getLayoutParams();
        // For example, a 1280-high screen with a 50-pixel status bar and a 90-pixel footer leaves
        // 1140, and a 110-pixel tab strip then leaves 1030 for the pager.
        h = h - (footerViewParam.bottomMargin + footerViewParam.topMargin + footerViewParam.height);
        contentView = new MyLinearLayout(mContext);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        contentView.setLayoutParams(new LayoutParams(w, h));
        View view = getTitleView(w);
        contentView.addView(view);
        LinearLayout.LayoutParams TitleViewParam = (LinearLayout.LayoutParams) view.getLayoutParams();
        h = h - (TitleViewParam.bottomMargin + TitleViewParam.topMargin + TitleViewParam.height);
        mViewPager = new ViewPager(this);
        mViewPager.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams contentsParam = new LinearLayout.LayoutParams(w, h);
        mViewPager.setOnPageChangeListener(pageChangerListener);
        // FragmentPagerAdapter adds its fragments into the pager by this id and builds their tags
        // from it, so the pager needs an id set.
        mViewPager.setId(1000);
        mViewPager.setLayoutParams(contentsParam);
        contentView.addView(mViewPager);
        return contentView;
    }

    /**
     * Serves the prebuilt fragments from contentFragments, so initFragemts must run before the
     * adapter is set. FragmentPagerAdapter only calls getItem for a page whose fragment is not
     * already attached.
     */
    private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            LogUtil.log("TabsFragmentPagerAdapter", index + "");
            Fragment fragment = contentFragments[index];
            return fragment;
        }

        @Override
        public int getCount() {
            return contentFragments.length;
        }
    }

    /**
     * Variant list shown in the chooser; taken from the product or parsed from the "Detail"
     * response.
     */
    private List<ProductDetail> mProductDetails;
    /**
     * Variant chooser, created on first use and reused afterwards.
     */
    private ShoppingFramentDown dilog = null;

    /**
     * Starts the variant choice for buy-now and add-to-cart. When the product already carries
     * variants the chooser opens at once; otherwise a "Detail" request is made and onCompelete
     * opens the chooser when it returns.
     */
    private void showProductDetail() {
        mProductDetails = mProduct.getmProductDetails();
        if (mProductDetails != null && mProductDetails.size() > 0) {
            showDetailProductsDialog();

        } else {
            getDetailProducts();
        }
    }

    /**
     * Records which footer button opened the chooser; ok reads it to choose between the cart and
     * order confirmation.
     */
    private boolean buyNowFlag = false;

    private void addToShopCart() {

    }

    /**
     * Builds the dialog only once, with the variant list current at that time. Later calls show
     * the same dialog and its original data again.
     */
    private void showDetailProductsDialog() {
        if (dilog == null) {
            dilog = new ShoppingFramentDown();
            Bundle bundle = new Bundle();
            bundle.putSerializable("datas", (Serializable) mProductDetails);
            dilog.setListener(this);
            dilog.setArguments(bundle);
        }
        dilog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The "Detail" action string ties this request to the matching branches in onStart,
     * onCompelete and onError.
     */
    private void getDetailProducts() {
        mProductBean.getDetailProducts("Detail");
    }

    /**
     * Opens the dialer with the shop's mobile number when a customer with a number that passes
     * isPhoneNumber is known; otherwise it shows a toast. ACTION_VIEW on a tel: URI shows the
     * number without placing the call.
     */
    private void call() {
        if (mCustomer != null && StringUtil.isPhoneNumber(mCustomer.getMobilePhone())) {
            String tel = mCustomer.getMobilePhone();
            if (StringUtil.isPhoneNumber(tel)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        } else {
            showToastMessage("这家伙没有留下联系方式");
        }
    }

    /**
     * Dispatches clicks from the top bar, footer, shop button and loading screen back button.
     * Views matched in neither branch, and every branch but the shop one, go on to the base class
     * handler.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(inShop) || v.equals(inShop2)) {
            ProcessController.createController("shopping").removeCache(this);
            CustomerNewActivity.launch(this, mProduct.getCustomerId());
            // Returning here skips super.onClick for the shop navigation.
            return;
        } else if (v.equals(contactShop)) {
            call();
        } else if (v.equals(topBack)) {
            ProcessController.createController("shopping").removeCache(this);
            // The top back button also removes this screen from the "shopping" controller, while
            // the loading screen's back button only goes back.
            doBack();
        } else if (v.equals(header_left1)) {
            doBack();
        } else if (v.equals(topHome)) {
            // Home clears the "shopping" controller's home state before going back.
            ProcessController.clearControllerHome("shopping");
            doBack();
        } else if (v.equals(buyNow)) {
            // The flag has to be set before showProductDetail, because the chooser's ok callback
            // may run long after this click.
            buyNowFlag = true;
            showProductDetail();
        } else if (v.equals(addShoppCart)) {
            buyNowFlag = false;
            showProductDetail();
        }
        super.onClick(v);
    }

    /**
     * Routes results by action: "Detail" fills the variant list and opens the chooser,
     * "AddProductToShoppingCart" confirms with a toast, and any other action is taken as the
     * product info reply.
     */
    @Override
    public void onCompelete(String action, Object result) {
        // Every result first closes the progress shown by onStart.
        cancelProgress();
        if (action.equals("Detail")) {
            if (result != null) {
                // A null result leaves the previous list, possibly null, and the chooser is still
                // shown.
                mProductDetails = ProductDetail.onParse((JSONArray) result);
            }
            showDetailProductsDialog();
        } else if (action.equals("AddProductToShoppingCart")) {
            showToastMessage("购物车商品添加成功");
        } else {
            // The views are built first because initFragemts, putInfo and setTableIndex all write
            // into them.
            loadDataView();
            JSONObject json = (JSONObject) result;
            mProduct = new Product(json);
            // "joinCustomer" holds the shop data and "SesntBpCustomer" supplies its mobile number;
            // either may be missing.
            JSONObject customerJson = json.optJSONObject("joinCustomer");
            JSONObject object = json.optJSONObject("SesntBpCustomer");

            // the shop's phone number is delivered separately and merged into the customer data
            try {
                if (customerJson != null && object != null) {
                    customerJson.put("MobilePhone", object.opt("MobilePhone"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without "joinCustomer", mCustomer becomes null, which turns the call item into the
            // no-contact toast and skips the logo.
            mCustomer = customerJson != null ? Customer.onParseResponse(customerJson) : null;

            // Fragments must exist before the adapter is set, since the adapter returns them by
            // index.
            initFragemts();
            if (mProduct != null) {
                putInfo();
                // Setting the adapter and then selecting tab 0 puts the indicator and pager on the
                // first tab, photo details.
                mViewPager.setAdapter(new TabsFragmentPagerAdapter(getSupportFragmentManager()));
                setTableIndex(0);
            }
        }
    }

    /**
     * Closes the progress and shows a toast that depends on the action; the cart failure toast
     * appends the server message.
     */
    @Override
    public void onError(String action, String code, String message) {
        cancelProgress();
        if (action.equals("Detail")) {
            showToastMessage("无法获取产品详细信息,不能购买");
        } else if (action.equals("AddProductToShoppingCart")) {
            showToastMessage("购物车商品添加失败," + message);
        } else {
            showToastMessage("无法获取产品信息");
        }
    }

    /**
     * Shows a progress message for each request; the info and "Detail" requests use the same text.
     */
    @Override
    public void onStart(String action) {
        if (action.equals("Detail")) {
            showProgress("正在获取信息");
        } else if (action.equals("AddProductToShoppingCart")) {
            showProgress("正在将商品加入购物车");
        } else {
            showProgress("正在获取信息");
        }

    }

    /**
     * Copies the parsed product and customer into the summary views: photo URLs, name,
     * description, prices, shop logo and name, address and sales count.
     */
    private void putInfo() {
        List<String> showPhotoes = mProduct.getShowPhotoes();
        String showPhotoPath = mProduct.getShowPhotoPath();
        // Photo URLs are the shared path prefix plus each file name. With no prefix or no photos,
        // the carousel shows a default background instead.
        if (!StringUtil.isEmpty(showPhotoPath) && showPhotoes != null && showPhotoes.size() > 0) {
            List<String> strs = new ArrayList<String>();
            for (int i = 0; i < showPhotoes.size(); i++) {
                strs.add(showPhotoPath + showPhotoes.get(i));
            }
            mProductShowPhotoesView.setUrls(strs);
            mProductShowPhotoesView.notifyDataChanged();
        } else {
            mProductShowPhotoesView.setBackgroundResource(R.drawable.shopping_default_img);
        }

        pname.setText(mProduct.getpName());
        des.setText(mProduct.getDes());

        // Both prices are formatted to two decimals before comparing, so values that only differ
        // past the second decimal count as equal.
        String sp = StringUtil.formatMoneyNoFlag(mProduct.getSpecialPrice(), 2);
        String p = StringUtil.formatMoneyNoFlag(mProduct.getPrice(), 2);
        if (sp.equals(p)) {
            price.setVisibility(View.GONE);
            specialPrice.setText("¥ " + p);
        } else {
            price.setVisibility(View.VISIBLE);
            specialPrice.setText("¥ " + sp);
        }
        // For example, a sale price of 88 and a price of 99 show "¥ 88.00" in red and "¥ 99.00"
        // struck through; equal prices show one red price and hide the struck one.
        price.setText("¥ " + p);
        if(mCustomer != null) {
            String path = mCustomer.getLogo();
            String url = null;
            if(!StringUtil.isEmpty(path) && path.length() > 0) {
                // insert the image size segment after "Advert/"
                int i = path.indexOf("Advert") + 7;
                // indexOf plus 7 points just past "Advert" and the character after it. For
                // example, "shop/Advert/a.jpg" gives 12, so the size segment goes between
                // "shop/Advert/" and "a.jpg". Without "Advert", indexOf is -1 and the split is
                // after the sixth character.
                url = path.substring(0,i)+ UnionApplication.getImgSize(1) +path.substring(i, path.length());
            }
            ImageUtils.getInstace(mContext).display(customerLogo, url, R.drawable.default_brands,R.drawable.default_brands);
        }
        customerName.setText(mProduct.getCustomerName());
        String productAddress = mProduct.getProductAddress();
        // An empty address hides the address row.
        if (StringUtil.isEmpty(productAddress)) {
            productAddress = "就在小店里";
            textProductAddress.setText(productAddress);
            textProductAddress.setVisibility(View.GONE);
        }else{
            textProductAddress.setText(productAddress);
            textProductAddress.setVisibility(View.VISIBLE);

        }
        String PayCount = mProduct.getPayCount();
        // A missing pay count is shown as 0 sales.
        if(StringUtil.isEmpty(PayCount)) {
            PayCount = "0";
        }
        tvSaledCount.setText("已销售(" + PayCount + ")笔");

    }


    /**
     * Receives the chosen variant and quantity from the chooser. It always dismisses the dialog,
     * rejects a null variant, requires login, and then adds to the cart or opens order
     * confirmation according to buyNowFlag.
     */
    @Override
    public void ok(Object o, int num) {
        dilog.dismiss();
        if (o == null) {
            showToastMessage("该商品信息不完整不能购买");
        } else {
            ProductDetail p = (ProductDetail) o;
            // The login check comes after dismissing, so the dialog closes even when the purchase
            // is refused.
            if(!UnionApplication.isLogin()) {
                showToastMessage("还未登录，请先登录");
                return ;
            }
            if (!buyNowFlag) {
                addShoppingCard(p.getDetailPid(), num);
            } else {
                // Order confirmation gets the shop, the product, the chosen variant and the
                // quantity directly, without going through the cart.
                ConfirmOrderActivity.lanuch(this, 2, mCustomer, mProduct, p, num);
            }
        }
    }

    /**
     * Sends the variant's detail pid and the quantity as a string. The "AddProductToShoppingCart"
     * action routes the result to the cart branches of the listener callbacks.
     */
    private void addShoppingCard(String detailPid, int num) {
        getShoppingCartBean().add("AddProductToShoppingCart", detailPid, num + "");
    }

    private ShoppingCartBean mShoppingCartBean;

    /**
     * Creates the cart bean on first use with this activity as listener, so its callbacks share
     * onStart, onCompelete and onError with the product bean.
     */
    private ShoppingCartBean getShoppingCartBean() {
        if (mShoppingCartBean == null) {
            mShoppingCartBean = new ShoppingCartBean(mContext, this, UnionApplication
                    .getBusinessAreaAccountID(), "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?");

        }
        return mShoppingCartBean;
    }

    /**
     * The chooser's cancel only closes the dialog; the variant list and the chooser are kept for
     * the next tap.
     */
    @Override
    public void cancel() {
        dilog.dismiss();
    }

    @Override
    public void onMoreClick(Object o) {

    }

    /**
     * Opens a new detail screen for a recommended product from the shop tab; objects that are not
     * Product are ignored.
     */
    @Override
    public void onItemClick(Object o) {
        if(o instanceof Product) {
            Product p = (Product) o;
            lanuch(this,p.getPid());
        }
    }

    @Override
    public void onAddCart(Object o) {

    }
}
