/*
 * Serializable holder for a secret-folder entry. Six string fields start as null, and there is one
 * boolean, check, which is read and written through getcheck and setcheck. Nothing here links the
 * original path to the current path; callers keep both in step. The fixed serialVersionUID of 1
 * keeps stored instances compatible when the class changes in compatible ways.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;

/**
 * A file kept in the secret folder: its original name and path, and where it is stored now.
 */
public class SecretFileItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String ori_path;
    private String current_path;
    private String size;
    private String date;
    private boolean check;

    public String getId(){ return id; }
    public void setId(String s){ this.id = s; }

    public String getName(){ return name; }
    public void setName(String s){ this.name = s; }

    public String getOriPath(){ return ori_path; }
    public void setOriPath(String s){ this.ori_path = s; }

    public String getCurrentPath(){ return current_path; }
    public void setCurrentPath(String s){ this.current_path = s; }

    public String getSize(){ return size; }
    public void setSize(String s){ this.size = s; }

    public String getDate(){ return date; }
    public void setDate(String s){ this.date = s; }

    public boolean getcheck(){ return check; }
    public void setcheck(boolean b){ this.check = b; }
}
