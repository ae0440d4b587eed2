/*
 * Holds the values read from the server's update description file. Its comma-separated user list
 * decides whether a given user is offered the update.
 */
package direction.framework.android.update;

/**
 * 描述:服务器上版本更新描述文件的内容
 */
public class UpdateInfo {
	private int versionCode;
	private String versionName;
	private int minUsableClientVersionCode;
	private String url;
	private String description;
	/* 允许更新的用户ID, 逗号分隔; 为空时所有用户均可更新 */
	private String updateUsers;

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

	public int getMinUsableClientVersionCode() {
		return minUsableClientVersionCode;
	}

	public void setMinUsableClientVersionCode(int minUsableClientVersionCode) {
		this.minUsableClientVersionCode = minUsableClientVersionCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUpdateUsers(String updateUsers) {
		this.updateUsers = updateUsers;
	}

	/**
	 * 用户是否可以更新: updateUsers 为空时所有用户均可, 否则只有其中列出的用户.
	 */
	public boolean hasPermisionToUpdate(String userId) {
		// A null, empty or all-blank list means no restriction, so every user, including a null
		// userId, gets true.
		if (updateUsers == null || updateUsers.trim().length() == 0) {
			return true;
		}
		// Each entry is trimmed before comparing, so "u1, u2" splits into "u1" and " u2" and both
		// match their ids; "u3" or a null userId matches nothing and ends false.
		for (String user : updateUsers.split(",")) {
			if (user.trim().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "UpdateInfo [versionCode=" + versionCode + ", versionName=" + versionName
				+ ", minUsableClientVersionCode=" + minUsableClientVersionCode + ", url=" + url
				+ ", description=" + description + ", updateUsers=" + updateUsers + "]";
	}
}
