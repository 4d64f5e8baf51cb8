/*
 * Serializable record of a team: ids, name, roles, leader flag, join settings, status, dates,
 * member count, storage quota and usage, plus member and waiting lists of UserItem. getPercent
 * derives the used share of the quota from volume and volume_usage. setUserList passes the member
 * list to SortFileUtils.sortUser before storing it. The other accessors each read or write one
 * field.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.utils.SortFileUtils;

public class TeamItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private String team_id;
    private String user_id;
    private String drive_id;
    private String name;
    private String my_role;
    private String team_role;
    private boolean leader;
    /**
     * With the defaults of 100 and 0, getPercent returns 0 before any quota values are set.
     */
    private long volume = 100;
    private long volume_usage = 0;
    private String join_rule;
    private String join_protect_domain;
    private String flag_push;
    private int trash_option;
    private int status;
    private String regdate;
    private String modified;
    private int member_count;
    /**
     * Serializing a TeamItem also serializes these lists, so any UserItem objects they hold must
     * be serializable too.
     */
    private ArrayList<UserItem> user;
    private ArrayList<UserItem> wait;

    public String getId(){
        return team_id;
    }

    public void setId(String s){this.team_id = s;}

    public String getUserId(){
        return user_id;
    }

    public void setUserId(String s){this.user_id = s;}

    public String getDriveId(){
        return drive_id;
    }

    public void setDriveId(String s){this.drive_id = s;}

    public String getTeamName(){return name;}

    public void setTeamName(String s){this.name = s;}

    public String getMyRole(){
        return my_role;
    }

    public void setMyRole(String s){this.my_role = s;}

    public String getTeamRole(){
        return team_role;
    }

    public void setTeamRole(String s){this.team_role = s;}

    public boolean getTeamLeader(){return leader;}

    public void setTeamLeader(boolean b){this.leader = b;}

    /**
     * Returns an integer percentage, truncated. For example, usage 30 of volume 200 gives 3000 /
     * 200 = 15, and usage 1 of volume 3 gives 33. Volume must be nonzero, because long division by
     * zero throws ArithmeticException.
     */
    public int getPercent(){
        return (int) ((volume_usage*100) / volume);
    }

    public long getVolume(){
        return volume;
    }
    public void setVolume(long l){this.volume = l;}

    public long getVolumeUsage(){return volume_usage;}

    public void setVolumeUsage(long l){this.volume_usage = l;}

    public String getJoinRule(){
        return join_rule;
    }
    public void setJoinRule(String s){this.join_rule = s;}

    public String getJoinProtectDomain(){
        return join_protect_domain;
    }
    public void setJoinProtectDomain(String s){this.join_protect_domain = s;}

    public String getFlagPush(){return flag_push;}

    public void setFlagPush(String s){this.flag_push = s;}

    public int getTrashOption(){ return trash_option;}
    public void setTrashOption(int i){this.trash_option = i;}

    public int getStatus(){
        return status;
    }
    public void setStatus(int i){this.status = i;}

    public String getRegdate(){
        return regdate;
    }
    public void setRegdate(String s){this.regdate = s;}

    public String getModified(){
        return modified;
    }
    public void setModified(String s){this.modified = s;}

    public int getMemberCount(){
        return member_count;
    }
    public void setMemberCount(int i){this.member_count = i;}

    public ArrayList<UserItem> getUserList(){ return user;}

    /**
     * The list goes through SortFileUtils.sortUser and is then stored as the same reference, not a
     * copy, so later getUserList calls see whatever order that call left. The waiting list below
     * is stored without this step.
     */
    public void setUserList(ArrayList<UserItem> list){
        SortFileUtils.sortUser(list);
        user = list;
    }

    public ArrayList<UserItem> getWaitList(){ return wait;}

    public void setWaitList(ArrayList<UserItem> list) {
        wait= list;
    }

}
