/*
 * Serializable holder for a team member's fields, mostly strings that start as null. status is an
 * int and leader a boolean, so they start as 0 and false. Access is uneven: team_member_id has
 * only a getter (getMemberID), while profile and grade have only setters, so those two cannot be
 * read back through this class. serialVersionUID is fixed at 1.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;

public class UserItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private String team_member_id;
    private String email;
    private String name;
    private String profile;
    private String profile_thumb;
    private String grade;
    private int status;
    private boolean leader;
    private String regdate;

    public String getMemberID(){ return team_member_id; }

    public String getEmail(){ return email; }
    public void setEmail(String s){ this.email = s; }

    public String getName(){ return name; }
    public void setName(String s){ this.name = s; }

    public void setProfile(String s){ this.profile = s; }

    public String getProfileThumb(){ return profile_thumb; }
    public void setProfileThumb(String s){ this.profile_thumb = s; }

    public void setGrade(String s){ this.grade = s; }


    public int getStatus(){ return status; }
    public void setStatus(int i){ this.status = i; }

    public boolean getLeader(){ return leader; }
    public void setLeader(boolean b){ this.leader = b; }

    public String getRegdate(){ return regdate; }
    public void setRegdate(String s){ this.regdate = s; }
}
