/*
 * Serializable selection record holding a team id, an object id, a path and an optional TeamItem,
 * each read and written through its getter and setter.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;

public class FileSelectItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private String team_id;
    private String object_id;
    private String path;
    private String name;
    private String size;
    private String regdate;
    private String modified;
    private String category_id = "";

    /**
     * Serializing this item also serializes the TeamItem when one is set.
     */
    private TeamItem team;

    public TeamItem getTeamItem(){
        return team;
    }

    public void setTeamItem(TeamItem teamItem) { this.team = teamItem;}

    public String getTeamId(){
        return team_id;
    }

    public void setTeamId(String id){
        this.team_id = id;
    }

    public String getObjectId(){
        return object_id;
    }

    public void setObjectId(String id){
        this.object_id = id;
    }

    public String getPath(){return path;}

    public void setPath(String s){this.path = s;}

}
