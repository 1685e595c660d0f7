/*
 * A plain holder; a new one has errorCode 0 and errorMessage null.
 */
package model;

/**
 * Why the book failed to open: the error code of the open (0 = none) and its message.
 */
public class ReadBookInfo {
    public int errorCode;
    public String errorMessage;
}
