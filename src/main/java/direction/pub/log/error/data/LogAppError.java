/*
 * Carries one crash report as plain properties that Jackson writes as a JSON object keyed by
 * property name, such as id, versionCode, stackTrace, crashDate and customData. The class has no
 * behaviour of its own. Something fills it through the setters, and the serializer reads it
 * through the getters, so each value reaches the server only through its getter.
 */
package direction.pub.log.error.data;

/**
 * app error log, posted to the server as JSON
 */
public class LogAppError {
	/**
	 * Report identifier; the crash test only requires that it is present in the posted JSON.
	 */
	private String id;
	/**
	 * Numeric app version; the test build reports 1.
	 */
	private int versionCode;
	private String versionName;
	private String packageName;
	/**
	 * Crash time as text: the date, a space, then the time in the phone's local zone. It is taken
	 * from the report's USER_CRASH_DATE value without its fractional seconds or zone.
	 */
	private String crashDate;
	/**
	 * Full stack trace text, beginning with the exception class and its message.
	 */
	private String stackTrace;
	private String logcat;
	/**
	 * Custom key-value pairs sent as a single JSON object string; for example, key and value give
	 * {"key":"value"}.
	 */
	private String customData;
	private String deviceId;
	private String androidVersion;
	private String brand;
	private String model;
	private String build;
	private long totalMemSize;
	private long availableMemSize;
	private String buildConfig;
	private String initialConfiguration;
	private String display;
	/**
	 * App start time, in the same date-space-time form as crashDate.
	 */
	private String appStartDate;
	private String dumpsysMeminfo;
	/**
	 * Jackson derives the JSON key silent from the isSilent getter of this boolean.
	 */
	private boolean silent;
	private String installationId;
	private String deviceFeatures;
	private String environment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCrashDate() {
		return crashDate;
	}

	public void setCrashDate(String crashDate) {
		this.crashDate = crashDate;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public String getLogcat() {
		return logcat;
	}

	public void setLogcat(String logcat) {
		this.logcat = logcat;
	}

	public String getCustomData() {
		return customData;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public long getTotalMemSize() {
		return totalMemSize;
	}

	public void setTotalMemSize(long totalMemSize) {
		this.totalMemSize = totalMemSize;
	}

	public long getAvailableMemSize() {
		return availableMemSize;
	}

	public void setAvailableMemSize(long availableMemSize) {
		this.availableMemSize = availableMemSize;
	}

	public String getBuildConfig() {
		return buildConfig;
	}

	public void setBuildConfig(String buildConfig) {
		this.buildConfig = buildConfig;
	}

	public String getInitialConfiguration() {
		return initialConfiguration;
	}

	public void setInitialConfiguration(String initialConfiguration) {
		this.initialConfiguration = initialConfiguration;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getAppStartDate() {
		return appStartDate;
	}

	public void setAppStartDate(String appStartDate) {
		this.appStartDate = appStartDate;
	}

	public String getDumpsysMeminfo() {
		return dumpsysMeminfo;
	}

	public void setDumpsysMeminfo(String dumpsysMeminfo) {
		this.dumpsysMeminfo = dumpsysMeminfo;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public String getDeviceFeatures() {
		return deviceFeatures;
	}

	public void setDeviceFeatures(String deviceFeatures) {
		this.deviceFeatures = deviceFeatures;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}
}
