/*
 * Runs in the foreground, with its notification posted in onCreate, and keeps two single-thread
 * executors. worker runs connect, close and the UDP control connect one at a time in order;
 * relayWorker runs relay starts and stops the same way. The device client from ClientManager is
 * shared across the app. This service gives it a notify listener and a link-lost hook and, from
 * their events, sets the application's device description, JPEG flag and connection flag. Every
 * relay socket, bound or accepted, is kept in relay, so stopRelay can close them all and end the
 * threads blocked on them.
 */
package com.belrelin.service.hdservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.Util.WifiHelper;
import com.belrelin.bean.DeviceDesc;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.R;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.beans.StateInfo;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the HD camera drone, as a foreground service. Commands (extra "service_command"):
 * 1 connects the command links to "connect_ip" or else the Wi-Fi gateway and asks the device for
 * access, 2 closes them, 15 restarts the local relay.
 * Broadcasts: "com.jieli.dv.running2_dev_access" ("allow_access") and then "net_connect" once the
 * device answered, "com.jieli.dv.running2_device_connection_error" when it cannot be reached,
 * "net_lost" ("Heartbeat" true) when the device ends the link, "com.jieli.dv.running2_sdcard_state"
 * ("sdcard_state": online "1" or "0") when the device tells the state of its card.
 * Local relay: every datagram on 127.0.0.1:6666 (6668), one video frame as RealtimeStream forwards
 * it, goes to each client of tcp://127.0.0.1:6789 (6880) as a 4-byte big-endian length and the
 * frame's bytes: the HD screen's players read the stream there.
 */
public class CommunicationService extends Service {
    private static final String TAG = "HdCommunicationService";
    /**
     * Each pair is {datagram port, TCP port} of one relay: frames that arrive on the first go out
     * on the second.
     */
    private static final int[][] RELAYS = {{6666, 6789}, {6668, 6880}};
    private MainApplication mApplication;
    private ExecutorService worker;
    /**
     * Kept apart from worker, so a connect that is waiting on the device does not hold up relay
     * restarts, and a relay restart does not hold up a connect.
     */
    private ExecutorService relayWorker;
    /**
     * Written by relayWorker and by the accept threads at the same time, and iterated by stopRelay
     * while accepts may still add to it, so it is a copy-on-write list.
     */
    private final List<Closeable> relay = new CopyOnWriteArrayList<>();

    /**
     * Reacts to two device topics; every other notification is ignored.
     */
    private final OnNotifyListener accessListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo info) {
            // SD_STATUS is broadcast again as a StateInfo whose single value is the device's
            // online parameter.
            if ("SD_STATUS".equals(info.getTopic())) {
                sendBroadcast(new Intent("com.jieli.dv.running2_sdcard_state").putExtra("sdcard_state",
                        new StateInfo("1", info.getTopic(), new String[]{info.getParams().get("online")})));
                return;
            }
            if (!"APP_ACCESS".equals(info.getTopic())) {
                return;
            }
            // Any access value other than "1", including a missing one, counts as refused.
            boolean allow = "1".equals(info.getParams().get("access"));
            if (allow) {
                DeviceDesc desc = DeviceDesc.parse(info.getParams());
                mApplication.setDeviceDesc(desc);
                // Video type 0 sets the JPEG flag; any other type clears it.
                mApplication.setJPEG(desc.getVideoType() == 0);
                mApplication.setConncetion(true);
                // Devices that report ctl_typeB also get the UDP control client. It connects on
                // worker to the command client's address, so it runs in order with connect and
                // close.
                if (desc.getCtl_typeB()) {
                    final String address = ClientManager.getClient().getAddress();
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            UDPClientManager.getClient().connect(address);
                        }
                    });
                }
            } else {
                // A refused access drops the command link at once.
                ClientManager.getClient().close();
            }
            // The access result is broadcast first in every case; net_connect follows only when
            // access was granted.
            sendBroadcast(new Intent("com.jieli.dv.running2_dev_access").putExtra("allow_access", allow));
            if (allow) {
                sendBroadcast(new Intent("net_connect"));
            }
        }
    };

    /**
     * Called by the device client when the device ends the link. It drops the UDP client too,
     * marks the application disconnected and tells the screens, with Heartbeat set to true.
     */
    private final Runnable linkLost = new Runnable() {
        @Override
        public void run() {
            Dbug.w(TAG, "the device ended the link");
            UDPClientManager.getClient().close();
            mApplication.setConncetion(false);
            sendBroadcast(new Intent("net_lost").putExtra("Heartbeat", true));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = (MainApplication) getApplication();
        worker = Executors.newSingleThreadExecutor();
        relayWorker = Executors.newSingleThreadExecutor();
        String channel = "hd_link";
        // Notification channels exist from Android O on; below that, NotificationCompat ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channel, getString(R.string.hd_link_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // The service is moved to the foreground as soon as it is created, with a low-importance
        // notification.
        startForeground(1, new NotificationCompat.Builder(this, channel)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.hd_link_running))
                .build());
        // The relay starts on relayWorker, so a later command 15 or onDestroy queues behind this
        // start and does not run alongside it.
        relayWorker.execute(new Runnable() {
            @Override
            public void run() {
                startRelay();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, gives -1, which does nothing.
        int command = intent == null ? -1 : intent.getIntExtra("service_command", -1);
        Dbug.i(TAG, "service_command " + command);
        switch (command) {
            case 1:
                // connect does its work on worker; this call only reads the optional address.
                connect(intent.getStringExtra("connect_ip"));
                break;
            case 2:
                // Closing runs on worker, so it comes after any connect that was queued before it.
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
                break;
            case 15:
                // A restart closes every relay socket, which ends the old threads' accept and
                // receive loops, then binds again; bind's retry covers ports still held by the
                // sockets just closed.
                relayWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        stopRelay();
                        startRelay();
                    }
                });
                break;
            default:
                break;
        }
        // With START_NOT_STICKY, a service whose process is killed is not recreated until another
        // command arrives.
        return START_NOT_STICKY;
    }

    private void connect(final String ip) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                DeviceClient client = ClientManager.getClient();
                // A connect while already linked returns here, so a repeated command 1 does
                // nothing.
                if (client.isConnected()) {
                    return;
                }
                // An explicit address is used first; otherwise the Wi-Fi gateway address is used.
                String address = !TextUtils.isEmpty(ip) ? ip
                        : WifiHelper.getInstance(CommunicationService.this).getGateWay(CommunicationService.this);
                // The hooks are set before connecting, so neither the access reply nor an early
                // link loss is missed.
                client.setOnLinkLost(linkLost);
                client.registerNotifyListener(accessListener);
                // An empty address and a failed connect both end in the connection-error
                // broadcast.
                if (TextUtils.isEmpty(address) || !client.connect(address)) {
                    Dbug.e(TAG, "cannot reach the device at " + address);
                    sendBroadcast(new Intent("com.jieli.dv.running2_device_connection_error"));
                    return;
                }
                // The PUT of APP_ACCESS asks the device for access; the answer arrives in
                // accessListener as an APP_ACCESS notification, not through the null callback.
                SettingCmd access = new SettingCmd();
                access.setTopic("APP_ACCESS");
                access.setOperation("PUT");
                client.tryToPut(access, null);
            }
        });
    }

    /**
     * Runs on worker, for command 2 and for onDestroy.
     */
    private void close() {
        ClientManager.getClient().close();
        UDPClientManager.getClient().close();
        mApplication.setConncetion(false);
    }

    private void startRelay() {
        // Each pair is set up on its own; a pair whose ports cannot be bound is logged and
        // skipped, and the other pair still runs.
        for (final int[] ports : RELAYS) {
            final DatagramSocket in;
            final ServerSocket out;
            try {
                in = bind(new DatagramSocket(null), ports[0]);
            } catch (IOException e) {
                Dbug.e(TAG, "relay port " + ports[0] + ": " + e);
                continue;
            }
            try {
                out = bind(new ServerSocket(), ports[1]);
            } catch (IOException e) {
                Dbug.e(TAG, "relay port " + ports[1] + ": " + e);
                // The datagram socket bound just before is closed when its TCP port fails, so no
                // half-built pair stays bound.
                in.close();
                continue;
            }
            // Only a pair with both ports bound is registered for stopRelay.
            relay.add(in);
            relay.add(out);
            // The players of this pair: the accept thread adds to the list while the receive
            // thread iterates it and removes from it.
            final List<DataOutputStream> players = new CopyOnWriteArrayList<>();
            thread("relay-accept-" + ports[1], new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // Blocks until a player connects; stopRelay's close of out makes this
                            // throw, which ends the thread.
                            Socket player = out.accept();
                            relay.add(player);
                            players.add(new DataOutputStream(player.getOutputStream()));
                        }
                    } catch (IOException ignored) {
                        // closed by stopRelay
                    }
                }
            });
            thread("relay-" + ports[0], new Runnable() {
                @Override
                public void run() {
                    // 65536 bytes hold any UDP datagram, so no frame is cut; one packet object is
                    // reused for every receive.
                    DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
                    try {
                        while (true) {
                            in.receive(p);
                            for (DataOutputStream player : players) {
                                try {
                                    // A length prefix, then the payload: a 1500-byte frame goes
                                    // out as 00 00 05 DC followed by its 1500 bytes.
                                    player.writeInt(p.getLength());
                                    player.write(p.getData(), 0, p.getLength());
                                    player.flush();
                                } catch (IOException e) {
                                    // A player whose write fails is dropped from the list; the
                                    // other players still get the frame.
                                    players.remove(player);
                                }
                            }
                        }
                    } catch (IOException ignored) {
                        // closed by stopRelay
                    }
                }
            });
        }
    }

    /**
     * Binds a relay port. A just-closed relay socket can hold its port a moment longer (a thread
     * still leaving accept or receive, a service that is ending), so binding is retried for up to 5 s.
     */
    private static <T extends Closeable> T bind(T socket, int port) throws IOException {
        // Both relay ports are bound to the loopback address, so only connections from this device
        // reach them.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        for (int attempt = 0; ; attempt++) {
            try {
                // setReuseAddress has to come before bind, so the sockets are created unbound.
                if (socket instanceof ServerSocket) {
                    ((ServerSocket) socket).setReuseAddress(true);
                    ((ServerSocket) socket).bind(address);
                } else {
                    ((DatagramSocket) socket).setReuseAddress(true);
                    ((DatagramSocket) socket).bind(address);
                }
                return socket;
            } catch (IOException e) {
                // Only a BindException is retried, every 20 ms, up to attempt 250: that is 251
                // tries and 250 sleeps, 5000 ms in all. Any other error, or the last failure,
                // closes the socket before rethrowing, so the caller has nothing to clean up.
                if (!(e instanceof BindException) || attempt == 250) {
                    socket.close();
                    throw e;
                }
                SystemClock.sleep(20);
            }
        }
    }

    private void stopRelay() {
        // Each socket's close is tried even when an earlier close fails.
        for (Closeable c : relay) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        relay.clear();
    }

    /**
     * Daemon threads do not keep the process alive; each relay thread ends when its socket is
     * closed.
     */
    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void onDestroy() {
        // The hooks are removed first, so events from the shared client no longer reach this
        // ending service.
        ClientManager.getClient().unregisterNotifyListener(accessListener);
        ClientManager.getClient().setOnLinkLost(null);
        // close is queued behind any pending connect; shutdown lets tasks already queued finish
        // but takes no new ones.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        worker.shutdown();
        // The relay sockets are closed on relayWorker, after any start or restart still queued
        // there.
        relayWorker.execute(new Runnable() {
            @Override
            public void run() {
                stopRelay();
            }
        });
        relayWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }
}
