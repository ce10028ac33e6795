/*
 * Singleton bridge between UAVSDK and one app listener. init registers this object as the SDK's
 * data listener and starts a heartbeat thread; SDK callbacks for frames, control messages and
 * tracking are re-posted through a Handler, so the listener runs on that Handler's thread. The
 * connected flag is set by the version reply ('e' control message), and lastRxTime is refreshed by
 * each JPEG frame; the heartbeat thread drops the connection after two seconds without frames and
 * asks for the version while none has arrived. VersionInfo turns the version text into the mode,
 * version code and function bits behind isFlow, isRollCamera and getFrameSize.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.sdk.UAVSDK;

import java.util.Locale;

public class UavSdkController extends SdkHandler implements UAVSDK.DataListener {
	private static final UavSdkController INSTANCE = new UavSdkController();
	private ControllerListener listener = null;
	
	private UAVSDK sdk = UAVSDK.getInstance();
	private final VersionInfo info = new VersionInfo();
	/**
	 * Created while the class initializes, so it is bound to the looper of the thread that first
	 * touches this class, and every listener callback runs there.
	 */
	private final Handler handler = new Handler();
	
	private boolean ready = true;
	private HeartbeatThread heartbeat = null;
	private volatile boolean busy = false;
	private volatile boolean connected = false;
	//应答连接命令之后才会清除
	private volatile boolean awaitingVersion = true;
	/**
	 * Zero means no frame since the last reset; the heartbeat skips all checks while it stays
	 * zero.
	 */
	private volatile long lastRxTime = 0;
	
	private UavSdkController() {}

	public static UavSdkController getInstance() {
		return INSTANCE;
	}
	
	@Override
	public boolean isFlow() {
		return info.isFlow();
	}
	
	@Override
	public boolean hasFunctionBits() {
		return info.hasId();
	}
	
	@Override
	public int getFunctionBits(boolean isMain) {
		// Returns 0 when the version text had no "I=" item.
		return hasFunctionBits() ? info.getFunctionBits(isMain) : 0;
	}
	
	public void parseVersion(String ver) {
		info.parse(ver);
	}
	
	@Override
	public void requestVersion() {
		sdk.nativeGetVersion();
	}
	
	@Override
	public boolean isBusy() {
		return busy;
	}
	
	@Override
	public int init(Context ctx) {
		// The data listener and heartbeat are set up after the native init call, so callbacks only
		// start once the SDK is initialised.
		sdk.nativeInit();
		sdk.setDataListener(this);
		startHeartbeat();
		Log.d("lxUavSdk", "InitSdk: xxxxx");
		return 0;
	}
	
	public void setListener(ControllerListener listener) {
		this.listener = listener;
	}

	@Override
	protected Point getFrameSize(int origenlWidth, int origenlHeight, int orientation) {
		return info.getResolutionFor(origenlWidth, origenlHeight, orientation);
	}

	@Override
	public int connect() {
		sdk.nativeStart();
		return 0;
	}

	@Override
	public int disconnect() {
		// Resets the same state as a heartbeat timeout, so a later version reply is needed before
		// connected turns true again.
		lastRxTime = 0;
		info.clear();
		connected = false;
		awaitingVersion = true;
		sdk.nativeStop();
		return 0;
	}
	
	@Override
	public boolean isConnected() {
		// Needs both a version reply and a frame within 1500 ms; a frame 1600 ms old already reads
		// as disconnected even though the heartbeat resets state only after 2000 ms.
		return connected && (System.currentTimeMillis() - lastRxTime < 1500);
	}

	@Override
	public int startPlay() {
		sdk.nativeSetCameraIndex(0);
		return 0;
	}

	@Override
	public int stopPlay() {
		return 0;
	}

	@Override
	public int getAppCtrlState() {
		return 1;
	}

	@Override
	public int switchCamera(boolean rear) {
		// Index 1 selects the lens the log calls the optical-flow lens, 0 the main lens.
		sdk.nativeSetCameraIndex(rear ? 1 : 0);
		Log.i("lxUavSdk", "SwitchCamera: " + (rear ? "光流镜头" : "主镜头"));
		return 0;
	}

	@Override
	public int forwardData(byte[] data) {
		sdk.nativeSendCtlMsg(data, data.length);
		return 0;
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public void prepare() {}

	@Override
	public void startPreview() {}

	@Override
	public void stopPreview() {}
	
	@Override
	public boolean setPalmTracking(boolean on) {
		if (on) {
			sdk.nativeStartPalmTrack();
		} else {
			sdk.nativeStopPalmTrack();
		}
		return true;
	}
	
	@Override
	public boolean startPersonTrack(float x, float y) {
		sdk.nativeStartPersonTrack(x, y);
		return true;
	}
	
	@Override
	public void stopPersonTrack() {
		sdk.nativeStopPersonTrack();
	}
	
	@Override
	public void cleanup() {
		
	}
	
	@Override
	public boolean isRollCamera() {
		// Packs major, minor and patch one byte each, the same layout parse uses: 1.1.0 gives
		// 0x010100.
		final int VER_1_1_0 = (0x01 << 16) | (1 << 8) | 0;
		return info.isVersionAtLeast(VER_1_1_0);
	}
	
	@Override
	public int capture(int quality) {
		return -1;
	}
	
	@Override
	public int setRecord(boolean flag) {
		return -1;
	}

	@Override
	public int setWifiConfig(String ssid) {
		if (TextUtils.isEmpty(ssid))
			return -1;
		
		// Builds a frame of byte 1, 'g', then the text; for ssid "abc" the text is 17 bytes, so 19
		// bytes are sent and returned, and text over 126 bytes returns -1.
		byte[] s = String.format(Locale.ENGLISH,"<i=2^bf_ssid=%s>", ssid).getBytes();
		byte[] data = new byte[128];
		
		if (s.length + 2 > data.length)
			return -1;
		
		data[0] = 1;
		data[1] = 'g';
		
		for (int i=0; i<s.length; i++)
			data[i + 2] = s[i];
		
		sdk.nativeSendCustomMsg(data, s.length + 2);
		return s.length + 2;
	}

	@Override
	public void setQPara(int q1, int q2, int th1, int th2) {
		sdk.nativeSetQPara(q1, q2, th1, th2);
	}
	
	@Override
	public void reset() {
	}

	@Override
	public String getEid(int id) {
		return "";
	}

	@Override
	public void restoreState(Bundle map) {
	}
	
	@Override
	public int startFirmwareUpdate(String path) {
		return -1;
	}
	
	@Override
	public void handleUpdateMsg(int msg, int arg) {
	}
	
	@Override
	public void stopFirmwareUpdate() {
	}

	private void startHeartbeat() {
		// Stopping first means a repeated init replaces the running thread instead of leaving two.
		stopHeartbeat();
		if (heartbeat == null) {
			heartbeat = new HeartbeatThread();
			heartbeat.start();
		}
	}
	
	private void stopHeartbeat() {
		if (heartbeat != null) {
			heartbeat.running = false;
			// The interrupt breaks the thread out of its sleep, which ends its loop.
			heartbeat.interrupt();
			heartbeat = null;
		}
	}
	
	@Override
	public void handleJpeg(final byte[] data, long timestamp, byte mode, int position) {
		// The receipt time, not the frame's own timestamp, feeds lastRxTime and so keeps
		// isConnected true and the heartbeat timeout away.
		this.timestamp = lastRxTime = System.currentTimeMillis();
		this.mode = 0;
		
		// Frames before the version reply are dropped; any delivered frame also clears the busy
		// flag set by an 'i' message.
		if (connected) {
			busy = false;
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (listener != null)
						listener.onJpeg(UavSdkController.this, data);
				}
			});
		}
	}
	
	@Override
	public void handleCtlMsg(final byte[] data, long timestamp) {
		// Control frames start with byte 1 and a letter selecting the meaning; the length check
		// guards both indexes, and a two-byte frame gives empty text.
		if (data.length >= 2 && data[0] == 0x01) {
			if (data[1] == 'e') {//version
				// State is updated before the post, so the listener sees isConnected already true
				// when notified.
				awaitingVersion = false;
				connected = true;
				String ver = new String(data, 2, data.length-2);
				parseVersion(ver);
				Log.d("lxUavSdk", "MCU Version : " + ver);
				Log.i("lxUavSdk", "bRollCamera: " + isRollCamera() + "  isFlowDev:" + isFlow());
				handler.post(new Runnable(){
					@Override
					public void run() {
						if (listener != null) listener.onConnectionChanged(UavSdkController.this, true);
					}
				});
			}
			else if (data[1] == 'g') { // SSID
				Log.d("lxUavSdk", " Set SSID info : " + new String(data, 2, data.length-2));
			}
			else if (data[1] == 'i') { // Busy
				Log.d("lxUavSdk", " MCU BUSY!!");
				busy = true;
			}
			else if (data[1] == 'j') { // 通知APP,SDK断开连接
				Log.d("lxUavSdk", " MCU DISCONNECTED!!");
				info.clear();
				connected = false;
				awaitingVersion = true;
				handler.post(new Runnable(){
					@Override
					public void run() {
						if (listener != null) listener.onConnectionChanged(UavSdkController.this, false);
					}
				});
				// A disconnect notice reaches the listener only as a connection change; every
				// other message, including 'e', 'g' and 'i', is also forwarded raw through
				// onCtlMsg.
				return;
			}
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				if (listener != null)
					listener.onCtlMsg(UavSdkController.this, data);
			}
		});
	}
	
	@Override
	public void handleTrack(final int nMask, final float[] lpTrack) {
		// Each update gets its own TrackBox, so a listener that runs late still sees its own box.
		final TrackBox track = new TrackBox();
		track.load(lpTrack);
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				if (listener != null)
					listener.onTrack(UavSdkController.this, nMask, track);
			}
		});
	}

	/**
	 * Wakes every 5 ms; sleep throws when interrupted, and the loop then ends.
	 */
	class HeartbeatThread extends Thread {
		public boolean running = true;
		public boolean active = true;
		private int lastState = -1;
		private long lastPing = 0;
		private long lastCheck = 0;

		private HeartbeatThread() {}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					break;
				}
				
				long now = System.currentTimeMillis();
				if (lastRxTime != 0) {
					// More than 2000 ms without a frame clears the version data and connection,
					// and zeroes lastRxTime so this branch fires once per loss.
					if (now - lastRxTime > 2000) {
						lastRxTime = 0;
						
						info.clear();
						connected = false;
						awaitingVersion = true;
					} else if (awaitingVersion) { // heartbeat
						// Asks for the version at most once per second until a reply clears
						// awaitingVersion.
						if (now - lastPing > 1000) {
							lastPing = now;
							UavSdkController.this.requestVersion();
						}
					}
				}
			}
		}
	}

	public static interface ControllerListener {
		void onJpeg(UavSdkController receiver, byte[] jpegData);
		void onTrack(UavSdkController receiver, int msg, TrackBox track);
		void onConnectionChanged(UavSdkController receiver, boolean connected);
		void onCtlMsg(UavSdkController receiver, byte[] ctlMsg);
	}
	
	public static class VersionInfo {
		private String raw = null;
		private String item = null;
		private String mode = null;
		private String resolution = null;
		private String version = null;
		private String dataType = null;
		private String beta = null;
		private String idHex = null;
		private int versionCode = 0;
		private long funcBits = 0;
		
		public void clear() {
			// The parsed fields go with raw, so nothing of a gone device is reported.
			raw = null;
			reset();
		}
		
		private void reset() {
			item = null;
			mode = null;
			resolution = null;
			version = null;
			dataType = null;
			beta = null;
			idHex = null;
			versionCode = 0;
			funcBits = 0;
		}
		
		// Comma-separated items: "I=<hex>" carries the function bits, the others are '_'-separated fields
		public boolean parse(String ver) {
			// Resetting first keeps fields from an earlier string from surviving; raw is stored
			// even when empty.
			reset();
			this.raw = ver;
			
			if (TextUtils.isEmpty(raw))
				return false;
			
			// For "FLOW_720P_V1.2.3_X,I=1A3", mode is FLOW, resolution 720P, version V1.2.3,
			// dataType X, versionCode 0x010203 and funcBits 0x1A3; with several non-"I=" items the
			// last one wins.
			String[] items = this.raw.split(",");
			if (items == null)
				return false;
			
			for (String it : items) {
				if (it.startsWith("I=")) {
					this.idHex = it.substring(2);
					try {
						// On a bad hex value funcBits stays 0 while idHex stays set, so hasId
						// still reports true.
						this.funcBits = Long.parseLong(this.idHex, 16);
					} catch (Exception e) {
						LogUtils.logError("lxUavSdk", "Error: Long.parseLong(\"%s\", 10)", this.idHex);
					}
				} else {
					this.item = it;
					String[] tokens = it.split("_");
					
					if (tokens.length > 0)
						this.mode = tokens[0];
					if (tokens.length > 1)
						this.resolution = tokens[1];
					if (tokens.length > 2)
						this.version = tokens[2];
					if (tokens.length > 3)
						this.dataType = tokens[3];
					if (tokens.length > 4)
						this.beta = tokens[4];
					
					for (String tok : tokens) {
						if (tok.startsWith("V")) {
							String[] ver_toks = tok.split("\\.");
							// The length check requires digits after "V"; a failed parse keeps the
							// earlier versionCode, and each part is masked to one byte.
							if (ver_toks.length >= 3 &&
									ver_toks[0].length() > 1) {
								try {
								versionCode = ((Integer.parseInt(ver_toks[0].substring(1)) & 0xff) << 16) |
										((Integer.parseInt(ver_toks[1]) & 0xff) << 8) |
										(Integer.parseInt(ver_toks[2]) & 0xff);

								} catch (Exception e) {
									// ignore
								}
							}
						}
					}
				}
			}
			
			LogUtils.logDebug("lxUavSdk",
					"VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  data:%s  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x",
					mode, resolution, version, versionCode, dataType, beta, isFlow() ? 1 : 0, isNoFlow() ? 1 : 0, funcBits);
			
			return true;
		}
		
		public boolean isVersionAtLeast(int nVer) {
			return versionCode >= nVer;
		}
		
		public boolean isFlow() {
			return !TextUtils.isEmpty(mode) && (mode.startsWith("FLOW") || mode.startsWith("(FLOW)"));
		}
		
		public boolean isNoFlow() {
			return !TextUtils.isEmpty(mode) && mode.startsWith("(NOFLOW)");
		}
		
		public boolean hasId() {
			return !TextUtils.isEmpty(idHex);
		}
		
		public int getFunctionBits(boolean isMain) {
			// The low nibble is for the main camera, the next for the other: funcBits 0x1A3 gives
			// 3 and 10.
			return (int) ((funcBits >> (isMain ? 0 : 4)) & 0xf);
		}
		
		public Point getResolutionFor(int origenlWidth, int origenlHeight, int orientation) {
			if (!hasId())
				return null;
			
			Point resolution = null;
			int width = -1;
			
			// Orientation 1 reads bits 16–19 and 2 reads bits 12–15; any other orientation leaves
			// -1, which falls to the default and keeps the original size.
			if (orientation == 1)
				width = (int) ((funcBits >> 16) & 0x0f);
			else if (orientation == 2)
				width = (int) ((funcBits >> 12) & 0x0f);
			
			// Equal sides count as portrait. For funcBits 0x20000 and orientation 1 the code is 2,
			// giving 1280x720 for a wider image and 720x1280 otherwise; codes 0 and 7–15 keep the
			// original size.
			boolean isLandscape = origenlWidth > origenlHeight;
			
			switch (width) {
			case 1:
				if (isLandscape)
					resolution = new Point(640, 480);
				else
					resolution = new Point(480, 640);
				break;
			case 2:
				if (isLandscape)
					resolution = new Point(1280, 720);
				else
					resolution = new Point(720, 1280);
				break;
			case 3:
				if (isLandscape)
					resolution = new Point(1920, 1080);
				else
					resolution = new Point(1080, 1920);
				break;
			case 4:
				if (isLandscape)
					resolution = new Point(2732, 1536);
				else
					resolution = new Point(1536, 2732);
				break;
			case 5:
				if (isLandscape)
					resolution = new Point(3840, 2160);
				else
					resolution = new Point(2160, 3840);
				break;
			case 6:
				if (isLandscape)
					resolution = new Point(6144, 3456);
				else
					resolution = new Point(3456, 6144);
				break;
			default:
				resolution = new Point(origenlWidth, origenlHeight);
				break;
			}
			return resolution;
		}
		
		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  data:%s  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x",
					mode, resolution, version, versionCode, dataType, beta, isFlow() ? 1 : 0, isNoFlow() ? 1 : 0, funcBits);
		}
	}
	
	public static class TrackBox {
		public float left = 0;
		public float top = 0;
		public float width = 0;
		public float height = 0;
		
		public void reset() {
			this.left = 0;
			this.top = 0;
			this.width = 0;
			this.height = 0;
		}
		
		public void load(float[] lpTrack) {
			// Resetting first makes a null or shorter-than-four array yield an all-zero box rather
			// than stale values.
			reset();
			if (lpTrack != null && lpTrack.length >= 4) {
				this.left = lpTrack[0];
				this.top = lpTrack[1];
				this.width = lpTrack[2];
				this.height = lpTrack[3];
			}
		}
		
		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "{%5.1f,%5.1f,%5.1f,%5.1f}", left, top, width, height);
		}
	}
}
