/*
 * Tracks one file queued for upload. It holds id, name, path, thumbnail path, extension, date,
 * size text and orientation, plus type codes, an upload size, a selection flag and a status taken
 * from the UPLOAD_STATUS constants. It is Serializable, so a whole item can be saved or handed
 * between components.
 */
package com.pelvomex.officedisplay.data;

import java.io.Serializable;

public class UploadItem implements Serializable{

	public static final long serialVersionUID = 1L;
	
	public static final int UPLOAD_STATUS_NONE		= 0;
	public static final int UPLOAD_STATUS_PROGRESS	= 1;
	public static final int UPLOAD_STATUS_DONE		= 2;

    public String itemId;
    public String itemName;
    public String itemPath;
    public String itemThumbnailPath;
    public String itemExtension;
    public String itemDate;
    public String itemSize;
    public String itemOrientation;
    /**
     * These private ints start at 0 and can only be changed through their setters.
     */
    private int itemType;
    private int itemThumbnailType;
    private int itemUpSize;
    /**
     * Boxed types. New items start unselected with status UPLOAD_STATUS_NONE, but the public
     * fields can still be set to null directly.
     */
    public Boolean itemSelect = false;
    public Integer uploadStatus = UPLOAD_STATUS_NONE;
    
	public String getId() {
		return itemId;
	}
	public void setId(String id) {
		this.itemId = id;
	}
	public String getPath() {
		return itemPath;
	}
	public void setPath(String path) {
		this.itemPath = path;
	}
	public String getThumbnailPath() {
		return itemThumbnailPath;
	}
	public void setThumbnailPath(String thumbPath) {
		this.itemThumbnailPath = thumbPath;
	}
	public String getName() {
		return itemName;
	}
	public void setName(String name) {
		this.itemName = name;
	}
	public String getExtension() {
		return itemExtension;
	}
	public void setExtension(String extension) {
		this.itemExtension = extension;
	}
	public String getDate() {
		return itemDate;
	}
	public void setDate(String date) {
		this.itemDate = date;
	}
	public String getSize() {
		return itemSize;
	}
	public void setSize(String size) {
		this.itemSize = size;
	}
	public String getOrientation() {
		return itemOrientation;
	}
	public void setOrientation(String orientation) {
		this.itemOrientation = orientation;
	}
	/**
	 * Returns the Boolean as is, so a null assigned to itemSelect reaches the caller unchanged.
	 */
	public Boolean getSelected() {
		return itemSelect;
	}
	public void setSelected(Boolean selected) {
		this.itemSelect = selected;
	}
	public int getUpSize() {
		return itemUpSize;
	}
	public void setUpSize(int size) {
		this.itemUpSize = size;
	}
	public int getType() {
		return itemType;
	}
	public void setType(int type) {
		this.itemType = type;
	}
	public int getThumbnailType() {
		return itemThumbnailType;
	}
	public void setThumbnailType(int type) {
		this.itemThumbnailType = type;
	}
	/**
	 * Unboxes uploadStatus. If the public field was set to null, this throws NullPointerException.
	 */
	public int getStatus() {
		return uploadStatus;
	}
	/**
	 * The int is autoboxed into the Integer field. Any value is accepted, even one outside the
	 * three status constants.
	 */
	public void setStatus(int status) {
		this.uploadStatus = status;
	}
    
}
