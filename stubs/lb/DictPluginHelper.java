// Stand-in for the dictionary plugin's helper: the reader only keeps a field of this type.
package lb;

public class DictPluginHelper {
}
