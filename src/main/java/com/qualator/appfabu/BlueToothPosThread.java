/*
 * Runs one card payment on a background thread by connecting to a paired Bluetooth reader, signing
 * in with the payment server, reading the card and PIN, fetching a log number and posting the
 * consume request. Each stage posts progress and outcome messages to the handler given by
 * setHandler, so that handler must be set before start. The shared cardInfo object gathers data
 * from the constructor, the reader and the server, and is the object attached to the final trade
 * message. The reader handle is opened in connectBlueTooth, and disConnect releases it when the
 * flow ends or fails after connecting.
 */
package com.qualator.appfabu;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.RequestParams;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothPosThread extends Thread {
	/**
	 * Receives every progress and result message; the message codes are MainActivity constants.
	 */
	private Handler mHandler;
	private Context context;
	private static final String PAYNET_URL_PORT = "8081";
    /**
     * Action names are appended directly to the base URL returned by CreditCard.getPort().
     */
    private static final String PAYNET_URL_CHECK_IN_ACTION = "check_in.action";
    private static final String PAYNET_URL_GET_LOGNO_ACTION = "getLogNo.action";
    private static final String PAYNET_URL_XIAOFEI_ACTION = "xiaofei.action";
    /**
     * Set in connectBlueTooth and reset to null by disConnect, so after the first disConnect later
     * calls do nothing.
     */
    private POSManage mPOSManage;
    
    /**
     * Filled only when doGetTerminalID returns 0.
     */
    private String TerminalID;
    private String PSAMid;
    /**
     * Bonded devices are matched by this name prefix, and the first match is used.
     */
    private static final String BLUE_TOOTH_POS_NAME_PREFIX = "QPOS";
	private CreditCard cardInfo = new CreditCard();
	/**
	 * RET_OK equals the 0 that the reader and HTTP calls return on success, so their codes pass
	 * through unchanged. A nonzero result may therefore be a reader or server code rather than one
	 * of these constants.
	 */
	private static final int RET_NG = -1;
    private static final int RET_OK = 0;
    private static final int RET_BLUE_TOOTH_DISABLED = 1;
    private static final int RET_BLUE_TOOTH_UNPAIR = 2;
    private static final int RET_SWIP_CARD_NG = 3;
    private static final int RET_SWIP_CARD_PWD_NG = 4;
    private static final int RET_GET_LOG_NO_FAIL = 5;

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Stores the order data in cardInfo; port becomes part of every server URL.
	 */
	public BlueToothPosThread(String userId, String mercId, String money,
			String orderId, String port) {
		
		cardInfo.setUserId(userId);
		cardInfo.setMercId(mercId);
		cardInfo.setMoney(money);
		cardInfo.setOrderId(orderId);
		cardInfo.setPort(port);
		
	}

	@Override
	public void run() {
		// Each stage runs only if the previous one returned RET_OK, and the first failure posts
		// its own failure message with the failing code.
		try{
			/* **************** 链接蓝牙 **************** */
			mHandler.sendEmptyMessage(MainActivity.BLUE_TOOTH_CONN_PREPARE);
			int ret = connectBlueTooth();
			
			if (ret == RET_OK) {
				mHandler.sendEmptyMessage(MainActivity.BLUE_TOOTH_CONN_SUCCESS);

				/* **************** 签到 **************** */
				mHandler.sendEmptyMessage(MainActivity.SIGN_DATA_PREPARE);
				ret = signInData();
				
				if (ret == RET_OK) {
					mHandler.sendEmptyMessage(MainActivity.SIGN_DATA_SUCCESS);

					/* **************** 读取卡 **************** */
					ret = doPay();
					
					// If doPay fails, the reader's swipe or PIN code is sent with
					// DO_BLUE_TOOTH_TRADE_FAILURE.
					if (ret == RET_OK) {
						mHandler.sendEmptyMessage(MainActivity.DO_TRADE_PREPARE);
						ret = sendConsumePay();
						
						if (ret == RET_OK) {
							// The reader is closed before the result message is posted.
							disConnect();
							cardInfo.setResult("OK");
							// The whole cardInfo travels as the message object, with result set to
							// "OK".
							mHandler.obtainMessage(MainActivity.DO_TRADE_SUCCESS, cardInfo).sendToTarget();
						} else{
							disConnect();
							// Here result holds the failure text when the consume reply was not
							// "00"/"00", and stays null when the log number step failed.
							mHandler.obtainMessage(MainActivity.DO_TRADE_FAILURE, cardInfo).sendToTarget();
						}
						
					} else{
						disConnect();
						mHandler.obtainMessage(MainActivity.DO_BLUE_TOOTH_TRADE_FAILURE, ret).sendToTarget();
					}
					
				} else {
					disConnect();
					mHandler.obtainMessage(MainActivity.SIGN_DATA_FAILURE, ret).sendToTarget();
				}

			} else if (ret != RET_BLUE_TOOTH_DISABLED && ret != RET_BLUE_TOOTH_UNPAIR) {
				// 未启用和未配对已在连接时单独通知
				disConnect();
				// Reached for RET_NG from the address step or a nonzero code from doGetTerminalID.
				mHandler.obtainMessage(MainActivity.BLUE_TOOTH_CONN_FAILURE, ret).sendToTarget();
			}
			
		}catch(Exception ex){
			// If disConnect throws, the return in its catch still runs the finally block, so
			// SYSTEM_EXCEPTION is posted in both cases.
			try {
				disConnect();
			}catch (Exception e) {
				return;
			} finally{
				mHandler.sendEmptyMessage(MainActivity.SYSTEM_EXCEPTION);
			}
		}

	}

	/**
	 * Returns RET_BLUE_TOOTH_DISABLED or RET_BLUE_TOOTH_UNPAIR after posting its own message,
	 * RET_NG if the address is rejected, and otherwise the code from doGetTerminalID.
	 */
	private int connectBlueTooth() {
		String addr = "";
		mPOSManage = POSManage.getInstance(POSManage.BLUETOOTHMODE);
		// getInstance is called with BLUETOOTHMODE before the no-argument form, and the field
		// keeps the second result.
		mPOSManage = POSManage.getInstance();

		// 查看手机蓝牙是否已启用
		if (!mPOSManage.isBTEnabled()) {
			// The POSManage instance is attached so the receiver can act on it.
			mHandler.obtainMessage(MainActivity.BLUE_TOOTH_NEED_OPEN, mPOSManage).sendToTarget();
			return RET_BLUE_TOOTH_DISABLED;
		}

		// 获取已配对的蓝牙列表
		ArrayList<DeviceBean> deviceList = mPOSManage.getBTBondedDevices();
		// For bonded names [Headset, QPOS-A1, QPOS-B2], QPOS-A1's address is taken; an empty list
		// leaves addr empty and leads to the unpaired branch.
		for (DeviceBean device : deviceList) {
			if (device.getName().startsWith(BLUE_TOOTH_POS_NAME_PREFIX)) {
				addr = device.getAddress();
				break;
			}
		}
		
		// 蓝牙未匹配
		if (Utils.isEmptyStr(addr)) {
			mHandler.obtainMessage(MainActivity.BLUE_TOOTH_NEED_PAIR).sendToTarget();
			return RET_BLUE_TOOTH_UNPAIR;
		}

		// 设置读卡器蓝牙地址
		boolean isOk = mPOSManage.SetBlueToothAddress(addr);
		if (!isOk)
			return RET_NG;

		// 获取读卡器终端号
		//读取Pos端ksn密钥索引和终端序列号
		int ret = mPOSManage.doGetTerminalID();
		if (ret == 0) {
			TerminalID = mPOSManage.getTerminalIDTid();
			// The terminal TID is used as ksn for sign-in; doPay overwrites it after the card is
			// read.
			cardInfo.setKsn(TerminalID);
			PSAMid = mPOSManage.getTerminalIDPid();
		}

		return ret;
	}

	/**
	 * 断开读卡器
	 */
	private void disConnect() {
		if (null != mPOSManage) {
			mPOSManage.Close();
			mPOSManage.Destroy();
			mPOSManage = null;
		}
	}
	
	/**
	 * Posts userId, ksn and mercId to check_in.action. A status of "00" hands the three returned
	 * keys to the reader and returns doSignIn's code. Any other status is parsed as an int, so
	 * "05" returns 5. A nonzero HTTP result or a missing status leaves RET_NG.
	 */
	private int signInData() {
		int ret = RET_NG;
		RequestParams params = new RequestParams();
		params.put("userId", cardInfo.getUserId());
		params.put("ksn", cardInfo.getKsn());
		params.put("mercId", cardInfo.getMercId());
		
		PaynetHttpClient httpClienter = new PaynetHttpClient();
		httpClienter.setParams(params);
		httpClienter.setUrl(cardInfo.getPort()+PAYNET_URL_CHECK_IN_ACTION);
		httpClienter.execute();
		
		int status = httpClienter.getExecuteResult();
		try {
			if (status == 0) {
				JSONObject obj = httpClienter.getResponse();
				String result = obj.getString("status");
				if ("00".equals(result)) {
					String pinWk = obj.optString("pinWk");
					String trackWk = obj.optString("trackWk");
					String macWK = obj.optString("macWK");
					// 这里三个组合成一个传到Pos机上去
					ret = mPOSManage.doSignIn(macWK+pinWk+trackWk);
				} else{
					ret = Integer.parseInt(result);
				}
			}
		} catch (JSONException e) {}
		return ret;
	}
	
	/**
	 * 先从Pos机取Track2、Track3、Account等信息
	 */
	private int doPay() {
		// Card swipe first with the amount and 300 as the second argument, then the PIN; the PIN
		// is requested only after a swipe result of 0.
		int ret;
		mHandler.sendEmptyMessage(MainActivity.DO_TRADE_REQUEST_CARD);
		ret = mPOSManage.doSwipCard(cardInfo.getMoney(), 300);
		if (ret == 0) {
			String account = mPOSManage.getCardNum();
			cardInfo.setAccount(account);
			mHandler.sendEmptyMessage(MainActivity.DO_TRADE_REQUEST_PIN);
			ret = mPOSManage.doSwipCardPwd(300);
			if (ret == 0) {
				// These values replace the earlier ksn and supply every card field that the
				// consume request posts.
				String ksnkey = mPOSManage.getTerminalIDTid();
				String posId = mPOSManage.getTerminalIDPid();
				String track2Data = mPOSManage.getTradeResultCardInfo();
				String track3Data = mPOSManage.getTradeResultCardInfoThree();
				String pinBlock = mPOSManage.getTradeResultCardPwd();
				String icData = mPOSManage.getPBOCTradeMessage();
				String logNo = mPOSManage.getPBOCTradeNo55();
				String mac = mPOSManage.getTradeResultMacString();
				String crdSeq = mPOSManage.getCardSerialNumber();
				String exp = mPOSManage.getCardExpire();
				
				cardInfo.setKsn(ksnkey);
				cardInfo.setTrack2Data(track2Data);
				cardInfo.setTrack3Data(track3Data);
				cardInfo.setPinBlock(pinBlock);
				cardInfo.setMac(mac);
				cardInfo.setIcData(icData);
				cardInfo.setExpDate(exp);
				cardInfo.setCrdSeq(crdSeq);
			}
		}
		return ret;
	}
	
	/**
	 * 执行消费 先到服务器取来流水号后，拿到流水号，再发刷卡信息给消费接口
	 *
	 * @return 结果码，0为成功
	 */
	private int sendConsumePay() {
		// Two requests in order: getLogNo.action with no parameters, then the consume call using
		// the returned number.
		int ret;
		if (cardInfo == null) {
			return RET_NG;
		}
		PaynetHttpClient httpClienter = new PaynetHttpClient();
		httpClienter.setParams(null);
		httpClienter.setUrl(cardInfo.getPort()+PAYNET_URL_GET_LOGNO_ACTION);
		httpClienter.execute();
		// The raw reply text is kept even when the step fails, and is "" when there is no reply.
		cardInfo.setLogNoResponse((httpClienter.getResponse() != null) ? httpClienter.getResponse().toString() : "");
		
		int result = httpClienter.getExecuteResult();
		if (result == 0) {
			JSONObject logNoJson = httpClienter.getResponse();
			String status = logNoJson.optString("status");
			cardInfo.setLogNo(logNoJson.optString("response"));
			// {"status":"00","response":"123456"} sets logNo "123456" and proceeds; an empty or
			// missing response gives RET_GET_LOG_NO_FAIL, since optString returns "" for missing
			// keys.
			if (status.equals("00") && cardInfo.getLogNo() != null && !cardInfo.getLogNo().equals("")) {
				ret = sendConsumePay(cardInfo);
			} else {
				return RET_GET_LOG_NO_FAIL;
			}
			
		} else{
			// A nonzero HTTP result is returned as the trade failure code.
			return result;
		}
		return ret;
	}

	/**
	 * 传递刷卡信息到服务器
	 *
	 * @param c
	 *            刷卡信息
	 * @return 结果码，0为成功
	 */
	private int sendConsumePay(CreditCard c) {
		// Posts every card and order field to xiaofei.action and returns 0 only when the reply has
		// both status and response equal to "00".
		if (c == null) {
			return RET_NG;
		}

		RequestParams params = new RequestParams();
		params.put("ksn", c.getKsn()); // 密钥
		params.put("mercId", c.getMercId()); // 商户号
		params.put("amount", c.getMoney());// 金额
		params.put("account", c.getAccount());
		params.put("track2Data", c.getTrack2Data());
		params.put("track3Data", c.getTrack3Data());
		params.put("personalPwd", c.getPinBlock());
		params.put("transFlag", "0"); // 支付方式
		params.put("logNo", c.getLogNo());// 流水号
		params.put("userId", c.getUserId()); // 用户号
		params.put("posType", "00");
		params.put("icData", c.getIcData());// ic卡内容
		params.put("expDate", c.getExpDate());// ic卡有效期
		params.put("crdSeq", c.getCrdSeq());// ic卡序列号
		params.put("mac", c.getMac());// 认证数据
		// signData is the MD5 of logNo followed by userId and a fixed suffix.
		params.put("signData", Utils.MD5(c.getLogNo() + c.getUserId() + "SIGN_SALT"));

		PaynetHttpClient httpClienter = new PaynetHttpClient();
		httpClienter.setParams(params);
		httpClienter.setUrl(cardInfo.getPort()+PAYNET_URL_XIAOFEI_ACTION);
		httpClienter.execute();
		c.setXiaofeiResponse((httpClienter.getResponse() != null) ? httpClienter.getResponse().toString() : "");
		
		try {
			Boolean dataOK = false;
			JSONObject signJson = httpClienter.getResponse();
			String status = signJson.optString("status");
			String descript = signJson.optString("response");
			// For {"status":"00","response":"51"} dataOK is false, so result becomes text
			// containing RES[51] and STATUS[00] and RET_NG is returned.
			dataOK = status.equals("00") && descript.equals("00");
			if (!dataOK) {
				c.setResult("支付失败:RES[" + descript + "]STATUS[" + status + "]");
				return RET_NG;
			}
		} catch (Exception e) {
			// With no reply, signJson is null and its use throws; the HTTP code is returned if
			// nonzero, otherwise RET_NG.
			int executeResult = httpClienter.getExecuteResult();
			return (executeResult != 0) ? executeResult : RET_NG;
		}
		// Reaching here means both fields were "00", so this returns the request's result code.
		return httpClienter.getExecuteResult();
	}
	
}
