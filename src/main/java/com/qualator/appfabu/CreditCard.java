/*
 * Serializable holder for one payment: reader data such as tracks, PIN block, IC fields and MAC,
 * server data such as the log number and raw replies, and order data such as user, merchant, port
 * and result. BlueToothPosThread fills it step by step and posts it to the UI handler. Every
 * accessor is a plain field get or set except getPort, which turns the stored port into a full
 * base URL.
 */
package com.qualator.appfabu;

import java.io.Serializable;

public class CreditCard implements Serializable {

	private String track2Data;//2磁采集数据
	private String track3Data;//3磁采集数据	 	
	private String pinBlock;//密码数据，转加密后
	private String sn;//SN 号 pos 终端号
	/**
	 * BlueToothPosThread stores the reader's terminal TID here.
	 */
	private String ksn; //密钥 密钥索引
	private String posType;//pos 机的类型
	private String account;//卡号
	private String icData;//ic 卡的数据 
	private String expDate;//ic 卡有效期
	private String crdSeq;//IC 卡序列号
	private String logNo;//获取的流水号
	private String mac;// 认证数据
	private String money;//金额
	// 以下几个是客户端往回传递用的，与POS交互无关
	private String userId;// 用户单号
	private String mercId;// 商户号
	/**
	 * Holds only the port; getPort builds the URL around it.
	 */
	private String port; // 访问的服务器端口
	private String result; // 交易的结果
	private String orderId; // 订单号
	private String signPicData; // 签名图片数据
	private String memo; // 备注
	/**
	 * The setter assigns this field without this, because its parameter name differs in case.
	 */
	private String LogNoResponse; // 获取流水号的请求返回
	private String xiaofeiResponse; // 消费请求的返回
	private String sessionID; // 会话ID

	public CreditCard(){
		
	}
	

	/**
	 * Sets only the thirteen reader-side fields, leaving all order and reply fields null.
	 */
	public CreditCard(String track2data,String track3data,String pinBlock,
			String sn,String ksn,String posType,String account,String icData,
			String expDate,String crdSeq,String logNo,String mac,String money){
		
		this.track2Data = track2data;
		this.track3Data = track3data;
		this.pinBlock = pinBlock;
		this.sn = sn;
		this.ksn = ksn;
		this.posType = posType;
		this.account = account;
		this.icData = icData;
		this.expDate = expDate;
		this.crdSeq = crdSeq;
		this.logNo = logNo;
		this.mac =  mac;
		this.money = money;
	}
	

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(String track3Data) {
		this.track3Data = track3Data;
	}

	public String getPinBlock() {
		return pinBlock;
	}

	public void setPinBlock(String pinBlock) {
		this.pinBlock = pinBlock;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getPosType() {
		return posType;
	}

	public void setPosType(String posType) {
		this.posType = posType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIcData() {
		return icData;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCrdSeq() {
		return crdSeq;
	}

	public void setCrdSeq(String crdSeq) {
		this.crdSeq = crdSeq;
	}

	public String getLogNo() {
		return logNo;
	}

	public void setLogNo(String logNo) {
		this.logNo = logNo;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMercId() {
		return mercId;
	}

	public void setMercId(String mercId) {
		this.mercId = mercId;
	}

	public String getPort() {
		// The host comes from the system property paynet.host or the built-in default, so port
		// "8081" gives http, then the host, then ":8081/SFPayOnLine/api/". The trailing slash lets
		// callers append action names directly, and a null port becomes the text "null" in the
		// URL.
		return "http://" + System.getProperty("paynet.host", "203.0.113.10") + ":" + port + "/SFPayOnLine/api/";
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSignPicData() {
		return signPicData;
	}

	public void setSignPicData(String signPicData) {
		this.signPicData = signPicData;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getLogNoResponse() {
		return LogNoResponse;
	}

	public void setLogNoResponse(String logNoResponse) {
		LogNoResponse = logNoResponse;
	}

	public String getXiaofeiResponse() {
		return xiaofeiResponse;
	}

	public void setXiaofeiResponse(String xiaofeiResponse) {
		this.xiaofeiResponse = xiaofeiResponse;
	}

	@Override
	public String toString() {
		// Lists the same thirteen fields as the full constructor; order fields and server replies
		// are not included.
		return "CreditCard [track2Data=" + track2Data + ", track3Data="
				+ track3Data + ", pinBlock=" + pinBlock + ", sn=" + sn
				+ ", ksn=" + ksn + ", posType=" + posType + ", account="
				+ account + ", icData=" + icData + ", expDate=" + expDate
				+ ", crdSeq=" + crdSeq + ", logNo=" + logNo + ", mac=" + mac
				+ ", money=" + money + "]";
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

}
