/*
 * Carries the message of an error reply. QrParser builds one only when the message is non-empty.
 */
package hd;

/**
 * "QRError" reply: the message to show.
 */
public class QrErrorInfo {
    public String message;
}
