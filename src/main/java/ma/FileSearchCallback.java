/*
 * One method that hands over the picked types as a String array.
 */
package ma;

/** The file types picked in the "scan more" panel. */
public interface FileSearchCallback {
    void onSearchResult(String[] fileTypes);
}
