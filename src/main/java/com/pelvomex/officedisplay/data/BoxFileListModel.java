/*
 * Describes one entry of a file list as a Parcelable, so whole lists can pass between Android
 * components. It holds a type code, names, node ids, a date, a size in both text and int form,
 * creator, path, link and comment data, and flags for thumbnail, selection and validity. The
 * fields are public and also reachable through getters and setters, some under other names:
 * getType for itemType and getSizeDP for itemSizeDisplay. writeToParcel and the Parcel constructor
 * move all 22 fields in one matching sequence.
 */
package com.pelvomex.officedisplay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxFileListModel implements Parcelable {

    /**
     * FOLDER is 0, which is also the default of an unset int. So if these codes go into itemType,
     * a model that was never given a type reads as a folder.
     */
    public static final int FOLDER	        = 0;
    public static final int FILE            = 1;
    public static final int SERVICE	        = 2;

    public String listType;
    public int itemType;
    public int flag;
    public String parentNode;

    public String itemName;
    public String itemDate;
    public String itemNode;
    public String itemCurrentNode;
    public String itemId;
    public String itemExtension;
    public String itemSizeDisplay;
    /**
     * This is text, while itemCompSize below is an int. The two are set separately, and nothing
     * here keeps them in agreement.
     */
    public String itemSize;
    public int itemCompSize;
    public String itemCreator;
    public String itemPath;
    /**
     * Has no getter or setter and is reached only through the public field, yet it still travels
     * in the parcel.
     */
    public String itemImageUrl;
    public String itemLinkId;
    /**
     * Capitalised unlike the other fields. getComment and setComment read and write it.
     */
    public String Comment;
    public boolean itemLink;
    public boolean itemThumbnail;
    public boolean itemSelected = false;
    public boolean itemValid;

    /**
     * All strings start as null, the ints as 0 and the flags as false. Callers fill the model
     * through the setters or the public fields.
     */
    public BoxFileListModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: 18 strings and ints interleaved as listed,
     * then four flag bytes. Adding a field means inserting it at the same position in both
     * methods, or every later value shifts by one slot.
     */
    protected BoxFileListModel(Parcel in) {
        listType = in.readString();
        itemType = in.readInt();
        flag = in.readInt();
        parentNode = in.readString();
        itemName = in.readString();
        itemDate = in.readString();
        itemNode = in.readString();
        itemCurrentNode = in.readString();
        itemId = in.readString();
        itemExtension = in.readString();
        itemSizeDisplay = in.readString();
        itemSize = in.readString();
        itemCompSize = in.readInt();
        itemCreator = in.readString();
        itemPath = in.readString();
        itemImageUrl = in.readString();
        itemLinkId = in.readString();
        Comment = in.readString();
        // Any nonzero byte counts as true. A byte written as 1 reads back as true, and 0 reads
        // back as false.
        itemLink = in.readByte() != 0;
        itemThumbnail = in.readByte() != 0;
        itemSelected = in.readByte() != 0;
        itemValid = in.readByte() != 0;
    }

    public static final Creator<BoxFileListModel> CREATOR = new Creator<BoxFileListModel>() {
        @Override
        public BoxFileListModel createFromParcel(Parcel in) {
            return new BoxFileListModel(in);
        }

        @Override
        public BoxFileListModel[] newArray(int size) {
            return new BoxFileListModel[size];
        }
    };

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * Named getType but returns itemType. setType writes the same field.
     */
    public int getType() {
        return itemType;
    }

    public void setType(int type) {
        this.itemType = type;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public String getName() {
        return itemName;
    }

    public void setName(String name) {
        this.itemName = name;
    }
    
    public String getDate() {
    	return itemDate;
    }
    
    public void setDate(String date) {
    	this.itemDate = date;
    }
    
    public String getNode() {
    	return itemNode;
    }
    
    public void setNode(String node) {
    	this.itemNode = node;
    }

    public String getCurrentNode() {
        return itemCurrentNode;
    }

    public void setCurrentNode(String currentNode) {
        this.itemCurrentNode = currentNode;
    }
    
    public String getId() {
    	return itemId;
    }
    
    public void setId(String id) {
    	this.itemId = id;
    }

    public String getLinkId() {
        return itemLinkId;
    }

    public void setLinkId(String linkId) {
        this.itemLinkId = linkId;
    }
    
    public String getExtension() {
    	return itemExtension;
    }
    
    public void setExtension(String extension) {
    	this.itemExtension = extension;
    }
    
    /**
     * Returns the display string itemSizeDisplay, not the raw itemSize.
     */
    public String getSizeDP() {
    	return itemSizeDisplay; 
    }
    
    public void setSizeDP(String sizeDisplay) {
    	this.itemSizeDisplay = sizeDisplay;
    }
    
    public String getCreator() {
    	return itemCreator;
    }
    
    public void setCreator(String creator) {
    	this.itemCreator = creator;
    }
    
    public String getSize() {
    	return itemSize;
    }
    
    public void setSize(String size) {
    	this.itemSize = size;
    }

    public int getCompSize() {
        return itemCompSize;
    }

    public void setCompSize(int compSize) {
        this.itemCompSize = compSize;
    }
    
    public String getPath() {
    	return itemPath;
    }
    
    public void setPath(String path) {
    	this.itemPath = path;
    }

    public boolean getLink() {
    	return itemLink;
    }
    
    public void setLink(boolean link) {
    	this.itemLink = link;
    }
    
    public boolean getThumbnail() {
    	return itemThumbnail;
    }
    
    public void setThumbnail(boolean thumbnail) {
    	this.itemThumbnail = thumbnail;
    }
    
    public boolean getSelected() {
    	return itemSelected;
    }
    
    public void setSelected(boolean isSelected) {
    	this.itemSelected = isSelected;
    }

    public boolean getValid() {
        return itemValid;
    }

    public void setValid(boolean isValid) {
        this.itemValid = isValid;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is packed as a single byte, 1 or 0, because that is how the constructor decodes
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(listType);
        dest.writeInt(itemType);
        dest.writeInt(flag);
        dest.writeString(parentNode);
        dest.writeString(itemName);
        dest.writeString(itemDate);
        dest.writeString(itemNode);
        dest.writeString(itemCurrentNode);
        dest.writeString(itemId);
        dest.writeString(itemExtension);
        dest.writeString(itemSizeDisplay);
        dest.writeString(itemSize);
        dest.writeInt(itemCompSize);
        dest.writeString(itemCreator);
        dest.writeString(itemPath);
        dest.writeString(itemImageUrl);
        dest.writeString(itemLinkId);
        dest.writeString(Comment);
        dest.writeByte((byte) (itemLink ? 1 : 0));
        dest.writeByte((byte) (itemThumbnail ? 1 : 0));
        dest.writeByte((byte) (itemSelected ? 1 : 0));
        dest.writeByte((byte) (itemValid ? 1 : 0));
    }

}
