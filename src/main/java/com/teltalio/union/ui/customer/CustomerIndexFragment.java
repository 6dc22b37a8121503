/*
 * Shows a customer's home page as one scrolling list whose rows are banners, coupons, best-selling
 * products with a header and an all-goods footer, or a photo wall. initView builds the list and a
 * CustomerBean, and getData asks that bean for index info. The JSON that arrives in the
 * onCompelete callback goes to putData, which flattens it into the mixed datas list. The inner
 * Adapter maps each element's runtime type to one of six row types, then builds or binds the row.
 * Clicks funnel through onClick and the coupon listener, which either call the registered
 * listeners or start activities; initView must run before getData because getData uses
 * mCustomerBean.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.CustomerBean;
import com.teltalio.model.Coupon;
import com.teltalio.model.mall.Product;
import com.teltalio.union.CouponsActivity;
import com.teltalio.union.Shopping.ProductItemClickListener;
import com.teltalio.union.Shopping.view.ProductViewHolder;
import com.teltalio.union.Shopping.view.ShoppingListViewItem;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Message;
import com.teltalio.union.view.CustomerListViewNew;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerIndexFragment extends Fragment implements CustomerFragmentInterface, View.OnClickListener, BeanListener {

    private Context mContext;
    private CustomerFragmentListener listener;
    /**
     * Round-trips through the saved-instance bundle under the key "content": read back in onCreate
     * and written again in onSaveInstanceState.
     */
    private Serializable data;
    private Adapter adapter = null;
    private CustomerListViewNew contentView;
    ListView listviewOne;

    private List<String> photoes;
    private List<Coupon> coupons;
    private List<Message> acitives;
    private List<Product> products;

    /**
     * Mixed row list: Message banners, one Coupon[] holding every coupon, plain Object markers for
     * the product header and footer, Product[2] pairs and String[2] photo pairs. It stays null
     * until the first putData, and getCount treats null as zero rows.
     */
    private List<Object> datas;

    /**
     * List height in pixels, read from the "height" argument; a missing key yields 0.
     */
    private int height;

    private String customerId;

    private CustomerBean mCustomerBean;

    /**
     * Static, so a value set through setCustomerid is shared by every instance of this fragment.
     */
    public static String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle is null on a fresh start, so it is read only when it exists and holds
        // the key.
        if (savedInstanceState != null && savedInstanceState.containsKey("content")) {
            data = savedInstanceState.getSerializable("content");
        }
    }

    /**
     * Receives the Product stored on a product row's name tag when that row is clicked.
     */
    private ProductItemClickListener mProductItemClickListener; // 热销商品点击事件

    /**
     * 设置热销商品调页监听接口
     *
     * @param mProductItemClickListener
     */
    public void setmProductItemClickListener(ProductItemClickListener mProductItemClickListener) {
        this.mProductItemClickListener = mProductItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The list is built and loaded only once per fragment instance. On a later onCreateView
        // the same view is reused, so it must first be detached from its old parent; Android
        // rejects adding a view that still has a parent.
        if (contentView == null) {
            initView();
            // Must come after initView, which creates the mCustomerBean that getData calls.
            getData(true);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    public void setListener(CustomerFragmentListener listener) {
        this.listener = listener;
    }

    private CustomerIndexFragmentListener mCustomerIndexFragmentListener;

    public void setCustomerIndexFragmentListener(CustomerIndexFragmentListener l) {
        this.mCustomerIndexFragmentListener = l;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("content", data);
    }

    private void initView() {
        contentView = new CustomerListViewNew(mContext);
        contentView.index = 0;
        contentView.setBackgroundColor(Color.TRANSPARENT);
        contentView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Row gap scales with screen width: a 720px-wide screen gives 10px between rows.
        contentView.setDividerHeight(UnionApplication.SCREEN_WIDTH / 72);
        // Needs arguments holding "height" and "customerId"; getArguments returning null here
        // would throw.
        Bundle bundle = getArguments();
        height = bundle.getInt("height");
        customerId = bundle.getString("customerId");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        contentView.setLayoutParams(params);
        // The bean is bound to the business-area account, the customer id and the service address,
        // and reports back to this fragment as its BeanListener.
        mCustomerBean = new CustomerBean(mContext, this, UnionApplication.getBusinessAreaAccountID(),
                "http://api.union.example:1800/BusinessPlatServiceHandel.ashx?", customerId);
    }

    /**
     * 活动
     *
     * @param w
     * @return
     */
    private View getActivityView(int w) {

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Keeps a 720:270 banner ratio; for w = 1080 the height is 1080 * 270 / 720 = 405.
        int h = w * 270 / 720;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, h);
        imageView.setLayoutParams(param);
        // Default banner shown until getView binds the activity photo.
        imageView.setImageResource(R.drawable.default_ads);

        return imageView;
    }

    /**
     * 优惠券
     *
     * @param w
     * @return
     */
    private View getCouponItem(int w) {

        // Lays two coupon views side by side with a 10px gap between them; for w = 720 each is
        // (720 - 10) / 2 = 355 wide.
        LinearLayout lly = new LinearLayout(mContext);
        lly.setOrientation(LinearLayout.HORIZONTAL);

        int itemW = (w - 10) / 2;
        for (int i = 0; i < 2; i++) {
            View couponView = getCouponView(itemW);
            if (i != 0) {
                // The cast holds because getCouponView always gives its root
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) couponView.getLayoutParams();
                param.setMargins(10, 0, 0, 0);
            }
            lly.addView(couponView);
        }

        return lly;
    }

    /**
     * 优惠券
     *
     * @param w
     * @return
     */
    private View getCouponView(int w) {

        // Height is a third of the width, the buy button a tenth, and the content area loses 20px
        // for its 10px side margins. For w = 355: h = 118, btnW = 35, contentW = 300.
        int h = w * 240 / 720;
        int btnW = w / 10;
        int contentW = w - btnW - 20;

        RelativeLayout item = new RelativeLayout(mContext);
        item.setBackgroundColor(Color.rgb(205, 0, 0));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
        item.setLayoutParams(param);

        RelativeLayout content = new RelativeLayout(mContext);
        content.setBackgroundResource(R.drawable.bg_mall_coupon);
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(contentW, h);
        // The right margin reserves room for the button that is aligned to the parent's right
        // edge.
        contentParam.setMargins(10, 10, btnW + 10, 10);
        content.setLayoutParams(contentParam);
        // The child ids run 1 to 4 in the order image, price, name, title. The RIGHT_OF, ALIGN_TOP
        // and BELOW rules below use these literal numbers, so the order of the setId calls must
        // not change.
        int id = 1;

        // 面额
        TextView facePrice = new TextView(mContext);
        facePrice.setTextColor(Color.WHITE);
        facePrice.setTextSize(32);
        Paint.FontMetrics mFontMetrics = facePrice.getPaint().getFontMetrics();
        // Height of one line of the 32sp price text, from the font's ascent plus descent; the icon
        // and label heights are derived from it.
        int priceH = (int) (Math.abs(mFontMetrics.ascent) + Math.abs(mFontMetrics.descent));

        // 标志
        ImageView image = new ImageView(mContext);
        // The icon is square, half of the height left after the 20px vertical margins and the
        // price line.
        RelativeLayout.LayoutParams imagePriceParam = new RelativeLayout.LayoutParams((h - 20 - priceH) / 2,
                (h - 20 - priceH) / 2);
        imagePriceParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imagePriceParam.addRule(RelativeLayout.ALIGN_LEFT);
        image.setLayoutParams(imagePriceParam);
        image.setImageResource(R.drawable.customer_icon_newgoods);
        image.setId(id++);
        content.addView(image);

        // 面额
        RelativeLayout.LayoutParams facePriceParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                priceH);
        facePrice.setPadding(0, 0, 0, 0);
        facePrice.setGravity(Gravity.CENTER);
        facePriceParam.addRule(RelativeLayout.CENTER_VERTICAL);
        facePriceParam.addRule(RelativeLayout.RIGHT_OF, 1);
        facePrice.setLayoutParams(facePriceParam);
        facePrice.setText("50");
        facePrice.setId(id++);
        content.addView(facePrice);

        // 代金券
        TextView couponName = new TextView(mContext);
        couponName.setTextSize(12);
        couponName.setTextColor(Color.WHITE);
        couponName.setSingleLine();
        couponName.getPaint().setFakeBoldText(true);
        couponName.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams couponNameParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                priceH / 2);
        couponNameParam.setMargins(20, 0, 0, 0);
        couponNameParam.addRule(RelativeLayout.RIGHT_OF, 2);
        couponNameParam.addRule(RelativeLayout.ALIGN_TOP, 2);
        couponName.setLayoutParams(couponNameParam);
        couponName.setId(id++);
        couponName.setText("代金券");
        content.addView(couponName);

        // 限制文字
        TextView couponTitle = new TextView(mContext);
        couponTitle.setTextSize(12);
        couponTitle.setTextColor(Color.WHITE);
        couponTitle.setSingleLine();
        couponTitle.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams couponTitleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                priceH / 2);
        couponTitleParam.addRule(RelativeLayout.BELOW, 3);
        couponTitleParam.addRule(RelativeLayout.ALIGN_LEFT, 3);
        couponTitle.setLayoutParams(couponTitleParam);
        couponTitle.setId(id++);
        couponTitle.setText("40购买");
        content.addView(couponTitle);

        item.addView(content);

        // 购买按钮
        Button btn = new Button(mContext);
        // The line breaks stack one character per line so the label fits the narrow button.
        btn.setText("立\n即\n购\n买");
        btn.setTextSize(10);
        btn.setTextColor(Color.rgb(102, 67, 51));
        btn.setBackgroundColor(Color.rgb(255, 127, 0));
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(btnW, h);
        btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn.setLayoutParams(btnParam);
        item.addView(btn);
        return item;
    }

    /**
     * Created lazily the first time the footer row is built, then reused for every footer row;
     * onClick recognises it by identity.
     */
    private Button allGoodsBtn;

    /**
     * 全部商品
     *
     * @param w
     */
    private void getAllGoods(int w) {
        // One twelfth of the width: 60px on a 720px screen.
        int h = w * 60 / 720;
        allGoodsBtn = new Button(mContext);
        allGoodsBtn.setGravity(Gravity.CENTER);
        allGoodsBtn.setTextSize(12);
        allGoodsBtn.setBackgroundColor(Color.WHITE);
        allGoodsBtn.setText("查看全部商品");
        allGoodsBtn.setPadding(0, 0, 0, 0);
        allGoodsBtn.setTextColor(Color.rgb(8, 32, 43));
        AbsListView.LayoutParams clearParam = new AbsListView.LayoutParams(w, h);
        allGoodsBtn.setLayoutParams(clearParam);
        allGoodsBtn.setOnClickListener(this);
    }

    /**
     * 热销商品头
     *
     * @return
     */
    private View getProductTitle(int w) {
        TextView title = new TextView(mContext);

        int h = w * 60 / 720;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, h);
        title.setLayoutParams(param);
        title.setText("热销商品");
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(14);
        title.setTextColor(Color.rgb(20, 20, 20));
        // Left inset of a quarter of the row height, for example 15px when h is 60.
        title.setPadding(h / 4, 0, 0, 0);

        return title;
    }

    /**
     * Stored as the photo-wall row's tag so a recycled row can reach both images without a lookup.
     */
    private class PhotoWallViewHolder {

        ImageView imageLeft;
        ImageView imageRight;
    }

    /**
     * 图片墙
     *
     * @param w
     * @return
     */
    private View getPhotoWallView(int w) {

        LinearLayout item = new LinearLayout(mContext);
        PhotoWallViewHolder holder = new PhotoWallViewHolder();

        // Two squares plus one gap fill the width: w = 720 gives padding 7 and h = 356, and 356 *
        // 2 + 7 = 719.
        int padding = w / 100;
        int h = (w - padding) / 2;

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, h);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setLayoutParams(param);

        SquareCenterImageView imageView1 = new SquareCenterImageView(mContext);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(h, h);
        imageView1.setLayoutParams(param1);
        item.addView(imageView1);

        holder.imageLeft = imageView1;

        SquareCenterImageView imageView2 = new SquareCenterImageView(mContext);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(h, h);
        param2.setMargins(padding, 0, 0, 0);
        imageView2.setLayoutParams(param2);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(imageView2);

        holder.imageRight = imageView2;

        item.setTag(holder);

        return item;
    }

    /**
     * URL prefix for photo-wall images, taken from the "photoes" arguments.
     */
    private String photoePath = "";

    /**
     * Rebuilds datas from scratch on every response. The order is banners, one coupon row, header
     * marker, product pairs, footer marker, then photo pairs.
     */
    private void putData(JSONObject json) {

        log("Response:" + json.toString());

        JSONArray activiesJSONArray = json.optJSONArray("Activities");
        JSONArray couponsJSONArray = json.optJSONArray("Coupons");
        JSONArray productsJSONArray = json.optJSONArray("Products");

        datas = new ArrayList<Object>();

        acitives = new ArrayList<Message>();
        acitives = Message.onParseResponse(activiesJSONArray);

        coupons = Coupon.onParseResponse(couponsJSONArray);

        // A "photoes" argument switches the page to photo-wall mode; product JSON is parsed only
        // when that argument is absent.
        if (getArguments().containsKey("photoes")) {
            photoes = getArguments().getStringArrayList("photoes");
            photoePath = getArguments().getString("photoePath");
        } else {
            products = Product.onParse(productsJSONArray, json.optString("FacePhotoPath"));
        }

        // 广告列表
        if (acitives != null && acitives.size() > 0) {
            datas.addAll(acitives);
        }

        // 优惠券
        if (coupons != null) {
            int couponSize = coupons.size();
            if (couponSize > 0) {
                // The whole coupon list goes into a single array element, so every coupon is drawn
                // inside one list row of type 1.
                Coupon[] cs = new Coupon[couponSize];
                for (int i = 0; i < couponSize; i++) {
                    cs[i] = coupons.get(i);
                }
                datas.add(cs);
            }
        }

        // 热销商品
        if (products != null) {
            int productSize = products.size();
            if (productSize > 0) {
                // A plain Object carries no data. getItemViewType gives the opening marker type 2,
                // the header, and gives the closing marker type 4, the footer button, because it
                // is the last element when no photo rows follow.
                Object object = new Object();
                datas.add(object);

                // Each pass consumes two products, and the array is added first and filled
                // afterwards. With 5 products the rows are [p0,p1], [p2,p3], [p4,null]; the null
                // slot is hidden in getView.
                for (int i = 0; i < productSize; i++) {
                    Product[] ps = new Product[2];
                    datas.add(ps);
                    ps[0] = products.get(i);
                    if ((++i) >= productSize) {
                        break;
                    }
                    ps[1] = products.get(i);
                }
                object = new Object();
                datas.add(object);
            }
        }

        // 图片墙
        if (photoes != null && photoes.size() > 0) {
            if (photoes != null) {
                int photoesSize = photoes.size();
                if (photoesSize > 0) {
                    for (int i = 0; i < photoesSize; i++) {
                        String[] ps = new String[2];
                        datas.add(ps);
                        ps[0] = photoes.get(i);
                        if ((++i) >= photoesSize) {
                            break;
                        }
                        ps[1] = photoes.get(i);
                    }
                }
            }
        }

        // The adapter reads the datas field directly, so later loads only need
        // notifyDataSetChanged after datas is replaced.
        if (adapter == null) {
            adapter = new Adapter();
            contentView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Told only after the adapter is attached, so it receives a populated list.
        if (listener != null) {
            listener.onLoadCompelete(contentView);
        }

    }

    @Override
    public void getData(boolean refrush) {
        mCustomerBean.getIndexInfo("");
    }

    /**
     * Builds rows lazily from datas, choosing layout and binding by each element's runtime type.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {

            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Typed arrays are tested before the fallback. A plain Object marker becomes the footer
         * only when it sits at the last position, and otherwise the header. Every returned value
         * must stay below getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {

            Object o = getItem(position);
            if (o instanceof Message) {
                return 0;
            } else if (o instanceof Coupon[]) {// 优惠券
                return 1;
            } else if (o instanceof Product[]) {// 热销商品
                return 3;
            } else if (o instanceof String[]) {
                return 5;
            } else if (position == getCount() - 1) {// 全部商品
                return 4;
            } else {// 热销商品头
                return 2;
            }
        }

        @Override
        public int getViewTypeCount() {

            return 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // These holder arrays are filled either by building a new row or from a recycled row's
            // tag, and the binding switch below depends on them.
            ProductViewHolder[] productViewHolders = null;
            int type = getItemViewType(position);
            CouponsOnewView[] couponsOnewViews = null;
            CouponsTwowView[] couponsTwowViews = null;
            if (convertView == null) {
                View contentView;

                switch (type) {
                    case 0:
                        contentView = getActivityView(UnionApplication.SCREEN_WIDTH);
                        break;
                    case 1:
                        // Coupon layout depends on count parity. An even count uses rows of two (4
                        // coupons give 2 inner rows) and an odd count uses one coupon per inner
                        // row (3 give 3).
                        if (coupons.size() % 2 == 0) {
                            contentView = getCoupsTwoView(coupons.size());
                            couponsTwowViews = (CouponsTwowView[]) contentView.getTag();
                        } else {
                            contentView = getCoupsOneView(coupons.size());
                            couponsOnewViews = (CouponsOnewView[]) contentView.getTag();
                        }
                        break;
                    case 2:
                        contentView = getProductTitle(UnionApplication.SCREEN_WIDTH);
                        break;
                    case 3:
                    {
                        // Builds a two-product row whose tag is an array of ProductViewHolder.
                        // onClick identifies these clicks by a ProductViewHolder tag on the
                        // clicked view.
                        contentView = ShoppingListViewItem.getProductItemView(mContext, UnionApplication.SCREEN_WIDTH, 2);
                        productViewHolders = (ProductViewHolder[]) contentView.getTag();
                        int length = productViewHolders.length;
                        for (int i = 0; i < length; i++) {
                            ProductViewHolder productViewHolder = productViewHolders[i];
                            productViewHolder.mainreout.setOnClickListener(CustomerIndexFragment.this);
                        }
                    }
                    break;
                    case 4:
                        // The single footer button is created once and handed out again for every
                        // footer row.
                        if (allGoodsBtn == null) {
                            getAllGoods(UnionApplication.SCREEN_WIDTH);
                        }
                        contentView = allGoodsBtn;
                        break;
                    case 5:
                        // Both images send clicks to onClick's ImageView branch, which opens the
                        // image viewer.
                        contentView = getPhotoWallView(UnionApplication.SCREEN_WIDTH);
                        PhotoWallViewHolder holder = (PhotoWallViewHolder) contentView.getTag();
                        holder.imageLeft.setOnClickListener(CustomerIndexFragment.this);
                        holder.imageRight.setOnClickListener(CustomerIndexFragment.this);
                        break;
                    default:
                        contentView = null;
                        break;
                }
                convertView = contentView;
            } else {
                // Recycled rows only need their holder arrays fetched for coupon and product
                // types; photo rows read their tag during binding.
                switch (type) {
                    case 1:
                        if (coupons.size() % 2 == 0) {
                            couponsTwowViews = (CouponsTwowView[]) convertView.getTag();
                        } else {
                            couponsOnewViews = (CouponsOnewView[]) convertView.getTag();
                        }
                        break;
                    case 3:
                        productViewHolders = (ProductViewHolder[]) convertView.getTag();
                        break;
                }
            }

            Object item = getItem(position);

            switch (type) {
                case 0: { // 活动

                    Message message = (Message) item;

                    String url = message.getPhoto();
                    // An empty photo URL shows the default banner directly; otherwise ImageUtils
                    // loads it with the same default image.
                    if (!StringUtil.isEmpty(url)) {
                        ImageUtils.getInstace(mContext).display((ImageView) convertView, url, R.drawable.default_ads,
                                R.drawable.default_ads);
                    } else {
                        ((ImageView) convertView).setImageResource(R.drawable.default_ads);
                    }
                }
                break;

                case 1:
                    // Inner row i shows coupons 2i and 2i+1, so row 1 shows coupons 2 and 3.
                    if (coupons.size() % 2 == 0) {
                        for (int i = 0; i < couponsTwowViews.length; i++) {
                            couponsTwowViews[i].FaceMoney1.setText(coupons.get(i * 2).getFaceMoney());
                            couponsTwowViews[i].price1.setText("仅需" + coupons.get(2 * i).getPrice() + "元");
                            couponsTwowViews[i].FaceMoney2.setText(coupons.get(i * 2 + 1).getFaceMoney());
                            couponsTwowViews[i].price2.setText("仅需" + coupons.get(2 * i + 1).getPrice() + "元");
                        }
                    } else {
                        for (int i = 0; i < couponsOnewViews.length; i++) {
                            couponsOnewViews[i].FaceMoney.setText(coupons.get(i).getFaceMoney());
                            couponsOnewViews[i].price.setText("仅需" + coupons.get(i).getPrice() + "元");
                        }
                    }
                    break;

                case 2: // 热销商品头

                    break;

                case 3: {
                    Product[] ps = (Product[]) item;

                    // Stops at the first null product, after hiding its slot; the last row of an
                    // odd count shows only its left item.
                    for (int i = 0; i < productViewHolders.length; i++) {
                        ProductViewHolder productViewHolder = productViewHolders[i];
                        Product p = ps[i];

                        productViewHolder.mainreout.setVisibility(p == null ? View.GONE : View.VISIBLE);
                        if (p == null) {
                            break;
                        }
                        String facePhoto = p.getFacePhoto();
                        if (!StringUtil.isEmpty(facePhoto)) {
                            // The image URL joins the product's photo path, the size string from
                            // UnionApplication.addImgStr and the file name.
                            ImageUtils.getInstace(mContext).display(productViewHolder.facePhoto,
                                    p.getFacePhotoPath() + UnionApplication.addImgStr() + facePhoto,
                                    R.drawable.shopping_default_img, R.drawable.shopping_default_img);
                        } else {
                            productViewHolder.facePhoto.setImageResource(R.drawable.shopping_default_img);
                        }

                        productViewHolder.pname.setText(p.getpName());
                        productViewHolder.price.setText("¥" + p.getPrice());
                        productViewHolder.saleCount.setText(String.valueOf(p.getPayCount()) + "人已买");
                        // The product rides on the name view's tag, and onClick passes it to
                        // mProductItemClickListener.
                        productViewHolder.pname.setTag(p);
                    }
                }
                break;

                case 4: // 全部商品

                    break;

                case 5: { // 图片墙

                    PhotoWallViewHolder holder = (PhotoWallViewHolder) convertView.getTag();

                    String[] strs = (String[]) item;
                    // po is this row's rank among photo rows, so its images map to photoes indexes
                    // 2po and 2po+1. For the third photo row, po = 2 gives tags 4 and 5, which
                    // onClick sends as the start index.
                    int po = getObjectPosition(strs);

                    holder.imageLeft.setTag(po * 2);
                    holder.imageRight.setTag(po * 2 + 1);

                    ImageUtils.getInstace(mContext).displayWhithDefault(holder.imageLeft,
                            photoePath + UnionApplication.getImgSize(3) + strs[0], R.drawable.picwall_null);

                    // The right image is hidden when the pair has no second photo, which is the
                    // case for the last row of an odd photo count.
                    if (!StringUtil.isEmpty(strs[1])) {
                        holder.imageRight.setVisibility(View.VISIBLE);
                        ImageUtils.getInstace(mContext).displayWhithDefault(holder.imageRight,
                                photoePath + UnionApplication.getImgSize(3) + strs[1], R.drawable.picwall_null);
                    } else {
                        holder.imageRight.setVisibility(View.GONE);
                    }
                }
                break;

                default:
                    break;
            }

            return convertView;
        }

        /**
         * Counts only elements of the same runtime class as src until the match. Arrays compare
         * with equals by identity, so the match is the exact row object, and -1 means it was not
         * found. For [Message, Coupon[], Object, String[] a, String[] b], b yields 1.
         */
        private int getObjectPosition(Object src) {

            int position = -1;
            String srcClassName = src.getClass().getName();
            int index = 0;

            for (Object dst : datas) {
                String dstClassName = dst.getClass().getName();
                if (srcClassName.equals(dstClassName)) {
                    if (dst.equals(src)) {
                        position = index;
                        break;
                    } else {
                        index++;
                    }
                }
            }

            return position;
        }
    }

    @Override
    public void onScrollToBottom() {

    }

    /**
     * Tags every log line with this fragment's name.
     */
    private void log(String text) {
        LogUtil.log("CustomerIndexFragment", text);
    }

    /**
     * The clicked view's tag is a coupon index set by getCoupsOneView or getCoupsTwoView. That
     * coupon and the static customer name are passed to CouponsActivity.
     */
    View.OnClickListener cuoponsOneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int i = (Integer) v.getTag();
            Coupon coupon = coupons.get(i);
            Intent intent = new Intent(mContext, CouponsActivity.class);
            intent.putExtra("data", coupon);
            intent.putExtra("name", name);
            startActivity(intent);

        }
    };

    /**
     * Holds the views of one single-coupon inner row.
     */
    class CouponsOnewView {
        TextView FaceMoney;
        TextView price;

    }

    /**
     * Holds the views of one inner row that shows two coupons, left and right.
     */
    class CouponsTwowView {
        TextView FaceMoney1;
        TextView FaceMoney2;
        TextView price1;
        TextView price2;
        RelativeLayout reout1;
        RelativeLayout reout2;

    }

    /**
     * Inflates a container holding one inner row per coupon, each followed by a 10px transparent
     * spacer, and tags it with the holder array for binding.
     */
    private View getCoupsOneView(int length) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.coupons_customer, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lout);
        CouponsOnewView[] couponsOnewViews = new CouponsOnewView[length];
        for (int i = 0; i < length; i++) {
            couponsOnewViews[i] = new CouponsOnewView();

            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.coupons_cus_one, null);
            couponsOnewViews[i].price = (TextView) view.findViewById(com.teltalio.p2p.R.id.price);
            couponsOnewViews[i].FaceMoney = (TextView) view.findViewById(R.id.faceMoney);
            view.setOnClickListener(cuoponsOneClickListener);
            // The tag is the coupon index the click listener reads back.
            view.setTag(i);
            View view2 = new View(mContext);
            view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
            view2.setBackgroundColor(Color.parseColor("#00ffffff"));
            view.setId(i);
            layout.addView(view);
            layout.addView(view2);

        }
        v.setTag(couponsOnewViews);
        return v;

    }

    /**
     * Builds length / 2 inner rows whose halves are tagged 2i and 2i+1, for example 6 coupons give
     * 3 rows tagged 0–1, 2–3 and 4–5.
     */
    private View getCoupsTwoView(int length) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.coupons_customer, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lout);
        CouponsTwowView[] couponsTwowView = new CouponsTwowView[length / 2];
        for (int i = 0; i < length / 2; i++) {
            couponsTwowView[i] = new CouponsTwowView();
            LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.coupons_cus_two, null);
            couponsTwowView[i].FaceMoney1 = (TextView) view.findViewById(R.id.nubs);
            couponsTwowView[i].price1 = (TextView) view.findViewById(R.id.priceone);
            couponsTwowView[i].FaceMoney2 = (TextView) view.findViewById(R.id.nubs2);
            couponsTwowView[i].price2 = (TextView) view.findViewById(R.id.privcetwo);
            couponsTwowView[i].reout1 = (RelativeLayout) view.findViewById(R.id.reout1);
            couponsTwowView[i].reout2 = (RelativeLayout) view.findViewById(R.id.reout2);
            couponsTwowView[i].reout1.setTag(i * 2);
            couponsTwowView[i].reout2.setTag(i * 2 + 1);
            couponsTwowView[i].reout2.setOnClickListener(cuoponsOneClickListener);
            couponsTwowView[i].reout1.setOnClickListener(cuoponsOneClickListener);
            View view2 = new View(mContext);
            view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
            view2.setBackgroundColor(Color.parseColor("#00ffffff"));
            layout.addView(view);
            layout.addView(view2);
        }
        v.setTag(couponsTwowView);
        return v;

    }

    /**
     * Static and shared by all instances; set through setCustomerNmae and passed to
     * CouponsActivity on coupon clicks.
     */
    private static String name;

    public static void setCustomerNmae(String names) {
        name = names;
    }

    public static void setCustomerid(String ids) {
        id = ids;
    }

    @Override
    public void onStart(String tag) {

    }

    /**
     * The tag is not consulted; a null result leaves the current list unchanged.
     */
    @Override
    public void onCompelete(String tag, Object object) {
        JSONObject json = (JSONObject) object;
        if (json != null) {
            putData(json);
        }
    }

    /**
     * Errors do nothing, so the list keeps whatever it last showed.
     */
    @Override
    public void onError(final String tag, final String code, final String errorMessage) {

    }

    /**
     * The checks run in order: footer by identity, then product rows by holder tag, then any
     * ImageView for the photo wall. The ImageView test is broad, so it must stay last.
     */
    @Override
    public void onClick(View v) {
        if (v == allGoodsBtn) {
            if (mCustomerIndexFragmentListener != null) {
                mCustomerIndexFragmentListener.showAllGoods();
            }
        } else if (v.getTag() instanceof ProductViewHolder) {
            // 热销商品
            ProductViewHolder holder = (ProductViewHolder) v.getTag();
            if (mProductItemClickListener != null) {
                mProductItemClickListener.onItemClick(holder.pname.getTag());
            }
        } else if (v instanceof ImageView) {// 图片墙
            Intent intent = new Intent();
            intent.setClass(getActivity(), SpaceImageDetailActivity.class);
            ArrayList<String> images = new ArrayList<String>();
            // Passes the full URL list of every photo, the tapped index and the tapped view's
            // on-screen position and size. Turning off the transition animation lets the viewer
            // animate from that spot.
            for (String photo : photoes) {
                images.add(photoePath + UnionApplication.getImgSize(3) + photo);
            }
            intent.putExtra("images", images);
            intent.putExtra("index", (Integer) v.getTag());
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            intent.putExtra("locationX", location[0]);
            intent.putExtra("locationY", location[1]);
            intent.putExtra("width", v.getWidth());
            intent.putExtra("height", v.getHeight());
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }

    }

    /**
     * 回调接口
     */
    public interface CustomerIndexFragmentListener {

        /**
         * Called when the footer button is clicked, if a listener has been set.
         */
        void showAllGoods();

    }
}
