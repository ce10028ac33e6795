package unnamed;

import com.example.sdk.UAVSDK;

/**
 * Device back end driven by UAVSDK: it receives the SDK's data callbacks.
 */
public abstract class SdkHandler extends DeviceBase implements UAVSDK.DataListener {
}
