package com.pelvomex.officedisplay.models.downloads;

/**
 * Cupboard table: one file of a downloaded folder. Name is the server object id and the file is
 * saved as Directory/Name.Ext; ParentUrl is the folder's object id. Flag follows DownloadUtils
 * (100 running, 200 completed, -7777 to delete). Field names are the column names.
 */
public class DownloadPage {

    public Long _id;
    public String Source;
    public String Url;
    public String ParentUrl;
    public String Directory;
    public String Name;
    public String Ext;
    public String Comment;
    public String Modified;
    public int Size;
    public int Flag;

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public void setParentUrl(String parentUrl) {
        ParentUrl = parentUrl;
    }

    public String getDirectory() {
        return Directory;
    }

    public void setDirectory(String directory) {
        Directory = directory;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getExt() {
        return Ext;
    }

    public void setExt(String ext) {
        Ext = ext;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getModified() {
        return Modified;
    }

    public void setModified(String modified) {
        Modified = modified;
    }

    public void setSize(int size) {
        Size = size;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }
}
