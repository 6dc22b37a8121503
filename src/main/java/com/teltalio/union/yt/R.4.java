package com.teltalio.union.yt;

public final class R {
    public static final class id {
        /**我的帐户--安全区域**/
        public static final int accountInfo = 2131428158;//安全区域从右边滑进来动画区域

        /**我的帐户--提现**/
        public static final int accountCashScrollView = 2131427445;
        public static final int accountCashView1 = 2131427448;
        public static final int accountCashView2 = 2131427455;
        public static final int accountCashPassword = 2131427459;
        public static final int accountCashPasswordText = 2131427460;
        
        public static final int accountCashOrderScrollView = 2131427464;
        public static final int accountCashOrderNum = 2131427470;
        public static final int accountCashOrderNumText = 2131427471;
        public static final int accountCashOrderTitle = 2131427469;
        public static final int accountCashOrderTime = 2131427482;
        public static final int accountCashOrderTimeText = 2131427483;
        public static final int accountCashOrderOKButton = 2131427485;
        /******************************************************************************************************************************************************/
        /**我的帐户--我的钱包**/
        public static final int accountMypurseScrollViewBottomButtonBG = 2131427576;
        public static final int accountMypurseScrollView = 2131427575;
        public static final int accountMypurseHead = 2131427574;
        public static final int accountMypurseLine1 = 2131427577;
        public static final int accountMypurseLine2 = 2131427579;
        public static final int accountMypurseTopView = 2131427578;
        public static final int accountMypurseTopContentBG = 2131427580;
        public static final int accountMypurseLeftTopContent = 2131427581;
        public static final int accountMypurseRightTopContent = 2131427584;
        public static final int accountMypurseAvailableMoney = 2131427585;
        public static final int accountMypurseAvailableMoneyNum = 2131427586;
        public static final int accountMypurseTotalProperty = 2131427582;
        public static final int accountMypurseTotalPropertyNum = 2131427583;
        public static final int accountMypurseBottomContentColor = 2131427587;
        public static final int accountMypurseContentBottomView = 2131427588;
        public static final int accountMypurseBottomContentBG = 2131427589;
        public static final int accountMypurseLeftBottomContent = 2131427590;
        public static final int accountMypurseFreezeMoney = 2131427591;
        public static final int accountMypurseFreezeMoneyNum = 2131427592;
        public static final int accountMypurseRightBottomContent = 2131427595;
        public static final int accountMypurseDueinProfit = 2131427593;
        public static final int accountMypurseDueinProfitNum = 2131427594;
        public static final int accountMypurseDueinMoney = 2131427596;
        public static final int accountMypurseDueinMoneyNum = 2131427597;
        public static final int accountMypurseFinancialMoney = 2131427598;
        public static final int accountMypurseFinancialMoneyNum = 2131427599;
        //--底部button控件
        public static final int accountMypurseBottomButtonBG = 2131427600;
        public static final int accountMypurseBottomButtonDueIn = 2131427601;
        public static final int accountMypurseBottomButtonDueInButton = 2131427602;
        public static final int accountMypurseBottomButtonReceived = 2131427603;
        public static final int accountMypurseBottomButtonReceivedButton = 2131427604;
        public static final int accountMypurseBottomButtonRepayment = 2131427605;
        public static final int accountMypurseBottomButtonRepaymentButton = 2131427606;
        //--底部充值和提现按钮
        public static final int accountMypurseScrollViewBottomTopUpButton = 2131427607;
        public static final int accountMypurseScrollViewBottomCashButton = 2131427608;
        
        /**我的钱包--充值和提现（用于充值和提现页面）**/
        public static final int accountMypurseInOutHead = 2131427609;
        public static final int accountMypurseInOutScrollView = 2131427610;
        public static final int accountMypurseInOutLine1 = 2131427611;
        public static final int accountMypurseInOutLine2 = 2131427612;
        public static final int accountMypurseInOutContentBG = 2131427613;
        public static final int accountMypurseInOutHaveMoneyLeft = 2131427614;
        public static final int accountMypurseInOutHaveMoneyText = 2131427615;
        public static final int accountMypurseInOutLine5 = 2131427616;
        public static final int accountMypurseInOutView1 = 2131427617;
        public static final int accountMypurseInOutLine6 = 2131427618;
        public static final int accountMypurseInOutMoneyLeft = 2131427619;
        public static final int accountMypurseInOutMoneyText = 2131427620;
        public static final int accountMypurseInOutLine7 = 2131427621;
        public static final int accountMypurseInOutPayPasswordLeft = 2131427622;
        public static final int accountMypurseInOutPayPasswordText = 2131427623;
        public static final int accountMypurseInOutLine8 = 2131427624;
        public static final int accountMypurseInOutCertainButton = 2131427625;
        public static final int accountMypurseInOutView2 = 2131427626;
        
        /**我的钱包--投资查询和还款查询**/
        //--我的钱包--投资查询（用于投资查询页面）
        public static final int accountMypurseItemizedHead = 2131427627;
        public static final int accountMypurseInvestRadioGroup = 2131427628;
        public static final int accountMypurseInvestGoingListButton = 2131427629;
        public static final int accountMypurseInvestWaitListButton = 2131427630;
        public static final int accountMypurseInvestDownListButton = 2131427631;
        public static final int accountMypurseItemizedPullRefreshView = 2131427632;
        public static final int accountMypurseItemizedList = 2131427633;
        public static final int accountMypurseItemizedLineEnd = 2131427573;
        public static final int accountMypurseItemizedLine = 2131427561;
        
        public static final int accountMypurseInvestNomalButton = 2131428408;
        public static final int accountMypurseInvestGreadButton = 2131428409;
        //--我的钱包--还款查询（用于还款查询页面）
        //未完成还款导航fragment的布局设置
      
        public static final int accountMypurseRepaymentPlanHead = 2131427666;//标题
        public static final int accountMypurseRepaymentPlanRadioGroup = 2131427667;//单选按钮组
        public static final int accountMypurseRepaymentPlanRepaymentListButton = 2131427668;//未完成还款单选按钮
        public static final int accountMypurseRepaymentPlanFinishRepaymentListButton = 2131427669;//已完成还款单选按钮
        public static final int accountMypurseRepaymentPlanLine1 = 2131427670;//分割线1 
        //Fragment区域
        public static final int accountMypurseRepaymentPlanChildFragment = 2131427671;
        //未完成还款列表fragment的布局设置
        public static final int accountMypurseRepaymentRepaymentPlanFragmentPullRefreshView = 2131427672;//PullToRefreshView
        public static final int accountMypurseRepaymentRepaymentFragmentLine = 2131427673;//分割线
        public static final int accountMypurseRepaymentRepaymentPlanFragmentList = 2131427674;//list
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTitle = 2131427675;//item--标题
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTerm = 2131427676;//item--期数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyTimeLimitNum = 2131427677;//item--期限数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyMoneyNum = 2131427678;//item--贷款金额数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyRateNum = 2131427679;//item--利率数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayMoneyNum = 2131427680;//item--应还金额数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyFineMoneyNum = 2131427681;//item--逾期罚金数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayLoanMoneyNum = 2131427682;//item--应还本息数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRateMoneyNum = 2131427683;//item--应还利息数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyTimeNum = 2131427687;//item--还款button时间数
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyRepayButton = 2131427689;//item--还款button还款
        /** 已完成还款 **/
        public static final int accountMypurseRepaymentFinishRepaymentFragmentPullRefreshView = 2131427634;//已完成还款的
                                                                                                           //PullToRefreshView
        public static final int accountMypurseRepaymentFinishRepaymentFragmentLine = 2131427635;//已完成还款的
                                                                                                //分割线
        public static final int accountMypurseRepaymentFinishRepaymentFragmentList = 2131427636;//已完成还款的
                                                                                                //已完成还款的list
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemTitle = 2131427637;//已完成还款的
                                                                                                        //已完成还款的item--标题
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemAPR = 2131427638;//已完成还款的
                                                                                                    //已完成还款的item--APR
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemAPRNum = 2131427639;//已完成还款的
                                                                                                        //已完成还款的item--APR数值
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemTimeLimit = 2131427640;//已完成还款的
                                                                                                            //已完成还款的item--借款期限
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemMoney = 2131427641;//已完成还款的
                                                                                                        //已完成还款的item--借款金额
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemTime = 2131427642;//已完成还款的
                                                                                                        //已完成还款的item--投资时间
        public static final int accountMypurseRepaymentFinishRepaymentFragmentItemLine2 = 2131427643;//已完成还款的
								        //已完成还款的分割线2
        /**
		 * 还款itme
		 */
		//我的帐户--我的钱包--还款；
        public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTitleBG = 2131427644;//还款列表背景颜色
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyTimeLimitText = 2131427645;//分期--期限tv
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBody = 2131427646;//分期--还款区域
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyMoney = 2131427647;//分期--贷款金额
	    public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyMoneyText = 2131427648;//分期--贷款金额tv
	    public static final int accountMypurseRepaymentfinishRepaymentPlanFragmentItemTopBodyMoneyNum = 2131427649;//已完成还款的分期--贷款金额数值
	    public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyTimeLimit = 2131427650;//分期--期限
	    public static final int accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyRateText = 2131427651;//分期--利率tv
	    public static final int accountMypurseRepaymentfinishRepaymentPlanFragmentItemTopBodyRateNum = 2131427652;//已完成还款的分期--利率数值
	    public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBody = 2131427653;//分期--逾期等应还款区域
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayMoneyText = 2131427655;//分期--应付金额tv
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayMoney = 2131427654;//分期--应付金额
		public static final int accountMypurseRepaymentfinishRepaymentPlanFragmentItemBottomBodyRepayLoanMoneyNum = 2131427656;//已完成还款的分期--应付本息数值
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyFineMoney = 2131427657;//分期--逾期罚金
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyFineMoneyText = 2131427658;//分期--逾期罚金tv
		public static final int accountMypurseRepaymentfinishRepaymentPlanFragmentItemBottomBodyAccrualMoneyNum = 2131427659;//已完成还款的分期--已计罚息数值
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottom2Body = 2131427660;//分期--应付本息区域
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRateMoney = 2131427661;//分期--应还利息
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRateMoneyText = 2131427662;//分期--应还利息tv
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayLoanMoney = 2131427663;//分期--应付本息
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayLoanMoneyText = 2131427664;//分期--应付本息tv
		public static final int accountMypurseRepaymentfinishRepaymentPlanFragmentItemBottomBodyRepayFineMoneyNum = 2131427665;//已完成还款的分期--应付罚息数值
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomButton =2131427684;//分期--底部button
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyRepayButtonBG = 2131427688;//分期--底部button还款背景
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyTime = 2131427685;//分期--底部button还款区域
		public static final int accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyTimeText = 2131427686;//分期--底部button时间
        /******************************************************************************************************************************************************/
        /**我的帐户--关于**/
        public static final int accountSetAboutHead = 2131427731;
        public static final int accountSetAboutScrollView = 2131427732;
        public static final int accountSetAboutLine1 = 2131427733;
        public static final int accountSetAboutLine2 = 2131427738;
        public static final int accountSetAboutMainBodyTitle = 2131427739;
        public static final int accountSetAboutLine3 = 2131427740;
        public static final int accountSetAboutLine4 = 2131427741;
        public static final int accountSetAboutCompanyIntroduction = 2131427742;//企业简介
        public static final int accountSetAboutCompanyIntroductionText = 2131427743;
        public static final int accountSetAboutMission = 2131427744;//企业使命
        public static final int accountSetAboutMissionText = 2131427745;
        public static final int accountSetAboutDesire = 2131427746;
        public static final int accountSetAboutDesireText = 2131427747;
        public static final int accountSetAboutLine5 = 2131427754;
        public static final int accountSetAboutCompanyAptitude = 2131427752;//企业资质
        public static final int accountSetAboutCompanyAptitudeText = 2131427753;
        public static final int accountSetAboutLine6 = 2131427755;
        public static final int accountSetAboutLine7 = 2131427756;
        public static final int accountSetAboutBottom = 2131427757;//底部空白
        public static final int accountSetAbout = 2131427777;
        
        /**左侧边栏**/
        public static final int accountName = 2131429263;//账号用户名字
        public static final int accountRegistNum = 2131429264;//账号注册时间
        
        /************************************************************************************************************/

        /**
         * 左侧导航栏ActionBar
         */
        //左侧导航-我的帐户页面（账户详情）
        public static final int accountOneselfInformationHead = 2131427690;//标题
        public static final int accountOneselfInformationScrollView = 2131427691;
        public static final int accountOneselfInformationLayout = 2131427692;
        //基本信息
        public static final int accountOneselfInformationLine1 = 2131427693;//分割线
        public static final int accountOneselfInformationLine2 = 2131427694;//基本信息账号区域
        public static final int accountOneselfInformationName  = 2131427695;//基本信息--账号tv
        public static final int accountOneselfInformationNameText = 2131427696;//基本信息--账号text
        public static final int accountOneselfInformationLine3 = 2131427697;//直线
        public static final int accountOneselfInformationRealName = 2131427698;//基本信息--实名tv
        public static final int accountOneselfInformationRealNameText = 2131427699;//基本信息--实名text
        public static final int accountOneselfInformationLineRealName = 2131427700;//直线
        public static final int accountOneselfInformationRegistNum = 2131427701;//基本信息--注册编号tv
        public static final int accountOneselfInformationRegistNumText = 2131427702;//基本信息--注册编号text
        public static final int accountOneselfInformationLineRegistNum = 2131427703;//横线
        public static final int accountOneselfInformationIdentity = 2131427704;//基本信息--身份tv
        public static final int accountOneselfInformationLineIdentity = 2131427706;//直线
        public static final int accountOneselfInformationRealIdentityText = 2131427705;//身份text
        public static final int accountOneselfInformationAge = 2131427707;//基本信息--年龄tv
        public static final int accountOneselfInformationAgeText = 2131427708;//基本信息--年龄text
        public static final int accountOneselfInformationLine4 = 2131427709;//基本信息--分割线
        public static final int accountOneselfInformationPlace = 2131427710;//基本信息--籍贯tv
        public static final int accountOneselfInformationPlaceText = 2131427711;//基本信息--籍贯text
        public static final int accountOneselfInformationLinejiguan = 2131427712;//直线
        public static final int accountOneselfInformationjiguan = 2131427713;//基本信息--户籍tv
        public static final int accountOneselfInformationjiguanText = 2131427714;//基本信息--户籍text
        public static final int accountOneselfInformationLineEducation = 2131427715;//直线
        public static final int accountOneselfInformationEducation = 2131427716;//基本信息--学历tv
        public static final int accountOneselfInformationEducationText = 2131427717;//基本信息--学历text
        public static final int accountOneselfInformationLine5 = 2131427718;//分割线
        public static final int accountOneselfInformationIndustry = 2131427719;//基本信息--行业tv
        public static final int accountOneselfInformationIndustryText = 2131427720;//基本信息--行业text
        public static final int accountOneselfInformationLine6 = 2131427721;//分割线
        public static final int accountOneselfInformationMarriage = 2131427722;//基本信息--婚姻tv
        public static final int accountOneselfInformationMarriageText = 2131427723;//基本信息--婚姻text
        public static final int accountOneselfInformationLine7 = 2131427724;//分割线
        public static final int accountOneselfInformationTakeIn = 2131427725;//基本信息--收入tv
        public static final int accountOneselfInformationTakeInText = 2131427726;//基本信息--收入text
        public static final int accountOneselfInformationLine8 = 2131427727;//分割线
        public static final int accountOneselfInformationPhoneNum  = 2131427728;//基本信息--手机号tv
        public static final int accountOneselfInformationPhoneNumText = 2131427729;//基本信息--手机号text
        public static final int accountOneselfInformationLine9 = 2131427730;//分割线
 
        
        //编辑账户详情（accountEditOneselfInformation）
        public static final int accountEditOneselfInformationHead = 2131427486;//标题
        public static final int accountEditOneselfInformationScrollView = 2131427487;//ScrollView
        public static final int accountEditOneselfInformationLayout = 2131427488;//ScrollView内屏layout
        public static final int accountEditOneselfInformationLine1 = 2131427489;//分割线
        public static final int accountEditOneselfInformationLine2 = 2131427490;
        public static final int accountEditOneselfInformationName  = 2131427491;//基本信息--账号tv
        public static final int accountEditOneselfInformationNameText = 2131427492;//基本信息--账号text
        public static final int accountEditOneselfInformationIndustryTextBG = 2131427493;//账号的背景颜色
        public static final int accountEditOneselfInformationLine3 = 2131427494;//分割线
        public static final int accountEditOneselfInformationRealName = 2131427495;//基本信息--实名tv
        public static final int accountEditOneselfInformationRealNameText = 2131427496;//基本信息--实名text
        public static final int accountEditOneselfInformationLine33 = 2131427497;//分割线
        public static final int accountEditOneselfInformationRegistNum = 2131427498;//基本信息--注册编号tv
        public static final int accountEditOneselfInformationRegistNumText = 2131427499;//基本信息--注册编号text
        public static final int accountEditOneselfInformationLineRegistNum = 2131427500;//基本信息--分割线
        public static final int accountEditOneselfInformationIdentity = 2131427501;//基本信息--身份tv
        public static final int accountEditOneselfInformationIdentityText = 2131427502;//基本信息--身份text
        public static final int accountEditOneselfInformationLine333 = 2131427503;
        public static final int accountEditOneselfInformationAge = 2131427504;//基本信息--年龄tv
        public static final int accountEditOneselfInformationAgeText = 2131427505;//基本信息--年龄text
        public static final int accountEditOneselfInformationLine4 = 2131427506;//基本信息--分割线
        public static final int accountEditOneselfInformationPlace = 2131427507;//基本信息--籍贯tv
        public static final int accountEditOneselfInformationProvinceBG = 2131427508;//信息背景颜色
        public static final int accountEditOneselfInformationProvinceText = 2131427509;//基本信息--籍贯省级text
        public static final int accountEditOneselfInformationProvinceSelectBG = 2131427510;//籍贯选择按钮背景颜色
        public static final int accountEditOneselfInformationProvinceArrowhead = 2131427511;//籍贯选择按钮中的箭头
        public static final int accountEditOneselfInformationProvinceSelectButton = 2131427512;//籍贯选择按钮
        public static final int accountEditOneselfInformationLine5 = 2131427513;//基本信息--分割线
        public static final int accountEditOneselfInformationCity = 2131427514;//基本信息--现居城市tv
        public static final int accountEditOneselfInformationCityBG = 2131427515;//信息背景颜色
        public static final int accountEditOneselfInformationCityText = 2131427516;//基本信息--现居城市text
        public static final int accountEditOneselfInformationCitySelectBG = 2131427517;//现居城市选择按钮背景颜色
        public static final int accountEditOneselfInformationCityArrowhead = 2131427518;//现居城市选择按钮中的箭头
        public static final int accountEditOneselfInformationCitySelectButton = 2131427519;//现居城市选择按钮
        public static final int accountEditOneselfInformationLine30 = 2131427520;//基本信息--分割线
        public static final int accountEditOneselfInformationOriginProvince = 2131427521;//基本信息--原籍tv
        public static final int accountEditOneselfInformationOriginProvinceBG = 2131427522;//信息背景颜色
        public static final int accountEditOneselfInformationOriginText = 2131427523;//基本信息--原籍text
        public static final int accountEditOneselfInformationOriginSelectBG = 2131427524;//原籍选择按钮背景颜色
        public static final int accountEditOneselfInformationOriginArrowhead = 2131427525;//原籍选择按钮中的箭头
        public static final int accountEditOneselfInformationOriginSelectButton = 2131427526;//原籍选择按钮
        public static final int accountEditOneselfInformationLineOriginProvince = 2131427527;//基本信息--分割线
        public static final int accountEditOneselfInformationEducation = 2131427528;//基本信息--学历tv
        public static final int accountEditOneselfInformationEducationBG= 2131427529;//学历背景
        public static final int accountEditOneselfInformationEducationText = 2131427530;//基本信息--学历text
        public static final int accountEditOneselfInformationEducationSelectBG = 2131427531;//学历选择背景
        public static final int accountEditOneselfInformationEducationArrowhead = 2131427532;//学历选择按钮中的箭头
        public static final int accountEditOneselfInformationEducationSelectButton = 2131427533;//学历选择按钮
        public static final int accountEditOneselfInformationLineEducation = 2131427534;//学历分割线
        public static final int accountEditOneselfInformationIndustry = 2131427535;//行业tv
        public static final int accountEditOneselfInformationIndustryText = 2131427536;//行业text
        public static final int accountEditOneselfInformationIndustrySelectBG = 2131427537;//行业背景
        public static final int accountEditOneselfInformationIndustryArrowhead = 2131427538;//行业选择按钮中的箭头
        public static final int accountEditOneselfInformationIndustrySelectButton = 2131427539;//行业选择按钮
        public static final int accountEditOneselfInformationLine6 = 2131427540;//行业分割线
        public static final int accountEditOneselfInformationMarriage = 2131427541;//婚姻tv
        public static final int accountEditOneselfInformationMarriageBG = 2131427542;//婚姻背景
        public static final int accountEditOneselfInformationMarriageText = 2131427543;//婚姻text
        public static final int accountEditOneselfInformationMarriageSelectBG = 2131427544;//婚姻选择按钮背景
        public static final int accountEditOneselfInformationMarriageArrowhead = 2131427545;//婚姻选择按钮中的小箭头
        public static final int accountEditOneselfInformationMarriageSelectButton = 2131427546;//婚姻选择按钮
        public static final int accountEditOneselfInformationLine7 = 2131427547;//婚姻分割线
        public static final int accountEditOneselfInformationTakeIn = 2131427548;//月收入tv
        public static final int accountEditOneselfInformationTakeInTextBG = 2131427549;//月收入背景
        public static final int accountEditOneselfInformationTakeInText = 2131427550;//月收入text
        public static final int accountEditOneselfInformationTakeInSelectBG = 2131427551;//月收入选择按钮背景
        public static final int accountEditOneselfInformationTakeInArrowhead = 2131427552;//选择按钮中小箭头
        public static final int accountEditOneselfInformationTakeInSelectButton = 2131427553;//月收入选择按钮
        public static final int accountEditOneselfInformationLine8 = 2131427554;//月收入分割线
        public static final int accountEditOneselfInformationPhoneNum = 2131427555;//手机号tv
        public static final int accountEditOneselfInformationPhoneNumText = 2131427556;//手机号text
        public static final int accountEditOneselfInformationLine9 = 2131427557;//手机号分割线
        public static final int accountEditOneselfInformationBottomView1 = 2131427558;//基本信息底部视图1
        public static final int accountEditOneselfInformationSaveButton = 2131427559;//基本信息--保存按钮
        public static final int accountEditOneselfInformationBottomView2 = 2131427560;//基本信息底部视图2
    }
}
