/*
 * Holds string constants for a payment service: two-character status and response codes grouped by
 * area (QR code, signing, POS, withdrawal and transfer), codes for terminal types and terminal and
 * merchant states, and the key names under which request and response fields are stored, plus a
 * page size. Every member is public static final with a literal value. That makes each one a
 * compile-time constant that Java copies into every class that reads it, so a changed value only
 * reaches a caller after that caller is recompiled. Values repeat across groups, so a code alone
 * does not show which constant it came from.
 */
package com.qualator.appfabu;

/**
 * Has no instance fields or methods, so every member is read through the class name.
 */
public class PaynetConstants {
    /*二维码区*/
    //二维码返回数据类型
    public final static String STATUS_RESP_FAIL="01";					//失败
    /**
     * Codes are kept as strings of two digits so that a leading zero, as in "01", survives;
     * compare them with equals, not as numbers.
     */
    public final static String STATUS_RESP_VALIDNO_ERROR="20";	//验证码错误
    public final static String STATUS_RESP_SMS_ERROR="22";				//短信验证码错误
    public final static String STATUS_RESP_SMS_EXCEP="23";			//短信验证码异常
    public final static String STATUS_RESP_NO_PHONENO = "24";		//无法根据用户名查找到用户绑定的预留手机号
    public final static String STATUS_RESP_NO_ORGINAL="25";			//原交易信息不存在
    public final static String STAUS_RESP_VALID_ERROR = "26";		//银行卡号合法性校验失败
    /**
     * Unlike its neighbours this is a key name, not a code value.
     */
    public static final String STATUS="status";

    /**
     * "21" falls between the QR-code values "20" and "22", so the groups' numeric ranges
     * interleave and a range check cannot tell the groups apart.
     */
    public final static String STATUS_ORG_PWD_ERROR="21";				//原密码错误
    /**
     * Shares "01" with STATUS_RESP_FAIL and POS_RP_CODE_FAIL, so a received "01" cannot be mapped
     * back to just one of these three names.
     */
    public final static String STATUS_SIGN_FAIL = "01";										//查询失败
    public final static String STATUS_CARD_REPEAT="27";				//卡重复


    /*签约区*/
    public final static String STATUS_SIGNED="10";					//已签约
    /**
     * Signing values are not sequential ("10", "04", "02", "09", "08", "14"), so membership in
     * this group has to be tested value by value.
     */
    public final static String STATUS_UN_SIGN="04";					//未签约
    public final static String STATUS_LOSS_PARAM="02";				//参数缺失
    public final static String STATUS_ENCRYPT_EXCEP="09";			//加密异常
    public final static String STATUS_MAC_ERROR="08";					//MAC校验未通过
    public final static String STATUS_SYS_ERROR="14";					//系统异常
    public final static String STATUS_XIAOFEI_CHEXIAO = "46";        //交易已撤销
    public final static String STATUS_FPU = "49";
    public final static String STATUS_GREATER_FIFTY_THOUSAND = "47";   //一次充值或提现的金额大于五万
    /**
     * Holds the same "12" as POS_RP_CODE_DISABLE_TRANS.
     */
    public static final String STATUS_MERC_DISABLE = "12";
    //合作商户号
    public static final String MERC_ENABLE ="0";//正常
    public static final String MERC_DISABLE ="1";//限制

    /*POS区*/
    public final static String STATUS_POS_BIND_OTHER_MER="06";		//POS已绑定其他用户
    public final static String STATUS_POS_UNBIND="05";				//POS尚未绑定
    public final static String STATUS_POS_EXCEP="07";				//POS状态异常
    public final static String STATUS_POSTERM_UNIN="17";				//POS终端号没有入库
    public final static String STATUS_POSXN_UNDAILY="19";			//POS交易不在日限额范围内
    public final static String STATUS_AGENTID_EXCEED="41";
    public final static String STATUS_AGENTID_ISNULL="40";			//POS代理号为空
    public final static String STATUS_AMOUNT_ISNULL="38";			//交易金额为空
    public final static String STATUS_DATE_ISNO="39";	            //码表异常(码表表中无数据)
    public final static String STATUS_AMT_MIN="42";                 //POS交易单笔金额小于最小配置金额
    public final static String ORG_FLAG_SF = "SF";                  //pos交易代理机构标志
    //业务常量
    public final static String AMT = "amt";
    public final static String CRDSEQ = "crdSeq";							//银行卡序号
    public final static String CURDATE ="curDate";						//当前日期
    public final static String CREDITCARDNO = "creditCardNo";				//信用卡号
    public final static String CARDHOLDER = "cardholder";				//持卡人姓名
    public final static String VALIDATORNO = "validatorNo";				//验证码
    public final static String PHONENO = "phoneNo";						//电话号码
    public final static String EXPIRYDATE = "expiryDate";				//有效期
    public final static String IDENTITYCARD = "identityCard";			//身份证号
    public final static String USERID="userId";							//注册包传过来的id
    public final static String TYPE="type";								//业务类型
    public final static String POSTYPE="posType";						//是否二维码或者刷卡
    public final static String ICDATA = "icData";				//交易信息54域（刷卡）
    public final static String TRACK2DATA = "track2Data";				//二磁道数据
    public final static String TRACK3DATA = "track3Data";				//三磁道数据
    public final static String KSN = "ksn";                          //ic/104
    public final static String  CCLIST="ccList";						//信用卡列表
    public final static String TOTALRECORDS = "totalRecords";			//查询返回总条数
    public final static String PAGEDATA = "pageData";					//查询返回正文
    public final static String PAGEINFO = "pageInfo";					//查询返回分页信息
    public final static String LOGNO = "logNo";							//交易流水号
    public final static String MERCID = "mercId";							//合作商户号
    public final static String MERCNAME = "mercName";							//合作商户名字
    public final static String MERCADDRESS = "merAdd";								//合作商户地址
    public final static String TRANSFLAG = "transFlag";
    public final static String FEE ="fee";					//手续费，单位为（分）
    public final static String SIGN ="sign";
    public final static String MAC ="mac";
    public final static String RESPONSE ="response";
    public final static String TRANSINACCT ="transInAcct";			//转入方账户
    public final static String TRANSINNAME ="transInName";
    public final static String ACTAMT ="actAmt";
    public final static String PAYEENAME ="payeeName";				//收款人姓名
    public final static String PAYEEACCT ="payeeAcct";				//收款人账号
    public final static String PAGENO ="pageNo";						//当前页码
    /**
     * Terminal types come in two schemes, single digits "1", "2", "4", "5" and two digits "00",
     * "01", "02", and the two-digit ones equal status codes such as STATUS_NORMAL and
     * STATUS_LOSS_PARAM.
     */
    public final static String TRM_TYPE_DIAL="1";					//拨号
    public final static String TRM_TYPE_MOBILE="2";
    public final static String TRM_TYPE_BLUETOOTH_ORG="00";			//蓝牙终端+手机输款
    public final static String TRM_TYPE_BOTH_BLAU="02";				//蓝牙终端+手机刷卡
    public final static String TRM_TYPE_AUDIO_ORG="01";				//音频终端+手机输款
    /**
     * "0" and "1" here equal MERC_ENABLE and MERC_DISABLE, so the field being compared decides the
     * meaning.
     */
    public final static String TERM_STATUS_NORMAL="0";				//终端状态 正常
    public final static String TERM_STATUS_UNNORMAL="1";			//状态异常
    public final static String TRM_TYPE_BLUETOOTH="4";		//终端类型·蓝牙
    public final static String TRM_TYPE_AUDIO="5";			//音频
    /**
     * Most POS response codes are two digits, but the limit codes "ZS", "ZD" and "ZM" are letters,
     * so these values cannot be parsed as integers.
     */
    public final static String POS_RP_CODE_FORBID_COMMIT = "57";
    public final static String POS_RP_CODE_UN_ALLOWED_COMMIT = "58";
    public final static String POS_RP_CODE_FAIL="01";									//失败
    public final static String POS_RP_CODE_AMT_LIMTID_SINGLE="ZS";									//单笔限额
    public final static String POS_RP_CODE_AMT_DAY_LIMTID= "ZD";                     //日限额
    public final static String POS_RP_CODE_AMT_MONTH_LIMTID= "ZM";                  //月限额
    /**
     * Holds the same "25" as STATUS_RESP_NO_ORGINAL.
     */
    public final static String POS_RP_CODE_NO_ORIGINAL="25"; 							//原信息不存在
    /**
     * "00" is also STATUS_NORMAL and TRM_TYPE_BLUETOOTH_ORG.
     */
    public final static String POS_RP_CODE_SUCESS="00";									//交易成功
    /**
     * "10" is also STATUS_SIGNED.
     */
    public final static String POS_RP_CODE_PARTI_SUCESS = "10";														//部分成功
    public final static String POS_RP_CODE_VIP_SUCESS = "11";															//VIP交易
    public final static String POS_RP_CODE_AMT_LIMTID = "61";															//借/贷记限额
    public final static String POS_RP_CODE_RPT = "94";																	//重复交易
    public final static String POS_RP_CODE_PIN_FAIL = "99";															//POS录密不正确
    public final static String POS_RP_CODE_NO_POS = "97";																//POS无应答
    public final static String POS_RP_CODE_DIS_MER = "03";																//关闭该商户局部功能
    public final static String POS_RP_CODE_DISABLE_TRANS = "12";														//该指令不允许
    /**
     * Holds the same "58" as POS_RP_CODE_UN_ALLOWED_COMMIT, so either name matches the same
     * response.
     */
    public final static String POS_RP_CODE_NOT_ALLOWED = "58";                                                            //禁止交易
    public final static String POS_RP_CHONG_ZHENG_UN_RECEIVE = "98";													//冲正无应答
    /**
     * "03" is also POS_RP_CODE_DIS_MER.
     */
    public final static String VERSION_LOW = "03";

    public final static String STATUS_WITHDRAWAL_MONEY_INCONFORMITY = "44";                                                     //提现金额不符合规定
    public final static String STATUS_WITHDRAWAL_COUNT = "45";                                              //当天提现总笔数不能大于十笔
    public final static String STATUS_OUT_RANGE_WITHDRAWAL = "48";                                              //只能提现储蓄（借记）卡，不允许提现信用卡

    /**
     * Transfer outcomes take the consecutive values "51" to "53".
     */
    public final static String STATUS_TRANSFER_FAILED="51";
    public final static String STATUS_TRANSFER_IS_FIALED="52";
    public final static String STATUS_TRANSFER_SUCC="53";
    public final static String STATUS_XIAOFEI_REPEAT = "13";
    public final static String STATUS_USER_PWD_ERROR = "43";                  //密码错误
    public final static String STATUS_PAYMENT_ONE = "35";
    public final static String STATUS_PAYMENT_NULL = "36";
    public final static String STATUS_PAYMENT_TWO="37";

    /**
     * Despite the STATUS_ prefix, this holds a word rather than a two-digit code.
     */
    public static final String STATUS_APPOINT_STRING="shenfupay";
    public static final String STATUS_NORMAL = "00";
    public static final String STATUS_ID_NFORMATION = "50";
    public static final String STATUS_USER_INVALID = "18";

    /**
     * Key names for card and credential fields follow.
     */
    public final static String BANKNUMBER = "bankNumber";
    public static final String ORIGINALPWD = "originalPwd";
    public static final String NEWPWD = "newPwd";
    public final static String LOGINPWD = "loginPwd";
    public final static String LOGINNAME = "loginName";
    public final static String PERSONALPWD = "personalPwd";

    //分页

    public static final int pageSize = 10 ;


    public static final String AMOUNT = "amount";//可转比例
    public static final String ACCOUNT = "account";//转入余额
    /**
     * Key name, placed among the paging keys PAGEINFO and PAGENO.
     */
    public static final String NEXTPAGEENABLE="nextPageEnable";

    public static final String LOGID= "logId";//日志ID

    public static final String UNSETTAMT= "unSettAmt";//未定金额
    public static final String TOTACTAMT= "totActAmt";//总金额
    public static final String AVBLEAMT= "avbleAmt";//当月可用余额
    public static final String RANDOMNUMBER= "randomNumber";
    public static final String SIGNDATA= "signData";//图片编码
    /**
     * "expDate" and EXPIRYDATE's "expiryDate" are two different keys for an expiry date, so one
     * cannot be read in place of the other.
     */
    public static final String EXPDATE = "expDate";//有效期
    public static final String HISTYPE= "hisType";//历史记录类型
}
