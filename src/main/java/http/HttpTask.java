/*
 * Identifies a request to its listener and holds no state of its own.
 */
package http;

public class HttpTask {
}
