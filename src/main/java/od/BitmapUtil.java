package od;

public class BitmapUtil {
}
