/*
 * Finds the local-network service of type _http._tcp. through Android's NsdManager, keeps only the
 * instance named boxapp-server, and resolves it to a host address and port. The result is
 * announced twice: first as a local broadcast with action ACTION_BOXAPP_IP_CHANGED carrying ip and
 * port extras, then through the NsdCallback passed to the constructor. The constructor builds the
 * single DiscoveryListener that startDiscovery and stopDiscovery both hand to NsdManager. Every
 * other discovery event is only logged.
 */
package com.mirafen.pos.Pos.api;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MDNSClient {
    private static final String TAG = "MDNSClient";

    private NsdManager nsdManager; // Android系统服务发现管理器
    private NsdManager.DiscoveryListener discoveryListener; // 服务发现监听器，负责接收发现回调

    /**
     * Kept so the resolve callback can reach LocalBroadcastManager through whatever Context was
     * passed in.
     */
    private Context context;

    // 当前已解析成功的后台地址信息，默认给一个空值
    private static String lastResolvedAddress = "";
    private static int lastResolvedPort = -1;
    // 用于回调后台地址变更
    private final NsdCallback callback;

    // 构造函数，获取系统服务发现管理器
    public MDNSClient(Context context, NsdCallback callback) {
        // 获取 NsdManager 服务的实例，用于进行网络服务发现操作
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.context = context;
        // May be null; the resolve callback checks it before calling.
        this.callback = callback;
        // 初始化 DiscoveryListener 回调内容
        initializeDiscoveryListener();
    }

    // 开始服务发现，指定要搜索的服务类型（如 _http），并传入回调监听器
    public void startDiscovery() {
        // The call returns at once and results arrive on discoveryListener; onDiscoveryStarted or
        // onStartDiscoveryFailed reports whether the request took effect.
        nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    // 停止服务发现，释放资源
    public void stopDiscovery() {
        if (nsdManager != null && discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    // 初始化服务发现监听器：在发现服务、服务解析、错误反馈等回调中执行逻辑
    public void initializeDiscoveryListener() {
        // Stored in a field so that startDiscovery and stopDiscovery pass NsdManager the same
        // listener object.
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            // 当服务被发现时调用
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                String serviceName = serviceInfo.getServiceName();

                // Only this exact, case-sensitive name is resolved; any other _http._tcp service
                // on the network is ignored.
                if (!"boxapp-server".equals(serviceName)) return;

                // 解析该服务的详细信息
                nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onServiceResolved(NsdServiceInfo resolvedInfo) {
                        // getHostAddress gives the textual form of the resolved InetAddress,
                        // dotted for IPv4 or colon form for IPv6, and both listeners receive that
                        // string.
                        String serviceIp = resolvedInfo.getHost().getHostAddress();
                        int servicePort = resolvedInfo.getPort();

                        // 发送局部广播通知地址变更
                        Intent intent = new Intent("ACTION_BOXAPP_IP_CHANGED");
                        intent.putExtra("ip", serviceIp);
                        intent.putExtra("port", servicePort);
                        // Only receivers registered through LocalBroadcastManager in this app's
                        // process for this action string get the intent.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        // Runs after the broadcast, on the thread NsdManager uses for its
                        // callbacks.
                        if (callback != null) callback.onServiceResolved(serviceIp, servicePort);

                    }

                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        String serviceName = serviceInfo.getServiceName();
                        if (!"boxapp-server".equals(serviceName)) return;
                        Log.e(TAG, "❌ boxapp-server 服务丢失：" + serviceName);
                    }
                });
            }

            @Override
            // 当服务丢失时调用
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                String serviceName = serviceInfo.getServiceName();
                // Loss is only logged; neither a broadcast nor the callback reports it, so
                // listeners keep the last address they received.
                if (!"boxapp-server".equals(serviceName)) return;
                Log.e(TAG, "❌ boxapp-server 服务丢失：" + serviceName);
            }

            @Override
            // 当服务发现开始时调用
            public void onDiscoveryStarted(String serviceType) {
                // 在 startDiscovery() 时会触发，表示服务发现已经开始
                Log.d(TAG, "🔍 开始服务发现：" + serviceType);
            }

            @Override
            // 当服务发现停止时调用
            public void onDiscoveryStopped(String serviceType) {
                // 在 stopDiscovery() 时会触发
                Log.d(TAG, "❌ 服务发现停止：" + serviceType);
            }

            @Override
            // 当启动服务发现失败时调用
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "❌ 启动服务发现失败：" + serviceType + " 错误码：" + errorCode);
            }

            @Override
            // 当停止服务发现失败时调用
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "❌ 停止服务发现失败：" + serviceType + " 错误码：" + errorCode);
            }
        };
    }

    // 后台地址解析成功的回调
    public interface NsdCallback {
        /**
         * ip is the resolved textual host address and port the service port, the same values put
         * into the broadcast extras.
         */
        void onServiceResolved(String ip, int port);
    }

}
