/*
 * Exposes a single entry point for a voice-live room client. init loads the native library, starts
 * the protocol store, the CDN and HTTP DNS lookups, the stream manager and the socket service.
 * login stores the user and registers over HTTP. A successful register fills LoginSession, then
 * either sends the login signal on an open socket or connects, and the connect callback sends the
 * login. Incoming signals are handled on a background handler thread and then passed to
 * MessageDispatcher listeners. initFlag, registerStatus, loginStatus and netStatusFlag are shared
 * by the main thread, that handler thread and the network receiver, and init must run before login
 * because register needs sTlvStore, mAppId and the started services.
 */
package com.quadatra.voicelive.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.quadatra.cdn.CdnCallback;
import com.quadatra.cdn.VoiceLiveCdn;
import com.quadatra.sdk.CvImSdk;
import com.quadatra.voicelive.sdk.account.AccountInfo;
import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.account.RoomJoinDispatcher;
import com.quadatra.voicelive.sdk.config.ConfigManager;
import com.quadatra.voicelive.sdk.been.LoginInResp;
import com.quadatra.voicelive.sdk.been.LoginOutReq;
import com.quadatra.voicelive.sdk.been.LoginOutResp;
import com.quadatra.voicelive.sdk.been.MsgNotice;
import com.quadatra.voicelive.sdk.been.QueryRoomUserCountReq;
import com.quadatra.voicelive.sdk.been.RegistReq;
import com.quadatra.voicelive.sdk.been.RegistResp;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.been.SendMsgResp;
import com.quadatra.voicelive.sdk.been.mic.MicActionReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultReq;
import com.quadatra.voicelive.sdk.been.mic.MicQueryReq;
import com.quadatra.voicelive.sdk.been.mic.MicQueryResp;
import com.quadatra.voicelive.sdk.been.mic.model.UserMicInfo;
import com.quadatra.voicelive.sdk.been.mic.notify.MicActionResultNotify;
import com.quadatra.voicelive.sdk.business.MessageCallback;
import com.quadatra.voicelive.sdk.business.MessageDispatcher;
import com.quadatra.voicelive.sdk.business.NetService;
import com.quadatra.voicelive.sdk.business.NetworkStatusReceiver;
import com.quadatra.voicelive.sdk.business.RegisterImpl;
import com.quadatra.voicelive.sdk.constants.MessageCode;
import com.quadatra.voicelive.sdk.constants.VoiceConstants;
import com.quadatra.voicelive.sdk.net.connection.ConnectionListener;
import com.quadatra.voicelive.sdk.net.model.ConnectionState;
import com.quadatra.voicelive.sdk.http.HostResolveCache;
import com.quadatra.voicelive.sdk.http.HttpDnsClient;
import com.quadatra.voicelive.sdk.http.ResolveCallback;
import com.quadatra.voicelive.sdk.model.UserInfo;
import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.stream.StreamManager;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioRouteCallback;
import com.quadatra.voicelive.sdk.stream.interfaces.StatusCallback;
import com.quadatra.voicelive.sdk.stream.interfaces.VolumeCallback;
import com.quadatra.voicelive.sdk.stream.music.MusicPlayer;
import com.quadatra.voicelive.sdk.tlv.DefaultTlvStore;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvStore;
import com.quadatra.voicelive.sdk.tlv.TlvUtil;
import com.quadatra.voicelive.sdk.util.AppInitLauncher;
import com.quadatra.voicelive.sdk.util.ByteCounter;
import com.quadatra.voicelive.sdk.util.LogUtil;
import com.quadatra.voicelive.sdk.util.NetworkUtil;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reached only through getInstance. The constructor starts the background handler thread, so
 * handler exists before init or login is called.
 */
public class QuadaTraLive {

    //  lib 包名称
    private static final String LIB_NAME = "CvLiveSDK";
    /**
     * Set by init to "test" or "product" and given to ConfigManager.selectEnvironment in initCdn,
     * so the register host and CDN service name follow this choice.
     */
    private String mEnv = "product";
    private AtomicBoolean mInitScript = new AtomicBoolean(false);
    /**
     * Runs the TLV store load in initTlvStore, so init returns before sTlvStore is set. register
     * encodes with sTlvStore and depends on that task having finished first.
     */
    private Executor mExecutor = Executors.newCachedThreadPool();

    //  上下文对象
    public Context mContext;
    //	开发那id
    String mAppId;
    /**
     * True from a successful init until release. It blocks a second init, gates the play and push
     * controls, and stops register retries once release has run.
     */
    boolean initFlag = false;

    /**
     * 注册成功可以登录了
     *
     */
    volatile boolean registerStatus = false;


    /**
     * 注册进行状态
     */
    private volatile boolean registerIng = false;
    //  是否登录
    volatile AtomicBoolean loginStatus = new AtomicBoolean(false);

    /**
     * Handler on the "VoiceLive" thread. It runs incoming signal handling, the 5 s register retry,
     * the 2 s logout timeout and reconnect delays, and it is also given to netService.
     */
    Handler handler;
    /**
     * Register results and kick-out handling are posted here, so those updates to registerStatus
     * happen on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread handlerThread;
    //  信息分发器
    MessageDispatcher messageDispatch = new MessageDispatcher();
    private String pushUrl;
    //  流管理
    StreamManager mStreamManager = new StreamManager();
    //  用户信息
    UserInfo mUserInfo;
    //  socket 管理器
    NetService netService = new NetService();

	/**
	 * Cleared when the network receiver reports status 0 and set again on status 1 or 2.
	 * onConnectionState reads it to decide whether to schedule a reconnect.
	 */
	private volatile boolean netStatusFlag = true;
	private NetworkStatusReceiver networkStatusReceiver = new NetworkStatusReceiver();
	private NetStatusHandler netStatusHandler = new NetStatusHandler();

	/**
	 * Reacts to connectivity changes. Status 0 drops login and register state and closes the
	 * socket. Status 1 or 2 re-registers when a user is known, and a successful register then
	 * connects and logs in again. Any other value is ignored.
	 */
	private class NetStatusHandler implements NetworkStatusReceiver.NetworkStateListener {
		@Override
		public void onStatus(int newStatus) {
			switch (newStatus) {
				case 0:
					netStatusFlag = false;//网络断开
					loginStatus.set(false);
					registerStatus = false;
					netService.disconnect();
					break;
				case 1:
				case 2:
					netStatusFlag = true;//网络连接
					LogUtil.i("  ");
					LogUtil.i("  ");
					LogUtil.i("-----------------onStatus register----------");
					// mUserInfo stays null until login, and register dereferences it, so
					// re-registering is skipped before the first login.
					if (mUserInfo != null) {
                        register();
					} else {
						LogUtil.i("mUserInfo == null");
					}

					break;
			}
		}
	}

    //  信息处理器
    private ConnectionCallback connectionCallback = new ConnectionCallback();
    /**
     * Audio settings filled by init from VoiceParam and handed to the stream manager. sendMessage
     * also sets its micOpened flag for some mic requests.
     */
    private StreamConfig audioParam = new StreamConfig();
    //  用户注册方法请求服务器
    private RegisterImpl registerImpl = new RegisterImpl();
    //  静态实例
    private static volatile QuadaTraLive sInstance;
    //  TLV数据编码类型，在初试化的时候加载对应类
    public static TlvStore sTlvStore;

    /**
     * Posted with a 5 s delay after a register error. login, logout and release remove it so a
     * pending retry cannot fire after those calls.
     */
    Runnable registRunable = new Runnable() {
        @Override
        public void run() {
	        LogUtil.d("registRunable run ");
            register();
        }
    };

    /**
     * Scheduled 2 s after logout. If no logout response arrives first, it builds a LoginOutResp
     * with a fresh header and dispatches it, so listeners still receive a logout result. onReceive
     * removes it when the real response arrives, and onSend removes it when the logout send fails.
     */
    Runnable logoutTimeOutRunable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i("logout time out ");
            final LoginOutResp messageReceived = new LoginOutResp();
            messageReceived.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(messageReceived), TlvUtil.getMsgCode(messageReceived), ByteCounter.next()));
            messageDispatch.dispatchMessage(messageReceived.getMsgCode(), messageReceived);
        }
    };

    /**
     * 流状态回调监听
     */
    private StatusCallback streamCallback = new StatusCallback() {
        // Translates stream-manager status codes into dispatcher status constants for pull and
        // push. Any other code or type produces no status.
        @Override
        public void onStatus(String type, int code, String userId) {

            //  拉流回调
            if (type.equals(VoiceConstants.PULL)) {

                //  拉流状态
                switch (code) {
                    case CvImSdk.STATUS_PULL_DISCONNECT:
                        messageDispatch.dispatchStatus(VoiceConstants.STATUS_PULL_STREAM_DISCONNECT, userId);
                        break;
                    case CvImSdk.STATUS_PULL_OPEN:
                        messageDispatch.dispatchStatus(VoiceConstants.STATUS_PULL_STREAM_OPEN, userId);
                        break;
                    case CvImSdk.STATUS_PULL_CLOSE:
                        messageDispatch.dispatchStatus(VoiceConstants.STATUS_PULL_STREAM_CLOSE, userId);
                        break;
                }
            } else if (type.equals(VoiceConstants.PUSH)) {

                //  推流
                switch (code) {
                    case CvImSdk.STATUS_PUSH_DISCONNECT:
                        messageDispatch.dispatchStatus(VoiceConstants.STATUS_PUSH_STREAM_DISCONNECT, userId);
                        break;
                    case CvImSdk.STATUS_PUSH_OPEN:
                        messageDispatch.dispatchStatus(VoiceConstants.STATUS_PUSH_STREAM_OPEN, userId);
                        break;
                    case CvImSdk.STATUS_PUSH_CLOSE:
                        messageDispatch.dispatchStatus(VoiceConstants.STATUS_PUSH_STREAM_CLOSE, userId);
                        break;
                }
            }
        }
    };

    /**
     * 构造函数
     */
    private QuadaTraLive() {
        // Turning logging on here means startup is logged until setLogEnable changes it. The
        // handler thread must exist before initNetService passes handler to netService.
        LogUtil.setLogEnable(true);
        initHandlerThread();
    }

    /**
     * 单例模式
     * @return 返回对应的单例对象
     */
    public static QuadaTraLive getInstance() {
        // Double-checked locking on the volatile sInstance. Only the first caller creates the
        // instance, and later calls skip the lock.
        if (sInstance == null) {
            synchronized (QuadaTraLive.class) {
                if (sInstance == null) {
                    sInstance = new QuadaTraLive();
                }
            }
        }
        return sInstance;
    }

    /**
     * Listener supplied by the app. volumeCallbackImpl forwards levels to it on the main thread.
     */
    VolumeCallback volumeCallback;

    /**
     * 初始化
     *
     * @param context    上下文
     * @param appId      应用id
     * @param isTest     true：测试环境，false：生产环境
     * @param voiceParam 语音参数
     */
    public void init(Context context, String appId, boolean isTest, VoiceParam voiceParam) {

        LogUtil.d("init...");
        // A repeated init only reports STATUS_INITED and returns. It runs before the null check,
        // so a second call with null arguments does not throw.
        if (initFlag) {
            LogUtil.i("voice live had init");
            messageDispatch.dispatchStatus(VoiceConstants.STATUS_INITED, "voice live had init");
            return;
        }

        //  判断上下文合法性
        if (context == null || appId == null) {
            throw new NullPointerException("context or appId is null");
        }
        initFlag = true;

        if (isTest) {
            mEnv = "test";
        } else {
            mEnv = "product";
        }

        mAppId = appId;
        // The application context is kept rather than the one passed in, so this long-lived
        // singleton holds no Activity.
        mContext = context.getApplicationContext();

        LoginSession.getInstance().setContext(mContext);

        // These run in this order. initTlvStore only queues its work, while initCdn needs mContext
        // and mEnv set above.
        loadLibrary(mContext);  //加载so库
        initTlvStore();         //初始协议栈库
        initCdn();              //初始化cdn
        initScript();           //开始脚本

        // init audio param
        // StreamType
        audioParam.streamType = voiceParam.getStreamType();

        // EncodeFormat
        audioParam.codec = voiceParam.getAudioEncodeFormat();

        // codecType
        switch (voiceParam.getAudioEncodeFormat()) {
            // Only AAC sets codecType to 1. Any other format leaves the StreamConfig default in
            // place.
            case VoiceParam.AUDIO_FORMAT_AAC:
                audioParam.codecType = 1;
                break;
            default:
        }

        // SampleRate
        audioParam.sendSampleRate = voiceParam.getSendSampleSizeInHz();
        // The frame size is one hundredth of the sample rate, that is 10 ms of audio: 16000 Hz
        // gives 160 and 48000 Hz gives 480. Other rates leave sendFrameSize unchanged.
        switch (voiceParam.getSendSampleSizeInHz()) {
            case VoiceParam.SAMPLE_SIZE_IN_HZ_16000:
                audioParam.sendFrameSize = 160;
                break;
            case VoiceParam.SAMPLE_SIZE_IN_HZ_48000:
                audioParam.sendFrameSize = 480;
                break;
        }
        // The config is set before mStreamManager.init so the stream manager starts with these
        // audio settings. The listener and volume hook are attached afterwards.
        mStreamManager.setConfig(audioParam);

        // init StreamManager
        mStreamManager.init();
        mStreamManager.setListener(streamCallback);
        mStreamManager.getAudioDataManager().setVolumeCallback(volumeCallbackImpl);
        // Starts the socket service last, after the stream manager and its listeners are ready.
        initNetService();
        messageDispatch.dispatchStatus(VoiceConstants.STATUS_HAVE_NOT_INIT, "voice live had not init");
    }

    /**
     * Registers for connectivity changes with netStatusHandler. It then gives netService the
     * background handler and connectionCallback before start.
     */
    private void initNetService(){
    	networkStatusReceiver.setListener(netStatusHandler);
    	networkStatusReceiver.register(mContext);
        netService.setListener(connectionCallback);
        netService.setHandler(handler);
        netService.start();
    }

    /**
     * Stops connectivity updates first, so a network change during teardown cannot trigger
     * register(). The listener is detached before the service stops.
     */
    private void releaseNetService() {
    	networkStatusReceiver.unregister();
        netService.setListener(null);
        netService.stop();
    }

    /**
     * Creates the thread only once, at maximum priority. handler is bound to its looper, so it can
     * be used as soon as this returns.
     */
    private void initHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("VoiceLive");
            handlerThread.setPriority(Thread.MAX_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * A null token removes every pending runnable and message before the looper quits. Both fields
     * are then nulled, so initHandlerThread can build a new pair.
     */
    private void releaseHandlerThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();

        handler = null;
        handlerThread = null;
    }


    /**
     * 加载库
     * @param ctx   上下文
     */
    private void loadLibrary(Context ctx) {
        // Tries the normal library lookup first, then a direct path under the app data directory.
        // If both fail, init goes on without the native library.
        if (ctx == null) {
            LogUtil.e("loadLibrary context is null");
            return;
        }
        String libraryDir = ctx.getApplicationInfo().dataDir + "/lib";
        try {
            System.loadLibrary(LIB_NAME);
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load(libraryDir + "/lib" + LIB_NAME + ".so");
            } catch (UnsatisfiedLinkError ee) {
            }
        }
    }

    /**
     * 初始化cdn
     */
    private void initCdn() {
        // The environment must be selected before getHost and getServiceName are read, because
        // both are taken from ConfigManager after that choice.
        LogUtil.d("initCdn");
        // 初始化HttpDNS
        HttpDnsClient.getInstance().init(mContext);

        // 设置当前环境测试/正式 etc...
        ConfigManager.getInstance().selectEnvironment(mEnv);
        // 添加需要用HttpDns解析的host
        HostResolveCache.getInstance().prefetch(ConfigManager.getInstance().getHost());

        //cdn 更新自身包
        VoiceLiveCdn.getInstance(mContext).updateSelfAsync(null, null);
        ArrayList<String> orgs = new ArrayList<>();
        orgs.add(ConfigManager.getInstance().getServiceName());

        // Asks the CDN for hosts of the configured service, using ConfigManager's app id. Each
        // host returned is prefetched through HTTP DNS. A null or empty list and a failure only
        // end the callback.
        VoiceLiveCdn.getInstance(mContext).reqCdnHosts(null, "", ConfigManager.getInstance().getAppId(), orgs, new CdnCallback() {

            // 正常返回
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //业务域名 cdn 刷新
                LogUtil.d(" VoiceLiveCdn  onResponse");
                HostResolveCache hostCache = HostResolveCache.getInstance();

                List<String> hosts = VoiceLiveCdn.getInstance().getCdnHosts(ConfigManager.getInstance().getServiceName());
                LogUtil.d("HttpAddress", "addHost");
                if (hosts == null || hosts.size() == 0) {
                    return;
                }
                LogUtil.d("HttpAddress", "addHost:" + hosts.toString());
                // 预解析业务域名
                for (String host : hosts) {
                    hostCache.prefetch(host);
                }
            }

            // 请求错误
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("onFailure cdn fail " + e.getMessage());
            }

            @Override
            public void onAllHostsFailure() {

            }
        });
    }

    /**
     * Hands the application context and app id to AppInitLauncher.start.
     */
    private void initScript() {
        AppInitLauncher.start(mContext, mAppId);
    }

    /**
     * 加载协议栈库
     */
    private void initTlvStore() {
        // Loads the protocol store on the executor. Any exception is only logged, so later
        // encoding in register and sendMessage relies on this having succeeded.
        LogUtil.d("initTlvStore");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sTlvStore = DefaultTlvStore.getInstance();
                    TlvUtil.initialTlvStore(sTlvStore);
                } catch (final Exception e) {
                    // 加载协议栈库出现了异常
                    e.printStackTrace();
                    LogUtil.e("initTlvStore exception:" + e.getMessage());
                }
            }
        });
    }

	/**
	 * 注册连接池服务
	 */
	final void register() {
		// Requires login to have set mUserInfo. The request takes the app id and user fields, a
		// header with the next ByteCounter sequence, and TLV encoding with sTlvStore before it is
		// posted to the configured host.
		RegistReq registMsg = new RegistReq(mAppId, mUserInfo.getRoomId(),
				mUserInfo.getUserId(), mUserInfo.getType(),
				mUserInfo.getUserName(), mUserInfo.getExt());
		// 构建消息头
		registMsg.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(registMsg),
				TlvUtil.getMsgCode(registMsg), ByteCounter.next()));

		String address = ConfigManager.getInstance().getHost();
		byte[] req = TlvCodecUtil.encodeSignal(null, registMsg, sTlvStore);

		LogUtil.i("register  address : " + address);
		registerImpl.register(address, req, new ResolveCallback() {
			@Override
			public void onResult(final Object result) {
				// The result is handled on the main thread. Once registerStatus is true, any
				// further result is dropped, for example when a network-triggered register
				// overlaps one from login.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (registerStatus) {
							LogUtil.i("register : had register success");
							return;
						}
						RegistResp r = (RegistResp) result;
						LogUtil.d("regist success");

						// Fills the session from the user info and from the response's token, room
						// server, port and rtmp server. buildLoginInReq later reads these.
						LoginSession.getInstance().setAppId(mAppId);
						LoginSession.getInstance()
								.setRoomId(mUserInfo.getRoomId());
						LoginSession.getInstance()
								.setUserId(mUserInfo.getUserId());
						LoginSession.getInstance()
								.setNicename(mUserInfo.getUserName());
						LoginSession.getInstance()
								.setRole(Integer.valueOf(mUserInfo.getType()));
						LoginSession.getInstance().setExt(mUserInfo.getExt());
						LoginSession.getInstance().setToken(r.getToken());
						LoginSession.getInstance()
								.setServerAddress(r.getRoom_server());
						LoginSession.getInstance()
								.setServerPort(r.getRoom_port());
						LoginSession.getInstance()
								.setSecret(r.getRtmp_server());

						// Copies the session's server address and port into ConfigManager's access
						// and secret key fields.
						ConfigManager.getInstance().setAccessKey(
								LoginSession.getInstance().getServerAddress());
						ConfigManager.getInstance().setSecretKey(
								LoginSession.getInstance().getServerPort());

						// The user type must be a numeric string, because Integer.valueOf throws
						// otherwise. Type 1 stores the rtmp server as the push URL, and any other
						// type stores it as the pull URL.
						if (Integer.valueOf(mUserInfo.getType()) == 1) {
							mUserInfo.setAnchorPushUrl(r.getRtmp_server());
						} else {
							mUserInfo.setAnchorPullUrl(r.getRtmp_server());
						}

						// register success
						LogUtil.i("URl:" + r.getRtmp_server());
						RoomJoinDispatcher.getInstance()
								.dispatch(
										new AccountInfo(mAppId, mUserInfo
												.getRoomId(), mUserInfo
												.getUserId(), mUserInfo
												.getUserName(), Integer
												.valueOf(mUserInfo.getType())));

						// The flag is set only after the session is complete. If the socket is
						// already open and not logged in, the login is sent now. Otherwise
						// connect() is called, and the login is sent when onConnectionState
						// reports state 0.
						registerStatus = true;
						if (netService.isConnected()) {
							if (!loginStatus.get()) {
								LogUtil.i("have  connected server, send login info");
								sendMessage(LoginSession.getInstance()
										.buildLoginInReq());
							} else {
								LogUtil.i("is login status");
							}
						} else {
							LogUtil.i("have not connect server, connect");
							netService.connect();
						}
					}
				});
			}

			@Override
			public void onError(final Exception e) {
				// On the main thread, reports a login failure with code -1. If still initialized
				// and the network is up, it retries after 5 s, and this repeats for each failure.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (registerStatus) {
							LogUtil.i("had regist success");
							return;
						}
						LogUtil.i("注册失败 resultCode ： -1 msg : "
								+ e.getMessage());
						callBackLoginFail(-1, "register fail");
						if (initFlag && (NetworkUtil.isNetworkConnected(mContext))) {
							handler.postDelayed(registRunable, 5000);
						}
					}
				});
			}
		});
	}

    /**
     * 回调登录失败
     * @param result
     * @param msg
     */
    final void callBackLoginFail(int result, String msg) {
        // Builds a LoginInResp locally with anchorOnlive set to -1 and dispatches it as if it had
        // come from the server.
        LoginInResp messageReceived = new LoginInResp(result, msg);
        // 构建消息头
        messageReceived.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(messageReceived), TlvUtil.getMsgCode(messageReceived), ByteCounter.next()));
        messageReceived.setAnchorOnlive(-1);
        messageDispatch.dispatchMessage(messageReceived.getMsgCode(), messageReceived);
    }


    /**
     * Each stream control does nothing before init or after release.
     */
    public void startPlay() {
        if (initFlag) {
            mStreamManager.reopenAllPullStreams();
        }
    }

    public void stopPlay() {
        if (initFlag) {
            mStreamManager.closeAllPullStreams();
        }
    }

    public void startPush() {
        if (initFlag) {
            // Uses the session's user id, while stopPush uses mUserInfo. login copies the same id
            // into both.
            mStreamManager.openStream(LoginSession.getInstance().getUserId(), VoiceConstants.PUSH);
        }
    }

    public void stopPush() {
        if (initFlag) {
            mStreamManager.closeStream(mUserInfo.getUserId(), VoiceConstants.PUSH);
        }
    }

    public boolean isPlaying() {
        // Returns false when not initialized, without asking the stream manager.
        return initFlag ? mStreamManager.hasPullStreams() : false;
    }

    /**
     * release 释放资源，与init语义对应
     */
    public void release() {
        // Clears the flags and the pending register retry before stopping the socket, streams and
        // session. The handler thread and mUserInfo are kept, so a later init can use handler
        // again.
        LogUtil.i("release");
        if (!initFlag) {
            LogUtil.i("voice had not init");
            return;
        }
        initFlag = false;
        registerStatus = false;
        handler.removeCallbacks(registRunable);
        mInitScript.set(false);
        releaseNetService();
        mStreamManager.setListener(null);
        mStreamManager.release();
        LoginSession.reset();
    }

    /**
     * 设置log开关
     * @param isOpen    true 开启
     */
    public void setLogEnable(boolean isOpen) {
        LogUtil.setLogEnable(isOpen);
    }

    /**
     * 获得用户信息
     * @return 返回UserInfo 类型的数据
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }


    /**
     * 登录接口，保存用户信息后进行注册
     */
    public void login(UserInfo userInfo) {

        LogUtil.i("-----------login---------");
        // Clearing registerStatus lets the next register result be accepted. The session gets the
        // user fields before registering, and any queued retry is cancelled so only this register
        // runs now.
        this.mUserInfo = userInfo;
        registerStatus = false;

        LoginSession.getInstance().setRoomId(mUserInfo.getRoomId());
        LoginSession.getInstance().setUserId(mUserInfo.getUserId());
        LoginSession.getInstance().setNicename(mUserInfo.getUserName());
        LoginSession.getInstance().setRole(Integer.valueOf(mUserInfo.getType()));
        LoginSession.getInstance().setExt(mUserInfo.getExt());
        handler.removeCallbacks(registRunable);
        register();
    }

    /**
     * 退出房间接口，异步退出
     * 1、设置登录、注册状态为false
     * 2、重置音频、关闭所有流
     * 3、发送登出请求，超时未回复时回调登出结果
     */
    public void logout() {
        // Drops local state first, then sends the logout request. The timeout is queued through
        // handler.post, so postDelayed is called on the handler thread after tasks already queued
        // there.
        LogUtil.i("----logout----");
        loginStatus.set(false);
        registerStatus = false;
        handler.removeCallbacks(registRunable);
        mStreamManager.getAudioDataManager().clearBuffers();
        mStreamManager.closeAllStreams();
        sendMessage(LoginSession.getInstance().buildLoginOutReq());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(logoutTimeOutRunable, 2000);
                }
            }
        });
    }

    private void logoutAction() {
        LogUtil.d("logoutAction start");
        LogUtil.d("logoutAction finish");
    }

    /**
     * 查询在线人数
     */
    public void queryOnlineUserNum() {
        // The room id comes from the session, so it is the room set by the last login or register.
        QueryRoomUserCountReq msg = new QueryRoomUserCountReq();
        msg.setAppId(mAppId);
        msg.setRoomId(LoginSession.getInstance().getRoomId());
        sendMessage(msg);
    }

    /**
     * 发送信息
     * @param msg
     */
    public void sendMessage(TlvSignal msg) {
        // 构建消息头
        msg.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(msg), TlvUtil.getMsgCode(msg), ByteCounter.next()));
        netService.send(msg);

        if (msg instanceof MicActionResultReq) {
            if (((MicActionResultReq) msg).getResType() == 0 && audioParam != null) {
                audioParam.micOpened = true;
            }
        } else if (msg instanceof MicActionReq) {
            MicActionReq micActionMsg = (MicActionReq) msg;
            if (micActionMsg.getMsgType() == 0 || micActionMsg.getMsgType() == 7) {
                audioParam.micOpened = true;
            }
        }
    }

    /**
     * 查询麦序信息
     */
    public void micQuery(MicQueryReq req) {
        // Thin wrappers over sendMessage, so mic requests get the same header and micOpened
        // handling.
        sendMessage(req);
    }

    /**
     * 上下麦申请请求
     */
    public void micAction(MicActionReq req) {
        sendMessage(req);
    }

    /**
     * 上下麦请求回复
     */
    public void micActionResult(MicActionResultReq req) {
        sendMessage(req);
    }

    /**
     * 添加消息监听
     * @param msgCallback   信息回调监听
     */
    public void addMessageCallback(MessageCallback msgCallback) {
        // Listeners added here receive every signal dispatched by onReceive, onSend, the logout
        // timeout and callBackLoginFail.
        messageDispatch.addCallback(msgCallback);
    }

    /**
     * 移除消息监听
     * @param msgCallback   信息回调监听
     */
    public void removeMessageCallback(MessageCallback msgCallback) {
        messageDispatch.removeCallback(msgCallback);
    }

    /**
     * 初始化流信息，但是不拉流
     * @param userId    用户id
     * @param type      类型，主播或则听众（push / pull）
     * @param urlStream 地址
     */
    public void initStream(String userId, String type, String urlStream) {
        // A null argument only logs and returns. A pull for the local user's own id is refused,
        // and that check needs mUserInfo set by login.
        if (userId == null || type == null || urlStream == null) {
            LogUtil.d("initStream userId : "+ userId + " type : " + type + " urlStream : " + urlStream);
            return;
        }
        if (VoiceConstants.PULL.equals(type)) {
            //  判断是不是拉取自己的流
            if (mUserInfo.getUserId().equals(userId)) {
                LogUtil.i("不能拉取自己的流");
               return;
            }
        }
        mStreamManager.initStream(userId, type, urlStream);
    }

    /**
     * 打开流，进行拉流和推流操作
     * @param userId    用户id
     * @param type      类型，主播或则听众（push / pull）
     */
    public void openStream(String userId, String type) {
        if (userId == null || type == null) {
            LogUtil.d("openStream userId : "+ userId + " type : " + type);
            return;
        }
        // Same own-stream rule as initStream, applied before a pull is opened.
        if (VoiceConstants.PULL.equals(type)) {
            //  判断是不是拉取自己的流
            if (mUserInfo.getUserId().equals(userId)) {
                LogUtil.i("不能拉取自己的流");
                return;
            }
        }
        mStreamManager.openStream(userId, type);
    }

    /**
     * 关闭流，推流或则拉流
     * @param userId    用户id
     * @param type      类型，主播或则听众
     */
    public void closeStream(String userId, String type) {
        // Only null arguments are rejected. Closing applies to both push and pull, including the
        // local user's own id.
        if (userId == null || type == null) {
            LogUtil.d("closeStream userId : "+ userId + " type : " + type);
            return;
        }
        mStreamManager.closeStream(userId, type);
    }

    /**
     * 释放流数据
     * @param userId    用户id
     * @param type      类型，主播或则听众
     */
    public void releaseStream(String userId, String type) {
        if (userId == null || type == null) {
            LogUtil.d("releaseStream userId : "+ userId + " type : " + type);
            return;
        }
        mStreamManager.releaseStream(userId, type);
    }

    public MusicPlayer getMusicPlayer() {
        return mStreamManager.getMusicPlayer();
    }

    /**
     * adjustVolume
     * @param volumeType    音量类型
     * @param volume        音量的大小（0~1）
     */
    public void adjustVolume(int volumeType, float volume) {
        // Clamps the gain into 0 to 1. For example, 1.5 becomes 1, -0.2 becomes 0, and 0.4 is
        // kept.
        if (volume > 1) {
            volume = 1;
        } else if (volume < 0) {
            volume = 0;
        }
        mStreamManager.getAudioDataManager().setGain(volumeType, volume);
    }

    /**
     * getVolume
     * @param volumeType 音量类型
     * @return      返回对应的音量大小
     */
    public float getVolume(int volumeType) {
        return mStreamManager.getAudioDataManager().getGain(volumeType);
    }

    /**
     * 判断麦克风状态
     * @return 返回麦克风状态
     */
    public boolean isMicEnable() {
        return mStreamManager.getAudioDataManager().isSendEnabled();
    }

    /**
     * 设置麦克风状态
     * @param micEnable 麦克风状态
     */
    public void setMicEnable(boolean micEnable) {
        // Toggles whether captured audio is sent; isMicEnable reads the same setting back.
        mStreamManager.getAudioDataManager().setSendEnabled(micEnable);
    }

    /**
     * 是否打开扬声器
     * @return  扬声器是否可用
     */
    public boolean isTrumpetEnable() {
        return mStreamManager.getAudioDataManager().getCaptureController().isLoudspeaker();
    }

    /**
     * 设置扬声器是否可用
     * @param trumpetEnable 扬声器状态
     */
    public void setTrumpetEnable(boolean trumpetEnable) {
        mStreamManager.getAudioDataManager().enableProcessing(trumpetEnable);
    }

    public void setVolumeCallback(VolumeCallback volumeCallback) {
        this.volumeCallback = volumeCallback;
    }

    public void setAudioRouteCallback(AudioRouteCallback audioRouteCallback) {
        mStreamManager.getAudioDataManager().getCaptureController().setRouteCallback(audioRouteCallback);
    }

    /**
     * ConnectionCallback 连接回调监听
     */
    class ConnectionCallback implements ConnectionListener<TlvSignal> {

        /**
         * Only this class creates the callback; the outer class keeps it in connectionCallback and
         * hands it to netService.
         */
        private ConnectionCallback() {
        }

        /**
         * 返回信息处理
         * @param messageReceived 返回信息
         */
        @Override
        public void onReceive(final TlvSignal messageReceived) {

	        // Every received signal is handled on the background handler thread, in arrival order.
	        // After the switch, every signal is dispatched to listeners, including those handled
	        // here.
	        handler.post(new Runnable() {
                 @Override
                 public void run() {
                     LoginInResp inRespMsgHolder;
                     switch (messageReceived.getMsgCode()) {
                         case MessageCode.MSGCODE_LOGINOUTRESP:
                             // The real logout response cancels the timeout, so listeners do not
                             // also receive a synthesized LoginOutResp.
                             handler.removeCallbacks(logoutTimeOutRunable);
                             LogUtil.d("logout messag pro finish");
                             break;
                         case MessageCode.MSGCODE_LOGININRESP:
                             inRespMsgHolder = (LoginInResp) messageReceived;
                             // Only RESULT_OK marks the user as logged in. Any other result also
                             // clears registerStatus, so the next register result is accepted
                             // again.
                             if (inRespMsgHolder.getResult() == MessageCode.RESULT_OK) {
                                 loginStatus.set(true);
                             } else {
                                 LogUtil.d("登录失败");
                                 loginStatus.set(false);
                                 //登录失败后需要重新注册
                                 registerStatus = false;
                             }
                             break;
                         case MessageCode.MSGCODE_MICQUERYRESP:
                             // Only responses of type MIC_QUERY_CONNECT_USER go through
                             // proMicQueryUserInfo. All responses are still dispatched after the
                             // switch.
                             MicQueryResp resp = (MicQueryResp) messageReceived;
                             if (resp.getMsgType() == VoiceConstants.MIC_QUERY_CONNECT_USER) {
                                 proMicQueryUserInfo(resp);
                             }
                             break;
                         case MessageCode.MSGCODE_MICACTIONRESULTNOTIFY:
                             proMicActionResultNotify((MicActionResultNotify) messageReceived);
                             break;
                         case MessageCode.MSGCODE_KICKOUTNOTIFY:
                             LogUtil.i("其他设备登录同意账号");
                             // A kick-out notice closes the socket and all streams on the main
                             // thread, clears buffered audio and resets registerStatus.
                             mainHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     LogUtil.i("断socket 和停止推拉流");
                                     netService.disconnect();
                                     mStreamManager.getAudioDataManager().clearBuffers();
                                     mStreamManager.closeAllStreams();
                                     registerStatus = false;
                                 }
                             });
                             break;
                     }

                     messageDispatch.dispatchMessage(messageReceived.getMsgCode(), messageReceived);
                 }
            });
        }


        final void proMicQueryUserInfo(MicQueryResp resp) {

            if (resp.getUserMicInfos() != null) {
                for (UserMicInfo userMicInfo : resp.getUserMicInfos()) {
                    if (mUserInfo.getUserId().equals(userMicInfo.getUserId())) {
                    } else {
                    }
                }
            }
        }

        private void proMessageNotify(MsgNotice resp) {
            if (resp.getMsg_type().equals("6")) {
                if (!"0".equals(resp.getPlayload())) {
                    if ("1".equals(resp.getPlayload())) {

                    }
                }
            }
        }
        /**
         * Applies only when the local user type is not "1". For a notice about another user, a
         * role 1 sender's userId is linked to rtmpDownUrl, and otherwise targetId is linked, so
         * that stream can be pulled later.
         */
        private void proMicActionResultNotify(MicActionResultNotify resp) {
            if (!"1".equals(mUserInfo.getType())) {
                if (mUserInfo.getUserId().equals(resp.getUserId()) ||
                        mUserInfo.getUserId().equals(resp.getTargetId())) {
                    switch (resp.getResType()) {
                        case 0:
                            break;
                        case 1:
                            break;
                    }
                } else {
                    if (resp.getRole() == 1) {
                        mStreamManager.registerPullUrl(resp.getUserId(), resp.getRtmpDownUrl());
                    } else {
                        mStreamManager.registerPullUrl(resp.getTargetId(), resp.getRtmpDownUrl());
                    }
                }
            }
        }

        /**
         * 回调发送信息signal
         * @param status    是否成功的状态
         * @param message   回调的message
         */
        @Override
        public void onSend(boolean status, TlvSignal message) {
            // A SendMsgReq result is turned into a SendMsgResp with a fresh header and RESULT_OK
            // or RESULT_FAIL. Every other signal goes to dispatchSend.
            if (message instanceof SendMsgReq) {
                final SendMsgResp resp = new SendMsgResp();
                resp.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(resp), TlvUtil.getMsgCode(resp), ByteCounter.next()));
                if (status) {
                    resp.setResult(MessageCode.RESULT_OK);
                    resp.setMsg("消息发送成功");

                } else {
                    resp.setResult(MessageCode.RESULT_FAIL);
                    resp.setMsg("消息发送失败");
                }
                messageDispatch.dispatchMessage(resp.getMsgCode(), resp);
            } else {
                // If the logout request cannot be sent, the timeout is cancelled, so no
                // synthesized logout response follows.
                if (message instanceof LoginOutReq && !status) {
                    LogUtil.i("logout message send fail");
                    handler.removeCallbacks(logoutTimeOutRunable);
                }
                messageDispatch.dispatchSend(status, message.getMsgCode(), message);
            }

        }

        /**
         * 返回连接状态，目前只做重连的处理
         * @param state 连接回调状态
         */
        @Override
        public void onConnectionState(ConnectionState state) {
            // State 0 sends a login built from the session. States 2 and 5 schedule a reconnect
            // after 5 s when the last network report was up. Other states are ignored.
            switch (state.state) {
                case 0:      //  连接成功后，发送sokcet 登录请求

                    sendMessage(LoginSession.getInstance().buildLoginInReq());

                    break;
                case 2:
                case 5:               //  网络回馈，处理重连接
                    if (handler != null) {
	                    if (netStatusFlag) {
		                    LogUtil.i("5妙后重连");
		                    handler.postDelayed(new Runnable() {
				                    @Override
				                    public void run() {
						                    // Connectivity is checked again when the delay ends,
						                    // because the network may have dropped during the 5 s
						                    // wait.
						                    if (NetworkUtil.isNetworkConnected(mContext)) {
							                    netService.connect();
						                    }
				                    }
		                    }, 5000);
	                    } else {
		                    LogUtil.i("net is not avaible");
	                    }



                    }
                    break;
            }
        }
    }

    /**
     * 音量回调方，需要在主线程
     */
    private VolumeCallback volumeCallbackImpl = new VolumeCallback() {
        // The listener is checked before posting and again inside the task. It may be cleared in
        // between, and the second check avoids calling a null listener on the main thread.
        @Override
        public void onVolumeLevel(final String userId, final int level) {
            if (volumeCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (volumeCallback != null) {
                            volumeCallback.onVolumeLevel(userId, level);
                        }
                    }
                });
            }
        }
    };
}
