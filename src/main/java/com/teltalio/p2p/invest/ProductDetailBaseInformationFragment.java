/*
 * Fetches the borrower's profile for the product shown by the hosting activity and fills a form of
 * personal details, loan history counts and a five-star credit rating. onCreateView inflates the
 * layout, binds the views in getView and starts upLoadData. Its async task sends the id obtained
 * from the host through ProductDetailInterface, parses the JSON reply into MemberInformationEnity
 * and hands it to upRefresh. upRefresh ends with iniText, which relabels fields by borrower type,
 * using the root view kept from onCreateView to find the label rows.
 */
package com.teltalio.p2p.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.MemberInformationEnity;
import com.teltalio.enity.PersonOrCompanyEntity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * 名称:标的详情基本信息
 * <p/>
 * 描述:借款人个人基本信息
 */
@SuppressLint("NewApi")
public class ProductDetailBaseInformationFragment extends Fragment {

    /**
     * 姓名
     */
    private TextView nameText;
    /**
     * 年龄
     */
    private TextView ageText;
    /**
     * 是否有配偶
     */
    private TextView marriedText;
    /**
     * 所在城市
     */
    private TextView cityText;
    /**
     * 所属行业
     */
    private TextView companyTypeText;
    /**
     * 年收入
     */
    private TextView takeInText;
    /**
     * 名下资产
     */
    private TextView textAssets;
    /**
     * 信用等级
     */
    private RatingBar ratingBar;
    /**
     * 总笔数
     */
    private TextView totalNum;
    /**
     * 发布笔数
     */
    private TextView faBuNum;
    /**
     * 放款笔数
     */
    private TextView fangKuanNum;
    /**
     * 完成笔数
     */
    private TextView complateNum;
    /**
     * 逾期笔数
     */
    private TextView yuQiNum;
    /**
     * 资源访问
     */
    private Resources resources;
    View view;
    /**
     * 法人或企业法制姓名
     */
    private TextView tvAccountName;// 法人或企业法制姓名
    /**
     * 法人或企业法制生日或法人年龄
     */
    private TextView tvBirthday;// 法人或企业法制生日
    /**
     * 企业月收入
     */
    private TextView tvIncomeMoney;// 企业月收入

    /**
     * 创建活动获取资源
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // resources is captured first because upLoadData reads the loading message from it when it
        // builds the task.
        resources = getResources();
        // Inflated with no parent; the root is kept in the view field so iniText can look up rows
        // after the data arrives.
        view = inflater.inflate(
                R.layout.product_detail_base_information_fragment, null);
        getView(view);
        upLoadData();

        return view;
    }

    /**
     * 根据id获取相应的View
     *
     * @param view 初始化view
     */
    private void getView(View view) {
        nameText = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationNameText);
        ageText = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationAgeText);
        marriedText = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationMarriedText);
        cityText = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationCityText);
        companyTypeText = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationCompanyTypeText);
        takeInText = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationTakeInText);
        textAssets = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationPhoneText);
        totalNum = (TextView) view
                .findViewById(R.id.productDetailBaseInformationLoanNotesTotalNum);
        faBuNum = (TextView) view
                .findViewById(R.id.productDetailBaseInformationLoanNotesFaBuNum);
        fangKuanNum = (TextView) view
                .findViewById(R.id.productDetailBaseInformationLoanNotesFangKuanNum);
        complateNum = (TextView) view
                .findViewById(R.id.productDetailBaseInformationLoanNotesComplateNum);
        yuQiNum = (TextView) view
                .findViewById(R.id.productDetailBaseInformationLoanNotesYuQiNum);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        // The bar is fixed at five stars, so the credit level from the server is read directly as
        // the number of stars filled.
        ratingBar.setNumStars(5);

        // These three are labels, not values; iniText rewrites their text per borrower type.
        tvAccountName = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationName);// 法人或机构法制姓名
        tvBirthday = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationAge);// 法人或机构法制生日
        tvIncomeMoney = (TextView) view
                .findViewById(R.id.productDetailBaseInformationBaseInformationTakeIn);// 企业月收入
    }

    /**
     * 初始命令操作类
     */
    private P2PAsyncTask mLoginTask = null;

    /**
     * 加载借款人基本信息
     */
    private void upLoadData() {
        // The task is created once per fragment instance and rerun on later calls, with upRes
        // replaced on each run.
        if (mLoginTask == null) {
            mLoginTask = new P2PAsyncTask(getActivity()) {
                Response upRes = null;

                @Override
                public void doInBack() {
                    try {
                        // The id comes from the host through getProductID, which yields null when
                        // the host does not implement ProductDetailInterface, and is passed as the
                        // request's member id argument.
                        String memberID = getProductID();
                        upRes = P2PNetworkInterface.P2PGetLoanMemberInfo(
                                getActivity(), P2PApplication.baseUrl,
                                memberID);
                    } catch (PayException e) {
                        e.printStackTrace();
                        // A failed call becomes a Response with flag 0 carrying the exception
                        // text, so the post step shows it through showMsg like a server error.
                        upRes = new Response();
                        upRes.flag = 0;
                        upRes.errorMsg = e.getMessage();
                    }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (upRes.flag == 0) {
                        showMsg(upRes.errorMsg);
                    } else {
                        // Any non-zero flag counts as success and data is cast straight to
                        // JSONObject.
                        JSONObject upData = (JSONObject) upRes.data;
                        MemberInformationEnity memberInformationEnity = MemberInformationEnity
                                .onParseResponse(upData);
                        upRefresh(memberInformationEnity);
                    }

                }
            };
            mLoginTask.setMessage(resources.getString(R.string.load_));
        }
        mLoginTask.excute();

    }

    /**
     * 更新信息刷新
     */
    private void upRefresh(MemberInformationEnity memberInformationEnity) {

        if (memberInformationEnity != null) {
            // The name goes through FormatString.hideName before display; age and the other fields
            // are shown as the entity returns them.
            nameText.setText(FormatString.hideName(memberInformationEnity.getMemberName()));
            //年龄
            ageText.setText(memberInformationEnity.getAge());
            String mMemberCompanyOrPerson;
            // -1 stands for no value: a null or blank isMarried keeps it, "0" becomes 0, and text
            // that is not an integer makes Integer.valueOf throw NumberFormatException.
            int memberCompanyOrPerson=-1;
            mMemberCompanyOrPerson = memberInformationEnity.getIsMarried();
            if(mMemberCompanyOrPerson!= null && !"".equals(mMemberCompanyOrPerson.trim()))
            	memberCompanyOrPerson = Integer.valueOf(mMemberCompanyOrPerson);
            //是否有配偶
            if (memberCompanyOrPerson == 0) {
                marriedText.setText(resources
                        .getString(R.string.person_info_no_married));
            } else {
                marriedText.setText(resources
                        .getString(R.string.person_info_married));
            }
            //所在城市
            cityText.setText(memberInformationEnity.getProvice() + " "
                    + memberInformationEnity.getCity());

            //行业
            companyTypeText.setText(memberInformationEnity.getIndustry());
            //年收入
            takeInText.setText(memberInformationEnity.getIncomeOfYear() + "元");
            //名下资产
            textAssets.setText(memberInformationEnity.getAssets());
            //总笔数
            totalNum
                    .setText(memberInformationEnity.getTotal());
            //发布笔数
            faBuNum
                    .setText(memberInformationEnity.getFaBu());
            //放款笔数
            fangKuanNum
                    .setText(memberInformationEnity
                            .getFangKuan());
            //完成笔数
            complateNum
                    .setText(memberInformationEnity
                            .getComplate());
            //逾期笔数
            yuQiNum
                    .setText(memberInformationEnity.getYuQi());
            //信用等级
            ratingBar.setRating(Float.valueOf(memberInformationEnity
                    .getCreditLevel()));
            //信息填入取名
            iniText(memberInformationEnity.getMIType());
        }
    }

    /**
     * 根据借款人类型设置标签文字
     *
     * @param mIType 个人还是企业
     */
    private void iniText(String mIType) {
        // PersonOrCompanyEntity supplies the three label strings for the given type.
        PersonOrCompanyEntity entity = PersonOrCompanyEntity.getName(
                getActivity(), mIType);
        // Text名称定义
        tvAccountName.setText(entity.getAccountName());// 法人或机构法制姓名
        // 生日
        tvBirthday.setText(entity.getBirthday());// 法人或机构法制生日
        // 企业月收入
        tvIncomeMoney.setText(entity.getIncomeMoney());
        // Type "1" relabels the location row for a person; type "2" also hides the marriage row.
        // Any other value leaves the layout labels untouched apart from the three set above.
        if ("1".equals(mIType)) {// 个人
            TextView tv = (TextView) view
                    .findViewById(R.id.productDetailBaseInformationBaseInformationCity);
            tv.setText("工作所在地");
        } else if ("2".equals(mIType)) {// 机构
            view.findViewById(R.id.productDetailBaseInformationBaseInformationMarriedLinear).setVisibility(View.GONE);
            TextView tv = (TextView) view
                    .findViewById(R.id.productDetailBaseInformationBaseInformationCity);
            tv.setText("公司所在地");
        }
    }

    /**
     * 得到会员号ID
     */
    private String getMemberID() {
        // Returns null when the host activity is not a ProductDetailInterface, so callers must
        // allow for that.
        String memberId = null;
        Activity activity = getActivity();
        if (activity instanceof ProductDetailInterface) {
            ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
            memberId = mMainActivity.getMemberId();
        }
        return memberId;
    }

    /**
     * 得到产品号ID
     *
     * @return 产品号ID
     */
    private String getProductID() {
        // Same lookup as getMemberID but for the product id, with the same null result when the
        // host does not implement the interface.
        String productId = null;
        Activity activity = getActivity();
        if (activity instanceof ProductDetailInterface) {
            ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
            productId = mMainActivity.getProductID();
        }
        return productId;
    }

    /**
     * 消息提示,用Toast显示信息
     *
     * @param msg 提示信息
     */
    protected void showMsg(String msg) {
        // Null or empty messages are skipped, so a failure with no text shows nothing.
        if (msg != null && msg.length() > 0) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }


}
