/*
 * Runs a card-payment screen over an external card reader. It first signs the user in and fetches
 * a driver plugin for the reader model when none is registered. It then starts a DeviceController
 * with the stored working key and IC parameters, and drives the rest of the flow from the
 * controller's state callbacks: device selection, connection, card read, PIN entry, host-response
 * write-back for IC cards, and printing. Subclasses supply the deal-specific steps through
 * onDealCompelete and onInputPasswdCompelete, and use doDealResponse, onPrintByDevice,
 * onPrintUseDefault and onReSwipCard. Card data, PIN, the chosen device and print/upload flags
 * live in shared fields, and the screen leaves through doBack once printing and ticket upload have
 * both finished.
 */
package com.teltalio.payplugin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltalio.device.CardType;
import com.teltalio.device.DealType;
import com.teltalio.device.Device;
import com.teltalio.device.define.DeviceState;
import com.teltalio.device.define.PinPad;
import com.teltalio.device.define.PrintContent;
import com.teltalio.device.define.PrintException;
import com.teltalio.device.define.PrintItemType;
import com.teltalio.devicecontroll.DeviceConfig;
import com.teltalio.devicecontroll.DeviceControllListener;
import com.teltalio.devicecontroll.DeviceController;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.pay.http.PayException;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.R;
import com.teltalio.payplugin.task.CustomerAsyncTask;
import com.teltalio.payplugin.ui.pay.AccountRechargeOrder;
import com.teltalio.payplugin.ui.pay.InputPasswd;
import com.teltalio.payplugin.ui.sign.Sign;
import com.teltalio.payplugin.ui.swipe.SwipeCard;
import com.teltalio.payplugin.view.AgainPrintDialog;
import com.teltalio.payplugin.view.DeviceListView;
import com.teltalio.payplugin.view.PasswdShowDialog;
import com.teltalio.plugin.Plugin;
import com.teltalio.plugin.PluginManager;
import com.teltalio.plugin.UpdateListener;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TicketUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 刷卡控制界面 一定追加刷卡界面上去
 */
public abstract class SwipeBaseUI extends BaseUI implements AgainPrintDialog.AgainPrintListener, PasswdShowDialog.Listener{
	
	/**
	 * Readers offered for selection; filled by selectDevice from the controller's map, without
	 * names containing "-LE", and read by DETECTING_END to pick its message.
	 */
	private   List<Device> devices;
	private String dealName;
	private final String TAG = "SwipeBaseUI";
	/**
	 * Bundle from the last successful read; swipeSucess adds "SN" to it before subclasses read it.
	 */
	protected Bundle params;
	protected String customerName;
	protected String url;
	/**
	 *  交易金额
	 */
	protected String amount;
	/**
	 * Numeric form of amount, sent to readData after a manual card-mode choice. Example: amount
	 * "12" gives 12.0, sent as "12.0".
	 */
	private double money = 0.0;
	/**
	 *  用户账号
	 */
	protected String userAccount;
	
	/**
	 * 流水号
	 */
	protected String flowId; 

	protected PrintContent mPrintContent;
	
	protected String track;
	
	protected String cardNumber;
	
    protected String ksn;
    
    protected String passwd;
    
    /**
     * Set from the read bundle; decides in doDealResponse whether the host reply must be written
     * back to the card.
     */
    protected boolean IsICCard;
	
	private String deviceModel;
	
	protected Order order;
	
	private AgainPrintDialog againPrintDialog;
	
	private DeviceController mDeviceController;
	
	/**
	 * Reader bound to this account, restored from saved JSON; when it has an id, selectDevice
	 * connects only to that reader.
	 */
	Device localBindDevice; 
	
	/**
	 * 交易设备的选择
	 */
	private DeviceListView dialog;
	
	/**
	 * Reader chosen by the user or matched to the bound id; it is handed to onDealCompelete.
	 */
	private Device mDevice;
	
	private PasswdShowDialog passwdShowDialog;
	
	private int selectMode;  //0为IC卡，非0为磁条卡
	
	/**
	 * Bare constructors only pass through to BaseUI; the full constructors below also build the
	 * controller and start the device flow.
	 */
	public SwipeBaseUI(Context context, ViewGroup contentView, BaseUiListener listener) {
		super(context, contentView, listener);
	}
	
	public SwipeBaseUI(Context context, ViewGroup contentView, SwipView.SwipViewInterface listener) {
		super(context, contentView, listener);
	}
	
	public SwipeBaseUI(Context context, String url, ViewGroup contentView,
			BaseUiListener listener,String userAccount, String amount,
			String customerName,String deviceModel,String KSN,String DealName,String flowId) {
		this(context, contentView, listener);
		this.customerName = customerName;
		this.dealName = DealName;
		this.url = url;
		this.amount = amount;
		this.userAccount = userAccount;
		this.flowId = flowId;
		// A non-numeric amount makes parseDouble throw here, before any device work starts.
		if (StringUtil.isEmpty(this.amount) == false) {
			this.money = Double.parseDouble(this.amount);
		}
		this.ksn = KSN;
		
		this.mPrintContent = null;
		this.deviceModel = deviceModel;
		
		// The listener must be attached before prepareDevice, since the controller reports every
		// state through it.
		mDeviceController = new DeviceController(context);
		mDeviceController.setListener(mDeviceControllListener);
		/**
		 * 初始化设置
		 */
		SharedPreferences sp = mContext.getSharedPreferences("BINDEQUIPMENT",
				Context.MODE_PRIVATE);
		// Bound reader is stored per account under "<userAccount>_Device" in the BINDEQUIPMENT
		// preferences.
		String strBingEquipment = sp.getString(userAccount+"_Device", "");
		Gson gson = new Gson();
		localBindDevice = gson.fromJson(strBingEquipment,Device.class);
		// Starts the asynchronous sign-in and device setup; the swipe view is added right after,
		// without waiting for it.
		prepareDevice(deviceModel);
		BaseView view = getSwipeCard();
		addView(view);
		
	}
	
	/**
	 * 刷卡界面设计
	 * @param context
	 * @param url
	 * @param contentView
	 * @param listener
	 * @param userAccount
	 * @param amount
	 * @param customerName
	 * @param deviceModel
	 * @param KSN
	 * @param DealName
	 */
	public SwipeBaseUI(Context context, String url, ViewGroup contentView,
			SwipView.SwipViewInterface listener,String userAccount, String amount,
			String customerName,String deviceModel,String KSN,String DealName) {
		// Unlike the constructor above, this one sets neither flowId nor localBindDevice, so
		// reader choice always goes through the list dialog.
		this(context, contentView, listener);
		this.customerName = customerName;
		this.dealName = DealName;
		this.url = url;
		this.amount = amount;
		this.userAccount = userAccount;
		if (StringUtil.isEmpty(this.amount) == false) {
			this.money = Double.parseDouble(this.amount);
		}
		this.ksn = KSN;
		
		this.mPrintContent = null;
		this.deviceModel = deviceModel;
		
		mDeviceController = new DeviceController(context);
		mDeviceController.setListener(mDeviceControllListener);
		/**
		 * 初始化设置
		 */
		prepareDevice(deviceModel);
		BaseView view = getSwipeCard();
		addView(view);
		
	}
	
	
	/**
	 * 读取工作密钥与IC卡参数，初始设备
	 */
	private void initDevice() {
		// A failure to load the working key is only printed; init still runs with a null key.
		WorkingKey wk = null;
		try {
			wk = FileServer.getInstance(mContext).getWorkingKeyModel(userAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			String aidsStrs = FileServer.getInstance(mContext).getICAID();
			String casStrs = FileServer.getInstance(mContext).getICCA();
			List<ICAID> aids = null;
			List<ICCA> cas = null;
			if (StringUtil.isEmpty(aidsStrs) == false) {
				aids = ICAID.ICAID(aidsStrs);
			}
			if (StringUtil.isEmpty(casStrs) == false) {
				cas = ICCA.ICCA(casStrs);
			}
			// Called whether or not any AID or CA data was found.
			FileServer.getInstance(mContext).ICConfigIsUsed();
			ICParams mICParams = null;
			// IC parameters are passed only when both the CA and AID lists are non-empty;
			// otherwise init gets null.
			if (cas!=null && aids!=null && cas.size() > 0 && aids.size()> 0) {
				mICParams = new ICParams(cas, aids, true);
			}
			// Any exception from parsing or init shows the message with the model name and leaves
			// the screen.
			mDeviceController.init(deviceModel, wk, mICParams, dealName);
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMsg("初始设备出错!"+e.getMessage()+" ,"+deviceModel);
			doBack();
		}
	}

	/**
	 * 当天第一次先签到(工作密钥与IC卡参数由 FileServer 保存)；DeviceConfig 中没有驱动类的型号先下载设备插件。
	 * 之后才读取密钥和参数初始设备
	 */
	private void prepareDevice(final String model) {
		new CustomerAsyncTask(mContext) {
			@Override
			public void doInBack() {
				try {
					// A sign-in failure is only printed, so device setup below still runs.
					PayManager.getInstance(url).signIn(mContext, userAccount);
				} catch (PayException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPosExcute() {
				// A registered driver name means the plugin is present, so the device starts at
				// once.
				if (!StringUtil.isEmpty(DeviceConfig.getDeviceDriverName(model))) {
					initDevice();
					return;
				}
				PluginManager.getInstance(mContext).setUrl(url);
				// Both onError and onAllDownloadCompelete lead to initDevice, so the device is
				// started whether the update succeeds or not.
				PluginManager.getInstance(mContext).updatePlugin(model, new UpdateListener() {
					public void onStartUpdatInfo() {
						putSwipeProgress("正在更新设备插件...");
					}
					public void onNeedUpdatePlugin(List<Plugin> ps) {
						PluginManager.getInstance(mContext).downPlugins(ps);
					}
					public void onError(String message) {
						initDevice();
					}
					public void onStartDownload(Plugin p, long size) {
					}
					public void onDownloading(Plugin p, long progress) {
					}
					public void onDownloadCompelete(Plugin p) {
					}
					public void onDownloadError(Plugin p, String message) {
					}
					public void onAllDownloadCompelete() {
						initDevice();
					}
				});
			}
		}.excute();
	}

	/**
	 * Single entry point for controller events; each state updates the swipe view or progress
	 * text, and some move the flow on.
	 */
	private DeviceControllListener mDeviceControllListener = new DeviceControllListener() {

		@Override
		public void onResponse(DeviceState state, Object result) {
			LogUtil.log(TAG, state+" ---state--- "+result);
			switch (state) {
			 /**
	         * 搜索设备过程
	         */
	        case DETECTING_DEVICE:
	        	putSwipeProgress("正在搜索设备...");
	            break;
	        case DETECTING_END:
	        	cancelProgress();
	        	if (devices != null && devices.size() > 0) {
	        		putSwipeProgress("设备已经搜索完毕");
				}else {
					putSwipeProgress("设备搜索完毕,当前没有设备");
				}
	            break;
	        /**
	         * 连接过程
	         */
	        case CONNECTING:
	        	if (result != null && StringUtil.isEmpty(result.toString()) == false) {
					putSwipeProgress(result.toString());
				}else{
					putSwipeProgress("已经发现设备.正在连接...");
				}
	            break;
	        case CONNECT_SUCCESS:
	        	// An empty or null result falls back to the default prompt before the read starts.
	        	connectSucess((result==null || StringUtil.isEmpty(result.toString()))?"设备连接成功，请刷卡或者插入卡片":result.toString());
	            break;
	        case CONNECT_ERROR:
	        	// Connection errors are shown only while the swipe view is current; otherwise they
	        	// are dropped.
	        	if (currentView instanceof SwipeCard) {
	        		String errorString = mContext.getResources().getString(R.string.swipcard_msg_4);
					if (result != null && StringUtil.isEmpty(result.toString()) == false) {
						errorString = result.toString();
					}
					 ((SwipeCard)currentView).setSwipeMessge(errorString);
				}
	            break;

	        /**
	         * 数据交互过程
	         */
	        case READING:
	        	if (currentView instanceof SwipeCard) {
					if (result != null && StringUtil.isEmpty(result.toString()) == false) {
						putSwipeProgress(result.toString());
					}else{
						putSwipeProgress("正在读取交易数据...");
					}
				}
	            break;
	        case DECODING_ERROR:
	            if (currentView instanceof SwipeCard) {
	            	putSwipeProgress("交易数据解析出错");
				}
	            break;
	        case COMPELETED:
	            // The result is expected to be a Bundle of card data; null keeps the user on the
	            // swipe view with a message.
	            if (result != null) {
	                LogUtil.log(TAG,result.toString());
	                Bundle bundle = (Bundle)result;
	                swipeSucess(bundle);
	            } else {
	                //  返回的银行卡数据为空
	                if (currentView instanceof SwipeCard) {
	                    ((SwipeCard)currentView).setSwipeMessge("返回的银行卡数据为空");
	                    cancelProgress();
	                }
	            }
	            break;
	        case SECOND_ISSUERAUTH_COMPELETED:
	        	cancelProgress();
	        	// A null result here is treated as success.
	        	if (result != null) {
					Bundle bundle = (Bundle)result;
					String tc = bundle.getString("TC");
					String atc = bundle.getString("ATC");
					
					String ivr = bundle.getString("IVR");
					String tsi = bundle.getString("TSI");
					String scriptResult = bundle.getString("ScriptResult");
					LogUtil.log(TAG, "TC:"+tc+",ATC:"+atc+",ScriptResult:"+scriptResult+",IVR:"+ivr+",TSI:"+tsi);
					boolean isSuccess = false;
					// Only an IVR of exactly "30" counts as success; anything else reports failure
					// to the subclass.
					if (StringUtil.isEmpty(ivr) == false && ivr.equals("30")) {
						isSuccess = true;
					}
					 /** 交易成功保存相关信息 */
		            if (isSuccess) {
		            	Map<String, String> params = new HashMap<String, String>();
		            	// The order ids are stored only next to a present TC or script result;
		            	// otherwise they are saved as empty strings.
		            	boolean isTc = (tc!=null)&&(tc.length() > 0);
		            	boolean isScriptResult = (scriptResult!=null)&&(scriptResult.length() > 0);
		            	params.put("haveTc", isTc?"1":"0");
		            	params.put("tcValue", tc);
		            	params.put("tcOrderId", isTc?order.orderId:"");
		            	params.put("haveScript", isScriptResult?"1":"0");
		            	params.put("scriptResult", scriptResult);
		            	params.put("scOrderId", isScriptResult?order.orderId:"");
		            	params.put("ivr", ivr);
		            	params.put("tsi", tsi);
		            	FileServer.getInstance(mContext).onSaveLastDealData(params);
					}
		            onDealCompelete(isSuccess,mDevice);
				}else {
					onDealCompelete(true,mDevice);
				}
	        
	            break;
	        
	        /**
	         * 出错与断开
	         */
	        case ERROR:
	        	// A null error falls back to a generic message so onDeviceError always gets text.
	        	result = (result==null)?"操作失败":result;
	        	onDeviceError(result.toString());
	            break;
	        case DISCONNECT:
	            if (currentView instanceof SwipeCard) {
	            	putSwipeProgress("设备未连接");
				}
	            break;

	        /**
	         * 密码交互过程
	         */
	        case ENCRPTPIN_SUCESS:  /* 密码键盘加密完成之后可以调用这个 */
	        // ENCRPTPIN_SUCESS falls through, so a PIN encrypted by the device takes the same path
	        // as one typed on the pad.
	        case INPUTPWD_COMPELETE:
	        	hidePasswordShowDialog();
	            passwd = result.toString();
	            //密码键盘获取密码
	            onInputPasswdCompelete();
	            break;
	            
	        case SHOW:
	        	if (currentView instanceof SwipeCard
		                && result != null
		                && StringUtil.isEmpty(result.toString()) == false) {
	        		putSwipeProgress(result.toString());
	        	}
	            break;
	        case SELECT_DEVICE:
	    		// The result is cast to a map of readers keyed by string; only its values are
	    		// used.
	    		if (result != null) {
	    			@SuppressWarnings("unchecked")
					Map<String, Device> devices = (Map<String, Device>) result;
	    			selectDevice(devices);
	    		}
	        	break;
	        case START_INPUTPWD:     
	        	startInputPasswd(result);
	            break;
	        case INPUTPWD_ERROR:
	            /**
	             * 输入密码出错
	             */
	        	
	        	hidePasswordShowDialog();
	            result = (result==null)?"等待用户输入密码失败":result;
	            onDeviceError(result.toString());
	            break;
	        case INPUTPWD_ING:
	            /**
	             * 输入密码长度改变
	             */
	        	int pinlen = 0;
	        	// A null length counts as 0 digits entered.
	        	if (result != null) {
					pinlen = (Integer)result;
				}
	            notifyPasswordChange(pinlen);
	            break;
	        /**
	         * 打印过程
	         */
	        case START_PRINT:
	            if (result != null) {
	               String content = (String) result;
	            }
	            break;
	           /**
		         * 打印过程
		         */
		    case PRINT_COMPELETE:
				   // Marks device printing done; close only leaves once the ticket upload has also
				   // finished.
				   printEnd = true;
				   close();
		           break;
		    case PRINT_ERROR:
		        /**
		         * 打印出错
		         */
		    	String errorMsg = "打印小票失败";
		    	// PRINT_ERROR uses the PrintException message when there is one; either way the
		    	// reprint dialog is offered.
		    	if (result != null && result instanceof PrintException) {
					errorMsg = ((PrintException)result).msg;
				}
				showAgainPrintDialog(errorMsg);
		       break;
		    default:
			break;
				
			}
		}
	};
		
	/**
	 * Runs after connection, and again from onReSwipCard, to start a card read.
	 */
	private void connectSucess(String content){
		putSwipeProgress(content);
        // Re-saves the stored working key for the account each time a connection is made.
        FileServer.getInstance(mContext).saveWorkingKey(
				FileServer.getInstance(mContext).getWorkingKeyModel(userAccount),
				userAccount);
        if (currentView instanceof SwipeCard) {
        	// The card read starts only when the swipe view is current.
        	mDeviceController.getDeviceSN();
            ((SwipeCard) currentView).putSucess(cardNumber, ksn);
            // When the controller reports a card-type choice, the user picks a mode in the dialog;
            // selectMode then starts the read.
            if(mDeviceController.selectCardType()){
            	cancelProgress();
            	 ((SwipeCard) currentView).showSelectModeDialog();
            } else {
            	// An empty amount means a balance query instead of a payment read.
            	if (StringUtil.isEmpty(amount)) {
            		mDeviceController.readData(amount, DealType.Query);
				}else{
					mDeviceController.readData(amount);
				}
			}
		}
	}
	
	/**
	 * Empty or null maps are ignored, leaving any earlier list and dialog as they were.
	 */
	private void selectDevice(Map<String, Device> ds){
		if (ds!=null && ds.size() > 0) {
			
			devices = new ArrayList<Device>();
			Collection<Device> d = ds.values();
			for (Device device : d) {
				// Readers whose name contains "-LE" are never offered.
				if (device.name.contains("-LE") == false) {
					devices.add(device);
				}
			}
			// With a bound reader, only an exact id match connects; if it is absent, an error is
			// shown and no dialog opens.
			if (localBindDevice!=null && localBindDevice.id!=null && localBindDevice.id.length()> 0) {
				for (int i = 0; i < devices.size(); i++) {
					Device d1 = devices.get(i);
					if(d1.id.equals(localBindDevice.id)){
						mDeviceController.selectDevice(d1);
						this.mDevice = d1;
						return ;
					}
				}
				showErrorMsg("请开启绑定的蓝牙设备");
				return;
			}
			/**
			 * 显示会话框
			 */
			showDeviceDialog();
		}	
	}
	private void dismissSelectDeviceDialog(){
		if (dialog!=null && dialog.isVisible() ) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Reuses the dialog while it is attached and only refreshes its list; otherwise builds a new
	 * one. It is shown only if the context is a FragmentActivity.
	 */
	private void showDeviceDialog(){
		cancelProgress();
		if (dialog == null) {
			dialog = new DeviceListView();
			dialog.setListener(mDeviceListViewListener);
			dialog.setDevices(devices);
			if (mContext instanceof FragmentActivity) {
				dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "DeviceList");
			}
		}else{
			if (dialog.isAdded() == true) {
				dialog.setDevices(devices);
				dialog.notifyDataSetChanged();
			}else{
				dialog = new DeviceListView();
				dialog.setListener(mDeviceListViewListener);
				dialog.setDevices(devices);
				if (mContext instanceof FragmentActivity && mContext!=null) {
					dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "DeviceList");
				}
			}
		}
	}
	
	/**
	 * Shared error path: clears progress, shows the text on the swipe view and closes any device
	 * list.
	 */
	private  void onDeviceError(String result){
    	cancelProgress();
        if (currentView instanceof SwipeCard) {
            ((SwipeCard)currentView).setSwipeMessge(result);
        }
        dismissSelectDeviceDialog();
	}
	
	/**
	 * One dialog instance is kept and its text reset; it is shown only when not already added, so
	 * repeated print errors do not stack dialogs.
	 */
	private void showAgainPrintDialog(String content){
		if (againPrintDialog == null) {
			  againPrintDialog = new AgainPrintDialog();
		}
		if (content != null) {
			againPrintDialog.setContent(content);
		} else {
			againPrintDialog.setContent("打印小票失败");
		}
		againPrintDialog.setListener(this);
		if (againPrintDialog.isAdded() == false) {
			againPrintDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "dialog");
		}
	}
	
	/**
	 * Reprint confirmed from the dialog: sends the same print content to the device again.
	 */
	@Override
	public void confrim() {
		onPrintByDevice();
	}
	
	/**
	 * 创建刷卡界面
	 */
	protected BaseView getSwipeCard() {
		// Fresh swipe view each call; it holds a reference back to this UI.
		BaseView mSwipeCard = new SwipeCard(mContext);
		((SwipeCard) mSwipeCard).setCustomerName(customerName);
		((SwipeCard) mSwipeCard).setAmount(this.amount);
		((SwipeCard) mSwipeCard).setBaseUI(this);
        ((SwipeCard) mSwipeCard).init();
		return mSwipeCard;
	}
	
	/**
	 * 开始输入密码
	 * @param result
	 */
	private void startInputPasswd(Object result){
		
		// Clears progress before the PIN prompt, then shows the PIN dialog only when the
		// controller says one is needed.
		cancelProgress();
        if (currentView instanceof SwipeCard) {
        	putSwipeProgress("请输入银行卡密码");
        }
        /**
         * 显示密码框
         */
        if(mDeviceController.needShowPinInput()){
        	// A PinPad result is passed to the dialog as an argument; otherwise the dialog opens
        	// without one.
        	if (result != null && result instanceof PinPad) {
        		showPasswordShowDialog((PinPad)result);
			}else{
				showPasswordShowDialog(null);
			}
        }
	}
	
	
	
	/**
	 * 
	 * @param pinLen
	 * 密码长度改变
	 */
	private void notifyPasswordChange(int pinLen){
		if (passwdShowDialog!=null) {
			passwdShowDialog.notifyPasswordChanged(pinLen);
		}
	}
	private void hidePasswordShowDialog(){
		 if (passwdShowDialog != null) {
		    	passwdShowDialog.dismiss();
		}
	}
	/**
	 * Keeps one dialog while it is attached; when it exists but is no longer added, a new one is
	 * built with the same setup.
	 */
	private void showPasswordShowDialog(PinPad mPinPad){
		cancelProgress();
		if (passwdShowDialog == null) {
			passwdShowDialog = new PasswdShowDialog();
			passwdShowDialog.setListener(this);
			if (mPinPad != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("PinPad", mPinPad);
				passwdShowDialog.setArguments(bundle);
			}
			 if (mContext instanceof FragmentActivity) {
				 passwdShowDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "PasswdShow");
				}
		 }else{
			if (passwdShowDialog.isAdded() == false) {
				passwdShowDialog = new PasswdShowDialog();
				passwdShowDialog.setListener(this);
				if (mPinPad != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("PinPad", mPinPad);
					passwdShowDialog.setArguments(bundle);
				}
				if(mContext instanceof FragmentActivity){
					passwdShowDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "PasswdShow");
				}
			}
		 }
	}
	
	/**
	 * 显示密码输入框
	 * @return BaseView
	 */
	private BaseView getInputPasswd() {
		// On-screen PIN entry, used when the reader does not collect the PIN itself.
		BaseView mInputPasswd = new InputPasswd(mContext);
		mInputPasswd.setBaseViewListener(new BaseViewListener() {

			@Override
			public void onError(Object obj) {
				
				showErrorMsg(obj.toString());
			}
			@Override
			public void onCompelete(Object result) {
				/**
				 * 密码输入成功后调用这个
				 */
				passwd = (result==null)? "" : result.toString();
				// A null result becomes an empty PIN, which skips encryption and goes straight to
				// completion.
				putSwipeProgress("正在交易请稍后...");
				if (StringUtil.isEmpty(passwd) == false){
					// When the device can encrypt the PIN, this returns and completion arrives
					// later through ENCRPTPIN_SUCESS.
					boolean isPin = mDeviceController.onEncrptPin(passwd);
					if (isPin) {
						return;
					}else{
						try {
							// Software encryption fallback; on failure the flow stops here and
							// onInputPasswdCompelete is not called.
							passwd = PayManager.onEncrptData(mContext, userAccount, passwd);
						}catch (PayException pe) {
							pe.printStackTrace();
							showErrorMsg("密码键盘加密失败，请重新签到");
							cancelProgress();
							return;
						}
					}
				}
				onInputPasswdCompelete();
			}
			@Override
			public void onCancel(Object o) {
				removeView();
				
			}
		});
		((InputPasswd) mInputPasswd).setCustomerName(customerName);
		((InputPasswd) mInputPasswd).setAmount(amount);
		((InputPasswd) mInputPasswd).setCardNumber(cardNumber);
		((InputPasswd) mInputPasswd).init();
		return mInputPasswd;
	}
	
	/**
	 * Mode 0 reads an IC card, any other value a magnetic card, both with the numeric amount as
	 * text.
	 */
	public void selectMode(int mode){
		String content = "设备初始成功已连接，请刷卡或者插入IC卡！";
        putSwipeProgress(content);
        selectMode = mode;
        if (selectMode != 0) {
			mDeviceController.readData(money+"",CardType.MagCard);
		}else{
			mDeviceController.readData(money+"",CardType.ICCard);
		}
	}
	/**
	 * Always returns true; the return value is not used here.
	 */
	private boolean swipeSucess(Bundle bundle) {
		boolean isSucess = false;
    	// Keeps the reader's bundle as params and adds the reader's KSN as "SN" for later use.
    	params = bundle;
        params.putString("SN", ksn);
  
        IsICCard = params.getBoolean("IsICCard");
        track =params.getString("Track");
        cardNumber = params.getString("CardNumber");
        // Marks the working key and IC certificates as used for this account after a successful
        // read.
        FileServer.getInstance(mContext).usedWorkingKey(userAccount);
        FileServer.getInstance(mContext).usedICPublicCertificates();
        LogUtil.log(TAG, "cardNumber:"+cardNumber);
        /**
         * 更新界面显示
         */
        putSwipeProgress("刷卡成功");
       ((SwipeCard)currentView).putSucess(cardNumber, ksn);
       // Assumes the swipe view is current; it is then swapped out, and the PIN view is added only
       // if the reader did not already collect the PIN.
       removeView();
        if(!mDeviceController.getPin()){
        	BaseView view = getInputPasswd();
			addView(view);
        }
        isSucess = true;
        return isSucess;
        
	}
	
	/**
	 * Shows the message on the swipe view while it is current, otherwise as a progress dialog.
	 */
	private void putSwipeProgress(String msg){
		if (currentView instanceof SwipeCard) {
			 ((SwipeCard)currentView).setSwipeMessge(msg);
		 }else{
			 showProgress(msg);
		}
	}

	
   protected void doDealResponse(boolean isSuceess,String response){
	   // For IC cards the host response is written back to the card, and completion arrives later
	   // as SECOND_ISSUERAUTH_COMPELETED. Magnetic cards complete at once, with the host's success
	   // flag.
	   if (IsICCard) {
		    LogUtil.log(TAG, "交易返回的认证信息:"+response);
           LogUtil.log(TAG, "flag:"+isSuceess);
			putSwipeProgress("正在回写卡片交易结果，请勿拔掉卡片和设备");
			mDeviceController.doPosResult(isSuceess,response);
		}else{
			
		  onDealCompelete(isSuceess,mDevice);
		}
   }
   
	/**
	 * Called once the deal is final, with the reader used; IC cards get here after write-back,
	 * magnetic cards straight from doDealResponse.
	 */
	protected abstract void onDealCompelete(boolean isSuceess, Device dev);
	/**
	 * Called when passwd holds the PIN, either encrypted here or returned by the reader.
	 */
	protected abstract void onInputPasswdCompelete();
	
	/**
	 * Default prints nothing; subclasses supply the receipt content.
	 */
	protected PrintContent getPrintContent(){
		return null;
	}
	
	protected boolean deviceSupportPrint(){
		return mDeviceController.supportPrint();
	}
	/**
	 * Readers without printing do nothing here and leave printEnd untouched, so close waits only
	 * for the upload.
	 */
	protected void onPrintByDevice() {
		if (deviceSupportPrint()) {
			mDeviceController.onPutPrintBuff(getPrintContent());
        	mDeviceController.onPrint();
			// Holds close back until PRINT_COMPELETE arrives.
			printEnd = false;
		}
	}
	
	/**
	 * 系统默认情况下走这个流程
	 *
	 */
	protected void onPrintUseDefault(){
    	// Replaces the current view with the signature pad and retitles the header found by tag on
    	// the content view's parent.
    	removeView();
        BaseView view = getSignView();
        addView(view);
        TextView tvTitle = (TextView) ((View) getContentView().getParent()).findViewWithTag("tvHeaderCenter");
		tvTitle.setText("电子签名");
    }
	
	/**
     * 获取签名界面
     * 
     * @return BaseView
     */
    private Sign mSignView;
    /**
     * When signing ends, the signature is rotated, a receipt image is drawn and shown for upload,
     * and the signature is added to the print content before printing.
     */
    private BaseView getSignView() {
        mSignView = new Sign(mContext);
        mSignView.setBaseViewListener(new BaseViewListener() {

            @Override
            public void onError(Object obj) {
                showErrorMsg(obj.toString());
            }

            @Override
            public void onCompelete(Object result) {
            	Bitmap bitmap = (Bitmap) result;
				bitmap = BMapUtil.roateBitmapWH(bitmap);
				// DrawTicket expects order to be an AccountRechargeOrder.
				Bitmap bm = DrawTicket(bitmap);
				removeView();
				BaseView view = getTicketView(bm);
				addView(view);
				// Uses the unrotated signature for the device's print area, while the on-screen
				// receipt uses the rotated one.
				getPrintContent().updatePrintItem(PrintItemType.SIGNAREA, bitmap);
				onPrintByDevice();
            }

            @Override
            public void onCancel(Object o) {
                doBack();
            }
        });
        mSignView.setUrl(url);
        mSignView.setUserAccount(userAccount);
        mSignView.init();
        return mSignView;
    }
    
    
    /**
     * 打印交易信息对象
     */
    private TicketView mTicketView;
    /**
     * Upload callback; together with PRINT_COMPELETE it decides when the screen closes.
     */
    protected void upladTicketSucess() {
		ticketUploaded = true;
		close();
	}
    
    /**
     * Both flags start true and are cleared while their work is pending; close leaves only when
     * both are true again.
     */
    private boolean printEnd = true;
    private boolean ticketUploaded = true;
    /**
     * Synchronized so the print and upload callbacks test both flags together; whichever finishes
     * second triggers doBack.
     */
    private synchronized void close(){
    	if(printEnd && ticketUploaded) {
    		doBack();
    	}
    }
    
    private BaseView getTicketView(Bitmap bm) {
        // Clears the upload flag before the view exists, so close cannot leave until the ticket
        // has been uploaded.
        ticketUploaded = false;
        mTicketView = new TicketView(mContext);
        mTicketView.setBaseViewListener(new BaseViewListener() {

            @Override
            public void onError(Object obj) {
                showErrorMsg(obj.toString());
            }

            @Override
            public void onCompelete(Object result) {
                LogUtil.log(TAG,"小票上传成功-----------------------");
                upladTicketSucess();
            }

            @Override
            public void onCancel(Object o) {
                doBack();
            }
        });
        mTicketView.setUrl(url);
        mTicketView.setUserAccount(userAccount);
        mTicketView.setTicketBitmap(bm);
        // Requires order to be set by the subclass before the signature is taken.
        mTicketView.setOrderId(order.orderId);
        mTicketView.setCardNumber(cardNumber);
        mTicketView.init();
        return mTicketView;
    }
    
    
    private TicketUtil tu;
    /**
     * 获取屏幕的宽度
     * @param context
     * @return
     */
    private static int getScreenWidth(Context context) {
        // Width in pixels of the default display.
        WindowManager manager = (WindowManager)context. getSystemService(
        Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }
    
    /**
     * Draws the sale receipt into a bitmap with the signature, sizing text from a 320-pixel base
     * width.
     */
    private Bitmap DrawTicket(Bitmap bm) {
    	int pWidth = getScreenWidth(mContext);
    	int textsize = 14;
    	int titlesize = 28;
		// The TicketUtil and its text size are made once, on the first call; later calls clear it
		// and recompute only the title size.
		if (tu == null) {
			 DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		     pWidth = dm.widthPixels;
		    
		     LogUtil.log("with","宽度："+pWidth);
		     // Sizes scale linearly from a 320-pixel base. Example: 720 px gives 14*720/320 = 31
		     // for text and 28*720/320 = 63 for titles, in integer math.
		     textsize = textsize * pWidth/320;                 
		     titlesize = titlesize * pWidth/320;
		     
		     
		     tu = new TicketUtil(pWidth,textsize);
			Log.i(TAG, String.valueOf(pWidth));
		} else {
			tu.clear();
			titlesize = titlesize * mContext.getResources().getDisplayMetrics().widthPixels/320;
		}
		AccountRechargeOrder ao = (AccountRechargeOrder)order;
		
		tu.drawSpace();
		tu.drawSpace();
		tu.drawTitle("银联签购单", titlesize);
		
		tu.drawText("商户名称:  "+ ao.PrintName);
		tu.drawText("商户编号:  "+ ao.customerNumber);
		tu.drawText("终端编号:  "+ ao.terminalNumber);
		tu.drawText("会员号    :  "+ ao.customerID);
		
		tu.drawLine();
		tu.drawText("银行卡号:  "+ ao.cardNumber);
		tu.drawText("交易类型:  "+ ao.dealType);
		
		tu.drawText("流水号    :  "+ ao.flowId);
		
		tu.drawText("收单机号:  "+ ao.singleInstitution);
		tu.drawText("发卡机号:  "+ ao.issueCardInstitution);
		tu.drawText("交易时间:  "+ ao.createTime);
		tu.drawText("交易金额:  (RMB) "+ ao.money);
		tu.drawText("使用现金积分:  "+ ao.useCash);
		tu.drawText("获取现金积分:  "+ ao.gainCash);
		tu.drawText("使用购物积分:  "+ ao.useShop);
		tu.drawText("获取购物积分:  "+ ao.gainShop);
		tu.drawText("批次号    :  "+ ao.batchNumber);
		tu.drawText("授权号    :  "+ ao.grantNumber);
		tu.drawText("参考号    :  "+ ao.referenceNumber);
		tu.drawText("持卡人签名:  ");
		tu.drawLine();
		
		// Draws the signature with pWidth/5 as the second argument, for example 144 at 720 px.
		tu.drawBitmap(bm, pWidth/5);
		
		tu.drawLine();
		
		tu.drawText("本人确认以上交易, 同意将其计入本卡账户。");  
		
		
		tu.drawText("");
		
		tu.drawText("本人同意对商家账户进行充值, 用于支付本终端服务内容。");
		Bitmap mBitmap = tu.getBitmap();
		return mBitmap;
	}
	
	/**
	 * 重新显示刷卡界面并开始读卡
	 */
	protected void onReSwipCard() {
		// Restores a fresh swipe view and restarts the read without reconnecting.
		removeView();
		BaseView view = getSwipeCard();
		addView(view);
		connectSucess("设备连接成功，请刷卡或者插入卡片");
	}

	/**
	 * The PIN dialog passes its PinPad to the controller once it is set up.
	 */
	@Override
	public void onInit(PinPad mPinPad) {
		mDeviceController.setPinPad(mPinPad);
	}


	/**
	 * Cancelling PIN entry ends the whole transaction.
	 */
	@Override
	public void onCancel() {
		 showErrorMsg("取消交易");
		 finish();
	}
	
	@Override
	protected void onDestroy() {
		if (mDeviceController!=null) {
			// Releases the controller before the base class tears down the screen.
			mDeviceController.onDestory();
		}
		dialog = null;
		super.onDestroy();
	}
	
	 /**
	  * Handles the user's choice from the device list dialog.
	  */
	 private DeviceListView.DeviceListViewListener mDeviceListViewListener = new DeviceListView.DeviceListViewListener() {
	    	
			@Override
			public void select(Device d) {
				dialog.dismiss();
				// The chosen reader is kept so it can be passed to onDealCompelete.
				mDevice = d;
				mDeviceController.selectDevice(d);
			}

			@Override
			public void cancel() {
				// Closing the list without a choice leaves the screen.
				dialog.dismiss();
				doBack();
			}
	    };

}
