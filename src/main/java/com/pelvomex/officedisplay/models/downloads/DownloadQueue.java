package com.pelvomex.officedisplay.models.downloads;

/**
 * Cupboard table of queued downloads (MyApplication registers it). Field names are the column
 * names.
 */
public class DownloadQueue {

    public Long _id;
    public String Url;
    public String ParentUrl;
    public String Directory;
    public String Name;
    public int Flag;

    public void setUrl(String url) {
        Url = url;
    }

    public void setParentUrl(String parentUrl) {
        ParentUrl = parentUrl;
    }

    public void setDirectory(String directory) {
        Directory = directory;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }
}
