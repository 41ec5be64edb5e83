package solberel.ide.util;

/**
 * A descriptor or server file whose XML does not have the expected elements.
 */
public class XMLDocumentException extends Exception {

    public XMLDocumentException(String msg) {
        super(msg);
    }
}
