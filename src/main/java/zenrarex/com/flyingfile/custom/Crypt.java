package zenrarex.com.flyingfile.custom;

/**
 * Payload encoding of the Wi-Fi Direct transfer. Each byte is XORed with a fixed key from the
 * start of the chunk, so the result has the same length and encrypting twice gives the plain
 * bytes back: the receiver decodes with encrypt() as well.
 */
public class Crypt {

    private static final byte[] KEY = "zenrarex.flyingfile".getBytes();

    public byte[] encrypt(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
