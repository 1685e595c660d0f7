package mb;

public class ActivityRouter {
}
