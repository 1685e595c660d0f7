package helper;

/** Helper of a menu window's popups (only its type is used). */
public class MenuHelper {
}
