/*
 * Wraps an HttpCookie for Java serialization by writing its attributes one at a time and building
 * a new HttpCookie from them on read. writeObject and readObject must keep the same field order
 * and types. After a read, getCookie returns the rebuilt cookie; otherwise it returns the one
 * given to the constructor.
 */
package zenrarex.com.tmfilemanager.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {

    /**
     * Changing this value makes streams written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 6374381323722046732L;
    private transient HttpCookie clientCookie;
    /**
     * This field is transient and is not restored, so on a deserialized instance it stays null and
     * only clientCookie is set.
     */
    private final transient HttpCookie cookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * The order and types here are what readObject expects: strings through writeObject, maxAge as
     * a long, version as an int, then two booleans. Any change must be mirrored there.
     */
    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
        HttpCookie cookie = getCookie();
        stream.writeObject(cookie.getName());
        stream.writeObject(cookie.getValue());
        stream.writeObject(cookie.getComment());
        stream.writeObject(cookie.getCommentURL());
        stream.writeObject(cookie.getDomain());
        stream.writeLong(cookie.getMaxAge());
        stream.writeObject(cookie.getPath());
        stream.writeObject(cookie.getPortlist());
        stream.writeInt(cookie.getVersion());
        stream.writeBoolean(cookie.getSecure());
        stream.writeBoolean(cookie.getDiscard());
    }

    private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Read the httpCookie
        String name = (String)stream.readObject();
        String value = (String)stream.readObject();

        // Name and value are read first because the HttpCookie constructor needs them; the other
        // attributes are set afterwards in write order.
        this.clientCookie = new HttpCookie(name, value);
        this.clientCookie.setComment((String)stream.readObject());
        this.clientCookie.setCommentURL((String)stream.readObject());
        this.clientCookie.setDomain((String)stream.readObject());
        this.clientCookie.setMaxAge(stream.readLong());
        this.clientCookie.setPath((String)stream.readObject());
        this.clientCookie.setPortlist((String)stream.readObject());
        this.clientCookie.setVersion(stream.readInt());
        this.clientCookie.setSecure(stream.readBoolean());
        this.clientCookie.setDiscard(stream.readBoolean());
    }
}
