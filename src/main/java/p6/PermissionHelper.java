package p6;

public class PermissionHelper {
}
