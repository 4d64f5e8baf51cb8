/*
 * Serializable holder for an id, a name and a count, all kept as strings that start as null, each
 * with a plain getter and setter.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;

public class TagItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String count;

    public String getId(){ return id; }
    public void setId(String s){ this.id = s; }

    public String getName(){ return name; }
    public void setName(String s){ this.name = s; }

    public String getCount(){ return count; }
    public void setCount(String s){ this.count = s; }
}
