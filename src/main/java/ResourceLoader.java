import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources from the class path, which on a phone is the MIDlet's jar.
 */
public final class ResourceLoader {

    /**
     * Opens a resource for reading.
     *
     * @param resourcePath name of the resource, such as "/beep.wav"
     * @return a stream of the resource's data
     * @exception IOException if no resource has that name
     */
    public static InputStream openStream(final String resourcePath) throws IOException {
        final InputStream is = ResourceLoader.class.getResourceAsStream(resourcePath);
        if (is == null) {
            throw new IOException(resourcePath);
        }
        return is;
    }
}
