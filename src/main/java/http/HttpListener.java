package http;

public interface HttpListener {
}
