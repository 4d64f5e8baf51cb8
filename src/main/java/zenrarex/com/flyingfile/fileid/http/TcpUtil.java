package zenrarex.com.flyingfile.fileid.http;

import java.io.BufferedInputStream;
import java.io.IOException;

public class TcpUtil {

    /**
     * Reads exactly len bytes into buf[0..len), waiting for short reads. Returns false when the
     * stream ends first.
     */
    public boolean recv(int len, BufferedInputStream in, byte[] buf) throws IOException {
        int nRead = 0;
        while (nRead < len) {
            int n = in.read(buf, nRead, len - nRead);
            if (n < 0) {
                return false;
            }
            nRead += n;
        }
        return true;
    }
}
