/*
 * Plain serializable holder for seven string fields, each starting as an empty string rather than
 * null, so every getter returns "" until the matching setter runs. Each field is read and written
 * only through its own getter and setter pair. The fixed serialVersionUID of 1 keeps serialized
 * instances readable after the class changes, as long as the fields still fit.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;

/**
 * The folder a server listing was taken from (the "current" part of a list answer).
 */
public class CurrentItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private String object_id = "";
    private String node = "";
    private String name = "";
    private String size = "";
    private String regdate = "";
    private String modified = "";
    private String category_id = "";

    public String getObjectId(){ return object_id; }
    public void setObjectId(String s){ this.object_id = s; }

    public String getNode(){ return node; }
    public void setNode(String s){ this.node = s; }

    public String getName(){ return name; }
    public void setName(String s){ this.name = s; }

    public String getSize(){ return size; }
    public void setSize(String s){ this.size = s; }

    public String getRegdate(){ return regdate; }
    public void setRegdate(String s){ this.regdate = s; }

    public String getModified(){ return modified; }
    public void setModified(String s){ this.modified = s; }

    public String getCategoryId(){ return category_id; }
    public void setCategoryId(String s){ this.category_id = s; }
}
