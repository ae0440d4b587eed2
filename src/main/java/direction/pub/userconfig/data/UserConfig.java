/*
 * Serializable holder for one user setting: an owner id, a parameter name and its string value,
 * with getters that parse the value again on each call. The public constants are string keys whose
 * values match their names; the two broadcast ones equal GeTuiIntentService's message type
 * constants.
 */
package direction.pub.userconfig.data;

import java.io.Serializable;

/**
 * user config
 */
public class UserConfig implements Serializable {
	//constant - silent period
	public static final String SILENT_PERIOD = "silentPeriod";
	//constant - silent period times
	public static final String SILENT_PERIOD_TIMES = "silentPeriodTimes";
	
	//constant - real time broadcast
	public static final String REAL_TIME_BROADCAST = "realTimeBroadcast";
	//constant - fixed broadcast
	public static final String FIXED_BROADCAST = "fixedBroadcast";

	private static final long serialVersionUID = 1L;
	/** user id */
	private String userId;
	/** name */
	private String paramName;
	/** value */
	private String paramValue;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public String getParamValue() {
		return paramValue;
	}
	/**
	 * "12" gives 12, while null, blank or non-numeric text throws NumberFormatException.
	 */
	public int getIntValue() {
		return Integer.parseInt(paramValue);
	}
	/**
	 * Double.parseDouble throws NullPointerException when the value is null and
	 * NumberFormatException when it is not a number.
	 */
	public double getDoubleValue() {
		return Double.parseDouble(paramValue);
	}
	/**
	 * Never throws: only "true" in any letter case gives true, and null or any other text gives
	 * false.
	 */
	public boolean getBooleanValue() {
		return Boolean.parseBoolean(paramValue);
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[ userId=" + this.userId);
		sb.append(", paramName=" + this.paramName);
		sb.append(", paramValue=" + this.paramValue);
		sb.append("]");
		return sb.toString();
		
	}
}
