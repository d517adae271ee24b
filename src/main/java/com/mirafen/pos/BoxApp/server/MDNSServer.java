/*
 * Advertises the local HTTP API (port 9999, type _http._tcp.) and the MQTT broker (port 1883, type
 * _mqtt._tcp.) on the network through Android's NsdManager. startMDNS registers both services, and
 * each registration keeps its listener in a field chosen by service name. stopMDNS passes those
 * same listener objects back to unregister. Results arrive asynchronously in the listener
 * callbacks, which only log them. The host address is the first non-loopback IPv4 address found on
 * the device's interfaces.
 */
package com.mirafen.pos.BoxApp.server;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MDNSServer {

    private static final String TAG = "MDNS";
    private static final String SERVICE_NAME_BOX = "boxapp-server";
    private static final String SERVICE_NAME_MQ = "mq-server";
    private static final String SERVICE_TYPE_HTTP = "_http._tcp.";
    private static final String SERVICE_TYPE_MQTT = "_mqtt._tcp.";

    /**
     * Obtained once in the constructor; stopMDNS skips all work when it is null.
     */
    private NsdManager nsdManager;
    private NsdManager.RegistrationListener boxRegistrationListener;
    private NsdManager.RegistrationListener mqRegistrationListener;

    public MDNSServer(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /** 启动 mDNS 服务（注册 box + mq） */
    public void startMDNS() {
        // These names match SERVICE_NAME_BOX and SERVICE_NAME_MQ exactly, which is what lets
        // registerService store their listeners.
        registerService("boxapp-server", "_http._tcp.", 9999);
        registerService("mq-server", "_mqtt._tcp.", 1883);
    }

    /** 注册指定服务 */
    private void registerService(String serviceName, String serviceType, int port) {
        // Ports outside 1 to 65535 are rejected before any listener is created, so neither
        // listener field changes.
        if (port <= 0 || port > 65535) {
            Log.e(TAG, "❌ 无效端口：" + port);
            return;
        }
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setServiceType(serviceType);
        serviceInfo.setPort(port);
        // This is null when no non-loopback IPv4 address is found.
        serviceInfo.setHost(getLocalIpAddress()); // 设置主机地址

        NsdManager.RegistrationListener listener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                // The callback's name is logged rather than serviceName because NSD may rename a
                // service to resolve a name conflict.
                Log.d(TAG, "📡 服务已注册：" + serviceInfo.getServiceName() + " (" + serviceType + ")");
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "❌ 服务注册失败：" + serviceName + "，错误码：" + errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "📡 服务已取消注册：" + serviceInfo.getServiceName());
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "❌ 取消注册失败：" + serviceName + "，错误码：" + errorCode);
            }
        };

        // 保存对应的监听器
        if (serviceName.equals(SERVICE_NAME_BOX)) {
            boxRegistrationListener = listener;
        } else if (serviceName.equals(SERVICE_NAME_MQ)) {
            mqRegistrationListener = listener;
        }

        try {
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, listener);
            // This logs once the request is handed to NsdManager; success or failure is reported
            // later through the listener.
            Log.d(TAG, "✅ MDNS 注册：" + serviceName + " (" + serviceType + ")");
        } catch (Exception e) {
            Log.e(TAG, "❌ MDNS 注册异常：" + e.getMessage());
        }
    }

    /** 停止 mDNS 服务（注销 box + mq） */
    public void stopMDNS() {
        if (nsdManager != null) {
            try {
                if (boxRegistrationListener != null) {
                    nsdManager.unregisterService(boxRegistrationListener);
                    Log.d(TAG, "✅ 停止 MDNS: boxapp");
                }
            } catch (Exception e) {
                Log.e(TAG, "❌ MDNS 停止异常：" + e.getMessage());
            }
            // A separate try block means a failure on the box service still lets the MQ service be
            // unregistered.
            try {
                if (mqRegistrationListener != null) {
                    nsdManager.unregisterService(mqRegistrationListener);
                    Log.d(TAG, "✅ 停止 MDNS: mqserver");
                }
            } catch (Exception e) {
                Log.e(TAG, "❌ MDNS 停止异常：" + e.getMessage());
            }
        }
    }

    /** 获取本地有效 IPv4 地址 */
    private InetAddress getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                Enumeration<InetAddress> addrs = nif.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // The first match is returned, so enumeration order decides which address wins
                    // when several interfaces have IPv4 addresses.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "❌ 获取 IP 失败：" + e.getMessage());
        }
        return null;
    }
}
