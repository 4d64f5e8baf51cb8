/*
 * Holds the signed-in user's id, name and session id, together with boolean flags for password
 * state, per-action permissions, admin rights and licensing, each behind a plain getter and
 * setter. The class is Serializable, so a whole instance can be stored or passed between
 * components. Every flag stays false until a setter changes it.
 */
package com.pelvomex.officedisplay.data;

import java.io.Serializable;

public class LoginUser implements Serializable{

	/**
	 * Fixing the version id means Java deserialisation does not reject older data just because the
	 * class changed. Fields that are added or removed then read as their defaults or are ignored.
	 */
	public static final long serialVersionUID = 1L;
	
    /**
     * Uses the runtime class, so a subclass reports its own name. Being non-transient, this field
     * and isDebug are written into the serialised form as well.
     */
    private final String tag = this.getClass().getName();
    private final boolean isDebug = false;

    /**
     * All three strings are null until set. Nothing here checks that userSessionId is present
     * before it is read.
     */
    private String userId;
    private String userName;
    private String userSessionId;
    private boolean pwdTimeLimitExceed;
    private boolean pwdSecure;
    private boolean authCreate;
    private boolean authUpload;
    private boolean authDownload;
    private boolean authReadonly;
    private boolean authFileLink;
    private boolean authGuestFolder;
    private boolean authSharedFolder;
    private boolean admin;
    private boolean license;
    
	public LoginUser() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSessionId() {
		return userSessionId;
	}

	public void setUserSessionId(String userSessionId) {
		this.userSessionId = userSessionId;
	}
    
	/**
	 * Boolean getters use the get prefix rather than is, so code that looks up properties by the
	 * is naming will not find them.
	 */
	public boolean getPwdTimeLimitExceed() {
		return pwdTimeLimitExceed;
	}

	public void setPwdTimeLimitExceed(boolean pwdTimeLimitExceed) {
		this.pwdTimeLimitExceed = pwdTimeLimitExceed;
	}

	public boolean getPwdSecure() {
		return pwdSecure;
	}

	public void setPwdSecure(boolean pwdSecure) {
		this.pwdSecure = pwdSecure;
	}

	public boolean getAuthCreate() {
		return authCreate;
	}

	public void setAuthCreate(boolean authCreate) {
		this.authCreate = authCreate;
	}

	public boolean getAuthUpload() {
		return authUpload;
	}

	public void setAuthUpload(boolean authUpload) {
		this.authUpload = authUpload;
	}

	public boolean getAuthDownload() {
		return authDownload;
	}

	public void setAuthDownload(boolean authDownload) {
		this.authDownload = authDownload;
	}

	public boolean getAuthReadonly() {
		return authReadonly;
	}

	public void setAuthReadonly(boolean authReadonly) {
		this.authReadonly = authReadonly;
	}

	public boolean getAuthFileLink() {
		return authFileLink;
	}

	public void setAuthFileLink(boolean authFileLink) {
		this.authFileLink = authFileLink;
	}

	public boolean getAuthGuestFolder() {
		return authGuestFolder;
	}

	public void setAuthGuestFolder(boolean authGuestFolder) {
		this.authGuestFolder = authGuestFolder;
	}

	public boolean getAuthSharedFolder() {
		return authSharedFolder;
	}

	public void setAuthSharedFolder(boolean authSharedFolder) {
		this.authSharedFolder = authSharedFolder;
	}

	public boolean getAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean getLicense() {
		return license;
	}

	public void setLicense(boolean license) {
		this.license = license;
	}

	public void log(String str) {
	}
}
