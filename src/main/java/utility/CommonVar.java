package utility;

/**
 * Marker of the upload helpers; it declares nothing.
 */
public interface CommonVar {
}
