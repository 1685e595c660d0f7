package n6;

public class WebRouter {
}
