// Stand-in for the ad SDK's data store of the reader's ads; the reader only keeps a field of it.
package addata;

public class AdDataManager {
}
