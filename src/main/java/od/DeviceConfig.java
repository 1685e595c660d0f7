package od;

public class DeviceConfig {
}
