/*
 * Holds terminal setup values: server address, terminal number length, whether that number is
 * random, the isTradeCent flag, terminal number prefix and password length. Fields are filled
 * either all at once through the six-argument constructor or one by one through setters. The
 * no-argument constructor leaves the strings null, the ints zero and the flags false until setters
 * run.
 */
package zenmeza.qpos.Controller;

public class Configuration {

	/**
	 * 我们服务器主地址
	 *
	 * schema - Server main address
	 */
	private String schema;

	/**
	 * 终端号长度
	 *
	 * Tidlength - terminal number length
	 */
	private int Tidlength;

	/**
	 * 终端号是否随机
	 *
	 * isRandom - if terminal number is random choice
	 */
	private boolean isRandom;
	
	/**
	 * 是否是分版
	 *
	 * isTradeCent
	 */	
	private boolean isTradeCent;

	/**
	 * 终端号前缀
	 *
	 * ExtraEncoding - terminal number prefix
	 */
	private String ExtraEncoding;

	/**
	 * 密码长度
	 *
	 * pwdlength - Password length
	 */
	private int Pwdlength;

	public Configuration() {
	}

	/**
	 * Arguments are stored in declaration order with no range or null checks, so zero, negative or
	 * null values pass straight through to the getters.
	 */
	public Configuration(String schema, int tidlength, boolean isRandom,
			boolean isTradeCent, String extraEncoding, int pwdlength) {
		this.schema = schema;
		Tidlength = tidlength;
		this.isRandom = isRandom;
		this.isTradeCent = isTradeCent;
		ExtraEncoding = extraEncoding;
		Pwdlength = pwdlength;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public int getTidlength() {
		return Tidlength;
	}

	public void setTidlength(int tidlength) {
		Tidlength = tidlength;
	}

	public boolean isRandom() {
		return isRandom;
	}

	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}

	public boolean isTradeCent() {
		return isTradeCent;
	}

	public void setTradeCent(boolean isTradeCent) {
		this.isTradeCent = isTradeCent;
	}

	public String getExtraEncoding() {
		return ExtraEncoding;
	}

	public void setExtraEncoding(String extraEncoding) {
		ExtraEncoding = extraEncoding;
	}

	public int getPwdlength() {
		return Pwdlength;
	}

	public void setPwdlength(int pwdlength) {
		Pwdlength = pwdlength;
	}

}
