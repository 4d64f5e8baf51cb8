/*
 * Serializable record for one file or folder entry, holding the locally tracked data (path, tag
 * names, favorite and secret flags, original path, selection state, icon) next to a set of
 * s-prefixed text fields. ManagerDataSource fills the id, path, tag name and favorite flag from
 * its tag table. Every other field is set and read through a plain getter and setter pair.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;

public class FileItem implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * The team id, id and name start as "", so their getters return an empty string rather than
     * null before any set. The other strings start as null.
     */
    private String team_id = "";

    private String id = "";
    private String name = "";

    private String path;

    private String reg_date;
    private String size;

    /**
     * May hold several names, each followed by ";", as ManagerDataSource.checkFile builds it (e.g.
     * "work;home;"), or a single name without a separator, as the other tag queries set it.
     */
    private String tag_name;

    private boolean favorite = false;
    private boolean secret = false;
    private String ori_path;

    /**
     * Selection flag read and written through getcheck and setcheck; false until set.
     */
    private boolean check;

    /**
     * Stays -1 until setIconResoruce stores a value.
     */
    private int iconResource = -1;

    private String sExtension;
    private String sMemo;
    private String sCreator;
    private String sCreator_name;
    private String sObject_type;
    private String sNode;
    private String sModifed_date;
    private String sUrl_path;
    private String sThumbnail;

    public String getTeamId(){
        return team_id;
    }

    public void setTeamId(String id){
        this.team_id = id;
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getPath(){return path;}

    public void setPath(String s){this.path = s;}

    public String getTagName(){return tag_name;}

    public void setTagName(String s){this.tag_name = s;}

    public String getSize(){return size;}

    public void setSize(String s){this.size = s;}

    public String getRegDate(){return reg_date;}

    public void setRegDate(String s){this.reg_date = s;}

    public boolean getFavorite(){return favorite;}

    public void setFavorite(boolean b){this.favorite = b;}

    public void setcheck(boolean b){this.check = b;}

    public boolean getcheck(){return check;}

    public boolean getSecret(){return secret;}

    public void setSecret(boolean b){this.secret = b;}

    public String getOriPath(){return ori_path;}
    public void setOriPath(String s){this.ori_path = s;}

    public int getIconResoruce() { return iconResource; }
    public void setIconResoruce(int resource) { iconResource = resource; }

    public String getSModifedDate(){return sModifed_date;}

    public void setSModifedDate(String s){this.sModifed_date = s;}

    public String getSExtension(){return sExtension;}

    public void setSExtension(String s){this.sExtension = s;}

    public String getSMemo(){return sMemo;}

    public void setSMemo(String s){this.sMemo = s;}

    public String getSCreator(){return sCreator;}

    public void setSCreator(String s){this.sCreator = s;}

    public String getSCreatorName(){return sCreator_name;}

    public void setSCreatorName(String s){this.sCreator_name = s;}

    public String getSObjectType(){return sObject_type;}

    public void setSObjectType(String s){this.sObject_type = s;}

    /**
     * True only for an object type of exactly "D", compared case-sensitively. The object type must
     * be set first, because equals is called on the field itself.
     */
    public boolean isDirectory() {
        return sObject_type.equals("D");
    }

    public String getSNode(){return sNode;}

    public void setSNode(String s){this.sNode = s;}

    public String getSThumbnail(){return sThumbnail;}

    public void setSThumbnail(String s){this.sThumbnail = s;}

    public String getSUrlPath(){return sUrl_path;}

    public void setSUrlPath(String s){this.sUrl_path = s;}
}
